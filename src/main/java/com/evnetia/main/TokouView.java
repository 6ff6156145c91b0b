/*
 * Runs the going-to-school screen, a confirmation step before the report screen. Its two vertical
 * spacers and one horizontal spacer are sized from the display in pixels. A checkbox starts
 * unchecked on each creation and, when clicked, only shows its state in a toast. Cancel finishes
 * the activity and OK starts ReportView on top of it. The back key is consumed, so only these
 * buttons leave the screen.
 */
package com.evnetia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

////////////////////////////////////////////////////////////////////////////
///// 画面：登校画面
////////////////////////////////////////////////////////////////////////////
public class TokouView extends Activity{
	private CheckBox checkBox;				// 通報不要エリアＯＮ／ＯＦＦチェックボックス
	private TextView spaceText;				// 全体スペース
	private TextView spaceverticalText1;	// 縦スペース１
	private TextView spaceverticalText2;	// 縦スペース２
	private Button btn1;					// ＯＫボタン
	private Button btn2;					// キャンセルボタン
	private int dispWidth;					// 端末画面の横幅
	private int dispHeight;					// 端末画面の縦幅

	final int FP = LayoutParams.FILL_PARENT;	// レイアウト表記用：FP
	final int WC = LayoutParams.WRAP_CONTENT;	// レイアウト表記用：WC

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tokouview);

        // 端末のサイズを取得
    	WindowManager wm = getWindowManager();
    	Display disp = wm.getDefaultDisplay();
    	dispWidth = disp.getWidth();
    	dispHeight = disp.getHeight();
        Log.v("dispWidth:   ", String.valueOf(dispWidth));
        Log.v("dispHeight:   ", String.valueOf(dispHeight));

        // 通報不要エリアＯＮ／ＯＦＦチェックボックス：設定
        checkBox = (CheckBox) findViewById(R.id.tokouview_checkbox);
        // Each time the screen is created, the checkbox starts unchecked whatever it showed
        // before.
        checkBox.setChecked(false);
        checkBox.setOnClickListener(
	    		new OnClickListener(){
	    			// チェックボックス定義
	    			public void onClick(View v){
	    				CheckBox checkBox = (CheckBox)v;
	    				boolean ischecked = checkBox.isChecked();
	    	    		// The toast text is the state after the click, for example
	    	    		// "onClick():true" once the box is ticked.
	    	    		Toast.makeText(TokouView.this, "onClick():" + String.valueOf(ischecked), Toast.LENGTH_SHORT).show();
	    			}
	    		}
    		);

        // 縦スペース１：設定
        spaceverticalText1 = (TextView) findViewById(R.id.tokouview_verticalspace1);
        // Integer division, so an 800-pixel-high screen gives 800 / 6 = 133 pixels.
        spaceverticalText1.setLayoutParams(new LinearLayout.LayoutParams(0, dispHeight/6));

        // 縦スペース２：設定
        spaceverticalText2 = (TextView) findViewById(R.id.tokouview_verticalspace2);
        // On an 800-pixel-high screen this is 800 / 3 + 40 = 306 pixels.
        spaceverticalText2.setLayoutParams(new LinearLayout.LayoutParams(0, dispHeight/3 + 40));

        // 全体スペース（層別なし）：設定
        spaceText = (TextView) findViewById(R.id.tokouview_space);
        // Same sizing as the settings screen: a third of the width plus 20 pixels, with zero
        // height.
        spaceText.setLayoutParams(new LinearLayout.LayoutParams(dispWidth / 3 + 20, 0));

        // キャンセルボタン：設定
        btn2 = (Button) findViewById(R.id.tokouview_bottom_cancel);
        btn2.setOnClickListener(
	    		new OnClickListener(){
	    			// キャンセル遷移処理
	    			public void onClick(View v){
	    				// 登校画面を終了する
	    				finish();
	    			}
	    		}
    		);

        // ＯＫボタン：設定
        btn1 = (Button) findViewById(R.id.tokouview_bottom_ok);
        // OK does not call finish(), so this screen stays underneath ReportView and comes back
        // when that screen closes.
        btn1.setOnClickListener(
	    		new OnClickListener(){
	    			// ＯＫ遷移処理
	    			public void onClick(View v){
	    				// 通報画面へ遷移
	    				toReportView();
	    			}
	    		}
    		);
    }

    ///////////////////////////////////////////////////////////////////////////////
	//// 通報画面へ移動
	///////////////////////////////////////////////////////////////////////////////
    private void toReportView(){
		Intent intent = new Intent();
		intent.setClass(this, ReportView.class);
		// No flags or extras are set, so ReportView is pushed as a new activity on the current
		// task.
		startActivity(intent);
    }

	///////////////////////////////////////////////////////////////////////////////
	//// バックボタン無効化
	///////////////////////////////////////////////////////////////////////////////
    /** 端末上のキーを押したとき */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean returnValue;
    	// Returning true marks the back key as handled, so the default action that closes the
    	// activity never runs.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		Log.v("KEYCODE_BACK", "KEYCODE_BACK");
    		returnValue = true;
    	} else {
    		// それ以外のキーに対してはもとの処理
    		returnValue = super.onKeyDown(keyCode, event);
    	}
		return returnValue;
    }

}
