/*
 * Holds the data for one map point as plain fields with getters and setters, doing no checks or
 * conversions. The fields cover its position, overlay objects, display text such as title and
 * balloon contents, route and date labels, and flags. The flags record which table the point came
 * from and whether it is the end of a course. Each setter only stores its value, so related fields
 * such as point and latitude/longitude are never kept in step with one another.
 */
package com.evnetia.map;

import android.graphics.drawable.Drawable;

import com.evnetia.db.DBModule;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class GpsInfoClass {
	/**
	 * Stays null until setTrackObj is called.
	 */
	private DBModule.TrackTable trackObj = null;		////　履歴テーブルのカーソル
    /**
     * Stored separately from latitude and longitude, so setting one leaves the others unchanged.
     */
    private GeoPoint point;                         ////　オーバーレイポイント
    private double latitude;                        ////　緯度
    private double longitude;                       ////　経度
    private String strTitle;                        ////　タイトル
    private String strContents;                     ////　吹き出し項目
    private Drawable drawable;                      ////　アイコンタイプ
    private MyBalloonOverlay itemizedOverlay;       ////　オーバーレイリスト
    private OverlayItem overlayItem;                ////　オーバーレイ用アイテム
    private int iconID;                             ////　アイコンのID
    private int lineColor;                          ////　線の色
    private String planRouteName;                       ////　ラベル
    private String spotDate;                        ////　標準化されたDate
    private String trackCom;                        ////　コース表示コメント
    /**
     * -1 means no source table has been recorded yet. Set values are 0, 1 or 2 as listed.
     */
    private int rootFlag = -1;                      ////　ソーステーブルフラグ  （0:アイコリテーブル、1:履歴テーブル, 2:プランルートテーブル）
    /**
     * Starts as an empty string, so getImgUrl returns "" rather than null when no photo is set.
     * The other String fields without an initialiser start as null.
     */
    private String imgUrl = "";                          ////　プランルートテーブルの写真
    /**
     * -1 until set. Then 0 for the history table and 1 for the course navigation table.
     */
    private int trackOrCourseFlag = -1;             ////　履歴テーブルから作成したかコースナビテーブルから作成したかフラグ （0:履歴テーブル、1:コースナビテーブル）
    /**
     * -1 until set. Then 1 marks the final point of a course and 0 any other point.
     */
    private int lastCoursePointFlag = -1;           ////　コースナビテーブルから、ポイントする時の、ラストポイントフラグ （0:一般ポイント、1:終点）
    /**
     * Empty by default, like imgUrl, unlike the other string fields.
     */
    private String groupNo = "";                         ////　コースグループNO コースの区間グループを参照します
    private String processAddress;                      ////　処理状態　プランルートテーブルの情報表示

	public DBModule.TrackTable getTrackObj() {
		return trackObj;
	}
	public void setTrackObj(DBModule.TrackTable trackObj) {
		this.trackObj = trackObj;
	}
	public String getGroupNo() {
		return groupNo;
	}
	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}
	public int getLastCoursePointFlag() {
		return lastCoursePointFlag;
	}
	public void setLastCoursePointFlag(int lastCoursePointFlag) {
		this.lastCoursePointFlag = lastCoursePointFlag;
	}
	public int getTrackOrCourseFlag() {
		return trackOrCourseFlag;
	}
	public void setTrackOrCourseFlag(int trackOrCourseFlag) {
		this.trackOrCourseFlag = trackOrCourseFlag;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getProcessAddress() {
		return processAddress;
	}
	public void setProcessAddress(String processAddress) {
		this.processAddress = processAddress;
	}
	public int getRootFlag() {
		return rootFlag;
	}
	public void setRootFlag(int rootFlag) {
		this.rootFlag = rootFlag;
	}

	public GeoPoint getPoint() {
		return point;
	}
	/**
	 * Only the GeoPoint is replaced, so any caller that changes position must also update latitude
	 * and longitude.
	 */
	public void setPoint(GeoPoint point) {
		this.point = point;
	}
	public double getLatitude() {
		return latitude;
	}
	/**
	 * Kept in degrees as a double, separate from the microdegree GeoPoint above.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getStrTitle() {
		return strTitle;
	}
	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}
	public String getStrContents() {
		return strContents;
	}
	public void setStrContents(String strContents) {
		this.strContents = strContents;
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	public MyBalloonOverlay getItemizedOverlay() {
		return itemizedOverlay;
	}
	public void setItemizedOverlay(MyBalloonOverlay itemizedOverlay) {
		this.itemizedOverlay = itemizedOverlay;
	}
	public OverlayItem getOverlayItem() {
		return overlayItem;
	}
	public void setOverlayItem(OverlayItem overlayItem) {
		this.overlayItem = overlayItem;
	}
	public int getIconID() {
		return iconID;
	}
	public void setIconID(int iconID) {
		this.iconID = iconID;
	}
	public int getLineColor() {
		return lineColor;
	}
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
	public String getPlanRouteName() {
		return planRouteName;
	}
	public void setPlanRouteName(String planRouteName) {
		this.planRouteName = planRouteName;
	}
	public String getSpotDate() {
		return spotDate;
	}
	public void setSpotDate(String spotDate) {
		this.spotDate = spotDate;
	}
	public String getTrackCom() {
		return trackCom;
	}
	public void setTrackCom(String trackCom) {
		this.trackCom = trackCom;
	}

}
