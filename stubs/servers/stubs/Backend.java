/*
 * Stand-in for the app's backend server (XML over HTTP), whose real address is unknown. It
 * answers the four requests the app builds: user data by device number, reports around a point,
 * a new report, and a click on a report; it also serves the photos uploaded by FTP. Its devices,
 * groups, categories, system settings and first reports come from stubs/data/backend.tsv.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {
	private final Map<String, String[]> devices = new HashMap<String, String[]>();
	private final Map<String, String[]> groups = new HashMap<String, String[]>();
	private final Map<String, String> categories = new java.util.LinkedHashMap<String, String>();
	private final Map<String, String> system = new HashMap<String, String>();
	private final List<Report> reports = new ArrayList<Report>();
	private final File ftpRoot;
	/** The path of the last request, as the app sent it. */
	public static volatile String lastPath;

	static class Report {
		int no;
		String date, user, group, address, category, comment, image;
		double lat, lon;
		int clicks;
		double distance;
	}

	public Backend(File data, File ftpRoot) throws IOException {
		this.ftpRoot = ftpRoot;
		for (String[] row : StubServers.readTsv(data)) {
			switch (row[0]) {
			case "device":
				devices.put(row[1], row);
				break;
			case "group":
				groups.put(row[1], row);
				break;
			case "category":
				categories.put(row[1], row[2]);
				break;
			case "system":
				system.put(row[1], row[2]);
				break;
			case "report":
				Report r = new Report();
				r.no = Integer.parseInt(row[1]);
				r.date = row[2];
				r.user = row[3];
				r.group = row[4];
				r.lat = Double.parseDouble(row[5]);
				r.lon = Double.parseDouble(row[6]);
				r.address = row[7];
				r.category = row[8];
				r.comment = row[9];
				r.image = row[10];
				r.clicks = Integer.parseInt(row[11]);
				reports.add(r);
				break;
			}
		}
	}

	String system(String key) {
		return system.get(key);
	}

	/** Where FTP uploads of the app land: /home/ftptourguide/ plus the image path. */
	File photoDir() {
		return new File(ftpRoot, "home/ftptourguide/" + system.get("pathImgFtp"));
	}

	void handle(HttpExchange exchange) throws IOException {
		lastPath = exchange.getRequestURI().getPath();
		String[] p = lastPath.substring("/backend/".length()).split("/");
		String body;
		synchronized (this) {
			switch (p[0]) {
			case "getUserData":
				body = userData(p.length > 1 ? p[1] : "");
				break;
			case "getTrackData":
				body = trackData(p);
				break;
			case "addTrackData":
				body = result(addTrack(p));
				break;
			case "countTrack":
				body = result(countTrack(p));
				break;
			default:
				StubServers.send(exchange, 404, "text/plain", "not found");
				return;
			}
		}
		StubServers.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
	}

	/** A photo by the name a report holds; the app sends "a.jpg" as "a_jpg". */
	void photo(HttpExchange exchange) throws IOException {
		String name = new File(exchange.getRequestURI().getPath()).getName();
		File file = new File(photoDir(), name);
		int dot = name.lastIndexOf('_');
		if (!file.isFile() && dot > 0) {
			file = new File(photoDir(), name.substring(0, dot) + "." + name.substring(dot + 1));
		}
		if (file.isFile()) {
			StubServers.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		} else {
			StubServers.send(exchange, 404, "text/plain", "no photo");
		}
	}

	private String userData(String deviceNo) {
		String[] device = devices.get(deviceNo);
		if (device == null) {
			return "<userdata><userresult><result>NG</result></userresult></userdata>";
		}
		String[] group = groups.get(device[4]);
		StringBuilder b = new StringBuilder("<userdata><userresult><result>OK</result></userresult><groupdata>");
		b.append(el("groupNo", group[1])).append(el("groupNm", group[2])).append(el("userNo", device[2]))
				.append(el("userNm", device[3])).append(el("productNo", group[3])).append(el("deviceNo", deviceNo))
				.append("</groupdata><categorys>");
		for (Map.Entry<String, String> c : categories.entrySet()) {
			b.append("<category>").append(el("categoryCd", c.getKey())).append(el("categoryNm", c.getValue()))
					.append("</category>");
		}
		b.append("</categorys><systemdata>");
		for (String key : new String[] { "ipFtp", "ftpId", "ftpPass", "pathImgFtp", "ranking1", "ranking2",
				"ranking3", "ranking4" }) {
			b.append(el(key, system.get(key)));
		}
		return b.append(el("urlImg", StubServers.HTTP + "photo/")).append("</systemdata></userdata>").toString();
	}

	/** user/group/lat/lon/rangeKm/category/sortKey/order[/group] */
	private String trackData(String[] p) {
		double lat = coordinate(p[3]);
		double lon = coordinate(p[4]);
		double range = Double.parseDouble(p[5]);
		List<Report> found = new ArrayList<Report>();
		for (Report r : reports) {
			r.distance = distanceKm(lat, lon, r.lat, r.lon);
			if (r.distance <= range && ("0".equals(p[6]) || p[6].equals(r.category))
					&& (p.length < 10 || p[9].equals(r.group))) {
				found.add(r);
			}
		}
		Comparator<Report> order;
		switch (p[7]) {
		case "1":
			order = Comparator.comparingInt(r -> Integer.parseInt(r.category));
			break;
		case "3":
			order = Comparator.comparingDouble(r -> r.distance);
			break;
		case "4":
			order = Comparator.comparingInt(r -> r.clicks);
			break;
		default:
			order = Comparator.comparingInt(r -> r.no);
		}
		found.sort("D".equals(p[8]) ? order.reversed() : order);
		StringBuilder b = new StringBuilder("<tracks>");
		for (Report r : found) {
			b.append("<track>").append(el("trackNo", String.valueOf(r.no))).append(el("trackDate", r.date))
					.append(el("address", r.address)).append(el("latitude", String.valueOf(r.lat)))
					.append(el("longitude", String.valueOf(r.lon))).append(el("trackComm", r.comment))
					.append(el("trackImg", r.image)).append(el("distance", String.format("%.2f", r.distance)))
					.append(el("categoryCd", r.category)).append(el("categoryNm", categories.get(r.category)))
					.append(el("clickCnt", String.valueOf(r.clicks)))
					.append(el("distance2", String.valueOf(Math.round(r.distance * 1000)))).append("</track>");
		}
		return b.append("</tracks>").toString();
	}

	/** user/group/address/lat/lon/category/comment/photo */
	private boolean addTrack(String[] p) {
		if (p.length < 9 || !categories.containsKey(p[6])) {
			return false;
		}
		Report r = new Report();
		r.no = reports.stream().mapToInt(x -> x.no).max().orElse(0) + 1;
		r.date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		r.user = p[1];
		r.group = p[2];
		r.address = p[3];
		r.lat = coordinate(p[4]);
		r.lon = coordinate(p[5]);
		r.category = p[6];
		r.comment = p[7];
		r.image = p[8];
		reports.add(r);
		return true;
	}

	/** user/group/trackNo */
	private boolean countTrack(String[] p) {
		for (Report r : reports) {
			if (p.length > 3 && String.valueOf(r.no).equals(p[3])) {
				r.clicks++;
				return true;
			}
		}
		return false;
	}

	private static String result(boolean ok) {
		return "<trackresult><result>" + (ok ? "OK" : "NG") + "</result></trackresult>";
	}

	private static double coordinate(String s) {
		return Double.parseDouble(s.replace('_', '.'));
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String el(String name, String value) {
		return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}
}
