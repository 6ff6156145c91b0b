/*
 * Tests for XmlProcess's parsing of track data, the icon chosen from a report's category and click
 * count, and the handling of failed requests. Each test gets a local HTTP server that answers
 * every path with the current body and status fields. The ranking thresholds are set before each
 * test because CommonDataClass holds them in static fields.
 */
package com.evnetia.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evnetia.common.CommonDataClass;
import com.evnetia.db.DBModule;
import com.evnetia.main.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XmlData's parsing and icon rules, against a server answering a fixed document. */
@RunWith(RobolectricTestRunner.class)
public class XmlDataTest {
	private HttpServer server;
	private String url;
	/**
	 * Volatile because the server's handler thread reads these fields while the test thread writes
	 * them.
	 */
	private volatile String body;
	private volatile int status = 200;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port; the URL is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Thresholds 3, 6, 10 and 20 divide click counts into five icon levels.
		CommonDataClass.g_Ranking1 = 3;
		CommonDataClass.g_Ranking2 = 6;
		CommonDataClass.g_Ranking3 = 10;
		CommonDataClass.g_Ranking4 = 20;
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Every track gets number 1; only the category and click count differ.
	 */
	private static String track(String category, int clicks) {
		return "<track><trackNo>1</trackNo><categoryCd>" + category + "</categoryCd><clickCnt>" + clicks
				+ "</clickCnt></track>";
	}

	private ArrayList<DBModule.TrackTable> fetch(String tracks) {
		body = "<tracks>" + tracks + "</tracks>";
		XmlProcess xml = new XmlProcess();
		// The request must succeed, so a parsing failure shows up here rather than as a wrong
		// icon.
		assertTrue(xml.getTrackData(url));
		return xml.getTrackTableList();
	}

	@Test
	public void iconLevelRisesAtEachRankingThreshold() {
		ArrayList<DBModule.TrackTable> tracks = fetch(track("01", 2) + track("01", 3) + track("01", 5)
				+ track("01", 6) + track("01", 10) + track("01", 19) + track("01", 20));
		// Traced with the thresholds 3, 6, 10 and 20: 2 clicks give level 1, 3 and 5 give level 2,
		// 6 gives level 3, 10 and 19 give level 4, and 20 gives level 5.
		int[] expected = { R.drawable.cicon01_1, R.drawable.cicon01_2, R.drawable.cicon01_2, R.drawable.cicon01_3,
				R.drawable.cicon01_4, R.drawable.cicon01_4, R.drawable.cicon01_5 };
		for (int i = 0; i < expected.length; i++) {
			assertEquals("track " + i, expected[i], tracks.get(i).getIcon());
		}
	}

	@Test
	public void iconFamilyFollowsTheCategory() {
		// " 30 " still picks family 03, so the code is trimmed. 90 and 100 map to families 09 and
		// 10, while "10" gets no icon at all.
		ArrayList<DBModule.TrackTable> tracks = fetch(track("20", 0) + track(" 30 ", 0) + track("90", 25)
				+ track("100", 25) + track("10", 0));
		assertEquals(R.drawable.cicon02_1, tracks.get(0).getIcon());
		assertEquals(R.drawable.cicon03_1, tracks.get(1).getIcon());
		assertEquals(R.drawable.cicon09_5, tracks.get(2).getIcon());
		assertEquals(R.drawable.cicon10_5, tracks.get(3).getIcon());
		assertEquals("an unknown category has no icon", 0, tracks.get(4).getIcon());
	}

	@Test
	public void failedRequestsAreReported() {
		// A 500 answer fails all three request kinds and clears communicationOk.
		status = 500;
		body = "error";
		XmlProcess xml = new XmlProcess();
		assertFalse(xml.getTrackData(url));
		assertFalse(CommonDataClass.communicationOk);
		assertEquals("NG", xml.addTrackData(url));
		assertEquals("NG", xml.checkTrackCount(url));

		status = 200;
		body = "<trackresult><result>OK</result></trackresult>";
		// A good answer sets communicationOk back to true.
		assertEquals("OK", xml.addTrackData(url));
		assertTrue(CommonDataClass.communicationOk);

		body = "<tracks><track><trackNo>1</trackNo><categoryCd>01</categoryCd></track></tracks>";
		// A missing or non-numeric click count makes the whole fetch fail.
		assertFalse("a track without a click count", xml.getTrackData(url));
		body = "<tracks><track><trackNo>1</trackNo><categoryCd>01</categoryCd><clickCnt>x</clickCnt></track></tracks>";
		assertFalse("a click count that is no number", xml.getTrackData(url));

		body = "<userdata><userresult><result>NG</result></userresult></userdata>";
		// A user result of NG fails getUserData even though the HTTP exchange succeeded, so
		// communicationOk stays true.
		assertFalse(xml.getUserData(url));
		assertTrue("the exchange itself worked", CommonDataClass.communicationOk);
	}
}
