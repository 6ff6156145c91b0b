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
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnetia.common.CommonDataClass;
import com.evnetia.form.TwitterAdaperCustom;
import com.evnetia.form.TwitterStatus;
import com.evnetia.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import twitter4j.QueryResult;
import twitter4j.Tweet;
import twitter4j.auth.AccessToken;

/**
 * <pre>
 * タイトル：Twitterのデータを一括で表示する共通画面
 * 機能：カテゴリーの内容を表示する共通画面
 * 備考：
 * </pre>
 */
public class TwitterView extends Activity {

	/** twitter検索のリスト */
	private List<twitter4j.Status> m_status;
	private Intent intent;
	private ListView listView;

	/** twitterの内容検索部品 */
	private QueryResult qrList;
	/** 内容エリアレイアウト */
	private LinearLayout linearLayout;
	/** タイトルエリアレイアウト */
	private LinearLayout titleLinear;
	/** メッセージを送信するボタン */
	private Button btn1;
	/** 戻るボタン */
	private Button btn2;
	/** タイトル読出画像ボタン */
	private ImageView titleImageBtn;
	/** タイトルの内容 */
	private TextView titleText;
	/** スペース部分*/
	private TextView spaceText;
	/** 画面サイズ */
	private int dispWidth, dispHeight;

	/** UI処理処理ハンドラー */
	private Handler handler;
	/** UI処理処理ハンドラー（接続エラー表示） */
	private Handler textHandler;
	/** 一回読出UI処理 */
	private Runnable runnable;
	/** 一回読出UI処理（接続エラー表示） */
	private Runnable textRunnable;
	/** twitterの読出 */
	private Timer timer1;
	/** timer1用 タイム処理 */
	private TimerTask timeTask1;
	/** ダイアロッグ */
	private ProgressDialog progressDialog;

