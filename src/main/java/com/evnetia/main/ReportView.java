/*
 * Screen for composing and sending one report: a category, a comment of up to 100 characters and a
 * photo, shown under a header of the current date, coordinates and address. Pressing the image
 * button checks that GPS is enabled, starts location updates and polls every two seconds; once a
 * fix arrives it stops updates and opens the camera screen, whose photo is then shown as a
 * preview. Pressing OK validates the comment and photo, then SendReportTask uploads the image by
 * FTP and posts the report as path segments of a URL off the UI thread. Coordinates, address,
 * image path and the photo and network flags are shared through CommonDataClass static fields.
 */
package com.evnetia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evnetia.camera.TakePhoto;
import com.evnetia.common.CommonDataClass;
import com.evnetia.db.DBModule;
import com.evnetia.map.MapProcessLogic;
import com.evnetia.network.FtpComunication;
import com.evnetia.twitter.TwitterView;
import com.evnetia.xml.XmlProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportView extends Activity {

	private Spinner spinner;
	private EditText editText1, editText3;
	private ImageButton imageBtn;
	private Button btn1, btn2;
	private ImageView imageShow, twitterImageBtn;
	private TextView spaceText1, spaceText2, titleText;
	/**
	 * Shorthand for the fill-parent size, passed as the width when onCreate resizes the text
	 * fields and preview to fractions of the screen height.
	 */
	final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Screen size in pixels, captured in onCreate; view sizes and padding below are fractions of
	 * these.
	 */
	private int dispWidth;
	private int dispHeight;

	/**
	 * Coordinates of the current GPS attempt only; gpsSetting zeroes them and the listener fills
	 * them, so checkGps treats a zero as no fix yet.
	 */
	private double realLatitude = 0;
	private double realLongitude = 0;

	private Handler handler = new Handler();
	private Handler handlerForProg = new Handler();

	/**
	 * Recreated on each image-button press after the old one's pending rounds are removed, so a
	 * poll loop from an earlier press does not run alongside the new one.
	 */
	private Handler handlerForGps;
	private MapProcessLogic mapObj;

	private ProgressDialog progressDialog;
	private ProgressDialog progressDialogForGps;
	private Runnable runnable;
	private Runnable runnableForProg;
	private Runnable runnableForGps;
	/**
	 * Result of the last sendFtp call; the report URL is requested only when the upload succeeded.
	 */
	private boolean ftpFlag = true;

	private LocationManager locationManager;

	/**
	 * Category code sent with the report; starts as the first category's code and then follows the
	 * spinner selection.
	 */
	private String categoryCode = "";
	/**
	 * Cleared when validation rejects the comment or photo; onPostExecute finishes the screen only
	 * while it is still true.
	 */
	private boolean checkFlag = true;

	/**
	 * Set once polling should end, on a fix or a timeout; runnableForGps reposts itself only while
	 * it is false.
	 */
	private boolean runnableFlag = false;

	/**
	 * showGpsStart makes later checkGps rounds do nothing after a timeout; showGpsCount counts
	 * poll rounds since the last press.
	 */
	private boolean showGpsStart = false;
	private int showGpsCount = 0;

	private String m_strTitle = "";

	/*********************************************/
	/*                                           */
	/*            送信中ProgressDialog           */
	/*                                           */
	/*********************************************/
	void progressDialogShow(String strContext, Context context) {
		// Replaces any earlier dialog in the field, so the callers' later dismiss() acts on this
		// newest one; it stays cancelable by the user while the send runs.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(strContext);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/*************************************/
	/*     GPS情報取得ProgressDialog      */
	/*************************************/
	void progressDialogForGps(String strContext) {
		// Shown while waiting for a fix; checkGps dismisses it on success or on timeout.
		progressDialogForGps = new ProgressDialog(this);
		progressDialogForGps.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialogForGps.setMessage(strContext);
		progressDialogForGps.setCancelable(true);
		progressDialogForGps.show();
	}

	/*********************************************/
	/*                                           */
	/*                onCreate                   */
	/*                                           */
	/*********************************************/
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.reportview);

		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		// Full display size in pixels; the worked sizes below assume a 480x800 screen, giving
		// dispWidth 480 and dispHeight 800.
		dispWidth = d.getWidth();
		dispHeight = d.getHeight();

		twitterImageBtn = (ImageView) findViewById(R.id.reportview_twitter_imgbtn);
		twitterImageBtn.setImageResource(R.drawable.img_btn4);
		twitterImageBtn.setOnClickListener(
				new ImageView.OnClickListener() {
					public void onClick(View v) {
						// The Twitter screen opens only when mobile data or Wi-Fi is connected;
						// otherwise the connection-error dialog is shown.
						if (CommonDataClass.is3GConnected(v.getContext()) || CommonDataClass.isWifiConnected(v.getContext())) {
							toTwitterView(0);
						} else {
							showDialogOk("", "サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", v.getContext());
						}
					}
				}
		);

		titleText = (TextView) findViewById(R.id.reportview_titile_txt);
		// Left padding scales with the screen width: 480 / 5 - 10 = 86 pixels.
		titleText.setPadding(dispWidth / 5 - 10, 10, 0, 0);

		/* 写真未作成状態に */
		CommonDataClass.photoTakenFlag = false;

		Log.v("dispWidth:   ", String.valueOf(dispWidth));
		Log.v("dispHeight:   ", String.valueOf(dispHeight));

		mapObj = new MapProcessLogic();

		/* 現在時間取得 */
		Calendar cal = Calendar.getInstance();
		int year = cal.get(cal.YEAR);
		String month;

		// Calendar.MONTH is zero-based, so one is added, and single-digit months get a leading
		// zero, e.g. MONTH 2 becomes "03". Day, hour and minute are padded the same way to build
		// yyyy/MM/dd HH:mm.
		if (cal.get(cal.MONTH) + 1 > 9) {
			month = String.valueOf(cal.get(cal.MONTH) + 1);
		} else {
			month = "0" + String.valueOf(cal.get(cal.MONTH) + 1);
		}

		String day;
		if (cal.get(cal.DAY_OF_MONTH) > 9) {
			day = String.valueOf(cal.get(cal.DAY_OF_MONTH));
		} else {
			day = "0" + String.valueOf(cal.get(cal.DAY_OF_MONTH));
		}

		/* 時刻 */
		String hour = String.valueOf(cal.get(cal.HOUR_OF_DAY));
		if (hour.length() == 1) {
			hour = "0" + hour;
		}

		String min = String.valueOf(cal.get(cal.MINUTE));
		if (min.length() == 1) {
			min = "0" + min;
		}

		/* フォーマットに変换 */
		String strValueYear = String.valueOf(year);
		String strValueMonth = String.valueOf(month);
		String strValueDay = String.valueOf(day);
		String strDate = strValueYear + "/" + strValueMonth + "/" + strValueDay + " " + hour + ":" + min;

		editText1 = (EditText) findViewById(R.id.reportview_edt);
		// Header height is a quarter of the screen minus 30, 800 / 4 - 30 = 170 pixels; the
		// comment field below gets 800 / 5 - 30 = 130.
		editText1.setLayoutParams(new LinearLayout.LayoutParams(FP, dispHeight / 4 - 30));
		editText3 = (EditText) findViewById(R.id.reportview_com);
		editText3.setLayoutParams(new LinearLayout.LayoutParams(FP, dispHeight / 5 - 30));

		/* コメントは100文字以内に制限 */
		InputFilter[] filters = new InputFilter[1];
		// LengthFilter counts characters, so the 100 limit applies equally to full-width text.
		filters[0] = new InputFilter.LengthFilter(100);
		editText3.setFilters(filters);

		/* フォーマットに变换 */
		String strTitle = "日時: " + strDate + "\n" + "緯度: " + (String.valueOf(CommonDataClass.realLatitude).length() > 8 ? String.valueOf(CommonDataClass.realLatitude).substring(0, 9)
				: String.valueOf(CommonDataClass.realLatitude)) + "\n" + "経度: " + (String.valueOf(CommonDataClass.realLongitude).length() > 9 ? String.valueOf(CommonDataClass.realLongitude).substring(0, 10)
				: String.valueOf(CommonDataClass.realLongitude)) + "\n" + "住所: ";
		
		// Spinner entries come from the category table held by the shared XML data object, and a
		// list position maps straight back to this list for the code. If the list is null, all
		// setup below is skipped, leaving the buttons without listeners and the header empty.
		ArrayList<DBModule.CategoryTable> cagList = CommonDataClass.g_xmlDataObj.getCategoryTableList();
		List<String> strListForSch = new ArrayList<String>();  
		if(null != cagList){
			for(DBModule.CategoryTable eachCtg : cagList){
				strListForSch.add(eachCtg.getCategory_nm());
			}
			spinner = (Spinner) findViewById(R.id.reportview_spinner);
			ArrayAdapter<String> adapterForSpin = new ArrayAdapter<String>(this, R.layout.spinnerlistrow, strListForSch);
			spinner.setAdapter(adapterForSpin);
			// The first entry is selected and categoryCode is seeded from it, so a report sent
			// without touching the spinner still carries a code.
			spinner.setSelection(0,true); 
			categoryCode = cagList.get(0).getCategory_cd();
			spinner.setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

							categoryCode = cagList.get(position).getCategory_cd();
						} 
						public void onNothingSelected(AdapterView<?> parent) {  
							Toast.makeText(ReportView.this, "onNothingSelected", Toast.LENGTH_SHORT).show(); 
						} 
					}
			); 
		
			imageShow = (ImageView) findViewById(R.id.reportview_img);
			// Preview height is 800 / 4 + 20 = 220 pixels; FIT_CENTER keeps the photo's aspect
			// ratio inside it.
			imageShow.setLayoutParams(new LinearLayout.LayoutParams(FP, dispHeight / 4 + 20));
			imageShow.setScaleType(ImageView.ScaleType.FIT_CENTER);

			spaceText1 = (TextView) findViewById(R.id.reportview_space1);
			// Side spacers are one thirty-second of the width, 15 pixels on a 480-pixel screen.
			spaceText1.setLayoutParams(new LinearLayout.LayoutParams(dispWidth / 32, 0));
			spaceText2 = (TextView) findViewById(R.id.reportview_space2);
			spaceText2.setLayoutParams(new LinearLayout.LayoutParams(dispWidth / 32, 0));

			btn2 = (Button) findViewById(R.id.reportview_bottom_cancel);
			btn2.setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							finish();
						}
					}
			);

			btn1 = (Button) findViewById(R.id.reportview_bottom_ok);
			btn1.setOnClickListener(

					new OnClickListener() {
						public void onClick(View v) {

							// Buttons are disabled and the progress dialog shown before
							// validation; each rejecting branch below re-enables all three and
							// dismisses the dialog, and SendReportTask does the same when it
							// completes.
							progressDialogShow("送信中...", v.getContext());

							btn1.setEnabled(false);
							btn2.setEnabled(false);
							imageBtn.setEnabled(false);

							if (CommonDataClass.is3GConnected(v.getContext()) || CommonDataClass.isWifiConnected(v.getContext())) {

								checkFlag = true;
								CommonDataClass.communicationOk = true;
								String strComment = editText3.getText().toString().trim();

								if (null != strComment && !"".equals(strComment)) {
									// Newlines and spaces are removed, and ASCII comma, double
									// quote, semicolon, hash and caret are swapped for full-width
									// look-alikes; the comment later becomes one segment of a
									// '/'-joined URL.
									strComment = strComment.replace("\n", "");
									strComment = strComment.replace(" ", "");
									strComment = strComment.replace(",", "，");
									strComment = strComment.replace('"', '゛');
									strComment = strComment.replace(";", "；");
									strComment = strComment.replace("#", "＃");
									strComment = strComment.replace("^", "＾");

									// charCheck rejects the apostrophe, slash, dot and question
									// mark, which the replacements above leave in place; a slash
									// would otherwise split the comment across URL segments.
									if(!charCheck(strComment)){
										showDialogOk("", "「'」「/」「?」「.」は使用できません。", v.getContext());
										checkFlag = false;
										btn1.setEnabled(true);
										btn2.setEnabled(true);
										imageBtn.setEnabled(true);
										progressDialog.dismiss();
									}else if (CommonDataClass.photoTakenFlag) {
										// Dots in the image file name become underscores, e.g.
										// "photo.jpg" becomes "photo_jpg", so the last URL segment
										// carries no dot either.
										String imgNm = CommonDataClass.imgFileName.replace(".", "_");
										
										// checkFlag was set true above and nothing in this branch
										// clears it, so the task starts whenever this branch is
										// reached.
										if (checkFlag) {
											// The cleaned comment and image name arrive in
											// doInBackground as params[0] and params[1].
											new SendReportTask().execute(strComment, imgNm);
										}
										
									} else {
										showDialogOk("", "写真を撮って下さい。", v.getContext());
										checkFlag = false;
										btn1.setEnabled(true);
										btn2.setEnabled(true);
										imageBtn.setEnabled(true);
										progressDialog.dismiss();

									}
								} else {
									showDialogOk("", "コメントを入力して下さい。", v.getContext());
									checkFlag = false;
									btn1.setEnabled(true);
									btn2.setEnabled(true);
									imageBtn.setEnabled(true);
									progressDialog.dismiss();
								}
							} else {
								showDialogOk("", "サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", v.getContext());
								btn1.setEnabled(true);
								btn2.setEnabled(true);
								imageBtn.setEnabled(true);
								progressDialog.dismiss();
							}
						}
					}
			);

			imageBtn = (ImageButton) findViewById(R.id.reportview_imgBtn);
			imageBtn.setOnClickListener(

					new OnClickListener() {
						public void onClick(View v) {

							// Resets the timeout state so each press gets a fresh window of poll
							// rounds.
							showGpsStart = false;
							showGpsCount = 0;
							boolean gpsSwitch = chkGpsService();

							if (!gpsSwitch) {

								// With GPS off, the shared coordinates are zeroed and no camera
								// screen opens; chkGpsService has already offered the location
								// settings.
								CommonDataClass.realLatitude = 0;
								CommonDataClass.realLongitude = 0;

							} else {
								
								// Location updates are requested before polling starts, and the
								// coordinates are zeroed there so a fix from an earlier press is
								// not reused.
								gpsSetting();

								progressDialogForGps("ＧＰＳ情報が取得中...");
								
								if (null != handlerForGps) {
									handlerForGps.removeCallbacks(runnableForGps);
								}

								handlerForGps = null;
								handlerForGps = new Handler();
								
								CommonDataClass.cameraFlag = true;
								CommonDataClass.cameraTakeBackFlag = false;											
								// post runs the first check at once; the runnable then reposts
								// itself every 2000 ms until checkGps sets runnableFlag.
								handlerForGps.post(runnableForGps);
							}
						}
					}
			);

			runnableForGps = new Runnable() {

				public void run() {

					checkGps();

					if (!runnableFlag) {
						handlerForGps.postDelayed(this, 2000);
					}
				}
			};

			// Byte limit for the address line. getBytes uses the platform default charset, UTF-8
			// on Android, where a Japanese character takes three bytes, so a 20-character Japanese
			// address (60 bytes) exceeds 36 and is split after its 13th character, the rest going
			// on an indented new line.
			int length = 36;

			/* 住所が長い場合は13文字目で改行する */
			byte[] bytestemp = CommonDataClass.g_address.getBytes();
		
			String str_addr = "";
			if (length < bytestemp.length) {
				str_addr = CommonDataClass.g_address.substring(0, 13);
				str_addr = str_addr + "\n          " + CommonDataClass.g_address.substring(13, CommonDataClass.g_address.length());
			} else {
				str_addr = CommonDataClass.g_address;
			}

			strTitle += str_addr;

			editText1.setText(strTitle);
		}
	}
	
	/**
	 * One poll round. After a press showGpsCount goes 0, 1, 2 and so on; the round that finds it
	 * above 30, the 32nd, about 62 seconds after the first, stops updates, ends polling and
	 * reports failure, then sets showGpsStart so a round still queued does nothing. A round seeing
	 * both coordinates non-zero stops updates, ends polling and opens the camera screen with
	 * request code 0.
	 */
	private void checkGps() {

		if (!showGpsStart) {

			Log.v("showMap", "showMap");
			
			if(30 < showGpsCount){
				
				showGpsCount = 0;
				
				handlerForGps.removeCallbacks(runnableForGps);
				runnableFlag = true;
				stopGps();
				progressDialogForGps.dismiss();
				showDialogOk("", "位置情報取得に失敗しました。", this);
				showGpsStart = true;
			}else{

				// Both coordinates start at zero in gpsSetting, so two non-zero values mean the
				// listener delivered a fix during this attempt.
				if (0 != realLatitude && 0 != realLongitude) {
					stopGps();
					runnableFlag = true;
					handlerForGps.removeCallbacks(runnableForGps);
					progressDialogForGps.dismiss();
					startActivityForResult(new Intent(this, TakePhoto.class), 0);
				} else {
					// Keeps runnableFlag false so run() reposts; this also clears a true left over
					// from an earlier attempt.
					runnableFlag = false;
				}
				showGpsCount++;
			}
		}
	}

	/**
	 * Appends get3String of the user number to the shared hash tag. With CLEAR_TOP, if TwitterView
	 * is already in the task, the activities above it are closed; the flag travels as a string
	 * extra.
	 */
	private void toTwitterView(int flag) {
		Intent intent = new Intent();
		String strHashTag = CommonDataClass.g_hashTag + CommonDataClass.get3String(CommonDataClass.g_UserNo);
		Log.v("Tag:  ", strHashTag);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("flag", String.valueOf(flag));
		intent.putExtra("hashTag", strHashTag);
		intent.setClass(this, TwitterView.class);
		startActivity(intent);
	}

	/**
	 * Synchronous counterpart of the OK-button path and SendReportTask: the same comment cleaning
	 * and checks, but the FTP upload and the report request run on the calling thread. Returns
	 * "NG" for a rejected comment, a missing photo or a failed upload, otherwise whatever
	 * addTrackData returns; its dialogs require a UI-thread caller.
	 */
	private String sendMail() {
		String res = "OK";
		checkFlag = true;
		CommonDataClass.communicationOk = true;
		String strComment = editText3.getText().toString().trim();

		if (null != strComment && !"".equals(strComment)) {
			strComment = strComment.replace("\n", "");
			strComment = strComment.replace(" ", "");
			strComment = strComment.replace(",", "，");
			strComment = strComment.replace('"', '゛');
			strComment = strComment.replace(";", "；");
			strComment = strComment.replace("#", "＃");
			strComment = strComment.replace("^", "＾");

			if(!charCheck(strComment)){
				showDialogOk("", "「'」「/」「?」「.」は使用できません。", this);
				checkFlag = false;
				res = "NG";
			}else if (CommonDataClass.photoTakenFlag) {
				sendFtp();
				String imgNm = CommonDataClass.imgFileName.replace(".", "_");
				
				// URL segments in order: user number, group number, address, latitude, longitude,
				// category code, comment and image name, with the dot in each coordinate replaced
				// by an underscore.
				if (ftpFlag) {
					String url = CommonDataClass.addTrackDataUrl + CommonDataClass.g_UserNo + "/" + CommonDataClass.g_GroupNo
							+ "/" + CommonDataClass.g_address + "/"
							+ (String.valueOf(CommonDataClass.realLatitude).length() > 8 ? String.valueOf(CommonDataClass.realLatitude).substring(0, 9).replace(".", "_")
									: String.valueOf(CommonDataClass.realLatitude).replace(".", "_"))
							+ "/"
							+ (String.valueOf(CommonDataClass.realLongitude).length() > 9 ? String.valueOf(CommonDataClass.realLongitude).substring(0, 10).replace(".", "_")
									: String.valueOf(CommonDataClass.realLongitude).replace(".", "_")) + "/" + categoryCode + "/" + strComment + "/" + imgNm;
					Log.v("url:  ", url);
					// All spaces are stripped from the finished URL, including any inside the
					// address.
					url = url.replace(" ", "");					
					res = ((XmlProcess)CommonDataClass.g_xmlDataObj).addTrackData(url);
				} else {
					res = "NG";
				}
			} else {
				showDialogOk("", "写真を撮って下さい。", this);
				checkFlag = false;
				res = "NG";
			}
		} else {
			showDialogOk("", "コメントを入力して下さい。", this);
			checkFlag = false;
			res = "NG";
		}
		return res;
	}

	/**
	 * Rewrites the header from this screen's own coordinates, with a dash-separated date and wider
	 * label spacing; unlike onCreate it appends no address after the address label.
	 */
	private void updateView() {
		Log.v("updateView running", "updateView running");
		
		/* 現在時間取得 */
		Calendar cal = Calendar.getInstance();
		int year = cal.get(cal.YEAR);
		String month;

		if (cal.get(cal.MONTH) + 1 > 9) {
			month = String.valueOf(cal.get(cal.MONTH) + 1);
		} else {
			month = "0" + String.valueOf(cal.get(cal.MONTH) + 1);
		}

		String day;
		if (cal.get(cal.DAY_OF_MONTH) > 9) {
			day = String.valueOf(cal.get(cal.DAY_OF_MONTH));
		} else {
			day = "0" + String.valueOf(cal.get(cal.DAY_OF_MONTH));
		}

		/* 時刻 */
		String hour = String.valueOf(cal.get(cal.HOUR_OF_DAY));
		if (hour.length() == 1) {
			hour = "0" + hour;
		}

		String min = String.valueOf(cal.get(cal.MINUTE));
		if (min.length() == 1) {
			min = "0" + min;
		}

		/* フォーマットに変换 */
		String strValueYear = String.valueOf(year);
		String strValueMonth = String.valueOf(month);
		String strValueDay = String.valueOf(day);
		String strDate = strValueYear + "-" + strValueMonth + "-" + strValueDay + " " + hour + ":" + min;

		/* フォーマットに变换 */
		String strTitle = "日時：    " + strDate + "\n" + "緯度:　　　        "
				+ (String.valueOf(realLatitude).length() > 8 ? String.valueOf(realLatitude).substring(0, 9) : String.valueOf(realLatitude)) + "\n" + "経度:　　　      "
				+ (String.valueOf(realLongitude).length() > 9 ? String.valueOf(realLongitude).substring(0, 10) : String.valueOf(realLongitude)) + "\n" + "住所:";

		editText1.setText(strTitle);

	}

	/**
	 * Back key never closes this screen, since it is swallowed by returning true; every other key
	 * goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v("KEYCODE_BACK", "KEYCODE_BACK");

			ret = true;

		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Null checks let this run before gpsSetting has ever been called, as onDestroy may do.
	 */
	private void stopGps() {
		if (null != locationListener && null != locationManager) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * Criteria asks for fine accuracy, low power, no cost, and altitude, bearing and speed;
	 * getBestProvider(criteria, true) chooses among enabled providers only. Updates are requested
	 * with a 500 ms minimum time and a 1 m minimum distance.
	 */
	private void gpsSetting() {
		/* 以前の位置は使わず、今回の測位を待つ */
		realLatitude = 0;
		realLongitude = 0;
		// LocationManagerの取得
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(true);

		String provider = locationManager.getBestProvider(criteria, true);

		locationManager.requestLocationUpdates(provider, 500, 1, locationListener);
	}

	// 位置情報が変更された際に呼び出されるリスナーの作成
	private LocationListener locationListener = new LocationListener() {
		// 緯度・経度が変わるたびに呼び出される
		public void onLocationChanged(Location loc) {

			// 緯度設定
			realLatitude = loc.getLatitude();
			// 経度設定
			realLongitude = loc.getLongitude();

			// Copies the fix into the shared fields, which the onCreate header and the report URL
			// read.
			CommonDataClass.realLatitude = realLatitude;
			CommonDataClass.realLongitude = realLongitude;
		}

		// 使用できないステータスから使用可能ステータスに変更された時に呼び出される
		public void onProviderEnabled(String provider) {
		}

		// 使用可能ステータスから使用できないステータスに変更された時に呼び出される
		public void onProviderDisabled(String provider) {
		}

		// ステータスが変更された時に呼び出される
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Status changes are only logged; polling depends on onLocationChanged alone.
			switch (status) {
				// GPSサービスが停止した時の処理
				case LocationProvider.OUT_OF_SERVICE:
					Log.v("Status", "OUT_OF_SERVICE");
					break;
				// 一時的にサービスが途切れた時の処理
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					Log.v("Status", "TEMPORARILY_UNAVAILABLE");
					break;
				// 利用可能な時の処理
				case LocationProvider.AVAILABLE:
					Log.v("Status", "AVAILABLE");
					break;
			}
		}
	};

	/**
	 * Removes pending callbacks from both handlers and the location listener so no poll round or
	 * fix arrives after the activity is gone.
	 */
	protected void onDestroy() {

		if (null != handler) {
			handler.removeCallbacks(runnable);
		}

		handler = null;

		runnable = null;
		
		if (null != handlerForGps) {
			handlerForGps.removeCallbacks(runnableForGps);
		}

		handlerForGps = null;

		runnableForGps = null;

		stopGps();

		super.onDestroy();
		Log.v("onDestroy", "onDestroy");
	}

	/**
	 * Upload target is the fixed base directory plus the shared image sub-path, using the shared
	 * server address and credentials and the photo at fullImgPath. The outcome is reported only
	 * through ftpFlag, which any IOException also sets false. Called from doInBackground, keeping
	 * the network I/O off the UI thread.
	 */
	private void sendFtp() {
		try {
			
			String REMOTE_PATH = "/home/ftptourguide/" + CommonDataClass.g_PathImgFtp;
			FtpComunication ftp = new FtpComunication(CommonDataClass.g_IpFtp, CommonDataClass.g_FtpId, CommonDataClass.g_FtpPass, REMOTE_PATH);
			ftp.openConnect();

			File dstFile = new File(CommonDataClass.fullImgPath);
			if (ftp.uploading(dstFile)) {
				Log.v("UPLOAD SUCCESS!!!", "5555555555");
				ftpFlag = true;
			} else {
				Log.v("UPLOAD FAILD!!!", "66666666666");
				ftpFlag = false;
			}
			ftp.closeConnect();
		} catch (IOException e) {
			e.printStackTrace();
			ftpFlag = false;
		}
	}

	/**
	 * Request code 0 is the camera screen opened by checkGps. The preview is decoded from the
	 * shared image path only when the shared photo flag shows a photo was taken; the result code
	 * is only logged.
	 */
	protected void onActivityResult(int req, int res, Intent data) {
		if (req == 0) {

			if (!(CommonDataClass.photoTakenFlag)) {
				Log.v("photoTakenFlag = false", "CommonDataClass.photoTakenFlag = false");
			} else {
				Log.v("SHOW_SUB_FORM", "SHOW_SUB_FORM");

				Log.v("File path --  ", Environment.getExternalStorageDirectory().getPath());

				Log.v(" CommonDataClass.fullImgPath :  ", CommonDataClass.fullImgPath);
				File f = new File(CommonDataClass.fullImgPath);
				BitmapFactory.Options bmOp = new BitmapFactory.Options();
				// Decodes the whole file with default options, without downsampling.
				imageShow.setImageBitmap(BitmapFactory.decodeFile(f.getPath(), bmOp));

				if (res == RESULT_OK) {
					Log.v("RESULT_OK", "RESULT_OK");
				}
			}
		}
	}
	
	/**
	 * Returns false if any of the four characters appears and true otherwise; an empty string
	 * passes. Example: "ok!" passes, while "a.b" fails on the dot.
	 */
	private boolean charCheck(String strParam){
		int ite = strParam.indexOf('\'');
		if(-1 != ite){
			return false;
		}
		
		ite = strParam.indexOf('/');
		if(-1 != ite){
			return false;
		}
		
		ite = strParam.indexOf('.');
		if(-1 != ite){
			return false;
		}	
		
		ite = strParam.indexOf('?');
		if(-1 != ite){
			return false;
		}	
		
		return true;
	}

	/**
	 * Runs the upload and report request in doInBackground and restores the UI in onPostExecute on
	 * the main thread; params[0] is the cleaned comment and params[1] the image name.
	 */
	class SendReportTask extends AsyncTask<String, Void, String> {
		
		boolean successFlag = true;

		@Override
		protected String doInBackground(String... params) {
			
			// Locking on the activity keeps two tasks from interleaving their uploads and reads of
			// ftpFlag, which sendFtp writes as a field.
			synchronized(ReportView.this){
				String resForTask = "";
				// 写真のFTP送信も画面のスレッドの外で行う
				sendFtp();
	
				// Coordinate segments are cut like the header: latitude text longer than 8
				// characters keeps its first 9, longitude longer than 9 keeps 10, then the dot
				// becomes an underscore, e.g. "35.6812345678" gives "35_681234" and "139.7671234"
				// gives "139_767123".
				if (ftpFlag) {
					
					String url = CommonDataClass.addTrackDataUrl + CommonDataClass.g_UserNo + "/" + CommonDataClass.g_GroupNo
							+ "/" + CommonDataClass.g_address + "/"
							+ (String.valueOf(CommonDataClass.realLatitude).length() > 8 ? String.valueOf(CommonDataClass.realLatitude).substring(0, 9).replace(".", "_")
									: String.valueOf(CommonDataClass.realLatitude).replace(".", "_"))
							+ "/"
							+ (String.valueOf(CommonDataClass.realLongitude).length() > 9 ? String.valueOf(CommonDataClass.realLongitude).substring(0, 10).replace(".", "_")
									: String.valueOf(CommonDataClass.realLongitude).replace(".", "_")) + "/" + categoryCode + "/" + params[0] + "/" + params[1];
					Log.v("url:  ", url);
					url = url.replace(" ", "");
					resForTask = ((XmlProcess)CommonDataClass.g_xmlDataObj).addTrackData(url);
				} else {
					resForTask = "NG";
				}
	
				return resForTask;
			}
		}

		@Override
		protected void onPostExecute(String str) {

			super.onPostExecute(str);

			// Fails when the shared communication flag was cleared or the request returned "NG".
			// checkFlag is still true on success because validation passed before the task
			// started. Each branch dismisses the progress dialog and re-enables the buttons, and
			// only success shows the completion toast and finishes the screen.
			if (!CommonDataClass.communicationOk || "NG".equals(str)) {
				progressDialog.dismiss();
				showDialogOk("", "サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", ReportView.this);
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				imageBtn.setEnabled(true);
			} else if (checkFlag) {
				progressDialog.dismiss();
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				imageBtn.setEnabled(true);
				Toast.makeText(ReportView.this, "送信完了。", Toast.LENGTH_LONG).show();
				finish();
			} else {
				progressDialog.dismiss();
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				imageBtn.setEnabled(true);
			}
		}
		
		/**
		 * Same dialog as the activity's showDialogOk; calls inside this task resolve to this copy.
		 * The empty listener means the button only closes the dialog.
		 */
		public void showDialogOk(String title, String text, Context parent) {
			AlertDialog.Builder ad = new AlertDialog.Builder(parent);
			ad.setTitle(title);
			ad.setMessage(text);
			ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			ad.create();
			ad.show();
		}
	}
	
	/**
	 * Message dialog with a single confirm button whose empty listener just lets it close; used
	 * for the validation, connection and GPS failure messages.
	 */
	public void showDialogOk(String title, String text, Context parent) {
		AlertDialog.Builder ad = new AlertDialog.Builder(parent);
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
	 * Reads the comma-separated allowed-providers setting and treats GPS as on when it contains
	 * "gps". When off, it shows a dialog whose OK opens the location settings screen, and returns
	 * false at once without waiting for the user.
	 */
	private boolean chkGpsService(){  
		
		boolean gpsSwitch = true;
		String gs = Settings.Secure.getString(getContentResolver(),  
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);  
		
		if (gs.indexOf("gps", 0) < 0) {   
		
			//GPS OFF: Intent表示AlertDialog  
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);  
			gsDialog.setTitle("ＧＰＳが無効です");  
			gsDialog.setMessage("位置情報の設定を表示しますか？");  
			gsDialog.setPositiveButton("OK",  
					new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
					//OKの場合、GPS設定画面を起動させる  
					Intent intent = new Intent(  
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
								intent.addCategory(Intent.CATEGORY_DEFAULT);  
								startActivity(intent);  
							}  
			}).create().show(); 
			
			gpsSwitch = false;
		}
		return gpsSwitch; 
	} 
}
