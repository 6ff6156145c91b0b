/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps): moves and zooms the
 * map shown by a MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setView(point, mapView.getLatitudeSpan(), mapView.getLongitudeSpan());
	}

	/** Zoom level 1 shows the whole world; each level halves the span. */
	public int setZoom(int zoomLevel) {
		int span = (int) (360E6 / Math.pow(2, Math.max(zoomLevel, 1) - 1));
		mapView.setView(mapView.getMapCenter(), span / 2, span);
		return zoomLevel;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.setView(mapView.getMapCenter(), latSpanE6, lonSpanE6);
	}
}
