package com.evnetia.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

/**
 * ピン情報を保持します。
 */
public class PinInfo {

	/** 位置 */
	private GeoPoint ponint;
	/**
	 * Title given to the overlay item; no snippet is set.
	 */
	private String name;
	/** PIN */
	private Drawable pin;

	/**
	 * @return ponint
	 */
	public GeoPoint getPonint() {
		return ponint;
	}
	/**
	 * @param ponint セットする ponint
	 */
	public void setPonint(GeoPoint ponint) {
		this.ponint = ponint;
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
