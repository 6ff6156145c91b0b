package com.evnetia.map;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Pins that open a balloon with the item's title and snippet when tapped; a tap on the balloon
 * goes to onBalloonTap, its close button hides it.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private MapView mapView;
	private BalloonOverlayView balloonView;
	private int currentIndex = -1;
	private OverlayItem currentItem;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	/** Called when the balloon of the item at index is tapped. */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		currentIndex = index;
		showBalloon(getItem(index).getPoint(), getItem(index));
		return true;
	}

	/** Shows the balloon of an item that is not one of this overlay's pins. */
	protected void showPin(GeoPoint point, OverlayItem item) {
		currentIndex = -1;
		showBalloon(point, item);
	}

	public BalloonOverlayView getBalloonView() {
		return balloonView;
	}

	/** Hides the balloon. */
	protected void hideBalloon() {
		balloonView.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	private void showBalloon(GeoPoint point, OverlayItem item) {
		currentItem = item;
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mapView.getContext());
			balloonView.getLayout().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(currentIndex, (Item) currentItem);
				}
			});
			balloonView.getCloseButton().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideBalloon();
				}
			});
		} else {
			mapView.removeView(balloonView);
		}
		balloonView.setData(item);
		balloonView.setVisibility(View.VISIBLE);
		mapView.addView(balloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER));
	}
}
