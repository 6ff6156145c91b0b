/*
 * Provides a screen that collects a Twitter user ID and password, exchanges them for an access
 * token, and stores the ID, token and secret in the shared settings. onCreate sizes spacer views
 * from the display height, picks the title color from CommonDataClass.inTypeChange, reads the
 * flag, flagByView and hashTag extras, and prefills the fields. The login button disables both
 * buttons and checks the network and empty fields. It then runs CheckIdentityTask, which fetches
 * the token off the UI thread and, on success, writes the settings file and either opens
 * TwitterView (flags "1" and "2") or just closes. Every error path re-enables both buttons.
 */
package com.evnetia.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.evnetia.files.FileOperation;
import com.evnetia.main.R;

import twitter4j.auth.AccessToken;

public class TwitterLogin extends Activity {

	//フィルペアレント
	final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	//ラッピングコンテント
	final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	//ユーザI・Dエディットテキスト
	private EditText username; 

	private EditText password;
	private Button btn1;
	private Button btn2;
	//取得された画面からフラッグ
	private String m_Flag = "";

	private LinearLayout titleLinear;
	//取得画面からフラッグの中に異なる場合によって、処理を分ける
	private String m_flagBylogin = "";

	/**
	 * Width is only logged; the height drives the spacer sizes.
	 */
	private int dispWidth;
	private int dispHeight;

	/**
	 * The launching Intent is kept so that cancel can attach extras and hand it back as the
	 * result.
	 */
	private Intent intent;

	private TextView spaceverticalText1;
	private TextView spaceverticalText2;

