package com.evnetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnetia.common.CommonDataClass;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;

/**
 * Runs the app from its launcher against the stand-ins, as a fresh process would.
 */
public abstract class AppTestBase {
	/** Registered in stubs/data/backend.tsv as user 1 of group 10. */
	static final String DEVICE = "a1b2c3d4e5f60718";
	/** Tokyo Station: four reports lie within 1 km, a fifth 2.2 km away. */
	static final double LAT = 35.681236, LON = 139.767125;

	@Before
	public void freshProcess() throws Exception {
		StubServers.start();
		CommonDataClass.realLatitude = 0;
		CommonDataClass.realLongitude = 0;
		CommonDataClass.trackTableList = null;
		CommonDataClass.rankMap = null;
		CommonDataClass.g_CategoryCD = "0";
		CommonDataClass.inTypeChange = 0;
		CommonDataClass.photoTakenFlag = false;
		CommonDataClass.g_token = null;
		CommonDataClass.statusCode = -1;
		CommonDataClass.initialFileObj = new HashMap<String, String>();
	}

	/** Starts the launcher on a device with this ANDROID_ID and returns the menu it opens. */
	SelectView startApp(String deviceId) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, deviceId);
		StartView start = Robolectric.buildActivity(StartView.class).setup().get();
		return next(start, SelectView.class);
	}

	/** Opens the nearby-reports map from the menu with a fix at LAT, LON. */
	CityMapView nearbyMap() {
		SelectView select = startApp(DEVICE);
		click(select, R.id.selectview_imgbtn1);
		gpsFix(LAT, LON);
		return next(select, CityMapView.class);
	}

	/** Builds and shows the activity that from last started, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Delivers a GPS fix and lets the screen's two-second poll see it. */
	static void gpsFix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Runs what is due on the main looper, waiting for background tasks and timers to post. */
	static void idle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for work done on other threads. */
	static void waitFor(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The message of the dialog on screen. */
	static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The visible texts of a screen, top to bottom. */
	static String screen(Activity activity) {
		StringBuilder b = new StringBuilder(activity.getClass().getSimpleName());
		collect(activity.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void collect(View view, StringBuilder b) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			b.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), b);
			}
		}
	}
}
