/*
 * Robolectric tests for browsing reports near a GPS fix: map pins, the report list and its sort
 * buttons, category search, the detail screen, and giving up when no fix arrives. Most tests
 * follow one order of calls: click a button, supply a fix with gpsFix, then take the opened screen
 * with next. They check what the screens show and the request path the stub backend last received.
 * In that path the user and group come first, then the fix with each decimal point written as an
 * underscore, so 35.681236 becomes 35_681236.
 */
package com.evnetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evnetia.common.CommonDataClass;
import com.evnetia.db.DBModule;
import com.evnetia.form.CustomDataForDetail;
import com.evnetia.map.MyBalloonOverlay;
import com.evnetia.map.PinInfo;
import com.evnetia.map.PinItemizedOverlay;
import com.evnetia.xml.XmlProcess;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

	/**
	 * Reads the first item's title from every overlay on the map, in overlay order. The cast
	 * throws if any overlay is not a MyBalloonOverlay, so it only suits maps that the app itself
	 * populated.
	 */
	private static List<String> pinTitles(CityMapView map) {
		List<String> titles = new ArrayList<String>();
		for (Object overlay : ((MapView) map.findViewById(R.id.googleMap)).getOverlays()) {
			titles.add(((MyBalloonOverlay) overlay).getItem(0).getTitle());
		}
		return titles;
	}

	/** The report numbers of the list's rows, top to bottom. */
	private static List<String> rows(DetailListView list) {
		// Each adapter item is cast to CustomDataForDetail; its report number is the value
		// compared in the assertions.
		ListView listView = (ListView) list.findViewById(R.id.detail_list);
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			numbers.add(((CustomDataForDetail) listView.getAdapter().getItem(i)).getTrackNo());
		}
		return numbers;
	}

	/**
	 * Asks the backend directly through XmlProcess, with no screen involved, so the count reflects
	 * what the server stored. The query fixes the position at the test fix with 10 in the slot
	 * where the screens put their radius. A report number missing from the answer fails the test
	 * with an AssertionError rather than returning a default.
	 */
	private static int clicksOf(String trackNo) {
		XmlProcess xml = new XmlProcess();
		xml.getTrackData(CommonDataClass.getTrackDataUrl + "1/10/35_681236/139_767125/10/0/0/A");
		for (DBModule.TrackTable track : xml.getTrackTableList()) {
			if (trackNo.equals(track.getTrack_no())) {
				return Integer.parseInt(track.getClick_cnt());
			}
		}
		throw new AssertionError("no report " + trackNo);
	}

	@Test
	public void nearbyMapShowsOnePinPerReportInRange() {
		// With the default settings the radius slot holds 1; the four pins come back in the
		// backend's order.
		CityMapView map = nearbyMap();
		assertEquals("/backend/getTrackData/1/10/35_681236/139_767125/1/0/1/A", Backend.lastPath);
		assertEquals(List.of("道路", "公園", "ゴミ", "街灯"), pinTitles(map));
	}

	@Test
	public void historyShowsOnlyOwnGroupsReports() {
		SelectView select = startApp(DEVICE);
		// The history menu item sends the same query as the nearby map plus a trailing /10, the
		// group number. Only reports of that group come back: two of the four.
		shadowOf(select).clickMenuItem(R.id.tokoHistory_item);
		gpsFix(LAT, LON);
		CityMapView map = next(select, CityMapView.class);
		assertEquals("/backend/getTrackData/1/10/35_681236/139_767125/1/0/1/A/10", Backend.lastPath);
		assertEquals(List.of("道路", "街灯"), pinTitles(map));
		// The title bar colour is how the history map differs visibly from the nearby map.
		assertEquals(Color.parseColor("#ee11d1"),
				((ColorDrawable) map.findViewById(R.id.selectview_title_background).getBackground()).getColor());
	}

	@Test
	public void tappedPinOpensItsBalloonAndTheBalloonTheDetail() {
		CityMapView map = nearbyMap();
		idle();
		MapView mapView = (MapView) map.findViewById(R.id.googleMap);
		// Overlay 2 is the third pin, which pinTitles shows as ゴミ.
		MyBalloonOverlay overlay = (MyBalloonOverlay) mapView.getOverlays().get(2);
		OverlayItem item = overlay.getItem(0);
		// Projects the pin's geographic point to screen pixels. A down and an up at the same
		// point, 50 ms apart, form a tap.
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		assertEquals("ゴミ", item.getTitle());
		assertEquals("2026/12/03 14:40", item.getSnippet());
		// After the tap the map has exactly one child view, which is the opened balloon.
		assertEquals(1, mapView.getChildCount());

		// Clicking the balloon's layout opens the detail screen for that pin's report.
		overlay.getBalloonView().getLayout().performClick();
		DetailView detail = next(map, DetailView.class);
		String head = ((EditText) detail.findViewById(R.id.detailview_edt)).getText().toString();
		// Only the start of the header is fixed. The message is the header itself, so a failure
		// shows its full text.
		assertTrue(head, head.startsWith("日時: 2026/12/03 14:40:00\n緯度: 35.6802\n経度: 139.7693\n住所: 東京都中央区八重洲1丁目5"));
		assertEquals("ゴミ", ((EditText) detail.findViewById(R.id.detailview_cago)).getText().toString());
		assertEquals("ゴミが散乱しています", ((EditText) detail.findViewById(R.id.detailview_com)).getText().toString());
		assertNotNull(((ImageView) detail.findViewById(R.id.detailview_img)).getDrawable());
	}

	@Test
	public void listRowsSortAndOpenTheirDetail() {
		CityMapView map = nearbyMap();
		click(map, R.id.selectview_bottom_ok);
		DetailListView list = next(map, DetailListView.class);
		// The default list order is the one the category button later restores, shown at the end
		// of this test.
		assertEquals(List.of("1", "4", "2", "3"), rows(list));
		idle();
		ListView listView = (ListView) list.findViewById(R.id.detail_list);
		CustomDataForDetail first = (CustomDataForDetail) listView.getAdapter().getItem(0);
		// Row text is date, address, an empty line, then the click count, joined by newlines.
		assertEquals("2026/12/01 09:15\n東京都千代田区丸の内1丁目9\n\nクリック回数：  2", first.getTextData());
		assertNotNull("photo of the row", first.getBitmap_imageData());

		click(list, R.id.detail_bottom_ranking);
		gpsFix(LAT, LON);
		DetailListView ranked = next(list, DetailListView.class);
		// Each sort button waits for a new fix and sends a new query whose tail changes: ranking
		// ends in /4/D, distance in /3/A, category in /1/A.
		assertTrue(Backend.lastPath.endsWith("/1/0/4/D"));
		assertEquals(List.of("4", "3", "2", "1"), rows(ranked));

		click(ranked, R.id.detail_bottom_dis);
		gpsFix(LAT, LON);
		DetailListView byDistance = next(ranked, DetailListView.class);
		assertTrue(Backend.lastPath.endsWith("/1/0/3/A"));
		assertEquals(List.of("1", "2", "3", "4"), rows(byDistance));

		click(byDistance, R.id.detail_bottom_cat);
		gpsFix(LAT, LON);
		DetailListView byCategory = next(byDistance, DetailListView.class);
		assertTrue(Backend.lastPath.endsWith("/1/0/1/A"));
		assertEquals(List.of("1", "4", "2", "3"), rows(byCategory));

		ListView rowsView = (ListView) byCategory.findViewById(R.id.detail_list);
		// Position 1 in category order (1, 4, 2, 3) is report 4, whose comment is checked on the
		// detail screen.
		rowsView.performItemClick(null, 1, 1);
		DetailView detail = next(byCategory, DetailView.class);
		assertEquals("ベンチが壊れています", ((EditText) detail.findViewById(R.id.detailview_com)).getText().toString());
	}

	@Test
	public void categorySearchNarrowsTheList() {
		CityMapView map = nearbyMap();
		click(map, R.id.selectview_bottom_ok);
		// The list is built through its own controller so that it can be cycled later.
		ActivityController<DetailListView> listController = Robolectric.buildActivity(DetailListView.class,
				shadowOf(map).getNextStartedActivity()).setup();
		DetailListView list = listController.get();
		click(list, R.id.detail_titile_imgbtn);
		SearchView search = next(list, SearchView.class);
		ListView categories = (ListView) search.findViewById(R.id.searchview_list);
		// Eleven rows, one more than the ten categories that StartViewTest counts after start-up.
		assertEquals(11, categories.getAdapter().getCount());
		// Row 3 puts 30 in the category slot of the path, and row 0 in the next test puts 0 there.
		categories.performItemClick(categories.getAdapter().getView(3, null, categories), 3, 3);
		gpsFix(LAT, LON);
		// The search screen closes once the fix arrives and the query has been sent.
		assertTrue(search.isFinishing());
		assertEquals("/backend/getTrackData/1/10/35_681236/139_767125/1/30/0/A", Backend.lastPath);

		// The list shown before the search is refreshed only when the activity goes through pause
		// and resume; it then holds just report 2.
		listController.pause().stop().restart().start().resume();
		assertEquals(List.of("2"), rows(list));
	}

	@Test
	public void eachSearchWaitsForAFixOfItsOwn() {
		SelectView select = startApp(DEVICE);
		click(select, R.id.selectview_imgbtn1);
		gpsFix(LAT, LON);
		CityMapView map = next(select, CityMapView.class);
		// A second search must not reuse the first fix. The path below carries the second fix,
		// 35.6895 and 139.6917, not LAT and LON.
		click(select, R.id.selectview_imgbtn1);
		gpsFix(35.6895, 139.6917);
		next(select, CityMapView.class);
		assertEquals("/backend/getTrackData/1/10/35_6895/139_6917/1/0/1/A", Backend.lastPath);

		click(map, R.id.selectview_titile_imgbtn);
		// A category search from the map waits for its own fix as well, so the path returns to LAT
		// and LON.
		ListView categories = (ListView) next(map, SearchView.class).findViewById(R.id.searchview_list);
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		gpsFix(LAT, LON);
		assertEquals("/backend/getTrackData/1/10/35_681236/139_767125/1/0/0/A", Backend.lastPath);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** After the failure message GPS is off and nothing polls any more. */
	private static void gaveUp() {
		assertEquals("位置情報取得に失敗しました。", dialogMessage());
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void aSecondWaitForAFixGetsItsFullMinute() {
		SelectView select = startApp(DEVICE);
		click(select, R.id.selectview_imgbtn1);
		gpsFix(LAT, LON);
		next(select, CityMapView.class);
		click(select, R.id.selectview_imgbtn1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("ＧＰＳ情報が取得中...", dialogMessage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		gaveUp();
	}

	@Test
	public void listAndDirectionsGiveUpWithoutAFixAndStopGps() {
		CityMapView map = nearbyMap();
		click(map, R.id.selectview_bottom_ok);
		DetailListView list = next(map, DetailListView.class);
		click(list, R.id.detail_bottom_ranking);
		// The ranking button waits for a fix that never comes; 64 s is past the give-up point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
		gaveUp();

		((ListView) list.findViewById(R.id.detail_list)).performItemClick(null, 1, 1);
		ActivityController<DetailView> detail = Robolectric.buildActivity(DetailView.class,
				shadowOf(list).getNextStartedActivity()).setup();
		// The directions button on the detail screen gives up the same way.
		click(detail.get(), R.id.detailview_bottom_map);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
		gaveUp();

		// A third wait is started and the activity is destroyed before any timeout. Destroying the
		// activity alone must remove the location listener.
		click(detail.get(), R.id.detailview_bottom_map);
		detail.pause().stop().destroy();
		assertTrue("leaving stops GPS", shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void detailWithoutAReportCloses() {
		// With no report stored for the detail screen, the activity finishes during its own setup.
		CommonDataClass.cusForDetailObj = null;
		assertTrue(Robolectric.buildActivity(DetailView.class).setup().get().isFinishing());
	}

	@Test
	public void tappedPinCentresTheMapOnIt() {
		CityMapView map = nearbyMap();
		MapView mapView = (MapView) map.findViewById(R.id.googleMap);
		// A pin built by hand in microdegrees: 35676200 is 35.6762°, the same point as the
		// directions target in the last test.
		PinInfo pin = new PinInfo();
		pin.setPoint(new GeoPoint(35676200, 139770400));
		pin.setName("ベンチ");
		pin.setPin(map.getResources().getDrawable(R.drawable.local));
		PinItemizedOverlay overlay = new PinItemizedOverlay(pin.getPin(), List.of(pin), mapView);
		overlay.setMapController(mapView.getController());
		mapView.getOverlays().add(overlay);
		Point p = mapView.getProjection().toPixels(pin.getPoint(), null);
		long t = SystemClock.uptimeMillis();
		// The tap lands 2 pixels above the projected point. The map centre must then equal the
		// pin's coordinates exactly.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
		assertEquals(35676200, mapView.getMapCenter().getLatitudeE6());
		assertEquals(139770400, mapView.getMapCenter().getLongitudeE6());
	}

	@Test
	public void countRaisesTheClickCountAndDirectionsGoFromTheFix() {
		CityMapView map = nearbyMap();
		click(map, R.id.selectview_bottom_ok);
		DetailListView list = next(map, DetailListView.class);
		((ListView) list.findViewById(R.id.detail_list)).performItemClick(null, 1, 1);
		DetailView detail = next(list, DetailView.class);

		int before = clicksOf("4");
		// The title button adds one to the report's click count on the server, checked by asking
		// the backend again.
		click(detail, R.id.detailview_titile_imgbtn);
		assertEquals("カウントしました。", dialogMessage());
		assertEquals(before + 1, clicksOf("4"));

		click(detail, R.id.detailview_bottom_map);
		gpsFix(LAT, LON);
		// Directions open as a VIEW intent. The start point is the GPS fix and the destination is
		// the report's position.
		Intent directions = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		assertEquals("http://maps.google.com/maps?saddr=35.681236,139.767125&daddr=35.6762,139.7704&dirflg=d",
				directions.getDataString());
	}
}
