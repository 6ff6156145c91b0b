package com.evnetia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.Spinner;

import com.evnetia.camera.TakePhoto;
import com.evnetia.common.CommonDataClass;
import com.google.android.maps.MapView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTestBase {
	/** Umeda, Osaka: far from the other tests' reports. */
	static final double OSAKA_LAT = 34.7025, OSAKA_LON = 135.4959;

	private SelectView select;

	private ReportView reportForm() {
		select = startApp(DEVICE);
		click(select, R.id.selectview_imgbtn3);
		gpsFix(OSAKA_LAT, OSAKA_LON);
		return next(select, ReportView.class);
	}

	/** Photo button, GPS fix, camera; returns the photo file that the camera wrote. */
	private File takePhoto(ReportView report) throws Exception {
		click(report, R.id.reportview_imgBtn);
		Intent cameraIntent = shadowOf(report).getNextStartedActivity();
		TakePhoto camera = Robolectric.buildActivity(TakePhoto.class, cameraIntent).setup().get();
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surface_camera);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		camera.surfaceCreated(holder);
		camera.surfaceChanged(holder, 0, 640, 480);
		surface.performClick();
		idle();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		shadowOf(report).receiveResult(cameraIntent, Activity.RESULT_OK, null);
		return new File(CommonDataClass.holeImgPath);
	}

	private String send(ReportView report, String comment) {
		((EditText) report.findViewById(R.id.reportview_com)).setText(comment);
		click(report, R.id.reportview_bottom_ok);
		return dialogMessage();
	}

	@Test
	public void postedReportShowsOnTheMapWithItsPhoto() throws Exception {
		ReportView report = reportForm();
		String head = ((EditText) report.findViewById(R.id.reportview_edt)).getText().toString();
		assertTrue(head, head.endsWith("\n緯度: 34.7025\n経度: 135.4959\n住所: 大阪府大阪市北区梅田3丁目\n          1-1"));
		((Spinner) report.findViewById(R.id.reportview_spinner)).setSelection(2);
		idle();
		File photo = takePhoto(report);

		assertEquals("送信完了。", send(report, "雨漏り #注意, \"危険\"; ^^"));
		assertTrue(report.isFinishing());
		String photoName = photo.getName().replace(".", "_");
		assertEquals("/backend/addTrackData/1/10/大阪府大阪市北区梅田3丁目1-1/34_7025/135_4959/30/雨漏り＃注意，゛危険゛；＾＾/"
				+ photoName, Backend.lastPath);
		File uploaded = new File("target/ftp-root/home/ftptourguide/images/" + photo.getName());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded.toPath()));

		click(select, R.id.selectview_imgbtn1);
		CityMapView map = next(select, CityMapView.class);
		MapView mapView = (MapView) map.findViewById(R.id.googleMap);
		assertEquals(1, mapView.getOverlays().size());
		click(map, R.id.selectview_bottom_ok);
		DetailListView list = next(map, DetailListView.class);
		assertEquals(photoName, CommonDataClass.trackTableList.get(0).getTrack_img());
		HttpURLConnection served = (HttpURLConnection) new URL(CommonDataClass.g_UrlImg + photoName).openConnection();
		assertEquals(200, served.getResponseCode());
	}

	@Test
	public void mistakesGetTheirMessages() throws Exception {
		ReportView report = reportForm();
		assertEquals("コメントを入力して下さい。", send(report, "  "));
		assertEquals("写真を撮って下さい。", send(report, "段差があります"));
		takePhoto(report);
		for (String forbidden : new String[] { "a.b", "a/b", "a?b", "a'b" }) {
			assertEquals("「'」「/」「?」「.」は使用できません。", send(report, forbidden));
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		assertEquals("サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", send(report, "段差があります"));
		assertTrue(report.findViewById(R.id.reportview_bottom_ok).isEnabled());
	}

	@Test
	public void tokouViewOpensTheReportFormOrCloses() {
		reportForm();
		TokouView tokou = Robolectric.buildActivity(TokouView.class).setup().get();
		click(tokou, R.id.tokouview_bottom_ok);
		next(tokou, ReportView.class);
		click(tokou, R.id.tokouview_bottom_cancel);
		assertTrue(tokou.isFinishing());
	}
}
