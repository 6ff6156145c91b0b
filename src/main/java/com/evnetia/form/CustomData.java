/*
 * Holds what CustomAdapter reads for one category row: the name becomes the row text, the bitmap
 * the icon and the int the background colour.
 */
package com.evnetia.form;

import android.graphics.Bitmap;

/**
 * One row of the category list: its name, code, icon and background colour.
 */
public class CustomData {
	private Bitmap backImageData;
	private String textData;
	/**
	 * The row's category code, which CustomAdapter does not display.
	 */
	private String categoryCd;
	private int itemBackColor;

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
	public String getCategoryCd() {
		return categoryCd;
	}
	public void setCategoryCd(String categoryCd) {
		this.categoryCd = categoryCd;
	}
	public int getItemBackColor() {
		return itemBackColor;
	}
	public void setItemBackColor(int itemBackColor) {
		this.itemBackColor = itemBackColor;
	}
}
