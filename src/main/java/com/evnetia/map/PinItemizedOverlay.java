/*
 * Shows a list of PinInfo entries as map markers and animates the map to a pin when it is tapped.
 * The list passed to the constructor backs size and createItem, and createItem builds a new
 * OverlayItem from an entry each time the base class asks. Touch events also go to a
 * GestureDetector whose callbacks do nothing beyond logging, and none of them returns true.
 * setMapController has to be called before the first pin tap.
 */
package com.evnetia.map;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class PinItemizedOverlay extends ItemizedOverlay<OverlayItem> implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	/**
	 * The constructor replaces this default with the caller's list, which is kept as is and not
	 * copied.
	 */
	private List<PinInfo> pinInfos = new ArrayList<PinInfo>();


	/**
	 * マップ用のコントローラ
	 */
	private MapController mapController;
	/**
	 * ジェスチャー検出用
	 */
	private GestureDetector gesture = new GestureDetector(this);
	/**
	 * デフォルトのオーバーレイアイテム
	 */
	private Drawable defaultMarker;
	/**
	 * 親のMapView
	 */
	private MapView parent;

	/**
	 * コンストラクタ
	 * @param defaultMarker
	 * @param pinInfos
	 * @param parent
	 */
	public PinItemizedOverlay(Drawable defaultMarker, List<PinInfo> pinInfos, MapView parent) {
		super(defaultMarker);

		this.pinInfos = pinInfos;
		this.defaultMarker = defaultMarker;
		this.parent = parent;

		// populate() calls size() and createItem(), so it must come after pinInfos is assigned; if
		// it ran earlier, it would see the empty default list.
		populate();

		Log.d("AndroidTest03", "PinItemizedOverlay.PinItemizedOverlay()");
	}

	@Override
	protected OverlayItem createItem(int index) {
		Log.d("AndroidTest03", "PinItemizedOverlay.createItem()");

		OverlayItem overlayItem = new OverlayItem(pinInfos.get(index).getPoint(), pinInfos.get(index).getName(), "");
		// boundCenterBottom anchors the bottom centre of each entry's own drawable on its point,
		// so the tip of the pin marks the location.
		overlayItem.setMarker(boundCenterBottom(pinInfos.get(index).getPin()));

		return overlayItem;
	}

	@Override
	public int size() {
		Log.d("AndroidTest03", "PinItemizedOverlay.size()");

		return pinInfos.size();
	}

	/**
	 * Called by the base class for a tap on pin index; it animates to that pin and returns true to
	 * mark the tap as handled.
	 */
	protected boolean onTap(int index) {
		mapController.animateTo(getItem(index).getPoint());

		return true;
	}

	/**
	 * マップ用のコントローラを設定します。
	 * @param mapController
	 */
	public void setMapController(MapController mapController) {
		this.mapController = mapController;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		// The detector sees every event first, but its result is ignored, and the base class
		// decides whether the event is consumed.
		gesture.onTouchEvent(e);

		Log.d("AndroidTest03", "onTouchEvent()");

		return super.onTouchEvent(e, mapView);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Log.d("AndroidTest03", "PinItemizedOverlay.onDoubleTap()");

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		Log.d("AndroidTest03", "PinItemizedOverlay.onDoubleTapEvent()");

		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.d("AndroidTest03", "PinItemizedOverlay.onSingleTapConfirmed()");

		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Log.d("AndroidTest03", "PinItemizedOverlay.onTap()");

		// The base class hands a tap on a pin to onTap(int); other taps pass on to other overlays.
		return super.onTap(p, mapView);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.d("AndroidTest03", "PinItemizedOverlay.onDown()");

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("AndroidTest03", "PinItemizedOverlay.onFling()");

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.d("AndroidTest03", "PinItemizedOverlay.onLongPress()");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.d("AndroidTest03", "PinItemizedOverlay.onScroll()");

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("AndroidTest03", "PinItemizedOverlay.onShowPress()");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