	private TwitterAdaperCustom adapter = null;// アダプター
	private ArrayList list = null;
	/** 読出成功フラグ（True:Twitterのログインが通った） */
	private boolean initialFlag = false;
	/** 画面遷移フラグ */
	private String m_Flag;
	/** ハッシュタグ */
	private String m_hashTag = "";
	/** ログインコード */
	private final int TWITTER_LOGIN = 1;
	/** 画面サイズ（fill_parent） */
	final int FP = ViewGroup.LayoutParams.FILL_PARENT;
	/** 画面サイズ（wrap_content） */
	final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * ダイアロッグ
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

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitterview);

		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		dispWidth = display.getWidth();
		dispHeight = display.getHeight();
		Log.v("dispWidth:   ", String.valueOf(dispWidth));
		Log.v("dispHeight:   ", String.valueOf(dispHeight));

		// 背景色の設定
		titleLinear = ((LinearLayout) findViewById(R.id.twitterView_titile_txtbackground));
		if (CommonDataClass.inTypeChange == 0) {
			// 提出画面の場合
			titleLinear.setBackgroundColor(Color.parseColor("#008040"));
		} else {
			// 閲覧画面の場合
			titleLinear.setBackgroundColor(Color.parseColor("#ee11d1"));
		}

		intent = getIntent();
		if (intent != null) {
			m_Flag = intent.getStringExtra("flag");
			m_hashTag = intent.getStringExtra("hashTag");
		}

		// Twitterのデータを取り扱うエリア
		linearLayout = (LinearLayout) findViewById(R.id.twitterView_listlayout);
		// The list area takes the screen height minus 160 pixels, leaving room for the title and
		// button rows.
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, dispHeight - 160));

		listView = (ListView) findViewById(R.id.twitterView_list);
		spaceText = (TextView) findViewById(R.id.twitterView_space);
		// Spacer width is one third of the screen width plus 20 pixels, e.g. 480 wide gives 180.
		spaceText.setLayoutParams(new LinearLayout.LayoutParams(dispWidth / 3
				+ 20, 0));

		list = new ArrayList();

		// 戻るボタンの設定
		btn2 = (Button) findViewById(R.id.twitterView_cancel);
		btn2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				// 自画面を終了する。
				finish();
			}
		});
		// ツイートボタンの設定
		btn1 = (Button) findViewById(R.id.twitterView_sendMessage);
		btn1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				String strHash = "";
				// Flag "0" builds one or two tags from the base hash tag plus the three-character
				// user number, adding the category code as a second tag when a category is
				// selected.
				if ("0".equals(m_Flag)) {
					// 提出画面へ遷移
					if ("0".equals(CommonDataClass.g_CategoryCD.trim())) {
						// カテゴリが選択されていない場合
						strHash = CommonDataClass.g_hashTag
								+ CommonDataClass
										.get3String(CommonDataClass.g_UserNo);

					} else {
						// Two space-separated tags: the user tag and the user tag followed by the
						// trimmed category code.
						strHash = CommonDataClass.g_hashTag
								+ CommonDataClass
										.get3String(CommonDataClass.g_UserNo)
								+ " "
								+ CommonDataClass.g_hashTag
								+ CommonDataClass
										.get3String(CommonDataClass.g_UserNo)
								+ CommonDataClass.g_CategoryCD.trim();

					}
				}
				// 改善リザルト画面の場合
				else if ("1".equals(m_Flag)) {
					// 改善リザルト詳細画面へ遷移する
					strHash = CommonDataClass.g_hashTag
							+ CommonDataClass
									.get3String(CommonDataClass.g_UserNo)
							+ " "
							+ CommonDataClass.g_hashTag
							+ CommonDataClass
									.get3String(CommonDataClass.g_UserNo)
							+ CommonDataClass.g_DetailViewCategoryCD.trim()
							+ " "
							+ CommonDataClass.g_hashTag
							+ CommonDataClass
									.get3String(CommonDataClass.g_UserNo)
							+ CommonDataClass.g_DetailViewCategoryCD.trim()
							+ CommonDataClass
									.get5String(CommonDataClass.m_trackNo);
				}
				// Any other flag value sends an empty hash tag string.
				toTwitterSendMessageView(strHash);
			}
		});

		Log.v("twitterName'  ",
				CommonDataClass.initialFileObj.get("twitterName"));

		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				LoadSyn();
			}
		};
		textHandler = new Handler();
		textRunnable = new Runnable() {
			public void run() {
				textViewShow();
			}
		};
		timer1 = new Timer();
		timeTask1 = new TimerTask() {
			public void run() {
				startRun();
			}
		};
		// The stored value "-1" marks a missing account name or access token; either one missing
		// sends the user to the login screen instead of searching.
		if (!"-1".equals(CommonDataClass.initialFileObj.get("twitterName"))
				&& !"-1".equals(CommonDataClass.initialFileObj
						.get("twitterToken"))) {
			// The task fires every 1000 ms after a 1000 ms delay until a token is obtained or the
			// retry limit is hit; the spinner shown next is dismissed by GetStatusTask or, when the
			// retries run out, by textViewShow.
			timer1.schedule(timeTask1, 1000, 1000);
			progressDialogShow("データを取得中...");
		} else {
			// 該当ユーザーのTwitterはいませんではログインボタンを押せない仕様にする

			toTwitterLogin(2);
			initialFlag = false;
			btn1.setEnabled(false);
			// Keeps the requested hash tag in shared data so it is still available while the login
			// screen is in front.
			CommonDataClass.g_tempHash = m_hashTag;
		}
	}

	/**
	 * 接続エラーのアラートを表示する
	 * 
	 */
	private void textViewShow() {
		progressDialog.dismiss();
		showDialogOk("",
				"サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", this);
	}

	/**
	 * twitterの読出処理 工事：アクセストークンの取得
	 */
	private void startRun() {
		Log.v("startRun1", "startRun1");
		// Runs on the Timer thread, not the UI thread, so any view work after this must go through
		// a Handler post.
		// The access token saved at login stands for the account; the password is not kept.
		CommonDataClass.g_token = new AccessToken(
				CommonDataClass.initialFileObj.get("twitterToken"),
				CommonDataClass.initialFileObj.get("twitterSecret"));
		if (null == CommonDataClass.g_token) {
			// With errorCount starting at 0, the check passes on the fifth failed attempt (0,1,2,3
			// increment, then 4 > 3), so the error alert appears about five seconds after start.
			if (3 < errorCount) {// 駐：5回内にログインに失敗したら　ＯＫ
				initialFlag = false;
				// Timer処理の終了
				timer1.cancel();
				errorCount = 0;
				// Shows the connection alert through the UI-thread handler; its OK button finishes
				// this screen. onDestroy may have dropped the handler meanwhile.
				Handler h = textHandler;
				if (h != null) {
					h.post(textRunnable);
				}
			} else {
				errorCount++;
				Log.v("startRun22", "startRun22");
			}

		} else {
			// ハンドルの実行
			Log.v("startRun333", "startRun333");
			// Posting to handler runs LoadSyn on the UI thread, which is needed because
			// AsyncTask.execute is started from there. Once onDestroy has dropped the handler,
			// nothing is posted.
			Handler h = handler;
			if (h != null) {
				h.post(runnable);
			}
			initialFlag = true;
			// Timer処理の終了
			timer1.cancel();
		}
	}

	/**
	 * twitterの読出処理
	 */
	private void LoadSyn() {

		Log.v("LoadSyn", "LoadSyn");

		Log.v("m_hashTag :", String.valueOf(m_hashTag));

		// A missing "hashTag" extra leaves this null; an empty string is searched instead.
		if (m_hashTag == null) {
			m_hashTag = "";
		}
		new GetStatusTask().execute(m_hashTag);
	}

	@Override
	protected void onDestroy() {
		// 一回読出処理ハンドラーの開放
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		handler = null;
		runnable = null;
		// 接続エラー表示ハンドラーの開放
		if (textHandler != null) {
			textHandler.removeCallbacks(textRunnable);
		}
		// textHandler is used here even when the null check above failed.
		textHandler.removeCallbacks(textRunnable);
		textHandler = null;
		textRunnable = null;

		// Timer処理の終了
		if (timer1 != null) {
			timer1.cancel();
		}
		super.onDestroy();
		Log.v("onDestroy", "onDestroy");

	}

	/**
	 * 画面の切り替え
	 */
	@Override
	protected void onStart() {
		Log.v("on_start", "on_start");
		Log.v("twitterName'  ",
				CommonDataClass.initialFileObj.get("twitterName"));
		// Re-enables sending once credentials exist, for example after returning from the login
		// screen that disabled it in onCreate.
		if (!"-1".equals(CommonDataClass.initialFileObj.get("twitterName"))
				&& !"-1".equals(CommonDataClass.initialFileObj
						.get("twitterToken"))) {
			btn1.setEnabled(true);
		}
		super.onStart();

	}

	/**
	 * メール送信画面へ遷移する
	 * 
	 * @param strHash
	 */
	private void toTwitterSendMessageView(String strHash) {
		Intent intent = new Intent();
		intent.setClass(this, com.evnetia.twitter.TwitterSendMail.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("hashTag", strHash);
		intent.putExtra("flag", m_Flag);
		Log.v("twitter view:  ", strHash);
		// 次画面を呼び出す
		startActivity(intent);

	}

	/**
	 * Twitterログインへ遷移
	 * 
	 * @param flag
	 */
	private void toTwitterLogin(int flag) {
		Intent intent = new Intent();
		intent.setClass(this, com.evnetia.twitter.TwitterLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("flag", String.valueOf(flag));
		intent.putExtra("flagByView", m_Flag);
		intent.putExtra("hashTag", m_hashTag);
		startActivityForResult(intent, TWITTER_LOGIN);
	}

	/**
	 * アラートを表示する
	 */
	public void showDialogOk(String title, String text, Context context) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(text);
		ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				finish();

			}
		});
		ad.create();
		ad.show();
	}

	/**
	 * 異なる画面からの返却処理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("resultCode:   ", String.valueOf(resultCode));
		switch (resultCode) {
		// Only RESULT_FIRST_USER with data is handled; the screen then closes instead of reloading
		// with the returned values.
		case RESULT_FIRST_USER:
			Log.v("RESULT_OK", "RESULT_OK");
			if (data != null) {
				m_hashTag = data.getStringExtra("hashTag");
				m_Flag = data.getStringExtra("flagByLogin");

				finish();
			}
			break;
		default:
			break;
		}
	}

	class GetStatusTask extends AsyncTask<String, Void, String> {
		private boolean statusFlag = true;

		@Override
		protected String doInBackground(String... params) {
			// Locks on the activity so the shared list and qrList are not rebuilt by two searches
			// at once.
			synchronized (TwitterView.this) {

				list.clear();
				qrList = TwitterService.searchStatusWithAccessToken(params[0],
						CommonDataClass.g_token);

				if (qrList == null) {
					Log.v("qrList is null", "qrList is null");
					statusFlag = false;
					// Dismissing here happens off the UI thread; after cancel(true) onPostExecute
					// is not called, so onCancelled shows the connection error alert instead.
					progressDialog.dismiss();
					cancel(true);
				}
				return "";

			}

		}

		@Override
		protected void onCancelled() {
			// 接続エラーのメッセージを表示
			showDialogOk("","サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。" , TwitterView.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// statusFlag stays true unless the search returned null, so the list is rebuilt only
			// from a real result.
			if ((qrList != null) && statusFlag) {

				for (Tweet tweet : (List<Tweet>) qrList.getTweets()) {
					TwitterStatus twitterStatus = new TwitterStatus();
					twitterStatus.setScreenName(tweet.getFromUser());
					twitterStatus.setText(tweet.getText());
					// trim is applied to the profile image URL before it reaches the adapter.
					twitterStatus.setImgUrl(tweet.getProfileImageUrl().trim());
					list.add(twitterStatus);

				}
				adapter = new TwitterAdaperCustom(TwitterView.this,
						R.layout.twitterrow, list);
				listView.setAdapter(adapter);

			}

			progressDialog.dismiss();
			// Reads qrList again after the guarded block, so it assumes qrList is non-null
			// whenever onPostExecute runs.
			if (qrList.getTweets().size() == 0) {
				// 検索した情報がないメッセージを表示

				showDialogOkWithOutExit("","検索した情報がありません。" , TwitterView.this);
			}
			if (!statusFlag) {
				// 接続エラーのメッセージを表示
				showDialogOk("","サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。" , TwitterView.this);
			}
		}

		/**
		 * アラートを開いて、確認ボタンで画面を閉じる
		 * @param title
		 * @param text
		 * @param context
		 */
		public void showDialogOk(String title, String text, Context context) {
			// Used for connection errors; pressing OK closes the whole screen.
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle(title);
			ad.setMessage(text);
			ad.setPositiveButton("確認",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});
			ad.create();
			ad.show();
		}
		/**
		 * アラートを出すだけ（画面は閉じない）
		 * @param title
		 * @param text
		 * @param context
		 */
		public void showDialogOkWithOutExit(String title, String text, Context context) {
			// Used for an empty search result; the screen stays open so the user can still tweet.
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle(title);
			ad.setMessage(text);
			ad.setPositiveButton("確認",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
						}
					});
			ad.create();
			ad.show();
		}
	}

	/** twitterのエラー回数 */
	private int errorCount = 0;
}
