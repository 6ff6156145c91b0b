package com.evnetia.form;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Downloaded images by address, shared by the list and Twitter adapters until the menu closes.
 */
public class ImageCache {
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static synchronized Bitmap getImage(String key) {
		return cache.get(key);
	}

	public static synchronized void setImage(String key, Bitmap image) {
		cache.put(key, image);
	}

	public static synchronized void clearCache() {
		cache.clear();
	}
}
