/*
 * Start-up tests: a registered device reaches the start screen with the server's settings and
 * default preferences loaded, while an unknown device ID is stopped with a connection error and no
 * next screen.
 */
package com.evnetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.evnetia.common.CommonDataClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartViewTest extends AppTestBase {

	/** Also the README's start command: prints the screen that the launcher opens. */
	@Test
	public void start() {
		SelectView select = startApp(DEVICE);
		System.out.println(screen(select));
		assertEquals("1", CommonDataClass.g_UserNo);
		assertEquals("10", CommonDataClass.g_GroupNo);
		assertEquals(10, CommonDataClass.g_xmlDataObj.getCategoryTableList().size());
		assertEquals("images", CommonDataClass.g_PathImgFtp);
		assertEquals(20, CommonDataClass.g_Ranking4);
		assertEquals("0", CommonDataClass.initialFileObj.get("radioPosion"));
		assertEquals("-1", CommonDataClass.initialFileObj.get("twitterName"));
	}

	@Test
	public void unregisteredDeviceIsStopped() {
		// An ID the backend does not know takes the error path.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "unknown-device");
		StartView start = Robolectric.buildActivity(StartView.class).setup().get();
		// No next screen is started; only the error dialog is shown.
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(dialogMessage().startsWith("サーバーに接続できません。"));
	}
}
