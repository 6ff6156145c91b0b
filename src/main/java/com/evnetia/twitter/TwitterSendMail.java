/*
 * Provides a compose screen that posts a tweet with a hash tag appended and then returns to
 * TwitterView. onCreate sizes two spacer views from the screen height, picks the title color from
 * CommonDataClass.inTypeChange and caps the input length. The OK button checks the network and
 * that the text is not blank, then shows a spinner and runs PostStatusTask, which posts through
 * TwitterService with the shared CommonDataClass.g_token. reloadFlag is set when a send starts and
 * cleared in onStart, and it decides what the cancel button does.
 */
package com.evnetia.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnetia.common.CommonDataClass;
import com.evnetia.main.R;

public class TwitterSendMail extends Activity {
	private TextView spaceverticalText1;

	/**
	 * Screen size in pixels, read once in onCreate and used only to size the spacer views.
	 */
	private int dispWidth;
	private int dispHeight;
	// コメント
	private EditText status;
	private TextView spaceverticalText2;
	// お知らせ文り取消ボタン
	private Button btn2;
	// button1 OK button
	private Button btn1;
	private Intent intent;
	private LinearLayout titleLinear;
	final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	/**
	 * Replaced on each progressDialogShow call; onPostExecute dismisses whichever dialog this
	 * field holds when the post finishes.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Must run before PostStatusTask starts, because onPostExecute dismisses progressDialog
	 * without a null check.
	 */
	void progressDialogShow(String strContext){
		progressDialog = new ProgressDialog(TwitterSendMail.this);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(strContext);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	/**
	 * While true, the cancel button reopens TwitterView instead of only finishing this screen.
	 */
	private boolean reloadFlag = false;
	/**
	 * Hash tag received from the caller; it is appended after a newline to the posted text and
	 * passed back to TwitterView.
	 */
	private String m_hashTag = "";
	private String m_flag = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 非表示のタイトルバー
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twittersendmail);

		WindowManager winMgr = getWindowManager();
		Display disp = winMgr.getDefaultDisplay();
		// スクリーンの幅
		dispWidth = disp.getWidth();
		// スクリーンの高さ
		dispHeight = disp.getHeight();

		titleLinear=(LinearLayout)findViewById(R.id.twittersend_titile_txtbackground);

		// A mode value of 0 selects the first title color, and any other value selects the second.
		if (CommonDataClass.inTypeChange==0){
			titleLinear.setBackgroundColor(Color.parseColor("#008040"));
		}else{
			titleLinear.setBackgroundColor(Color.parseColor("#ee11d1"));
		}
		Log.v("dispWidth:   ", String.valueOf(dispWidth));
		Log.v("dispHeight:   ", String.valueOf(dispHeight));
		
		// Either extra may be absent, leaving the field null; a missing hash tag is sent as none.
		intent = getIntent();
		if(intent!=null){
			m_hashTag = intent.getStringExtra("hashTag");
			m_flag = intent.getStringExtra("flag");
		}
		if(m_hashTag == null){
			m_hashTag = "";
		}

		spaceverticalText1 = (TextView) findViewById(R.id.twittersend_verticalspace1);
		// Spacers take a sixth and a tenth of the screen height by integer division; on an
		// 800-pixel-high display that is 133 and 80 pixels.
		spaceverticalText1
				.setLayoutParams(new LinearLayout.LayoutParams(0, dispHeight / 6));

		spaceverticalText2 = (TextView) findViewById(R.id.twittersend_verticalspace2);
		spaceverticalText2.setLayoutParams(new LinearLayout.LayoutParams(0, dispHeight / 10));

		status = (EditText) findViewById(R.id.twittersend_comm);
		// 最大入力文字数
		InputFilter[] input_filter = { new InputFilter.LengthFilter(97) };
		// The 97-character cap covers only the typed text; the newline and the hash tag are added
		// after it.
		status.setFilters(input_filter);

		// お知らせ文り取消ボタン
		btn2 = (Button) findViewById(R.id.twittersend_cancel);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (reloadFlag){
					toTwitterView(m_hashTag);
				}else{
					finish();
				}
			}
		});
		btn1 = (Button) findViewById(R.id.twittersend_sendmail);
		// button1 OKボタン
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both buttons are disabled first so a repeated tap cannot start a second post;
				// each early-exit branch re-enables them, and onPostExecute re-enables them after
				// a send.
				btn1.setEnabled(false);
				btn2.setEnabled(false);

				if (CommonDataClass.is3GConnected(view.getContext())
						|| CommonDataClass.isWifiConnected(view.getContext())) {
					// Whitespace-only input counts as empty, so an alert is shown instead of
					// posting.
					if (status.getText().toString().trim() == null
							|| "".equals(status.getText().toString().trim())) {
						showDialogOk(
								"",
								"つぶやきを入力して下さい。",
								view.getContext());
						btn1.setEnabled(true);
						btn2.setEnabled(true);
					} else {
						reloadFlag = true;
						progressDialogShow("送信中...");
						Log.v("send twitter m_hashTag:  ", m_hashTag);
						// The posted text is the untrimmed input, a newline and the hash tag, so
						// "hello" with "#abc" becomes "hello\n#abc".
						new PostStatusTask().execute(status.getText().toString() + "\n" + m_hashTag);
					}
				} else {
					showDialogOk(
							"",
							"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",
							view.getContext());
					btn1.setEnabled(true);
					btn2.setEnabled(true);
				}
			}
		});
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back an existing TwitterView in the task and closes the
	 * activities above it, this screen included.
	 */
	private void toTwitterView(String hashTag) {
		 Intent intent = new Intent();
	// 同じActivityの表示フラグをクリアします。
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent.putExtra("hashTag", hashTag);
		 intent.putExtra("flag", m_flag);
		 intent.setClass(TwitterSendMail.this, TwitterView.class);
		 startActivity(intent);
	}

	/**
	 * The outcome is passed through successFlag rather than the returned string, which is always
	 * empty.
	 */
	class PostStatusTask extends AsyncTask<String, Void, String> {
		boolean successFlag = true;

		@Override
		protected String doInBackground(String... params) {
			Log.v("params[0]:   ", params[0]);
			// A null shared token makes this return false without any network request.
			boolean result = TwitterService.tweetWithAccessToken(params[0],
					CommonDataClass.g_token);

			if (!result) {
				successFlag = false;
			} else {
				successFlag = true;
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the screen stays open with the text intact, so the user can retry.
			if (successFlag) {
				super.onPostExecute(result);
				Toast.makeText(TwitterSendMail.this, "つぶやきました。",
						Toast.LENGTH_LONG).show();
				toTwitterView(m_hashTag);
			} else {
				showDialogOk("", "送信失敗しました。", TwitterSendMail.this);
			}
			// The dialog is dismissed and the buttons are re-enabled on both the success and the
			// failure path.
			progressDialog.dismiss();
			btn1.setEnabled(true);
			btn2.setEnabled(true);

		}

		public void showDialogOk(String title, String text, Context context) {
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle(title);
			ad.setMessage(text);

			ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			ad.create();
			ad.show();
		}
	}

	@Override
	protected void onStart() {
		Log.v("on_start","on_start");
		// onStart also runs when the user returns to this screen, so the cancel button goes back
		// to plain finishing until the next send.
		reloadFlag = false;
		super.onStart();
	}
	
	/**
	 * Shows an alert whose single button only closes it; the caller re-enables the buttons itself.
	 */
	public void showDialogOk(String title, String text, Context context) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(text);

		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		ad.create();
		ad.show();
	}

}
