package com.evnetia.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * Shows the page whose address comes in the "url" extra (the help page).
 */
public class UserCaption extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user);
		WebView webView = (WebView) findViewById(R.id.WebView01);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
