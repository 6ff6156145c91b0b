/*
 * Shows the reports in CommonDataClass.trackTableList as pins on a map, redrawn on every start,
 * under a title bar coloured by which list is shown. The title buttons go to the Twitter timeline,
 * only when a mobile or Wi-Fi connection is up, and to the category search. The bottom buttons
 * close the map or open the report list.
 */
package com.evnetia.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnetia.common.CommonDataClass;
import com.evnetia.map.MapProcessLogic;
import com.evnetia.twitter.TwitterView;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

/**
 * Map of the fetched reports, one pin each; a pin opens its balloon and the balloon the detail.
 */
public class CityMapView extends MapActivity {
	private MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapview);

		LinearLayout titleLinear = (LinearLayout) findViewById(R.id.selectview_title_background);
		// Only inTypeChange 0 (nearby reports) gives green; any other value gives the magenta of
		// the group history.
		if (CommonDataClass.inTypeChange == 0) {
			titleLinear.setBackgroundColor(Color.parseColor("#008040"));
		} else {
			titleLinear.setBackgroundColor(Color.parseColor("#ee11d1"));
		}

		ImageView twitterImageBtn = (ImageView) findViewById(R.id.selectview_twitter_imgbtn);
		twitterImageBtn.setImageResource(R.drawable.img_btn4);
		twitterImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Either connection type is enough; with neither, a dialog asks the user to check
				// the network settings and the Twitter screen is not opened.
				if (CommonDataClass.is3GConnected(v.getContext()) || CommonDataClass.isWifiConnected(v.getContext())) {
					toTwitterView();
				} else {
					new AlertDialog.Builder(v.getContext()).setMessage(
							"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。")
							.setPositiveButton("確認", null).show();
				}
			}
		});

		ImageView titleImageBtn = (ImageView) findViewById(R.id.selectview_titile_imgbtn);
		titleImageBtn.setImageResource(R.drawable.img_btn2);
		titleImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP closes the screens above a search screen already in the
				// task instead of stacking another copy on top of them.
				startActivity(new Intent(CityMapView.this, SearchView.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		mapView = (MapView) findViewById(R.id.googleMap);

		((Button) findViewById(R.id.selectview_bottom_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.selectview_bottom_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CityMapView.this, DetailListView.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
	}

	/** Pins are laid anew each time, so a category search from this screen shows on return. */
	@Override
	protected void onStart() {
		super.onStart();
		// Old pins and any balloon view added to the map are removed first, so repeated starts do
		// not pile up duplicates.
		mapView.getOverlays().clear();
		mapView.removeAllViews();
		// With no fetched list nothing is drawn and the map stays empty.
		if (CommonDataClass.trackTableList != null) {
			new MapProcessLogic(mapView, this).showTrackPin(CommonDataClass.trackTableList);
		}
	}

	private void toTwitterView() {
		// The tag is g_hashTag plus the user number padded to 3 digits, plus the category code
		// unless that code is "0". For example, user "7" with category "3" gives "#evnetia0073",
		// and with category "0" gives "#evnetia007".
		String hashTag = CommonDataClass.g_hashTag + CommonDataClass.get3String(CommonDataClass.g_UserNo);
		if (!"0".equals(CommonDataClass.g_CategoryCD.trim())) {
			hashTag += CommonDataClass.g_CategoryCD.trim();
		}
		Intent intent = new Intent(this, TwitterView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("flag", "0");
		intent.putExtra("hashTag", hashTag);
		startActivity(intent);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map, which MapActivity requires each subclass to state.
		return false;
	}
}
