/*
 * A value holder for one report: its fields as text, a row bitmap and the report photo.
 * CommonDataClass.cusForDetailObj holds one of these, so a single object can be shared between
 * screens. getDraw_imageData wraps the photo in a new BitmapDrawable on every call, so a caller
 * that needs the same drawable twice must keep the one it got.
 */
package com.evnetia.form;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * One report as the list, the balloon and the detail screen show it.
 */
public class CustomDataForDetail {
	private Bitmap backImageData;
	private String textData;
	private String trackImgUrl;
	private String categoryNm;
	private String categoryCd;
	/**
	 * Latitude and longitude stay as text, as they do on TrackTable, and must be parsed before use
	 * as numbers.
	 */
	private String lat;
	private String lon;
	private String address;
	/**
	 * Track number and date are kept as text, with no format checked here.
	 */
	private String trackNo;
	private String trackDate;
	private String trackCom;
	/** The report's photo, once the list has loaded it. */
	private Bitmap bitmap_imageData;

	public Bitmap getBackImageData() {
		return backImageData;
	}
	public void setBackImageData(Bitmap backImageData) {
		this.backImageData = backImageData;
	}
	public String getTextData() {
		return textData;
	}
	public void setTextData(String textData) {
		this.textData = textData;
	}
	public String getTrackImgUrl() {
		return trackImgUrl;
	}
	public void setTrackImgUrl(String trackImgUrl) {
		this.trackImgUrl = trackImgUrl;
	}
	public String getCategoryNm() {
		return categoryNm;
	}
	public void setCategoryNm(String categoryNm) {
		this.categoryNm = categoryNm;
	}
	public String getCategoryCd() {
		return categoryCd;
	}
	public void setCategoryCd(String categoryCd) {
		this.categoryCd = categoryCd;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTrackNo() {
		return trackNo;
	}
	public void setTrackNo(String trackNo) {
		this.trackNo = trackNo;
	}
	public String getTrackDate() {
		return trackDate;
	}
	public void setTrackDate(String trackDate) {
		this.trackDate = trackDate;
	}
	public String getTrackCom() {
		return trackCom;
	}
	public void setTrackCom(String trackCom) {
		this.trackCom = trackCom;
	}
	public Bitmap getBitmap_imageData() {
		return bitmap_imageData;
	}
	public void setBitmap_imageData(Bitmap bitmap_imageData) {
		this.bitmap_imageData = bitmap_imageData;
	}
	/** The photo as a drawable, or null while it is not loaded. */
	public Drawable getDraw_imageData() {
		// Each call builds a new drawable, and none is built while the bitmap is null, so callers
		// must handle a null result before the photo has loaded.
		return bitmap_imageData == null ? null : new BitmapDrawable(bitmap_imageData);
	}
}
