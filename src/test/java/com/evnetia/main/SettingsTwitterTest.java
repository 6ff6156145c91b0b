/*
 * Tests for the settings screen and the Twitter screens: the saved search radius, the help page,
 * the login checks, tweeting from a report, and the hashtags added to tweets. Settings are read
 * back from the app's properties file through FileOperation. The Twitter tests go through login,
 * timeline and compose screens against the stub services, and check the hashtags built from the
 * report and category held in CommonDataClass.
 */
package com.evnetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evnetia.common.CommonDataClass;
import com.evnetia.files.FileOperation;
import com.evnetia.form.TwitterStatus;
import com.evnetia.twitter.TwitterLogin;
import com.evnetia.twitter.TwitterSendMail;
import com.evnetia.twitter.TwitterService;
import com.evnetia.twitter.TwitterView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.QueryResult;
import twitter4j.Tweet;
import twitter4j.auth.AccessToken;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsTwitterTest extends AppTestBase {

	private SettingView settings(SelectView select) {
		shadowOf(select).clickMenuItem(R.id.setting_item);
		return next(select, SettingView.class);
	}

	private static HashMap<String, String> settingsFile(android.content.Context context) throws Exception {
		// Reads the properties file named by the settingFileName string resource. It can return
		// null, as the login test allows for.
		return FileOperation.readProperties(context, context.getString(R.string.settingFileName));
	}

	@Test
	public void savedRadiusIsUsedByTheNextQuery() throws Exception {
		SelectView select = startApp(DEVICE);
		SettingView setting = settings(select);
		click(setting, R.id.radio1button_5km);
		click(setting, R.id.settingview_close);
		assertTrue(setting.isFinishing());
		// The radio choice is stored as its position, so 5 km is saved as "2".
		assertEquals("2", settingsFile(setting).get("radioPosion"));
		HashMap<String, String> unsavable = new HashMap<String, String>(CommonDataClass.initialFileObj);
		// A null value makes the write fail, and the file on disk must keep the earlier value.
		unsavable.put("twitterName", null);
		FileOperation.writeProperties(setting, unsavable, setting.getString(R.string.settingFileName));
		assertEquals("a failed save keeps the file", "2", settingsFile(setting).get("radioPosion"));

		click(select, R.id.selectview_imgbtn1);
		gpsFix(LAT, LON);
		next(select, CityMapView.class);
		// The radius slot of the path now reads 5 instead of the default 1.
		assertEquals("/backend/getTrackData/1/10/35_681236/139_767125/5/0/1/A", Backend.lastPath);
		// At the default radius the nearby map shows four reports; at 5 km a fifth one, 2.2 km
		// away, is included.
		assertEquals("the report 2.2 km away is in range", 5, CommonDataClass.trackTableList.size());
	}

	@Test
	public void helpShowsTheUserPage() {
		SettingView setting = settings(startApp(DEVICE));
		click(setting, R.id.settingview_help);
		UserCaption help = next(setting, UserCaption.class);
		assertEquals("file:///android_asset/user.html",
				shadowOf((WebView) help.findViewById(R.id.WebView01)).getLastLoadedUrl());
	}

	private static String login(TwitterLogin login, String name, String password) {
		// Clears earlier dialogs so that only one shown by this attempt counts.
		ShadowDialog.reset();
		((EditText) login.findViewById(R.id.twitterLogin_name)).setText(name);
		((EditText) login.findViewById(R.id.twitterLogin_password)).setText(password);
		click(login, R.id.twitterLogin__login);
		waitFor(() -> login.findViewById(R.id.twitterLogin__login).isEnabled());
		// A successful login shows no dialog, so null means success.
		return ShadowDialog.getLatestDialog() == null ? null : dialogMessage();
	}

	@Test
	public void loginChecksTheFieldsAndSavesTheAccount() throws Exception {
		SettingView setting = settings(startApp(DEVICE));
		click(setting, R.id.settingview_twitter);
		TwitterLogin login = next(setting, TwitterLogin.class);
		// Each missing field has its own message, checked before the credentials are sent.
		assertEquals("ユーザＩＤとパスワードを入力してください。", login(login, "", ""));
		assertEquals("パスワードを入力してください。", login(login, "tanaka_t", ""));
		assertEquals("ユーザＩＤを入力してください。", login(login, "", "tanaka-pass"));
		assertEquals("ユーザー名とパスワードを確認することができませんでした。\nユーザー名とパスワードをチェックして、再度お試し下さい。",
				login(login, "tanaka_t", "wrong"));
		// After a failed login either the file is missing or no Twitter name was written; both
		// read as "-1", the start-up default.
		assertEquals("-1", settingsFile(login) == null ? "-1" : settingsFile(login).getOrDefault("twitterName", "-1"));

		login(login, "tanaka_t", "tanaka-pass");
		assertEquals("保存しました。", ShadowToast.getTextOfLatestToast());
		assertEquals("tanaka_t", settingsFile(login).get("twitterName"));
		// Only the name is kept; the password must not appear among any of the stored values.
		assertFalse("the password is not kept", settingsFile(login).containsValue("tanaka-pass"));
		assertTrue(login.isFinishing());
	}

	private static ListView timeline(TwitterView view) {
		ListView list = (ListView) view.findViewById(R.id.twitterView_list);
		// The adapter is set only once the timeline has loaded, so its presence is the signal to
		// proceed.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void tweetFromAReportShowsInItsTimeline() {
		CityMapView map = nearbyMap();
		click(map, R.id.selectview_bottom_ok);
		DetailListView list = next(map, DetailListView.class);
		((ListView) list.findViewById(R.id.detail_list)).performItemClick(null, 1, 1);
		DetailView detail = next(list, DetailView.class);

		click(detail, R.id.detailview_twitter_imgbtn);
		TwitterView noAccount = next(detail, TwitterView.class);
		// With no stored account, the Twitter screen starts the login screen at once.
		Intent loginIntent = shadowOf(noAccount).getNextStartedActivity();
		TwitterLogin login = Robolectric.buildActivity(TwitterLogin.class, loginIntent).setup().get();
		// Each account has its own password: another user's password is rejected.
		assertEquals("ユーザー名とパスワードを確認することができませんでした。\nユーザー名とパスワードをチェックして、再度お試し下さい。",
				login(login, "sato_h", "tanaka-pass"));
		login(login, "sato_h", "sato-pass");
		TwitterView timeline = next(login, TwitterView.class);
		timeline(timeline);
		// The account's timeline is empty before the tweet, hence the no-results dialog.
		assertEquals("検索した情報がありません。", dialogMessage());

		click(timeline, R.id.twitterView_sendMessage);
		TwitterSendMail compose = next(timeline, TwitterSendMail.class);
		ShadowDialog.reset();
		// Sending with an empty text shows a message and sends nothing.
		click(compose, R.id.twittersend_sendmail);
		assertEquals("つぶやきを入力して下さい。", dialogMessage());
		((EditText) compose.findViewById(R.id.twittersend_comm)).setText("ベンチ直りました");
		click(compose, R.id.twittersend_sendmail);
		waitFor(() -> "つぶやきました。".equals(ShadowToast.getTextOfLatestToast()));

		TwitterView after = next(compose, TwitterView.class);
		TwitterStatus tweet = (TwitterStatus) timeline(after).getAdapter().getItem(0);
		assertEquals("sato_h", tweet.getScreenName());
		// The tweet gets hashtags on a second line: the base tag, the base tag plus category 20,
		// and the base tag plus 20 and the report number padded to six digits, 000004.
		assertEquals("ベンチ直りました\n#evnetia001 #evnetia00120 #evnetia0012000004", tweet.getText());
		assertEquals("https://127.0.0.1:18443/twitter/img/icon_sato.png", tweet.getImgUrl());
	}

	@Test
	public void tweetWithoutAHashTagSendsTheTextAlone() {
		startApp(DEVICE);
		// Stores a token directly instead of logging in.
		CommonDataClass.g_token = new AccessToken("1001-token", "1001-secret");
		TwitterSendMail compose = Robolectric.buildActivity(TwitterSendMail.class).setup().get();
		((EditText) compose.findViewById(R.id.twittersend_comm)).setText("タグなしのつぶやき");
		click(compose, R.id.twittersend_sendmail);
		waitFor(() -> "つぶやきました。".equals(ShadowToast.getTextOfLatestToast()));
		QueryResult found = TwitterService.searchStatusWithAccessToken("タグなしのつぶやき", CommonDataClass.g_token);
		// Without a hashtag extra the text is sent alone, still followed by the newline.
		assertEquals("タグなしのつぶやき\n", ((Tweet) found.getTweets().get(0)).getText());
	}

	private static String sendHashTag(String flag) {
		// The "#x" passed in never appears in the results below; the tag handed to the compose
		// screen is built from the shared state.
		Intent intent = new Intent().putExtra("flag", flag).putExtra("hashTag", "#x");
		ActivityController<TwitterView> controller = Robolectric.buildActivity(TwitterView.class, intent).setup();
		click(controller.get(), R.id.twitterView_sendMessage);
		String hashTag = shadowOf(controller.get()).getNextStartedActivity().getStringExtra("hashTag");
		// Each call destroys its activity so the next call starts clean.
		controller.destroy();
		return hashTag;
	}

	@Test
	public void tweetHashTagsFollowTheScreen() {
		startApp(DEVICE);
		// Gives the Twitter screen a stored account, unlike the no-account case above.
		CommonDataClass.initialFileObj.put("twitterName", "tanaka_t");
		CommonDataClass.initialFileObj.put("twitterToken", "1001-token");
		CommonDataClass.initialFileObj.put("twitterSecret", "1001-secret");
		assertEquals("#evnetia001", sendHashTag("0"));
		CommonDataClass.g_CategoryCD = "30";
		// Flag "0" adds the category tag only once g_CategoryCD is set; the first call, before it
		// was set, gave the base tag alone.
		assertEquals("#evnetia001 #evnetia00130", sendHashTag("0"));
		CommonDataClass.g_DetailViewCategoryCD = "40";
		CommonDataClass.m_trackNo = "3";
		// Flag "1" uses the detail screen's category and report number: category 40 and report 3,
		// padded to 000003.
		assertEquals("#evnetia001 #evnetia00140 #evnetia0014000003", sendHashTag("1"));
	}
}
