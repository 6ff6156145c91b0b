/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps): a map with no tiles.
 * It keeps a centre and a span, draws its overlays and lays out child views at their map points;
 * a tap goes to the overlays from the top one down until one takes it.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int latSpanE6 = 20000;
	private int lonSpanE6 = 20000;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getLatitudeSpan() {
		return latSpanE6;
	}

	public int getLongitudeSpan() {
		return lonSpanE6;
	}

	void setView(GeoPoint center, int latSpanE6, int lonSpanE6) {
		this.center = center;
		this.latSpanE6 = Math.max(Math.abs(latSpanE6), 1);
		this.lonSpanE6 = Math.max(Math.abs(lonSpanE6), 1);
		requestLayout();
		invalidate();
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				Point p = out == null ? new Point() : out;
				// Latitude maps to pixels linearly here, while Google Maps uses a Mercator
				// projection, so points far from the centre land elsewhere.
				p.x = (int) (getWidth() / 2 + (double) (in.getLongitudeE6() - center.getLongitudeE6()) * getWidth() / lonSpanE6);
				p.y = (int) (getHeight() / 2 - (double) (in.getLatitudeE6() - center.getLatitudeE6()) * getHeight() / latSpanE6);
				return p;
			}

			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint(
						(int) (center.getLatitudeE6() - (double) (y - getHeight() / 2) * latSpanE6 / Math.max(getHeight(), 1)),
						(int) (center.getLongitudeE6() + (double) (x - getWidth() / 2) * lonSpanE6 / Math.max(getWidth(), 1)));
			}
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		// Every finger lift counts as a tap here, even after a drag, and the map never pans;
		// Google's MapView scrolls on drags.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Point p = getProjection().toPixels(((LayoutParams) child.getLayoutParams()).point, null);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		}
	}

	/** Places a child view with the middle of its bottom edge on a map point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			// The alignment argument is ignored and every child sits bottom-centre on its point;
			// Google's MapView honours the alignment given.
			this.point = point;
		}
	}
}
