/*
 * Map overlay that keeps its items in its own mItems list and serves them to the base class
 * through createItem and size. A track pin carries its DBModule.TrackTable, and a balloon tap on
 * it copies that record into CommonDataClass.cusForDetailObj before starting DetailView. Any tap
 * on the map first closes a balloon that is showing.
 */
package com.evnetia.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evnetia.common.CommonDataClass;
import com.evnetia.db.DBModule;
import com.evnetia.form.CustomDataForDetail;
import com.evnetia.main.DetailView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Balloon overlay for one pin; plainPinFlag separates track pins, which open the detail view when
 * tapped, from plain pins made by the second constructor.
 */
public class MyBalloonOverlay extends BalloonItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mItems = new ArrayList<OverlayItem>();
	private DBModule.TrackTable m_trackObj;
	private Context mCtx;
	private MapView mapView;
	private boolean plainPinFlag = false;

	public MyBalloonOverlay(Drawable defaultMarker, MapView mapView,DBModule.TrackTable track) {
		super(boundCenter(defaultMarker), mapView);
		mCtx = mapView.getContext();
		this.mapView=mapView;

		m_trackObj=track;
		// Track pins leave plainPinFlag false so a balloon tap goes to the detail screen.
		plainPinFlag=false;
	}

	public MyBalloonOverlay(Drawable defaultMarker, MapView mapView,GeoPoint gp,OverlayItem item) {
		super(boundCenter(defaultMarker), mapView);
		mCtx = mapView.getContext();
		this.mapView=mapView;
		plainPinFlag = true;
		super.showPin(gp, item);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (mItems.get(i));
	}

	/**
	 * 座標ポインターの追加
	 * @param overlay
	 */
	public void addOverlay(OverlayItem overlay) {
		// populate() must follow each change so the base class re-reads size() and createItem()
		// and draws the new item.
		mItems.add(overlay);
		populate();
	}

	/**
	 * 座標ポインターの数を取得
	 */
	@Override
	public int size() {
		return (mItems.size());
	}

	/**
	 * 位置情報のセットと再描画
	 * @param oi
	 */
	public void addItem(OverlayItem oi){
		mItems.add(oi);
		populate();
	}

	/**
	 * タップ時に表示中のバルーンを閉じる
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {

		// Hiding first means a tap anywhere closes the open balloon before the base class handles
		// it; the null checks skip the call when no balloon view or layout exists.
		if (super.getBalloonView() != null && super.getBalloonView().getLayout() != null) {
			super.hideBalloon();
		}
		return super.onTap(p, mapView);
	}

	/**
	 *     バルーンの非表示
	 */
	public void close(){

		if (super.getBalloonView() != null  && super.getBalloonView().getLayout() != null)  {
			super.hideBalloon();
		}
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		Log.v("index   ", String.valueOf(index));
		if(!plainPinFlag){
			toDetailView();
		}
		// Plain pins ignore the tap but still return true.
		return true;
	}



	private void toDetailView() {

		// The record reaches DetailView through the static CommonDataClass.cusForDetailObj rather
		// than the intent; when there is no track, the previous value stays in place.
		CommonDataClass.inWayFlag = 0;
		Intent intent = new Intent();
		intent.setClass(mCtx, DetailView.class);
		if (m_trackObj != null) {
			CustomDataForDetail cdfObj = new CustomDataForDetail();
			cdfObj.setAddress(m_trackObj.getAddress());
			cdfObj.setCategoryNm(m_trackObj.getCategory_nm());
			cdfObj.setLat(m_trackObj.getLatitude());
			cdfObj.setLon(m_trackObj.getLongitude());
			cdfObj.setTrackDate(m_trackObj.getTrack_date());
			cdfObj.setTrackCom(m_trackObj.getTrack_comm());
			cdfObj.setTrackImgUrl(m_trackObj.getTrack_img());
			cdfObj.setTrackNo(m_trackObj.getTrack_no());
			cdfObj.setCategoryCd(m_trackObj.getCategory_cd());

			CommonDataClass.cusForDetailObj = cdfObj;
		}

		mCtx.startActivity(intent);

	}
}
