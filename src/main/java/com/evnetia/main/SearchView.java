/*
 * Lists a "全体" entry plus one entry per category held in CommonDataClass.g_xmlDataObj. On a tap it
 * checks for a network and the GPS provider, starts location updates and polls for a fix every two
 * seconds behind a spinner. Once the location listener has stored a fresh fix, the poll builds a
 * request URL from that fix and other CommonDataClass values. It then has g_xmlDataObj fetch the
 * track data, copies the result into CommonDataClass.trackTableList and closes the activity. The
 * listener, the Handler loop and checkGps share the coordinate fields and flags below, and
 * gpsSetting must zero the coordinates before polling starts so that only a new fix ends the wait.
 */
package com.evnetia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evnetia.common.CommonDataClass;
import com.evnetia.db.DBModule;
import com.evnetia.form.CustomAdapter;
import com.evnetia.form.CustomData;
import com.evnetia.xml.XmlProcess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchView extends Activity {
	private Button btn;
	private ListView listView;
	private LocationManager locationManager;

	private LinearLayout linearLayout;
	final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private LinearLayout titleLinear;
	private int dispWidth; // 画面幅
	private int dispHeight; // 画面高さ
	/**
	 * Zero in either field means no fix yet, so checkGps never accepts a reading lying exactly on
	 * the equator or the prime meridian.
	 */
	private double realLatitude = 0;
	private double realLongitude = 0;
	private ProgressDialog progressDialog;
	/**
	 * checkGps sets this true to stop the runnable reposting itself. Only checkGps's no-fix branch
	 * sets it back to false, which is what restarts the loop after a later tap.
	 */
	private boolean runnableFlag = false;
	/**
	 * True only after a timeout, which makes checkGps do nothing until the next tap resets it.
	 */
	private boolean showGpsStart = false;
	/**
	 * Counts the polls made since the last tap.
	 */
	private int showGpsCount = 0;
	private String categoryCd;
	private Handler handler;
	private Runnable runnable;

	/**
	 * Each call builds a new dialog and keeps it in progressDialog, which checkGps later
	 * dismisses. Because the dialog is cancelable, the user can hide the spinner while polling
	 * goes on until a fix or the timeout.
	 */
	void progressDialogShow(String strContext) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(strContext);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchview);
		WindowManager wm = getWindowManager();
		Display disp = wm.getDefaultDisplay();
		dispWidth = disp.getWidth();
		dispHeight = disp.getHeight();
		Log.v("dispWidth:   ", String.valueOf(dispWidth));
		Log.v("dispHeight:   ", String.valueOf(dispHeight));

		titleLinear = (LinearLayout)findViewById(R.id.selectview_titile_txtbackgroud);
		// An inTypeChange of 0 gives the green title bar and any other value the magenta one;
		// getTrackData branches on the same field.
		if (CommonDataClass.inTypeChange == 0) {
			titleLinear.setBackgroundColor(Color.parseColor("#008040"));
		} else {
			titleLinear.setBackgroundColor(Color.parseColor("#ee11d1"));
		}
		Bitmap backImage = BitmapFactory.decodeResource(getResources(),  R.drawable.green_arrow);
		listView = (ListView)findViewById(R.id.searchview_list);

		// Final because the click listener reads it. The adapter is built from this same list, so
		// a tapped position is its index here, with position 0 being "全体" with category code "0".
		final List<CustomData> objects = new ArrayList<CustomData>();
		CustomData customData = new CustomData();
		customData.setTextData("全体");
		customData.setCategoryCd("0");
		customData.setItemBackColor(Color.WHITE);
		customData.setBackImageData(backImage);
		objects.add(customData);
		for (Iterator iter = CommonDataClass.g_xmlDataObj.getCategoryTableList().iterator(); iter.hasNext();) {
			DBModule.CategoryTable categoryTable = (DBModule.CategoryTable) iter.next();
			customData = new CustomData();
			customData.setTextData(categoryTable.getCategory_nm());
			customData.setCategoryCd(categoryTable.getCategory_cd());
			customData.setBackImageData(backImage);
			customData.setItemBackColor(Color.WHITE);
			objects.add(customData);
		}

		linearLayout = (LinearLayout)findViewById(R.id.searchview_listLayout);
		// Leaves 160 px of the screen height for the rest of the layout; for example, an 800 px
		// tall display gives a 640 px list area.
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(FP, dispHeight - 160));

		CustomAdapter customAdapter = new CustomAdapter(this, 0, objects);
		listView.setAdapter(customAdapter);
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showGpsStart = false;
				showGpsCount = 0;
				// The network is checked before GPS, so with neither 3G nor Wi-Fi the user only
				// gets the message and no location request starts.
				if (CommonDataClass.is3GConnected(view.getContext()) == false && CommonDataClass.isWifiConnected(view.getContext()) == false) {
					showDialogOk("", "サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", view.getContext());
				} else {
					boolean blnPositionOff = chkGpsService();
					// When this is false, chkGpsService has already shown its settings dialog, and
					// the shared coordinates are zeroed instead of a search starting.
					if (blnPositionOff) {
						gpsSetting();
						progressDialogShow("ＧＰＳ情報が取得中...");
						// Removing the pending poll from an earlier tap keeps only one polling
						// loop alive.
						if (handler != null) {
							handler.removeCallbacks(runnable);
						}
						handler = null;
						handler = new Handler();
						handler.post(runnable);
						// The list is cleared up front, so a search that times out or fails leaves
						// it empty.
						CommonDataClass.trackTableList.clear();
						// post only queues the runnable on this UI thread's Handler, so categoryCd
						// is set here before the first checkGps runs, after this listener returns.
						categoryCd = objects.get(position).getCategoryCd();
					} else {
						CommonDataClass.realLatitude = 0;
						CommonDataClass.realLongitude = 0;
					}
				}
			}
		});
		btn = (Button)findViewById(R.id.search_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // 終了
			}
		});
		// The runnable reposts itself every 2 seconds until runnableFlag turns true; checkGps sets
		// the flag once a fix is accepted or the wait times out.
		runnable = new Runnable() {
			public void run() {
				checkGps();
				if (false == runnableFlag) {
					handler.postDelayed(this, 2000);
				}
			}
		};
	}

	private void checkGps () {
		if (showGpsStart == false) {
			Log.v("showMap", "showMap");

			// Each poll runs 2000 ms apart and the count only grows while showGpsStart is false,
			// so the search gives up after 32 polls, roughly a minute; polling and GPS then stop
			// until the next tap.
			if(30 < showGpsCount) {
				showGpsCount = 0;
				handler.removeCallbacks(runnable);
				runnableFlag = true;
				stopGps();
				progressDialog.dismiss();
				showDialogOk("", "位置情報取得に失敗しました。", this);
				showGpsStart = true;
				return;
			}

			// Only a fix received since the category was tapped counts.
			if ((realLatitude != 0) && (realLongitude != 0)) {
				stopGps();
				// The flag is set before the fetch so that neither the success path nor the
				// failure path below reposts the runnable.
				runnableFlag = true;
				String strrank = "A";
				// A sort value of "4" sends "D" as the last URL part; any other value, null
				// included, sends "A".
				if(!"4".equals(CommonDataClass.rankMap.get("sort"))) {
					strrank = "A";
				} else {
					strrank = "D";
				}
				// On a failed fetch the dialog goes away but the activity stays open, so another
				// category can be tapped.
				if(!getTrackData(categoryCd, CommonDataClass.rankMap.get("sort"), strrank)) {
					showDialogOk("", "サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", this);
					handler.removeCallbacks(runnable);
					progressDialog.dismiss();
					return;
				}
				// clone gives trackTableList a list object of its own rather than the one inside
				// g_xmlDataObj.
				CommonDataClass.trackTableList = (ArrayList)CommonDataClass.g_xmlDataObj.getTrackTableList().clone();

				handler.removeCallbacks(runnable);
				progressDialog.dismiss();
				finish(); // 終了
			} else {
				runnableFlag = false;
			}
			showGpsCount++;
		}
	}

	/**
	 * Builds a slash-separated path after getTrackDataUrl from the user number, group number,
	 * latitude, longitude, the area range for the stored "radioPosion" setting, the trimmed
	 * category code, the "sort" value and the A/D argument. It then has g_xmlDataObj fetch that
	 * URL and returns whether the fetch succeeded. Coordinates are read from CommonDataClass,
	 * which the location listener fills, and dots become underscores, so 35.6812 is sent as
	 * 35_6812.
	 */
	private boolean getTrackData(String categoryCode, String strParam, String sort) {
		String strURL = "";

		// Stored in CommonDataClass as the category of the current search.
		CommonDataClass.g_CategoryCD = categoryCode;
		if (CommonDataClass.inTypeChange == 0) {
Log.v("000", "000");
			strURL = CommonDataClass.getTrackDataUrl 
					+ CommonDataClass.g_UserNo							   + "/"
					+ CommonDataClass.g_GroupNo							   + "/"
					+ String.valueOf(CommonDataClass.realLatitude).replace(".", "_")   + "/"
					+ String.valueOf(CommonDataClass.realLongitude).replace(".", "_")  + "/"
					+ CommonDataClass.getAreaRangeData(CommonDataClass.initialFileObj.get("radioPosion"))  + "/"
					+ categoryCode.trim()								   + "/"
					+ CommonDataClass.rankMap.get("sort")				   + "/"
					+ sort												   ;
		} else {
Log.v("111", "111");
			// When inTypeChange is not 0, the group number is appended once more as a final part.
			strURL = CommonDataClass.getTrackDataUrl 
					+ CommonDataClass.g_UserNo							   + "/"
					+ CommonDataClass.g_GroupNo							   + "/"
					+ String.valueOf(CommonDataClass.realLatitude).replace(".", "_")   + "/"
					+ String.valueOf(CommonDataClass.realLongitude).replace(".", "_")  + "/"
					+ CommonDataClass.getAreaRangeData(CommonDataClass.initialFileObj.get("radioPosion"))  + "/"
					+ categoryCode.trim()								   + "/"
					+ CommonDataClass.rankMap.get("sort")				   + "/"
					+ sort												   + "/"
					+ CommonDataClass.g_GroupNo							   ;
		}
		Log.v("url:  ", strURL);
		return ((XmlProcess)CommonDataClass.g_xmlDataObj).getTrackData(strURL);
	}

	/**
	 * Stops the polling loop and the location updates so that neither the runnable nor the
	 * listener runs after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		handler = null;
		runnable = null;
		stopGps();

		super.onDestroy();
	}

	/**
	 * Returning true swallows the back key, so the activity closes only through the cancel button
	 * or a finished search.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v("KEYCODE_BACK", "KEYCODE_BACK");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toDetailListView() {
		Intent intent = new Intent();
		intent.setClass(this, DetailListView.class);
		this.startActivity(intent);
	}

	/**
	 * The positive button's listener is empty, so pressing it just closes the dialog.
	 */
	public void showDialogOk(String title, String text, Context context) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(text);
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		ad.create();
		ad.show();
	}

	/**
	 * Each fix is written both to the fields checkGps polls and to CommonDataClass, where
	 * getTrackData reads it for the URL.
	 */
	private LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {
			//緯度の取得
			realLatitude = location.getLatitude();
			//経度の取得
			realLongitude = location.getLongitude();

			CommonDataClass.realLatitude  = realLatitude;
			CommonDataClass.realLongitude = realLongitude;
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		// Status changes are only logged; they never stop or restart the search.
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// 測位状態が変化した場合
			switch (status) {
				case LocationProvider.AVAILABLE:         	// 利用可能な状態の場合
					Log.v("Status", "AVAILABLE");
					break;
				case LocationProvider.OUT_OF_SERVICE:		// サービス外の状態の場合
					Log.v("Status", "OUT_OF_SERVICE");
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:	// 一時的に利用不可の状態の場合
					Log.v("Status", "TEMPORARILY_UNAVAILABLE");
					break;
			}
		}
	};

	/**
	 * Zeroes the stored fix, then asks the best enabled provider that matches the criteria for
	 * updates at most every 500 ms and 1 m of movement.
	 */
	private void gpsSetting(){
		// An earlier fix is not reused: the poll waits for one after this request.
		realLatitude = 0;
		realLongitude = 0;
		//LocationManagerの取得
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		//取得条件の指定
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);		//取得条件：できるだけ高い精度
		criteria.setAltitudeRequired(true);					//取得条件：高度の取得
		criteria.setBearingRequired(true);					//取得条件：進行方向
		criteria.setCostAllowed(false);						//取得条件：通信費
		criteria.setPowerRequirement(Criteria.POWER_LOW);	//取得条件：消費電力
		criteria.setSpeedRequired(true);					//取得条件：速度
		//プロバイダの取得
		String provider = locationManager.getBestProvider(criteria, true);
		//位置情報の更新を受け取る設定
		locationManager.requestLocationUpdates(provider, 500, 1, locationListener);
	}

	/**
	 * locationManager stays null until the first gpsSetting, so this check lets onDestroy call the
	 * method when no category was ever tapped.
	 */
	private void stopGps() {
		if(locationListener != null && locationManager != null) {
			//位置情報の更新を受け取る設定を解除
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * LOCATION_PROVIDERS_ALLOWED holds a comma-separated list of enabled providers, such as
	 * "network,gps". Any list without "gps" shows a dialog offering the location settings screen
	 * and returns false.
	 */
	private boolean chkGpsService() {
		String gs = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// GPSセンサーが利用可能かどうか
		if (gs.indexOf("gps", 0) < 0) {
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
			gsDialog.setTitle("ＧＰＳが無効です");
			gsDialog.setMessage("位置情報の設定を表示しますか？");
			gsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// GPS設定画面起動用
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivity(intent);
				}
			});
			gsDialog.create().show();
			return false;
		} else {
			return true;
		}
	}

}
