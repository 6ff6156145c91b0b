package com.evnetia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnetia.common.CommonDataClass;
import com.evnetia.form.CustomDataForDetail;
import com.evnetia.map.CurrentLocationOverlay;
import com.evnetia.twitter.TwitterView;
import com.evnetia.xml.XmlProcess;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DetailView extends Activity {
	private TextView titleText;

	private TextView spaceText;

	private ImageView titleImageBtn;

	private ImageView twitterImageBtn;

	private EditText editText1;

	private EditText editText2;

	private EditText editText3;

	private Button btn1;

	private Button btn2;

	private ProgressDialog progressDialog;

	private ImageView imageShow;

	//tracking realtime latitude: 追踪实时纬度
	private double realLatitude = 0;
	//tracking realtime longitude: 追踪实时经度
	private double realLongitude = 0;
	//location manager: 位置管理者
	private LocationManager locationManager;
	//current location overlay: 当前的位置覆盖
	private CurrentLocationOverlay currentLocationOverlay;

	// const variable: 常量
	//MATCH_PARENT
	final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	// detail data object: 详细数据对象
	private CustomDataForDetail cdfObj;

	private int dispWidth;

	private int dispHeight;

	private LinearLayout titleLinear;

	private Runnable runnable;

	private boolean runnableFlag = false;

	private boolean showGpsStart = false;

	private int showGpsCount = 0;

	static int overlayPosition = 0;

	private Handler handler;

	// 提示信息对话框
	void progressDialogShow(String strContext) {
		progressDialog = new ProgressDialog(this);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(strContext);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	//--┏------------------------------------------------------------------------- onCreate processing:onCreate的情况
	/**
	 * onCreate : display of the detailed history data (显示详细历史数据)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide Title bar : 隐藏标题栏
		setContentView(R.layout.detailview); // set screen :设置屏幕

		// 获得屏幕尺寸  
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// ↓ get display width、height : 获取显示的width，height
		dispWidth = display.getWidth();
		dispHeight = display.getHeight();
		Log.v("dispWidth:   ", String.valueOf(dispWidth));
		Log.v("dispHeight:   ", String.valueOf(dispHeight));

		//------------------------------------top-(上面)------------------------------------//

		titleLinear = (LinearLayout) findViewById(R.id.detailview_titile_background);
		if (CommonDataClass.inTypeChange == 0) {
			titleLinear.setBackgroundColor(Color.parseColor("#008040"));
		} else {
			titleLinear.setBackgroundColor(Color.parseColor("#ee11d1"));
		}

		// 查看
		titleText = (TextView) findViewById(R.id.detailview_titile_txt);
		// The paddings are fractions of the screen width, so the title layout scales with the
		// display. On a 480 px display the title gets 86 px and the image button gets 101 px.
		titleText.setPadding(dispWidth / 5 - 10, 0, 0, 0);

		// 计数图片按钮点击
		titleImageBtn = (ImageView) findViewById(R.id.detailview_titile_imgbtn);
		titleImageBtn.setPadding(dispWidth / 7 + 33, 0, 0, 0);
		titleImageBtn.setImageResource(R.drawable.img_btn3);
		titleImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 先记录跟踪计数
				String result = sendCount();

				boolean flag;
				// 如果是3G连接上了，或者是wifi连接上了，flag=true
				if (CommonDataClass.is3GConnected(v.getContext()) || CommonDataClass.isWifiConnected(v.getContext())) {
					flag = true;
				} else {
					flag = false;
				}

				// The dialog text depends on CommonDataClass.communicationOk: true is reported as a
				// successful count. The count request in sendCount is sent before connectivity is
				// checked.
				if (flag) {
					if (CommonDataClass.communicationOk) {
						Log.v("result:  ", result);
						showDialogOk("","カウントしました。", v.getContext());
					} else {
						showDialogOk("","サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", v.getContext());
					}
				} else {
					showDialogOk("","サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", v.getContext());
				}
			}
		});

		// ツイッター画像按钮点击 
		twitterImageBtn = (ImageView) findViewById(R.id.detailview_twitter_imgbtn);
		twitterImageBtn.setImageResource(R.drawable.img_btn4);
		twitterImageBtn.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				boolean flag;
				// 如果是3G连接上了，或者是wifi连接上了，flag=true
				if (CommonDataClass.is3GConnected(v.getContext()) || CommonDataClass.isWifiConnected(v.getContext())) {
					flag = true;
				} else {
					flag = false;
				}
				if (flag) {
					CommonDataClass.g_DetailViewCategoryCD = cdfObj.getCategoryCd();

					Log.v("g_DetailViewCategoryCD:   ", CommonDataClass.g_DetailViewCategoryCD);
					toTwitterView(1);
				} else {
					showDialogOk("","サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", v.getContext());
				}

			}
		});

		//------------------------------------Middle-(中间)------------------------------------//
		// 日時：编辑文本1
		editText1 = (EditText) findViewById(R.id.detailview_edt);
		// The heights are also screen-relative. On an 800 px display the date box is 170 px, the
		// comment box 130 px and the image 220 px.
		LinearLayout.LayoutParams ell = new LinearLayout.LayoutParams(FP, dispHeight / 4 - 30);
		editText1.setLayoutParams(ell);

		// カテゴリ：编辑文本2
		editText2 = (EditText) findViewById(R.id.detailview_cago);

		// コメント：编辑文本3
		editText3 = (EditText) findViewById(R.id.detailview_com);
		ell = new LinearLayout.LayoutParams(FP, dispHeight / 5 - 30);
		editText3.setLayoutParams(ell);

		// data assign-编辑文本---object stack->cdfObj  （数据赋值编辑文本，从cdfObj对象堆栈）
		cdfObj = CommonDataClass.cusForDetailObj;
		if (cdfObj != null) {

			String strTitle = "日時: " + cdfObj.getTrackDate() + "\n緯度: " + cdfObj.getLat() + "\n経度: "
					+ cdfObj.getLon() + "\n住所: ";

			// --- address presentation:地址表示 (long addresses wrap after 13 characters)
			String temp = null;
			// The test counts bytes in the platform default encoding, not characters. For example,
			// 13 Japanese characters at 3 bytes each in UTF-8 are 39 bytes, so a short multibyte
			// address can pass this test. The split is at character 13, so the address must have
			// at least 13 characters or substring throws.
			if (36 < (cdfObj.getAddress().getBytes()).length) {
				temp = cdfObj.getAddress().substring(0, 13);
				// The spaces indent the wrapped line under the text after the "住所: " label.
				temp += "\n          " + cdfObj.getAddress().substring(13, cdfObj.getAddress().length());
			} else {
				temp = cdfObj.getAddress();
			}
			strTitle += temp;

			editText1.setText(strTitle);
			editText2.setText(cdfObj.getCategoryNm());
			editText3.setText(cdfObj.getTrackCom());
		} else {
			String strTitle = "日時： " + "\n緯度:" + "\n経度:" + "\n住所: ";
			editText1.setText(strTitle);
			// A missing detail object cannot be shown, so the screen closes.
			editText2.setText("");
			editText3.setText("");
			finish();
			return;
		}

		// 图片显示
		imageShow = (ImageView) findViewById(R.id.detailview_img);
		ell = new LinearLayout.LayoutParams(FP, dispHeight / 4 + 20);
		imageShow.setLayoutParams(ell);

		// The return value is discarded. The image comes either from the URL or from the stored
		// bitmap, chosen by inWayFlag.
		cdfObj.getDraw_imageData();
		if (CommonDataClass.inWayFlag == 0) {
			// inWayFlag 0 loads the image over the network on the calling thread, so onCreate
			// blocks until the download finishes or fails.
			Drawable image = loadImage(this, CommonDataClass.g_UrlImg + cdfObj.getTrackImgUrl(),
					cdfObj.getTrackImgUrl());
			imageShow.setImageDrawable(image);
			imageShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageShow.setImageBitmap(cdfObj.getBitmap_imageData());
			imageShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		//-------------------------------------bottom--(下面)-------------------------------------//
		// space : 空间
		spaceText = (TextView) findViewById(R.id.detailview_space);
		ell = new LinearLayout.LayoutParams(dispWidth / 3 + 20, 0);
		spaceText.setLayoutParams(ell);

		//戻る button:  戻る按钮
		btn2 = (Button) findViewById(R.id.detailview_bottom_cancel);

		// 为其添加事件侦听器, 点击后关闭画面
		btn2.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		//詳細地図 button 按钮，详细地图
		btn1 = (Button) findViewById(R.id.detailview_bottom_map);

		// add event listener: 添加事件侦听器
		btn1.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				//--┏------------------------------------------------------------------------- gps start : gps开始 
				showGpsStart = false;
				showGpsCount = 0;
				// The poll waits for a fix made after this press, not an earlier one.
				runnableFlag = false;
				boolean gpsFlag = chkGpsService();
				if(gpsFlag) {
					gpsSetting();
					progressDialogShow("ＧＰＳ情報が取得中...");
					// Removing pending callbacks from the old handler before replacing it stops
					// two polling loops from running at once when the button is pressed again.
					if(handler != null) {
						handler.removeCallbacks(runnable);
					}
					handler = null;
					handler = new Handler();
					handler.post(runnable);
				} else {
					// With GPS disabled the shared coordinates are reset to 0, which checkGps
					// reads as "no fix".
					CommonDataClass.realLatitude = 0;
					CommonDataClass.realLongitude = 0;
				}

			}
		});

			{
			runnable = new Runnable() {
				public void run() {
						//--------------------------------------------- show gps -----------------------------------------------//					
					checkGps();

					// re-check after 2 seconds  :2秒后重新检查
					if(!runnableFlag) {
						// The loop re-posts itself until runnableFlag is set, once a fix is found
						// or the wait times out.
						handler.postDelayed(this, 2000);
					}
				}

			};
		}


	}
	// gps check
	private void checkGps() {
		
		if(!showGpsStart) {
			Log.v("showMap", "showMap");

			// The poll runs every 2 seconds, so the "failed" dialog appears after 31 polls with no
			// fix, roughly 62 seconds after the map button was pressed.
			if(30 < showGpsCount) {
				showGpsCount = 0;

				handler.removeCallbacks(runnable);
				runnableFlag = true;
				stopGps();
				progressDialog.dismiss();
				
				showDialogOk("", "位置情報取得に失敗しました。", this);

				// Setting this makes later runs of checkGps do nothing until the map button resets
				// it to false.
				showGpsStart = true; // map-display flag-- off setting 地图显示标志-设置关闭
			} else {
				// Only a fix received since the map button was pressed counts.
				if (realLatitude != 0 && realLongitude != 0) {
					
					//--┏------------------------------------------------------------------------- detail map display : 地图显示细节
					// remove gps updates after gps information was received
					// 收到gps信息后删除gps请求
					stopGps();

					// 程序循环检查时的停止标志 
					runnableFlag = true;
					handler.removeCallbacks(runnable);
					progressDialog.dismiss();
					// 进入地图显示
					toDetailMapView();
				} else {
					// 还没有取得位置, 计数
					showGpsCount++;
				}
			}

		}

	}


	private void toTwitterView(int i) {
		Intent intent = new Intent();
		// The tag is the base tag plus the user number, the trimmed category code and the track
		// number, each padded by the get3String and get5String helpers.
		final String hashTag = CommonDataClass.g_hashTag
				+ CommonDataClass.get3String(CommonDataClass.g_UserNo)
				+ cdfObj.getCategoryCd().trim()
				+ CommonDataClass.get5String(cdfObj.getTrackNo());
		//-----------------------------------------------------------hashtag---------------------------------------------------------//
		CommonDataClass.m_trackNo = cdfObj.getTrackNo();

		Log.v("Tag:  ", hashTag);
		// CLEAR_TOP reuses an existing TwitterView in the task instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("flag", String.valueOf(i));
		intent.putExtra("hashTag", hashTag);
		intent.setClass(DetailView.this, TwitterView.class);
		startActivity(intent);

	}

	private String sendCount() {
		XmlProcess xml = (XmlProcess) CommonDataClass.g_xmlDataObj;
		String url = CommonDataClass.countTrackUrl + CommonDataClass.g_UserNo + "/"
		+CommonDataClass.g_GroupNo+ "/" + cdfObj.getTrackNo();
		Log.v("url:  ", url);
		// Spaces are stripped after logging because the user, group or track number may carry
		// padding.
		url = url.replace(" ", "");
		String result = xml.checkTrackCount(url);
		
		return result;
	}

	/** 进入地图显示中  to detail map view */
	private void toDetailMapView() {
		String addrLink = "http://maps.google.com/maps?saddr="
							+ String.valueOf(CommonDataClass.realLatitude)
							+ "," + String.valueOf(CommonDataClass.realLongitude)
							+ "&daddr="
							+ CommonDataClass.cusForDetailObj.getLat() + ","
							+ CommonDataClass.cusForDetailObj.getLon() + "&dirflg=d"
							;
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri
					.parse(addrLink));
		startActivity(intent);
	}


	// Listen for the keyboard keys
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is consumed here; other keys are passed on
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Return on the back key
			Log.v("KEYCODE_BACK", "KEYCODE_BACK");
			// Returning true swallows the back key, so the 戻る button is the only way to close this
			// screen.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** Stops the poll and location updates so neither runs after the screen is gone. */
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		stopGps();
		super.onDestroy();
	}

	/** stop gps :停止gps */
	private void stopGps() {

		// The listener is registered only after gpsSetting has run, so before the first map press
		// there is nothing to remove.
		if (locationListener != null && locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/** gps setting and create listener  :gps设置和创建侦听器 */
	private void gpsSetting() {
		// The poll waits for a fix made after this request, not an earlier one.
		realLatitude = 0;
		realLongitude = 0;
		//@ 取得LocationManager引用
		// 需要从SystemService取得
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		//@ 指定Criteria参数    
		Criteria criteria = new Criteria();
		// Accuracy of GPS fix coarse(大致)∕fine(细.精细)
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 是否需要取得altitude(海抜)
		criteria.setAltitudeRequired(true);
		// 是否需要取得bearing=direction(方向)
		criteria.setBearingRequired(true);
		// set to desire cost
		criteria.setCostAllowed(false);
		// is Power Consumption is a factor(要素.成分.因子)   set  
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// set to get speed
		criteria.setSpeedRequired(true);
		// With enabledOnly set to true this can return null if no provider meets the criteria, and
		// requestLocationUpdates then throws.
		String gpsProviderStr = locationManager.getBestProvider(criteria, true);

		// set gps  :设置gps
		locationManager
				.requestLocationUpdates(gpsProviderStr, 500, 1, locationListener);

		// A drawable image for which to display at the current location in the overlay. 可绘制的图像为，在覆盖的当前位置显示。
		Drawable currentLocationMarker = getResources().getDrawable(R.drawable.local);
		currentLocationOverlay = new CurrentLocationOverlay(currentLocationMarker);
	}

	/**
	 * 位置情報の変更を取得する　　
	 */
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			realLatitude = latitude;
			realLongitude = longitude;
			CommonDataClass.realLatitude = realLatitude;
			CommonDataClass.realLongitude = realLongitude;
			
			// currentLocationOverlay is created in gpsSetting before updates are requested, so it
			// is never null here.
			currentLocationOverlay.setCurrentLocation(location);
		}

		// 监听Gps服务状态的改变   
		public void onStatusChanged(String provider, int status, Bundle extras) {
			  /* int status:
		            OUT_OF_SERVICE = 0; // 服务区之外 
		            TEMPORARILY_UNAVAILABLE = 1; // 暂停服务 
		            AVAILABLE = 2; // 可以提供服务 */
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

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private Drawable loadImage(Context ctx, String url, String saveFilename) {
	    try {
	    	// A file name of "dummy" means there is no image, so the view is left empty.
	    	// saveFilename must not be null.
	    	if ("dummy".equals(saveFilename.trim())) {
	    		return null;
	    	}
	        // The cast assumes the URL content handler returns an InputStream, which holds for
	        // image responses over http.
	        InputStream is = (InputStream) this.fetch(url);
	        // createFromStream returns null when the stream cannot be decoded, and the ImageView
	        // then shows nothing.
	        Drawable d = Drawable.createFromStream(is, saveFilename);
	        is.close();
	        return d;
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	        return null;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	public Object fetch(String address) throws MalformedURLException,IOException {
	    URL url = new URL(address);
	    return url.getContent();
	}
	/**
	 * 显示对话框
	 * @param title
	 * @param eMsg
	 * @param context
	 */
	public void showDialogOk(String title, String eMsg, Context context) {
	 	AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
	     alert_confirm.setTitle(title);
	     alert_confirm.setMessage(eMsg);
	     alert_confirm.setPositiveButton("確認",
	             new DialogInterface.OnClickListener() {

	                 public void onClick(DialogInterface dialog,
	                         int whichButton) {
	                 }
	             });
	     alert_confirm.create();
	     alert_confirm.show();
	}

	private boolean chkGpsService() {
	    String gs = Settings.Secure.getString(getContentResolver(),
	          Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	    // A null setting string would throw here. The check looks for "gps" in the comma-separated
	    // list of allowed providers.
	    if (gs.indexOf("gps", 0) < 0) {
	        AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
	        gsDialog.setTitle("ＧＰＳが無効です");
	        gsDialog.setMessage("位置情報の設定を表示しますか？");
	        gsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                // GPS設定画面を起動する
	                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                intent.addCategory(Intent.CATEGORY_DEFAULT);
	                startActivity(intent);
	            }
	        }).create().show();
	        // Returning false leaves the map flow to the user: they must enable GPS and press the
	        // button again.
	        return false;
	    }else {
	        return true; 
	    }
	}		
	
}
