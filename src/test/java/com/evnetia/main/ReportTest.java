/*
 * Tests for filing a report and for the FTP transfer behind its photo. The form opens after a GPS
 * fix in Osaka; the photo comes from driving the TakePhoto activity through a fake surface.
 * Sending uploads the photo over FTP and then registers the report with the backend. The tests
 * check the encoded request path, the uploaded bytes, the validation messages, and that a failed
 * upload registers nothing. The select field is set by reportForm and reused by tests that return
 * to the start screen afterwards.
 */
package com.evnetia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.evnetia.network.FtpComunication;
import com.google.android.maps.MapView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTestBase {
	/** Umeda, Osaka: far from the other tests' reports. */
	static final double OSAKA_LAT = 34.7025, OSAKA_LON = 135.4959;

	private SelectView select;

	/**
	 * The report button waits for a fix, like the map searches, before the form opens.
	 */
	private ReportView reportForm() {
		select = startApp(DEVICE);
		click(select, R.id.selectview_imgbtn3);
		gpsFix(OSAKA_LAT, OSAKA_LON);
		return next(select, ReportView.class);
	}

	/** Photo button, GPS fix, camera; returns the photo file that the camera wrote. */
	private File takePhoto(ReportView report) throws Exception {
		// The photo button also waits for its own fix before the camera starts.
		click(report, R.id.reportview_imgBtn);
		gpsFix(OSAKA_LAT, OSAKA_LON);
		Intent cameraIntent = shadowOf(report).getNextStartedActivity();
		TakePhoto camera = Robolectric.buildActivity(TakePhoto.class, cameraIntent).setup().get();
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surface_camera);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder is passed to the camera's callbacks by hand, then a click on the surface
		// takes the picture.
		camera.surfaceCreated(holder);
		camera.surfaceChanged(holder, 0, 640, 480);
		surface.performClick();
		idle();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The camera's result is handed back to the form by hand. The form knows the photo only
		// through CommonDataClass.fullImgPath.
		shadowOf(report).receiveResult(cameraIntent, Activity.RESULT_OK, null);
		return new File(CommonDataClass.fullImgPath);
	}

	/** The message that sending shows: a toast as the form closes, else a dialog. */
	private String send(ReportView report, String comment) {
		((EditText) report.findViewById(R.id.reportview_com)).setText(comment);
		// The OK button is disabled while sending, so waiting until it is enabled again waits for
		// the send to finish.
		click(report, R.id.reportview_bottom_ok);
		waitFor(() -> report.findViewById(R.id.reportview_bottom_ok).isEnabled());
		// On success the form closes with a toast; any refusal leaves it open with a dialog.
		return report.isFinishing() ? ShadowToast.getTextOfLatestToast() : dialogMessage();
	}

	@Test
	public void postedReportShowsOnTheMapWithItsPhoto() throws Exception {
		ReportView report = reportForm();
		String head = ((EditText) report.findViewById(R.id.reportview_edt)).getText().toString();
		// The address in the header wraps onto an indented second line.
		assertTrue(head, head.endsWith("\n緯度: 34.7025\n経度: 135.4959\n住所: 大阪府大阪市北区梅田3丁目\n          1-1"));
		((Spinner) report.findViewById(R.id.reportview_spinner)).setSelection(2);
		idle();
		File photo = takePhoto(report);

		// The backend path shows the encoding: half-width #, comma, double quote, semicolon and ^
		// become full-width forms, and the spaces are dropped. The address loses its line break
		// and padding, giving 梅田3丁目1-1.
		assertEquals("送信完了。", send(report, "雨漏り #注意, \"危険\"; ^^"));
		assertTrue(report.isFinishing());
		// The photo's name travels in the path with dots turned into underscores.
		String photoName = photo.getName().replace(".", "_");
		assertEquals("/backend/addTrackData/1/10/大阪府大阪市北区梅田3丁目1-1/34_7025/135_4959/30/雨漏り＃注意，゛危険゛；＾＾/"
				+ photoName, Backend.lastPath);
		// The local FTP root under target/ftp-root receives the photo byte for byte.
		File uploaded = new File("target/ftp-root/home/ftptourguide/images/" + photo.getName());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded.toPath()));

		click(select, R.id.selectview_imgbtn1);
		gpsFix(OSAKA_LAT, OSAKA_LON);
		CityMapView map = next(select, CityMapView.class);
		MapView mapView = (MapView) map.findViewById(R.id.googleMap);
		// Only the new report lies near Osaka, so the map has a single overlay.
		assertEquals(1, mapView.getOverlays().size());
		click(map, R.id.selectview_bottom_ok);
		DetailListView list = next(map, DetailListView.class);
		assertEquals(photoName, CommonDataClass.trackTableList.get(0).getTrack_img());
		// The stored image name, appended to the image base URL, must be served with status 200.
		HttpURLConnection served = (HttpURLConnection) new URL(CommonDataClass.g_UrlImg + photoName).openConnection();
		assertEquals(200, served.getResponseCode());
	}

	@Test
	public void mistakesGetTheirMessages() throws Exception {
		ReportView report = reportForm();
		// Checks run in this order: a blank comment, spaces only counting as blank, comes before
		// the missing photo. Forbidden characters come next and the network last.
		assertEquals("コメントを入力して下さい。", send(report, "  "));
		assertEquals("写真を撮って下さい。", send(report, "段差があります"));
		takePhoto(report);
		for (String forbidden : new String[] { "a.b", "a/b", "a?b", "a'b" }) {
			assertEquals("「'」「/」「?」「.」は使用できません。", send(report, forbidden));
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the mobile network as disconnected, so sending stops before any request is made.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.DISCONNECTED));
		assertEquals("サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", send(report, "段差があります"));
		// After the refusal the OK button is usable again for a retry.
		assertTrue(report.findViewById(R.id.reportview_bottom_ok).isEnabled());
	}

	@Test
	public void aFailedPhotoUploadIsNotReportedAsSent() throws Exception {
		ReportView report = reportForm();
		takePhoto(report);
		// The photo is uploaded before the report is registered. With a wrong FTP password the
		// backend must see no new request.
		String before = Backend.lastPath;
		CommonDataClass.g_FtpPass = "wrong";
		assertEquals("サーバーに接続できません。ネットワークの設定を確認し、再度お試し下さい。", send(report, "段差があります"));
		assertEquals("no report is registered", before, Backend.lastPath);
		assertFalse(report.isFinishing());
	}

	/**
	 * Scratch folder for the local side of the FTP tests.
	 */
	private static final File FOLDERS = new File("target/ftp-folders");

	private static void write(File file, String text) throws Exception {
		// Creates the parent folders first so that nested paths can be written directly.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	private static String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	private static void delete(File file) throws Exception {
		if (file.exists()) {
			// Reverse order of the walk deletes children before their folders; a folder that still
			// had files would not be deleted.
			try (Stream<Path> paths = Files.walk(file.toPath())) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	private static FtpComunication ftp() throws Exception {
		// Uses the configured server and credentials, with the remote folder /home/ftptourguide/
		// plus the image folder, which StartViewTest shows is images.
		FtpComunication ftp = new FtpComunication(CommonDataClass.g_IpFtp, CommonDataClass.g_FtpId,
				CommonDataClass.g_FtpPass, "/home/ftptourguide/" + CommonDataClass.g_PathImgFtp);
		ftp.openConnect();
		return ftp;
	}

	@Test
	public void foldersGoUpAndComeBackWhole() throws Exception {
		// Starting the app loads the FTP settings that ftp() reads.
		startApp(DEVICE);
		File remote = new File("target/ftp-root/home/ftptourguide/images/folder");
		// Both sides are cleared so files left from an earlier run cannot satisfy the checks.
		delete(FOLDERS);
		delete(remote);
		write(new File(FOLDERS, "folder/a.txt"), "a");
		write(new File(FOLDERS, "folder/sub/b.txt"), "b");
		write(new File(FOLDERS, "folder/z.txt"), "z");

		FtpComunication up = ftp();
		// Uploading a folder copies its subfolder too; sub/b.txt must arrive.
		assertTrue(up.uploading(new File(FOLDERS, "folder")));
		up.closeConnect();
		assertEquals("a", read(new File(remote, "a.txt")));
		assertEquals("b", read(new File(remote, "sub/b.txt")));
		assertEquals("z", read(new File(remote, "z.txt")));

		File back = new File(FOLDERS, "back");
		back.mkdirs();
		FtpComunication down = ftp();
		// The remote folder is selected first; download then recreates it under back, keeping the
		// folder name and nesting.
		assertTrue(down.loadRemoteView("folder"));
		assertTrue(down.download(back.getPath()));
		down.closeConnect();
		assertEquals("a", read(new File(back, "folder/a.txt")));
		assertEquals("b", read(new File(back, "folder/sub/b.txt")));
		assertEquals("z", read(new File(back, "folder/z.txt")));
	}

	/** An FTP server that takes the login, then drops the connection when a transfer starts. */
	@Test
	public void anUploadCutOffIsAFailure() throws Exception {
		File photo = new File(FOLDERS, "cut.jpg");
		write(photo, "jpeg");
		try (ServerSocket server = new ServerSocket(21, 1, InetAddress.getByName("127.0.0.2"))) {
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
					Writer out = new OutputStreamWriter(socket.getOutputStream(), "US-ASCII");
					out.write("220 ready\r\n");
					out.flush();
					// Answers commands until the client asks for passive mode or hangs up. Leaving
					// the loop closes the socket, so the data transfer can never start.
					for (String line; (line = in.readLine()) != null && !line.startsWith("PASV");) {
						String command = line.split(" ")[0];
						// 331 asks for the password, 230 accepts the login, 215 names the system
						// type, and every other command gets 200.
						out.write("USER".equals(command) ? "331 password\r\n" : "PASS".equals(command) ? "230 in\r\n"
								: "SYST".equals(command) ? "215 UNIX Type: L8\r\n" : "200 ok\r\n");
						out.flush();
					}
				} catch (Exception e) {
					// the client sees the closed connection
				}
			}).start();
			FtpComunication ftp = new FtpComunication("127.0.0.2", "user", "pass", "/photos");
			ftp.openConnect();
			// Login succeeds, but the cut-off transfer must make uploading return false.
			assertFalse(ftp.uploading(photo));
		}
	}

	@Test
	public void tokouViewOpensTheReportFormOrCloses() {
		// Runs the app up to the report form first so that the shared settings are loaded.
		reportForm();
		TokouView tokou = Robolectric.buildActivity(TokouView.class).setup().get();
		click(tokou, R.id.tokouview_bottom_ok);
		next(tokou, ReportView.class);
		click(tokou, R.id.tokouview_bottom_cancel);
		assertTrue(tokou.isFinishing());
	}
}
