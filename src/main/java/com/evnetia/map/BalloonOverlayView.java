/*
 * Inflates the balloon layout into this frame once, in the constructor, and keeps references to
 * its parts, so each setData call only swaps the title and snippet texts. BalloonItemizedOverlay
 * attaches its tap handlers through getLayout and getCloseButton.
 */
package com.evnetia.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnetia.main.R;
import com.google.android.maps.OverlayItem;

/**
 * The balloon shown over a tapped pin (layout balloon_overlay).
 */
public class BalloonOverlayView extends FrameLayout {
	private View layout;
	private View closeButton;
	private TextView title;
	private TextView snippet;

	public BalloonOverlayView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.balloon_overlay, this);
		layout = findViewById(R.id.balloon_inner_layout);
		closeButton = findViewById(R.id.close_img_button);
		title = (TextView) findViewById(R.id.balloon_item_title);
		snippet = (TextView) findViewById(R.id.balloon_item_snippet);
	}

	public void setData(OverlayItem item) {
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());
	}

	public View getLayout() {
		return layout;
	}

	/**
	 * Package-private, so only classes in this package can reach the close button.
	 */
	View getCloseButton() {
		return closeButton;
	}
}
