/*
 * Runs the settings screen, where four radio buttons (labelled 1, 2, 5 and 10 km) choose a radius.
 * The choice is kept as the index string "0" to "3" under the key "radioPosion" in the shared map
 * CommonDataClass.initialFileObj. At start-up getRadioButtonId turns that index back into a button
 * id, and each new choice writes the index back into the map. Changes stay in memory until the
 * close button saves the map to the settings file through FileOperation.writeProperties and
 * finishes the activity. The other two buttons open the Twitter login screen with flag "0" and the
 * help page with a "url" extra.
 */
package com.evnetia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.evnetia.common.CommonDataClass;
import com.evnetia.files.FileOperation;
import com.evnetia.twitter.TwitterLogin;

import java.util.HashMap;

////////////////////////////////////////////////////////////////////////////
///// 画面：設定画面（通報不要エリア設定）
////////////////////////////////////////////////////////////////////////////
public class SettingView extends Activity{
	private LinearLayout linearLayout;	// 全体レイアウト
	private Button closeBtn;			// 地図へ戻る
	private Button helpBtn;				// 設定ヘルプ
	private Button twitterBtn;			// TwitterID設定
	private TextView spaceText;			// 全体スペース（層別なし）

	private int dispWidth;				// 端末画面の横幅
    private int dispHeight;				// 端末画面の縦幅
	/**
	 * Shorthand for the layout sizes passed to LinearLayout.LayoutParams below.
	 */
	final int FP = LayoutParams.FILL_PARENT;	// レイアウト表記用：FP
	final int WC = LayoutParams.WRAP_CONTENT;	// レイアウト表記用：WC

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingview);

        // 端末のサイズを取得
    	WindowManager wm = getWindowManager();
    	Display disp = wm.getDefaultDisplay();
    	dispWidth = disp.getWidth();
    	dispHeight = disp.getHeight();
        Log.v("dispWidth:   ", String.valueOf(dispWidth));
        Log.v("dispHeight:   ", String.valueOf(dispHeight));

        // 全体レイアウト：設定
        linearLayout = (LinearLayout)findViewById(R.id.settingview_layout);
        // The layout fills the width and is 160 pixels shorter than the screen, so an
        // 800-pixel-high display gives a 640-pixel layout.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(FP, dispHeight - 160));

        // 全体スペース（層別なし）：設定
        spaceText = (TextView) findViewById(R.id.settingview_space);
        // The spacer is a third of the screen width plus 20 pixels, with zero height: a
        // 480-pixel-wide screen gives 480 / 3 + 20 = 180.
        spaceText.setLayoutParams(new LinearLayout.LayoutParams(dispWidth / 3 + 20, 0));

        // 半径設定エリア
		final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.setting_Radiogroup);
		// ID情報抽出処理
		radioGroup.check(getRadioButtonId( CommonDataClass.initialFileObj));
		// This read comes after check(), so it returns the button that was just selected from the
		// stored index.
		final RadioButton radioButton = (RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());

		// 半径変更処理
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			// 変更が発生の時
			public void onCheckedChanged(RadioGroup group, int checkedId){
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				// Each case writes the inverse of getRadioButtonId's mapping. Any other id leaves
				// the map as it was, and nothing is saved to file here.
				switch (checkedId){
				case R.id.radio1button_1km:
					CommonDataClass.initialFileObj.put("radioPosion","0");	//1Km
					break;
				case R.id.radio1button_2km:
					CommonDataClass.initialFileObj.put("radioPosion","1");	// 2Km
					break;
				case R.id.radio1button_5km:
					CommonDataClass.initialFileObj.put("radioPosion","2");	// 5Km
					break;
				case R.id.radio1button_10km:
					CommonDataClass.initialFileObj.put("radioPosion","3");	// 10Km
					break;
				}
			}
		});

        // Twitterボタン：設定
        twitterBtn = (Button) findViewById(R.id.settingview_twitter);
        twitterBtn.setOnClickListener(
	    		new OnClickListener(){
	    			public void onClick(View v){
	    				// Twitterログイン画面へ移動
						int intentFlag = 0;
						// Flag 0 tells the login screen that the settings screen called it.
						toTwitterLogin(intentFlag);
	    			}
	    		}
    		);

        // 地図へ戻るボタン：設定
        closeBtn = (Button) findViewById(R.id.settingview_close);
		// The map is written to the file before finish(), so the saved settings match the last
		// radio choice.
		closeBtn.setOnClickListener(
				new OnClickListener(){
					// 地図へ戻る遷移処理
					public void onClick(View v){
						// 設定ファイル書き込み
						FileOperation.writeProperties(v.getContext(), CommonDataClass.initialFileObj,
                                getString(R.string.settingFileName));
						// 設定画面を終了する
						finish();
					}
				}
		);

        // 設定ヘルプボタン：設定
        helpBtn = (Button) findViewById(R.id.settingview_help);
		helpBtn.setOnClickListener(
				new OnClickListener(){
					public void onClick(View v){
						// ユーザーページ表示画面へ移動
						Intent intent = new Intent(SettingView.this, UserCaption.class);
						// The page address comes from a string resource and is passed to
						// UserCaption under the key "url".
						intent.putExtra("url", getString(R.string.user_page_url));
						startActivity(intent);
					}
				}
		);
    }

    ////////////////////////////////////////////////////////////////////////////
    ///// 処理：Twitterログイン画面へ移動
    ///// 引数：intentFlag    呼び出し元フラグ
    /////                   0：設定画面
	///////////////////////////////////////////////////////////////////////////////
    private void toTwitterLogin(int intentFlag){
		Intent intent = new Intent();
		intent.setClass(this, TwitterLogin.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if TwitterLogin is already in the task, the activities
		// above it are removed and it is brought forward instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The flag travels as a string, so 0 arrives as "0".
		intent.putExtra("flag",String.valueOf(intentFlag));
		startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //// 処理：RadioBottonID情報を取得
    //// 引数：initialFileObj     設定ファイル情報
    ////                    　　 0:1km,1:2km,2:5km,3:10km
    //// 返却：RadioButtonId       RadioButtonId情報
    ///////////////////////////////////////////////////////////////////////////////
	int getRadioButtonId(HashMap<String, String> initialFileObj){

		// Returned unchanged when the stored index is outside 0 to 3.
		int RadioButtonId = 0;
		String mapData = initialFileObj.get("radioPosion");
		// The value must be a decimal integer string. A null or non-numeric value makes
		// Integer.valueOf throw NumberFormatException. For example "2" selects radio1button_5km.
		switch(Integer.valueOf(mapData)){
		case 0:
			RadioButtonId = R.id.radio1button_1km;	//1Km
			break;
		case 1:
			RadioButtonId = R.id.radio1button_2km;	// 2Km
			break;
		case 2:
			RadioButtonId = R.id.radio1button_5km;	// 5Km
			break;
		case 3:
			RadioButtonId = R.id.radio1button_10km;	// 10Km
			break;
		}
		return RadioButtonId;
	}

}