	private String m_hashTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitterlogin);

		//ウインドウ・マネージャー					
		WindowManager wm = getWindowManager();
		//ゲットディスプレー
		Display disp = wm.getDefaultDisplay();
		//ディスプレーの幅を得る	
		dispWidth = disp.getWidth();
		//ディスプレーの高さを得る
		dispHeight = disp.getHeight();

		Log.v("dispWidth:   ", String.valueOf(dispWidth));
		Log.v("dispHeight:   ", String.valueOf(dispHeight));

		titleLinear = (LinearLayout)findViewById(R.id.twitterLogin_titile_txtbackground);

		// Value 0 selects one title color and any other value selects the other.
		if(CommonDataClass.inTypeChange == 0 )
		{
			titleLinear.setBackgroundColor(Color.parseColor("#008040"));
		}else{

			titleLinear.setBackgroundColor(Color.parseColor("#ee11d1"));
		}

		intent = getIntent();	

		// A missing extra leaves the field null. The later "literal".equals(field) tests then
		// simply fail instead of throwing.
		if(intent != null)
		{
			m_Flag = intent.getStringExtra("flag");
			m_flagBylogin = intent.getStringExtra("flagByView");
			m_hashTag = intent.getStringExtra("hashTag");
		}


		spaceverticalText1 = (TextView) findViewById(R.id.twitterLogin_verticalspace1);
		// Zero-width spacers sized from the height, e.g. a height of 1280 gives 1280/6 = 213 here
		// and 1280/4 + 28 = 348 below.
		spaceverticalText1.setLayoutParams(new LinearLayout.LayoutParams(0, 
				dispHeight /6));

		spaceverticalText2 = (TextView) findViewById(R.id.twitterLogin_verticalspace2);
		spaceverticalText2.setLayoutParams(new LinearLayout.LayoutParams(0, 
				dispHeight /4 + 28));

		//ユーザI・Dテキストバインドビジュ
		username = (EditText) findViewById(R.id.twitterLogin_name);
		//password
		password = (EditText) findViewById(R.id.twitterLogin_password);

		// Flags "1" and "2" skip the saved ID. Other flags use twitterName and twitterPass unless
		// twitterName is "-1". This class never writes twitterPass.
		if("1".equals(m_Flag) || "2".equals(m_Flag)){
			username.setText(CommonDataClass.initialFileObj.get(""));
			password.setText(CommonDataClass.initialFileObj.get(""));
		}
		else
		{
			if(!"-1".equals(CommonDataClass.initialFileObj.get("twitterName")))
			{
				username.setText(CommonDataClass.initialFileObj.get("twitterName"));
				password.setText(CommonDataClass.initialFileObj.get("twitterPass"));
			}
			else
			{
				username.setText(CommonDataClass.initialFileObj.get(""));
				password.setText(CommonDataClass.initialFileObj.get(""));
			}
		}

		//キャンセル
		btn2 = (Button) findViewById(R.id.twitterLogin__cancel); 
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Flag "2" returns hashTag and flagByView (as flagByLogin) with RESULT_FIRST_USER;
				// any other flag closes without a result.
				if("2".equals(m_Flag))
				{
					intent.putExtra("hashTag", m_hashTag);	
					intent.putExtra("flagByLogin", m_flagBylogin);	
					setResult(RESULT_FIRST_USER, intent);
					finish();
				}else{	
					finish();
				} 

			}
		});

		//ログイン
		btn1 = (Button) findViewById(R.id.twitterLogin__login); 
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Disabling both buttons first keeps a second tap from starting another task while
				// one is pending.
				btn1.setEnabled(false);
				btn2.setEnabled(false);

				// The no-network dialog shows only when both 3G and Wi-Fi report no connection.
				if (false == CommonDataClass.is3GConnected(v.getContext()) 
						&& false == CommonDataClass.isWifiConnected(v.getContext()))
				{
					
					showDialogOk("" ,"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。",v.getContext());
					btn1.setEnabled(true);
					btn2.setEnabled(true);
				}
				else
				{
					// trim() never returns null, so each test comes down to emptiness: both fields
					// empty, then the ID alone, then the password alone.
					if(	(username.getText().toString().trim() != null && "".equals(username.getText().toString().trim()) )&&
							(password.getText().toString().trim() != null && "".equals(password.getText().toString().trim())))
					{
						showDialogOk("" ,"ユーザＩＤとパスワードを入力してください。",v.getContext());
						btn1.setEnabled(true);
						btn2.setEnabled(true);
					}
					else
					{
						if(username.getText().toString().trim() != null && "".equals(username.getText().toString().trim()))
						{
							showDialogOk("" ,"ユーザＩＤを入力してください。",v.getContext());
							btn1.setEnabled(true);
							btn2.setEnabled(true);
						}
						else
						{
							if(password.getText().toString().trim() != null && "".equals(password.getText().toString().trim()))
							{
								showDialogOk("" ,"パスワードを入力してください。",v.getContext());	
								btn1.setEnabled(true);
								btn2.setEnabled(true);
							}
							else
							{                                            
								// The trimmed ID and password arrive in doInBackground as
								// userPass[0] and userPass[1].
								new CheckIdentityTask().execute(username.getText().toString().trim(),password.getText().toString().trim());
							}
						}			
					}
				}

			}
		});
	}


	/**
	 * Shows a message dialog whose single button only dismisses it.
	 */
	public void showDialogOk(String title, String message, Context context)
	{  
		AlertDialog.Builder  ad = new AlertDialog.Builder(context);  
		ad.setTitle(title);  
		ad.setMessage(message);  
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		ad.create();  
		ad.show();
	}  

	class CheckIdentityTask extends AsyncTask<String, Void, AccessToken> {

		boolean successFlag = true;

		protected AccessToken doInBackground(String... userPass) {
			// Locking on the activity makes token requests from overlapping tasks run one at a
			// time.
			synchronized (TwitterLogin.this) {
				return TwitterService.getAccessToken(userPass[0], userPass[1]);
			}
		}

		@Override
		protected void onPostExecute(AccessToken token) {
			super.onPostExecute(token);

			if(token != null)
			{  			
				//ユーザＩＤと　アクセストークンを保存する（パスワードは保存しない）。	
				//設定ファイル書いて 
				CommonDataClass.initialFileObj.put("twitterName", username.getText().toString().trim());
				// After the token and secret go into the shared map, writeProperties saves the
				// whole map to the file named by R.string.settingFileName.
				CommonDataClass.initialFileObj.put("twitterToken", token.getToken());
				CommonDataClass.initialFileObj.put("twitterSecret", token.getTokenSecret());
				FileOperation.writeProperties(TwitterLogin.this,CommonDataClass.initialFileObj,
						TwitterLogin.this.getString(R.string.settingFileName) );

				btn1.setEnabled(true);
				btn2.setEnabled(true);	
				Toast toast = Toast.makeText(TwitterLogin.this, "保存しました。",Toast.LENGTH_LONG);
				toast.show();  

				// Flags "1" and "2" continue to TwitterView; otherwise the screen just closes.
				if("1".equals(m_Flag) || "2".equals(m_Flag))
				{
					toTwitterView();
				}else{
					finish();
				}

				Log.v("token not null","token not null");
			}
			else
			{
				// A null token picks its dialog from CommonDataClass.statusCode: 401 shows the
				// credentials message and -1 the connection message. Any other code only
				// re-enables the buttons.
				if(401 == CommonDataClass.statusCode)
				{
					showDialogOk("" ,"ユーザー名とパスワードを確認することができませんでした。" +
									"\nユーザー名とパスワードをチェックして、再度お試し下さい。",TwitterLogin.this);
				}
						
				if(-1 == CommonDataClass.statusCode)
				{
					showDialogOk("" ,"サーバーに接続できません。",TwitterLogin.this);
				}
				btn1.setEnabled(true);
				btn2.setEnabled(true);
			} 		

		}
		/**
		 * Same message dialog as the activity's, reachable from inside the task.
		 */
		public void showDialogOk(String title, String message, Context context)
		{  
			AlertDialog.Builder  ad = new AlertDialog.Builder(context);  
			ad.setTitle(title);  
			ad.setMessage(message);  
			ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			ad.create();  
			ad.show();
		}

	}

	private void toTwitterView(){

		// With FLAG_ACTIVITY_CLEAR_TOP, an existing TwitterView in the task is brought forward and
		// the activities above it are cleared.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("hashTag", CommonDataClass.g_tempHash);
		intent.putExtra("flag", m_flagBylogin);
		intent.setClass(this, TwitterView.class);	

		// The same intent is set as the result before finishing and is then used to start
		// TwitterView, so hashTag and flag reach both the caller and the new screen.
		setResult(RESULT_FIRST_USER, intent); 
		finish();
		startActivity( intent);

	}

}
