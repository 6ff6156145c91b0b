package com.evnetia.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

/**
 * ピン情報を保持します。
 */
public class PinInfo {

	/** 位置 */
	private GeoPoint point;
	/**
	 * Title given to the overlay item; no snippet is set.
	 */
	private String name;
	/** PIN */
	private Drawable pin;

	/**
	 * @return point
	 */
	public GeoPoint getPoint() {
		return point;
	}
	/**
	 * @param point セットする point
	 */
	public void setPoint(GeoPoint point) {
		this.point = point;
	}
	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name セットする name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return pin
	 */
	public Drawable getPin() {
		return pin;
	}
	/**
	 * @param pin セットする pin
	 */
	public void setPin(Drawable pin) {
		this.pin = pin;
	}
}
