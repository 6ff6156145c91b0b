/*
 * Shows the track records held in CommonDataClass.trackTableList as a tappable list and lets the
 * user re-sort them by ranking, distance or category, and each sort waits for a fresh GPS fix. A
 * sort button checks the network and the GPS setting, registers locationListener, shows a spinner
 * and starts a Handler loop that runs checkGps() every 2 seconds. Once the listener has filled
 * realLatitude and realLongitude, checkGps() fetches new data through getTrackData(), replaces the
 * shared list and reopens this screen, whose onStart() rebuilds the list. On a timeout or a failed
 * fetch it shows a dialog instead. Coordinates, the tapped record and the sort code are passed to
 * other screens through static CommonDataClass fields.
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
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnetia.common.CommonDataClass;
import com.evnetia.db.DBModule;
import com.evnetia.form.CustomAdapterForDetail;
import com.evnetia.form.CustomDataForDetail;
import com.evnetia.twitter.TwitterView;
import com.evnetia.xml.XmlProcess;

import java.util.ArrayList;
import java.util.List;

public class DetailListView extends Activity {
	/* 共通値定義 */
	final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private ListView listView;
	private ImageView titleImageBtn;
	private ImageView twitterImageBtn;
	private TextView spaceText;
	private TextView spaceTextForRan1;
	private TextView spaceTextForRan2;
	private TextView titleText;
	private LinearLayout titleLinear;
	private LinearLayout linearLayout;
	private Button btn1;
	private Button btn2;
	private Button btnForRank;
	private Button btnForDistance;
	private Button btnForCa;
	/**
	 * Screen size in pixels, read in onCreate; the title padding, list height and spacer widths
	 * are all computed from it.
	 */
	private int dispWidth;
	private int dispHeight;
	private ProgressDialog progressDialog;
	private double realLatitude = 0.00;
	private double realLongitude = 0.00;
	private Handler handler;
	private Runnable runnable;
	/**
	 * When true, the poll task stops re-posting itself; checkGps() sets it false on each tick
	 * without a fix and true on a fix or a timeout.
	 */
	private boolean runnableFlag = false;
	/**
	 * Set true only after a timeout, which makes later checkGps() calls do nothing; each sort
	 * button resets it to false before starting a new wait.
	 */
	private boolean showGpsStart = false;
	private int showGpsCount = 0;
	private int selectedPosition = 0;
	/**
	 * Which sort the pending fix is for: 1 ranking, 2 distance, 3 category. It is set by the
	 * button pressed, and checkGps() maps it to the query parameters.
	 */
	private int rankFlag = 0;
	private LocationManager locationManager;
	
	/**
	 * Creates a new spinner dialog on each call and keeps it in progressDialog, which checkGps()
	 * dismisses when the wait ends; the dialog is cancelable, and cancelling it does not stop the
	 * poll loop.
	 */
	void progressDialogShow(String strContext) {
		progressDialog=new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(strContext);
		progressDialog.setCancelable(true);
		progressDialog.show();		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView(), or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detaillistview);
		
		//ディスプレイ幅取得
		WindowManager window = getWindowManager();  
		Display disp = window.getDefaultDisplay();
		dispWidth = disp.getWidth();
		dispHeight = disp.getHeight();
		Log.v("dispWidth:   ", String.valueOf(dispWidth));
		Log.v("dispHeight:   ", String.valueOf(dispHeight));
		
		//タイトルを設定
		titleLinear = (LinearLayout)findViewById(R.id.detail_titile_background);
		
		// An inTypeChange of 0 picks the green title bar and any other value the pink one;
		// getTrackData() branches on the same flag.
		if(CommonDataClass.inTypeChange == 0) {
			titleLinear.setBackgroundColor(Color.parseColor("#008040"));
		}
		else {
			titleLinear.setBackgroundColor(Color.parseColor("#ee11d1"));			
		}
		
		
		//twitterボタンの設定
		twitterImageBtn = (ImageView)findViewById(R.id.detail_twitter_imgbtn);
		twitterImageBtn.setImageResource(R.drawable.img_btn4);
		twitterImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Twitter screen opens only when mobile data or Wi-Fi is connected; otherwise
				// a dialog asks the user to check the network settings.
				boolean connMode3G = CommonDataClass.is3GConnected(v.getContext());
				boolean connModeWifi = CommonDataClass.isWifiConnected(v.getContext());
				
				if(connMode3G || connModeWifi) {
					toTwitterView(0);
				}
				else {
					showDialogOk("","サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",v.getContext());
				}
			}
		});
		//タイトルテキストを設定
		titleText = (TextView)findViewById(R.id.detail_titile_txt);
		// Padding scales with the screen width using integer division; on a 480-pixel-wide screen
		// the title text is inset 480 / 5 - 10 = 86 pixels and the title button 480 / 7 + 33 = 68
		// + 33 = 101 pixels.
		titleText.setPadding(dispWidth / 5 - 10,0 ,0, 0);
		//タイトルボタンイメージを設定
		titleImageBtn = (ImageView)findViewById(R.id.detail_titile_imgbtn);
		titleImageBtn.setPadding(dispWidth / 7 + 33,0 ,0, 0);
		titleImageBtn.setImageResource(R.drawable.img_btn2);
		titleImageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toSearchView();
			}
		});
		
		//データ一覧設定
		linearLayout = (LinearLayout)findViewById(R.id.detail_listlayout);
		// The list area is the screen height minus 230 pixels, e.g. 800 - 230 = 570 pixels on an
		// 800-pixel-tall screen.
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(FP, dispHeight - 230));
		listView = (ListView) findViewById(R.id.detail_list);
		listView.setScrollingCacheEnabled(false);
        listView.setTextFilterEnabled(true);
              
        spaceTextForRan1 = (TextView)findViewById(R.id.detail_space_ran1);
		// Each spacer takes a thirtieth of the width, 16 pixels on a 480-pixel-wide screen.
		spaceTextForRan1.setLayoutParams(new LinearLayout.LayoutParams(dispWidth / 30, 0));
		spaceTextForRan2 = (TextView)findViewById(R.id.detail_space_ran2);
		spaceTextForRan2.setLayoutParams(new LinearLayout.LayoutParams(dispWidth / 30, 0));
        
        //GPS情報
		runnable = new Runnable(){ 
            public void run() { 
            	checkGps();
            	// A real fix or the timeout in checkGps() sets runnableFlag true; until then the
            	// poll re-posts itself every 2000 ms, so a wait is bounded by the 30-tick limit in
            	// checkGps() (about 31 ticks, roughly a minute).
            	if(! runnableFlag) {
            		handler.postDelayed(this,2000); 
            	}
            } 
        };
	}
	
	/**
	 * Builds the hash tag from g_hashTag plus get3String(g_UserNo), and adds the trimmed category
	 * code unless that code is "0". The flag travels as a string extra, so TwitterView receives
	 * "0" from the title bar button.
	 */
	private void toTwitterView(int flag) {
		Intent intent = new Intent();
		String hashTag;
		
	    if("0".equals(CommonDataClass.g_CategoryCD.trim())) {
	    	hashTag = CommonDataClass.g_hashTag + CommonDataClass.get3String(CommonDataClass.g_UserNo);
	    }
	    else {
	   		hashTag = CommonDataClass.g_hashTag + CommonDataClass.get3String(CommonDataClass.g_UserNo) + CommonDataClass.g_CategoryCD.trim();
	    }
	    
	   	Log.v("Tag:  ", hashTag);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
		intent.putExtra("flag", String.valueOf(flag));
		intent.putExtra("hashTag", hashTag);
		intent.setClass(DetailListView.this, TwitterView.class);
		startActivity(intent);
	}
	
	private void toSearchView() {
	    Intent intent = new Intent();
	    intent.setClass(DetailListView.this, SearchView.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	}
	
	private void toMapView() {
	    Intent intent = new Intent();
	    intent.setClass(DetailListView.this, CityMapView.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	}
	
	private void toDetailView() {
	    Intent intent = new Intent();
	    intent.setClass(DetailListView.this, DetailView.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	}
	
	/**
	 * Starts this same activity class with CLEAR_TOP after a successful fetch, so the screen comes
	 * back up and onStart() builds the list again from the replaced trackTableList.
	 */
	private void toDetailListView() {
	    Intent intent = new Intent();
	    intent.setClass(DetailListView.this, DetailListView.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	}
	
	/**
	 * Back is consumed by returning true without calling super, so the back key never leaves this
	 * screen; every other key gets the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result = true;
	    
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // 戻るキーは無効
	        Log.v("KEYCODE_BACK","KEYCODE_BACK");
	    } else {
	        result = super.onKeyDown(keyCode, event);
	    }
	 
	    return result;
	}
    
	/**
	 * Registered by gpsSetting() and removed by stopGps(); only onLocationChanged does any work,
	 * and the other callbacks just log or do nothing.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			
			// checkGps() polls the local copies, which each sort button clears before its request;
			// the shared CommonDataClass values build the query.
			realLatitude = location.getLatitude();
			realLongitude = location.getLongitude();
			
			CommonDataClass.realLatitude = realLatitude;
			CommonDataClass.realLongitude = realLongitude;
			
				
		}

		@Override
		public void onProviderDisabled(String provider) {
			// 位置情報が取得できなくなった

		}

		@Override
		public void onProviderEnabled(String provider) {
			// 位置情報が取得できるようになった

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// GPSの状態の変化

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
	
	/**
	 * Runs on every return to this screen, so the adapter and all listeners are rebuilt from the
	 * current CommonDataClass.trackTableList each time. The three sort buttons are enabled first
	 * and disabled again when that list is null or empty.
	 */
	@Override
	protected void onStart() {
		
		btnForRank = (Button)findViewById(R.id.detail_bottom_ranking);
		btnForDistance = (Button)findViewById(R.id.detail_bottom_dis);
		btnForCa = (Button)findViewById(R.id.detail_bottom_cat);
		
		Log.v("on_start", "on_start");
		btnForRank.setEnabled(true);
		btnForDistance.setEnabled(true);
		btnForCa.setEnabled(true);
		
		CommonDataClass.initFlag = false;
		
		final List<CustomDataForDetail> objects = new ArrayList<CustomDataForDetail>();
		if(CommonDataClass.trackTableList != null) {
			for(int counter = 0; counter< CommonDataClass.trackTableList.size(); counter ++) {
				DBModule.TrackTable obj = CommonDataClass.trackTableList.get(counter);
				CustomDataForDetail item = new CustomDataForDetail(); 
				
		    	// obj.getIcon() must be a drawable resource id; the bitmap is decoded again for
		    	// every row each time onStart runs.
		    	Bitmap backImage = BitmapFactory.decodeResource(getResources(), obj.getIcon());
		    	item.setBackImageData(backImage);
		    	
		    	// Each track date must be at least 16 characters long, or substring throws; only
		    	// its first 16 characters are shown and stored.
		    	item.setTextData(obj.getTrack_date().substring(0,16)
		    			+ "\n" + obj.getAddress() + "\n\n" + "クリック回数：  " + obj.getClick_cnt());
		    	
		    	item.setTrackImgUrl(obj.getTrack_img());
		    	item.setCategoryNm(obj.getCategory_nm());
		    	item.setLat(obj.getLatitude());
		    	item.setLon(obj.getLongitude());
		    	item.setAddress(obj.getAddress());
		    	item.setTrackNo(obj.getTrack_no());
		    	item.setTrackDate(obj.getTrack_date().substring(0,16));
		    	item.setTrackCom(obj.getTrack_comm());
		    	item.setCategoryCd(obj.getCategory_cd());
		    	
		    	objects.add(item);
			}
			
			CustomAdapterForDetail customAdapter = new CustomAdapterForDetail(DetailListView.this, 0, objects);
			listView.setAdapter(customAdapter);
			// Restores the scroll position of the row last tapped, kept in selectedPosition while
			// this instance lives.
			listView.setSelectionFromTop(selectedPosition, 0);
			
			// objects is final so this listener can index it; position matches the row because the
			// adapter was built from the same list.
			listView.setOnItemClickListener(new OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			     // 選択時の処理
			    	selectedPosition = position;
			    	CommonDataClass.inWayFlag = -1;
			    	// The tapped row and its category code reach DetailView through static
			    	// CommonDataClass fields rather than intent extras.
			    	CommonDataClass.cusForDetailObj = objects.get(position);
			    	CommonDataClass.g_DetailViewCategoryCD = CommonDataClass.cusForDetailObj.getCategoryCd();
			    	toDetailView();
			    	Log.v("posion:  --  ", String.valueOf(position));
			    	
			    	
			    }
			});
			   
			listView.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			     // 選択時の処理
			    	 
			    }

			    @Override
			    public void onNothingSelected(AdapterView<?> parent) {
			     // 未選択時の処理

			    }
			});
			spaceText = (TextView)findViewById(R.id.detail_space);
			spaceText.setLayoutParams(new LinearLayout.LayoutParams(dispWidth / 3 + 20, 0));
			//btnレイアウト設定
			btn2 = (Button)findViewById(R.id.detail_bottom_cancel);
			// Finishing here is the way to leave the list, since onKeyDown swallows the back key.
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//   返回
					DetailListView.this.finish();
				}
			});
			btn1 = (Button)findViewById(R.id.detail_bottom_ok);
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toMapView();
				}
			});
			// Ranking sort: rankFlag 1 makes checkGps() request sort code "4" with order "D" once
			// a fix arrives.
			btnForRank.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rankFlag = 1;	
					
					boolean connMode3G = CommonDataClass.is3GConnected(v.getContext());
					boolean connModeWifi = CommonDataClass.isWifiConnected(v.getContext());
					
					if(connMode3G || connModeWifi) {
						// The counters are reset before the GPS check so that an earlier timeout
						// does not block the new wait. runnableFlag may still be true from an
						// earlier run, but the first tick finds no fix and sets it false, so the
						// loop carries on.
						showGpsStart = false;
						showGpsCount = 0;
						boolean flag = chkGpsService();
						
						if(flag) {
							gpsSetting();
							progressDialogShow("ＧＰＳ情報が取得中...");
							
							// Removing the old Handler's pending task first keeps only one poll
							// loop alive; post() runs the first tick at once, and the task then
							// re-posts itself every 2000 ms.
							if(handler != null) {
								handler.removeCallbacks(runnable);
							}
							
							handler = null;
							handler = new Handler();
							handler.post(runnable);
							
							// The sort code goes into rankMap as soon as polling starts, before
							// any fix or fetch has succeeded.
							CommonDataClass.rankMap.put("sort", "4");
						}
						else {
							// With GPS off the stored position is reset to 0.00, the "no fix"
							// value.
							CommonDataClass.realLatitude = 0.00;
							CommonDataClass.realLongitude = 0.00;
						}
						
					}
					else {
						showDialogOk("",
								"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",
								v.getContext());
					}
				}
			});
			
			// Distance sort: rankFlag 2 leads to sort code "3" with order "A"; all other steps
			// match the ranking button.
			btnForDistance.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rankFlag = 2;
					
					boolean connMode3G = CommonDataClass.is3GConnected(v.getContext());
					boolean connModeWifi = CommonDataClass.isWifiConnected(v.getContext());
					
					if(connMode3G || connModeWifi) {
						showGpsStart = false;
						showGpsCount = 0;
						boolean flag = chkGpsService();
						
						if(flag) {
							gpsSetting();
							progressDialogShow("ＧＰＳ情報が取得中...");
							
							if(handler != null) {
								handler.removeCallbacks(runnable);
							}
							
							handler = null;
							handler = new Handler();
							handler.post(runnable);
							CommonDataClass.rankMap.put("sort", "3");
						}
						else {
							CommonDataClass.realLatitude = 0.00;
							CommonDataClass.realLongitude = 0.00;
						}
						
					}
					else {
						showDialogOk("",
								"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",
								v.getContext());
					}
				}
			});
			
			// Category sort: rankFlag 3 leads to sort code "1" with order "A".
			btnForCa.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rankFlag = 3;
					
					boolean connMode3G = CommonDataClass.is3GConnected(v.getContext());
					boolean connModeWifi = CommonDataClass.isWifiConnected(v.getContext());
					
					if(connMode3G || connModeWifi) {
						showGpsStart = false;
						showGpsCount = 0;
						boolean flag = chkGpsService();
						
						if(flag) {
							gpsSetting();
							progressDialogShow("ＧＰＳ情報が取得中...");
							
							if(handler != null) {
								handler.removeCallbacks(runnable);
							}
							
							handler = null;
							handler = new Handler();
							handler.post(runnable);
							
							CommonDataClass.rankMap.put("sort", "1");
						}
						else {
							CommonDataClass.realLatitude = 0.00;
							CommonDataClass.realLongitude = 0.00;
						}
					}
					else {
						showDialogOk("",
								"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",
								v.getContext());
					}
				}
			});
			
			// Listeners are still attached to an empty list, but the sort buttons stay disabled,
			// so no GPS wait can start.
			if(CommonDataClass.trackTableList.size() == 0) {
				btnForRank.setEnabled(false);
				btnForDistance.setEnabled(false);
				btnForCa.setEnabled(false);
			}
		}
		else {
			btnForRank.setEnabled(false);
			btnForDistance.setEnabled(false);
			btnForCa.setEnabled(false);
		}
		
		super.onStart();
	}
	
	/**
	 * Runs on the main thread, because the poll task's Handler was created there, so
	 * getTrackData() and its network call run there too.
	 */
	private void checkGps() {
		if(!showGpsStart) {
			Log.v("showMap", "showMap");
			// showGpsCount is bumped once per tick and reset here and by each sort button.
			if(30 < showGpsCount) {
				showGpsCount = 0;
				// On timeout this stops updates, closes the spinner and sets showGpsStart, so any
				// later tick is ignored until a button resets it.
				handler.removeCallbacks(runnable);
				runnableFlag = true;
				stopGps();
				progressDialog.dismiss();
				showDialogOk("","位置情報取得に失敗しました。",DetailListView.this);
				
				showGpsStart = true;
			}
			else {
				// 0.00 means "no fix yet", as the sort buttons reset it.
				if(realLatitude == 0 || realLongitude == 0){
					runnableFlag = false;
				}
				else {
					// A fix has arrived. Updates stop first so the listener can no longer change
					// the shared coordinates that getTrackData() puts into the URL.
					stopGps();
					
					runnableFlag = true;
					if(1 == rankFlag) {
						//ランキング
						boolean judge = getTrackData(CommonDataClass.g_CategoryCD,"4","D");
		
						// On failure the return skips replacing the list and bumping the counter;
						// runnableFlag is already true, so the loop ends here.
						if(!judge) {
							Log.v("runndle---", "show dialog");
							showDialogOk("","サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",DetailListView.this);
							handler.removeCallbacks(runnable);
							progressDialog.dismiss();
							return;
						}
						// The shared list is cleared and then replaced by a clone of the list held
						// by g_xmlDataObj, so it is a separate list object; the cast requires
						// getTrackTableList() to return an ArrayList.
						CommonDataClass.trackTableList.clear();
						CommonDataClass.trackTableList = (ArrayList<DBModule.TrackTable>)CommonDataClass.g_xmlDataObj.getTrackTableList().clone();
						
						toDetailListView();
					}
					else if(2 == rankFlag) {
						//距離
						boolean judge = getTrackData(CommonDataClass.g_CategoryCD,"3","A");
						if(!judge) {
							showDialogOk("","サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",DetailListView.this);
							handler.removeCallbacks(runnable);
							progressDialog.dismiss();
							return;
						}
						CommonDataClass.trackTableList.clear();
						CommonDataClass.trackTableList = (ArrayList<DBModule.TrackTable>)CommonDataClass.g_xmlDataObj.getTrackTableList().clone();
						
						toDetailListView();		
					}
					else if(3 == rankFlag){
						//カテゴリ
						boolean judge = getTrackData(CommonDataClass.g_CategoryCD,"1","A");
						if(!judge) {
							showDialogOk("","サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",DetailListView.this);
							handler.removeCallbacks(runnable);
							progressDialog.dismiss();
							return;
						}
						CommonDataClass.trackTableList.clear();
						CommonDataClass.trackTableList = (ArrayList<DBModule.TrackTable>)CommonDataClass.g_xmlDataObj.getTrackTableList().clone();
						
						toDetailListView();		
					}
					// Runs after any branch that fetched successfully, and also when rankFlag is
					// none of 1 to 3; either way the wait ends.
					handler.removeCallbacks(runnable);
					progressDialog.dismiss();
				}
				
				// Reached on ticks without a fix and after a successful fetch; only the ticks
				// without a fix count toward the timeout.
				showGpsCount ++;
				
			}
		}
		
		
	}
	
	/**
	 * Builds a slash-separated URL from the base getTrackDataUrl, user and group numbers, both
	 * coordinates, an area range, the category code, strParam and the sort order. It reads the
	 * shared CommonDataClass coordinates set by onLocationChanged, not this activity's own copies.
	 * Dots become underscores so each coordinate stays one path segment, e.g. 35.6895 becomes
	 * 35_6895.
	 */
	private boolean getTrackData(String categoryCode,String strParam,String sort) {
		String url ;
		
		if (CommonDataClass.inTypeChange == 0) {
			
			url = 	
					CommonDataClass.getTrackDataUrl + CommonDataClass.g_UserNo + "/" + CommonDataClass.g_GroupNo + 
		   			"/" + String.valueOf(CommonDataClass.realLatitude).replace(".", "_") + 
		   			"/" + String.valueOf(CommonDataClass.realLongitude).replace(".", "_") + 
		   			"/" + CommonDataClass.getAreaRangeData(CommonDataClass.initialFileObj.get("radioPosion")) + "/" + 
		   			categoryCode.trim() + "/" + strParam + "/" + sort;
		}
		else {
			// Any inTypeChange other than 0 appends g_GroupNo once more as the final segment.
			url = 	
					CommonDataClass.getTrackDataUrl + CommonDataClass.g_UserNo + "/" + CommonDataClass.g_GroupNo + 
		   			"/" + String.valueOf(CommonDataClass.realLatitude).replace(".", "_") + 
		   			"/" + String.valueOf(CommonDataClass.realLongitude).replace(".", "_") + 
		   			"/" + CommonDataClass.getAreaRangeData(CommonDataClass.initialFileObj.get("radioPosion")) + "/" + 
		   			categoryCode.trim() + "/" + strParam + "/" + sort + "/" + CommonDataClass.g_GroupNo;
		}
	
		
		Log.v("url:  ", url);
		// Returns what XmlProcess.getTrackData reports; checkGps() treats false as a connection
		// failure and otherwise reads the parsed list from g_xmlDataObj.
		return ((XmlProcess)CommonDataClass.g_xmlDataObj).getTrackData(url);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.v("onPause","onPause");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.v("onRestart","onRestart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v("onResume","onResume");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Log.v("onStop","onStop-2");
		
	}
	
	/**
	 * Shows a one-button message dialog and returns at once, so callers keep running; the button
	 * listener is empty, and pressing the button just closes the dialog.
	 */
	public void showDialogOk(String title,String text,Context context) {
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
	 * Must run before the poll starts, because clearing the local coordinates is what makes
	 * checkGps() wait for a new fix. Updates are then requested at most every 500 ms or every 1 m
	 * of movement.
	 */
	private void gpsSetting() {
		// 以前の位置は使わず、今回の測位を待つ
		realLatitude = 0.00;
		realLongitude = 0.00;
		//  現在地取得
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// GPSを取得
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); 
		criteria.setAltitudeRequired(true); 
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(true); 
		
		// Passing true limits the choice to providers that are currently enabled.
		String provider = locationManager.getBestProvider(criteria, true); 
		
		locationManager.requestLocationUpdates(provider, 500, 1, locationListener);
		
	}
	
	/**
	 * Does nothing when no request has been made yet, e.g. onDestroy without any sort, because
	 * locationManager is then null.
	 */
	private void stopGps() {
		if (locationListener != null && locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	
	/**
	 * Reads the allowed-providers setting, a comma-separated list of provider names, and looks for
	 * "gps". When it is absent, this offers the location settings screen and returns false at once
	 * without waiting for the answer, so the user must press the sort button again after enabling
	 * GPS; the caller then zeroes the shared coordinates.
	 */
	private boolean chkGpsService() {
		String gs = android.provider.Settings.Secure.getString(getContentResolver(), 
				android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		// GPSが設定されているか、チェック
	    if (gs.indexOf("gps", 0) < 0) {
	    	// GPSが設定されていないので、設定画面を開くかダイアログで確認
	    	AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
	    	  gsDialog.setTitle("ＧＰＳが無効です");
	    	  gsDialog.setMessage("位置情報の設定を表示しますか？");
	    	  gsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	  public void onClick(DialogInterface dialog, int which) {
	    	    // OK ボタンクリック処理
	    	    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addCategory(Intent.CATEGORY_DEFAULT));
	    	   }
	    	  }).create().show();
	    	  
	    	  return false;
	    }
	    
	    return true;
	}
	
	/**
	 * Removes the pending poll before dropping the Handler, so no tick can run checkGps() on a
	 * finished activity, and removes the location listener so updates stop.
	 */
	protected void onDestroy() { 
        if(handler != null){ 
              handler.removeCallbacks(runnable); 
        } 

        handler = null; 
        runnable = null;
        
        stopGps();

        super.onDestroy();
    }
}
