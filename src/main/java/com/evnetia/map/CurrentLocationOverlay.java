/*
 * Draws the device's current location on a map view as a single marker with a translucent circle
 * around it showing the location's accuracy. The overlay holds zero items until setCurrentLocation
 * is given a location, and one item after that. populate() rebuilds the item from currentLocation
 * through size() and createItem. On each non-shadow draw, the accuracy in metres is turned into
 * pixels at the current zoom by projecting a point 0.1 degrees east.
 */
package com.evnetia.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

public class CurrentLocationOverlay extends ItemizedOverlay<OverlayItem> {
	private Location currentLocation;
	private double m_radius;

	public CurrentLocationOverlay(Drawable drawable){
		// boundCenter anchors the marker image at its centre on the location. populate() here
		// finds size() is 0 because no location has been set yet.
		super(boundCenter(drawable));
		populate();
	}
	protected OverlayItem createItem(int index){
		// Called by populate only while size() is 1, so currentLocation is not null here. Degrees
		// become microdegrees: a latitude of 35.5 becomes 35500000.
		return new OverlayItem(new GeoPoint((int)(currentLocation.getLatitude() * 1E6), (int)(currentLocation.getLongitude() * 1E6)), null, null);
	}
	public int size(){
		return currentLocation == null? 0 : 1;
	}
	public void draw(Canvas canvas,MapView mapView, boolean shadow){
		// In the shadow pass the overlay draws nothing, neither the circle nor the marker.
		if(!shadow){
			if(currentLocation != null && currentLocation.hasAccuracy()){
				double range = currentLocation.getLongitude() + 0.1;
				float[] results = new float[1];
				// results[0] receives the ground distance in metres. At latitude 35, 0.1 degrees
				// of longitude is about 9,100 m.
				Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getLatitude(), range, results);
				GeoPoint centerPoint = getItem(0).getPoint();
				Projection projection = mapView.getProjection();
				Point center = projection.toPixels(centerPoint,null);
				// results[0] metres lie between the centre and the point 0.1 degrees east, so the
				// accuracy in metres scales by that pixel distance.
				Point east = projection.toPixels(new GeoPoint(centerPoint.getLatitudeE6(), (int) (range * 1E6)), null);
				// At that latitude, 200 pixels between centre and east and an accuracy of 50 m
				// give 50 * 200 / 9100, about 1.1 pixels.
				float radius = currentLocation.getAccuracy() * (east.x - center.x) / results[0];
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

				paint.setStyle(Paint.Style.FILL);
				// The fill and the outline use the same circle. The fill has alpha 34 and is
				// mostly transparent, while the outline has alpha 170 and is darker.
				paint.setColor(Color.argb(34,51,153,255));
				canvas.drawCircle(center.x, center.y, radius, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.argb(170,0,102,255));
				canvas.drawCircle(center.x, center.y, radius, paint);
			}
			// The marker is drawn after the circle, so it appears on top of it.
			super.draw(canvas, mapView, shadow);
		}
	}
	public void setCurrentLocation(Location location){
		currentLocation = location;
		// populate() must follow the change so the item list matches: a null location empties the
		// overlay and a non-null one gives one item at the new position.
		populate();
	}

	public void setRadius(double radius) {
		m_radius = radius;
	}
}
