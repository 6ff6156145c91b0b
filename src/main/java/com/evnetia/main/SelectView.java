/*
 * Menu screen that gets a GPS fix and then opens either a map of nearby track data or a report
 * form. Each entry point (two image buttons and the history menu item) checks that GPS is enabled,
 * registers the location listener and waits for a fix that arrives after that request: it shows a
 * spinner and polls through a Handler-posted runnable that calls showMap every two seconds. The
 * listener writes each fix into this screen's copies and into CommonDataClass; once showMap sees a
 * new fix, it stops GPS and follows the branch chosen by selectFlag. Map requests depend on
 * CommonDataClass.inTypeChange, which the caller sets before polling and which getTrackData reads
 * when the fix arrives.
 */
package com.evnetia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetia.common.CommonDataClass;
import com.evnetia.db.DBModule;
import com.evnetia.form.ImageCache;
import com.evnetia.map.MapProcessLogic;
import com.evnetia.xml.XmlProcess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class SelectView extends Activity {
	private int dispWidth;
	private int dispHeight;
	private ImageView seeImageBtn;
	private ImageView toukouImageBtn;
	private ImageView toukouHistoryImageBtn;
	private TextView textSpace1;
	private TextView textSpace2;
	private TextView textSpace3;
	private ProgressDialog progressDialog;
	private Handler handler;
	private static int exitFlag = -1;
	private boolean sysExitFlag=false;
	private LocationManager locationManager;
	/**
	 * Copies of the last fix written by locationListener; each entry point clears them, so the
	 * polling logic waits for a fix made after its own request.
	 */
	private double realLatitude = 0;
	private double realLongitude = 0;
	private Runnable runnable;
	/**
	 * Set true by showMap once a fix is found or the wait times out, so the runnable stops
	 * reposting itself; set back to false on every tick that still has no fix.
	 */
	private boolean runnableFlag = false;
	/**
	 * When true, showMap returns at once; each entry point clears it and the timeout sets it.
	 */
	private boolean showMapStart = false;
	private boolean sub_flag = false;
	/**
	 * Branch that showMap takes after a fix: 0 loads track data and opens the map, 1 opens the
	 * report form, -1 until a button or menu item is used.
	 */
	private int selectFlag = -1;
	/**
	 * Number of polling ticks that did not give up; each entry point and the timeout reset it.
	 */
	private int showMapCount = 0;
	/**
	 * Creates a new spinner on every call and stores it in progressDialog, which showMap later
	 * dismisses without a null check, so every path that posts runnable calls this first.
	 */
	void progressDialogShow(String strContext) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(strContext);
	
		progressDialog.setCancelable(true); // 可以用[Back]使對話方塊消失
		progressDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectview);

		// set display width and height variable
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		// Pixel size of the default display; only dispHeight is used below.
		dispWidth = display.getWidth();
		dispHeight = display.getHeight();

		// layout name button "seeImageBtn"
		seeImageBtn = (ImageView) this.findViewById(R.id.selectview_imgbtn1);
		seeImageBtn.setImageResource(R.drawable.img_btn6);
		seeImageBtn.setScaleType(ScaleType.FIT_CENTER);

		// set "seeImageBtn" listener
		seeImageBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Map branch: selectFlag 0 with inTypeChange 0 makes getTrackData build the URL
				// without the trailing group segment.
				selectFlag = 0;
				showMapStart = false;
				showMapCount = 0;
				CommonDataClass.inTypeChange = 0;
				// When GPS is off, chkGpsService has already shown the settings prompt, so the
				// else branch only clears the shared coordinates.
				boolean flag = chkGpsService();
				if (flag) {

					gpsSetting();

					if (realLatitude == 0 || realLongitude == 0) {
						progressDialogShow("ＧＰＳ情報が取得中...");
						// Pending runs on the old handler are dropped before a new handler starts
						// a fresh polling chain.
						if (handler != null) {
							handler.removeCallbacks(runnable);
						}
						handler = null;
						handler = new Handler();
						handler.post(runnable);
					} else {
						// A fix is already present, so updates stop and the network check and
						// track download run at once instead of polling.
						stopGps();
						// The empty if body is the success case; only the else, reached with
						// neither mobile data nor Wi-Fi, shows the error and returns.
						if (CommonDataClass.is3GConnected(view.getContext())
								|| CommonDataClass
										.isWifiConnected(view.getContext())) {

						} else {

							SelectView
									.this
									.showDialogOk(
											"",
											"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",
											view.getContext());// dialog
							return;
						}

						// getTrackData fills g_xmlDataObj, and its track table list is cloned into
						// trackTableList before CityMapView starts.
						if (getTrackData(CommonDataClass.inTypeChange)) {
							CommonDataClass.trackTableList = (ArrayList<DBModule.TrackTable>) CommonDataClass.g_xmlDataObj
									.getTrackTableList().clone();
							toMapView();
						} else {
							SelectView
									.this
									.showDialogOk(
											"",
											"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",
											view.getContext());// dialog
						}

					}
				} else {
					CommonDataClass.realLatitude = 0;
					CommonDataClass.realLongitude = 0;
				}

			}
		});
		// layout name button "toukouImageBtn"
		toukouImageBtn = (ImageView) this.findViewById(R.id.selectview_imgbtn3);
		toukouImageBtn.setImageResource(R.drawable.img_btn6);
		toukouImageBtn.setScaleType(ScaleType.FIT_CENTER);

		// set "toukouImageBtn" listener
		//现场点击部分
		toukouImageBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				CommonDataClass.inTypeChange = 0;
				// Report branch: after a fix, toReportView reverse-geocodes the position and opens
				// ReportView; no network check is made on this path.
				selectFlag = 1;
				showMapStart = false;
				showMapCount = 0;
				boolean flag = chkGpsService();
				if (flag) {
					gpsSetting();

					if (realLatitude == 0 || realLongitude == 0) {
						progressDialogShow("ＧＰＳ情報が取得中...");
						if (handler != null) {
							handler.removeCallbacks(runnable);
						}
						handler = null;
						handler = new Handler();
						handler.post(runnable);
					} else {
						stopGps();
						toReportView();

					}
				} else {
					CommonDataClass.realLatitude = 0;
					CommonDataClass.realLongitude = 0;
				}

			}
		});

		textSpace1 = (TextView) this.findViewById(R.id.selectview_space1);
		// Each spacer is one sixth of the screen height with width 0, e.g. a 1200 px display gives
		// 200 px.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				0, (dispHeight / 6));
		textSpace1.setLayoutParams(params2);

		textSpace2 = (TextView) this.findViewById(R.id.selectview_space2);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				0, (dispHeight / 6));
		textSpace2.setLayoutParams(params3);


		// polls for a GPS fix until showMap() stops it
		runnable = new Runnable() {
			// Runs on the thread that created handler; after each showMap call it reposts itself
			// 2000 ms later unless showMap set runnableFlag.
			public void run() {
				showMap();
				if (!runnableFlag) {
					handler.postDelayed(this, 2000);// 2000 is time in
													// milliseconds
				}
			}
		};
	}

	private void showMap() {
		if (!showMapStart) {
			Log.v("showMap", "showMap");
			// showMapCount grows by one per tick, so the 32nd tick (count 31) gives up, about 62
			// seconds after the first immediate post.
			if (30 < showMapCount) {
				showMapCount = 0;

				handler.removeCallbacks(runnable);
				// The runnable does not post itself again, and GPS stops until the next attempt.
				runnableFlag = true;
				stopGps();

				progressDialog.dismiss();
				showDialogOk("", "位置情報取得に失敗しました。",this);
				// showMap does nothing more until an entry point clears showMapStart again.
				showMapStart = true;
			} else {
				if (realLatitude == 0 || realLongitude == 0) {
					runnableFlag = false;
				} else {

					// Fix found: stop updates and set runnableFlag so run does not post again
					// after this tick.
					stopGps();
					runnableFlag = true;

					if (selectFlag == 0) {

						// The same connectivity check as the button path, here also cancelling
						// pending polls and closing the spinner before returning.
						if (CommonDataClass.is3GConnected(this)
								|| CommonDataClass.isWifiConnected(this)) {

						} else {

							SelectView
									.this
									.showDialogOk(
											"",
											"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",
											this);// dialog
							handler.removeCallbacks(runnable);

							progressDialog.dismiss();

							return;
						}
						// Track data is fetched with whatever inTypeChange the entry point set, 0
						// from the button or 1 from the history menu item.
						if (getTrackData(CommonDataClass.inTypeChange)) {
							CommonDataClass.trackTableList = (ArrayList<DBModule.TrackTable>) CommonDataClass.g_xmlDataObj
									.getTrackTableList().clone();
							handler.removeCallbacks(runnable);

							progressDialog.dismiss();
							toMapView();

						} else {
							Log.v("runndle---", "show dialog");
							SelectView
									.this
									.showDialogOk(
											"",
											"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",
											this);// dialog
							handler.removeCallbacks(runnable);
							progressDialog.dismiss();
							return;
						}
					} else if (1 == selectFlag) {
						// The report path cancels polling and closes the spinner before the
						// reverse-geocode lookup and activity start.
						handler.removeCallbacks(runnable);

						progressDialog.dismiss();
						toReportView();
					}
				}
				// Incremented on both no-fix and fix ticks that did not time out.
				showMapCount++;
			}
		}
	}

	private void toReportView() {
		MapProcessLogic mapObj = new MapProcessLogic();
		// Reverse-geocodes the shared coordinates with language "ja"; a JSONException sets
		// g_address to "-".
		try {
			CommonDataClass.g_address = mapObj.getLocationAddress(
					String.valueOf(CommonDataClass.realLatitude),
					String.valueOf(CommonDataClass.realLongitude), "ja");
		} catch (JSONException e) {
			CommonDataClass.g_address = "-";

			e.printStackTrace();
		}
		// "-" marks a failed lookup whether it came from the exception or was returned by
		// getLocationAddress; the address is kept in CommonDataClass for the next screen.
		if ("-".equals(CommonDataClass.g_address)) {
			SelectView
					.this
					.showDialogOk(
							"",
							"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",
							this);// dialog

		} else {
			Log.v("CommonDataClass.g_address:   ", CommonDataClass.g_address);
			Intent intent = new Intent();
			intent.setClass(this, ReportView.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing ReportView in the task has the activities
			// above it cleared.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	private void toMapView() {
		Intent intent = new Intent();
		intent.setClass(this, CityMapView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void toTokouView() {
		Intent intent = new Intent();
		intent.setClass(this, TokouView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Builds user/group/lat/lon/range/0/1/A with dots in coordinates replaced by underscores
	 * (35.681 becomes 35_681). Flag 1 adds one more group-number segment, and any other flag
	 * leaves url empty. The range part comes from the saved radioPosion value through
	 * getAreaRangeData.
	 */
	private boolean getTrackData(int flag) {
		String url = "";
		if (flag == 0) {
			url = CommonDataClass.getTrackDataUrl
					+ CommonDataClass.g_UserNo
					+ "/"
					+ CommonDataClass.g_GroupNo
					+ "/"
					+ String.valueOf(CommonDataClass.realLatitude).replace(".",
							"_")
					+ "/"
					+ String.valueOf(CommonDataClass.realLongitude).replace(
							".", "_")
					+ "/"
					+ CommonDataClass
							.getAreaRangeData(CommonDataClass.initialFileObj
									.get("radioPosion")) + "/0/1/A";// userNo/groupNo/lat/lon/range/0/1/A
		} else if (1 == flag) {
			url = CommonDataClass.getTrackDataUrl
					+ CommonDataClass.g_UserNo
					+ "/"
					+ CommonDataClass.g_GroupNo
					+ "/"
					+ String.valueOf(CommonDataClass.realLatitude).replace(".",
							"_")
					+ "/"
					+ String.valueOf(CommonDataClass.realLongitude).replace(
							".", "_")
					+ "/"
					+ CommonDataClass
							.getAreaRangeData(CommonDataClass.initialFileObj
									.get("radioPosion")) + "/0/1/A/"
					+ CommonDataClass.g_GroupNo;
		}

		Log.v("url:  ", url);
		// The cast requires g_xmlDataObj to be an XmlProcess; its boolean result decides whether
		// the callers open the map or show the network error.
		return ((XmlProcess) CommonDataClass.g_xmlDataObj).getTrackData(url);
	}

	@Override
	protected void onStart() {
		Log.v("on_start", "on_start");
		// Each time the screen becomes visible, the category code resets to "0" and rankMap's sort
		// entry to "0", creating the map first if it is null.
		CommonDataClass.g_CategoryCD = "0";
		if (CommonDataClass.rankMap == null) {
			CommonDataClass.rankMap = new HashMap<>();
		}
		CommonDataClass.rankMap.put("sort", "0");

		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("onPause", "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("onRestart", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("onResume", "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("onStop", "onStop-");
	}

	@Override
	protected void onDestroy() {
		// Cancels pending polls, drops the handler and runnable, clears the image cache and stops
		// location updates before the activity is destroyed.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		handler = null;
		runnable = null;
		ImageCache.clearCache();
		stopGps();
		System.gc();
		Log.v("Main --  onDestroy", "Main --  onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Yes sets sysExitFlag and finishes this activity; No only clears the flag.
	 */
	public void  showDialogExit(String title,String text,Context context){
		AlertDialog.Builder ad;
		ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(text);
		ad.setPositiveButton("yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						sysExitFlag = true;
						SelectView.this.finish();
					}
				});
		ad.setNegativeButton("no",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						sysExitFlag = false;
					}
				});
		ad.create();
		ad.show();
	}

	private void showLocation(Location location) {
		StringBuffer sb = new StringBuffer();
		if (location != null) {
			sb.append("緯度：").append(location.getLatitude());
			sb.append("緯度：").append(location.getLongitude());
			sb.append("精度：").append(location.getAccuracy());
			sb.append("標高：").append(location.getAltitude());
			sb.append("時間：").append(location.getTime());
			sb.append("速度：").append(location.getSpeed());
			sb.append("進行方向：").append(location.getBearing());
		}
	}

	/**
	 * Formats latitude, longitude, accuracy, altitude, time, speed and bearing into one labelled
	 * string; a null location gives an empty string.
	 */
	private String showLocationStr(Location location) {
		StringBuffer sb = new StringBuffer();
		if (location != null) {
			sb.append("緯度：").append(location.getLatitude());
			sb.append("緯度：").append(location.getLongitude());
			sb.append("精度：").append(location.getAccuracy());
			sb.append("標高：").append(location.getAltitude());
			sb.append("時間：").append(location.getTime());
			sb.append("速度：").append(location.getSpeed());
			sb.append("進行方向：").append(location.getBearing());
		}

		return sb.toString();
	}

	// 现场位置获取
	private void gpsSetting() {
		// An earlier fix is not reused: the poll waits for one after this request.
		realLatitude = 0;
		realLongitude = 0;
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(true);
		// getBestProvider with enabledOnly true picks among enabled providers against fine
		// accuracy, low power and no cost.
		String provider = locationManager.getBestProvider(criteria, true);	
		// Asks for updates with a minimum interval of 500 ms and a minimum distance of 1 m,
		// delivered to locationListener.
		locationManager.requestLocationUpdates(provider, 500L, 1.0f,
				locationListener);

	}

	private void stopGps() {
		// The locationManager check covers calls made before gpsSetting ever ran, such as from
		// onDestroy.
		if (locationListener != null && locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}

	}

	public void showDialogOk(String title,String text,Context context) {
		AlertDialog.Builder ad;
		ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(text);
		// The single confirm button only closes the dialog; callers that need to stop polling do
		// it themselves.
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		ad.create();
		ad.show();
	}

	private LocationListener locationListener = new LocationListener() {

		// The only writer of the shared coordinates that the entry points and showMap poll; the
		// remaining callbacks only log.
		public void onLocationChanged(Location location) {

			realLatitude = location.getLatitude();
			realLongitude = location.getLongitude();
			CommonDataClass.realLatitude = realLatitude;
			CommonDataClass.realLongitude = realLongitude;
		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				Log.v("Status", "OUT_OF_SERVICE");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.v("Status", "TEMPORARILY_UNAVAILABLE");
				break;
			case LocationProvider.AVAILABLE:
				Log.v("Status", "AVAILABLE");
				break;
			}
		}

	};
	// checks whether GPS is enabled, otherwise offers the location settings
	private boolean chkGpsService() {
		// Looks for "gps" in the allowed-providers setting string; when it is absent, shows a
		// prompt whose OK opens the system location settings.
		String gs = android.provider.Settings.Secure.getString(
				getContentResolver(),
				android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (gs.indexOf("gps", 0) < 0) {
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
			gsDialog.setTitle("ＧＰＳが無効です");
			gsDialog.setMessage("位置情報の設定を表示しますか？");
			gsDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							startActivity(intent);
						}
					}).create().show();
			// Returns false right away without waiting for the user's choice, so callers just
			// clear the coordinates.
			return false;
		} else {
			return true;
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// rc stays true for handled items unless super is called; the network-failure break also
		// returns true.
		boolean rc = true;

		switch (item.getItemId()) {
		case R.id.tokoHistory_item:
			selectFlag = 0;
			showMapStart = false;
			showMapCount = 0;
			// History branch: inTypeChange 1 makes getTrackData add the group segment, and the
			// value stays set during polling so showMap uses it too.
			CommonDataClass.inTypeChange = 1;
			boolean flag = chkGpsService();
			if (flag) {
				gpsSetting();
				if (realLatitude == 0 || realLongitude == 0) {
					progressDialogShow("ＧＰＳ情報が取得中...");
					if (handler != null) {
						handler.removeCallbacks(runnable);
					}
					handler = null;
					handler = new Handler();
					handler.post(runnable);
					rc = super.onOptionsItemSelected(item);
				} else {
					stopGps();
					if (!CommonDataClass.is3GConnected(this)
							&& !CommonDataClass.isWifiConnected(this)) {

						SelectView.this
								.showDialogOk(
										"",
										"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",
										this);// dialog
						break;
					}
					if (getTrackData(CommonDataClass.inTypeChange)) {
						CommonDataClass.trackTableList = (ArrayList<DBModule.TrackTable>) CommonDataClass.g_xmlDataObj
								.getTrackTableList().clone();
						toMapView();
						rc = super.onOptionsItemSelected(item);
					} else {
						SelectView.this.showDialogOk("",
								"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",
								this);// dialog

					}

				}
			} else {
				CommonDataClass.realLatitude = 0;
				CommonDataClass.realLongitude = 0;
			}
			break;
		case R.id.setting_item:
			// Settings resets inTypeChange to 0 before opening SettingView.
			CommonDataClass.inTypeChange = 0;
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, SettingView.class);
			this.startActivity(intent);
			break;

		default:
			rc = super.onOptionsItemSelected(item);
			break;
		}
		return rc;
	}
}
