/*
 * Places track records as balloon pins on a MapView, frames the camera around them, and converts
 * between coordinates and addresses using the Android Geocoder or the Google geocoding web
 * service. showTrackPin turns each record's latitude and longitude strings into microdegree
 * GeoPoints and adds one MyBalloonOverlay per record to the map. It then hands all the points to
 * setGpsPointList, which centres and zooms either on the current location held in CommonDataClass
 * or on the pins' bounding box. The map and context come only from the two-argument constructor,
 * so every method that uses mMapView or mContext needs an instance built that way.
 */
package com.evnetia.map;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.evnetia.common.CommonDataClass;
import com.evnetia.db.DBModule;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地図を表現するクラスです。
 */
public class MapProcessLogic {
	/**
	 * Map that receives the pin overlays and whose controller is moved; the no-argument
	 * constructor leaves this and mContext null, so map methods then throw NullPointerException.
	 */
	private MapView mMapView;
	private Context mContext;
	private ArrayList<GeoPoint> geoPointList = new ArrayList();

	public MapProcessLogic() {
	}

	public MapProcessLogic(MapView mapView, Context context) {
		this.mMapView = mapView;
		this.mContext = context;
	}

	/**
	 * 座標点を地図上に表示します。
	 *
	 * @param trackList
	 */
	public void showTrackPin(ArrayList<DBModule.TrackTable> trackList) {
		mMapView.getController();
		// Collects every pin's point so the camera can be fitted to all of them once the loop
		// ends.
		ArrayList<GeoPoint> gpList = new ArrayList();

		for (DBModule.TrackTable track : trackList) {
			GpsInfoClass pinInfo = new GpsInfoClass();
			// The decimal-degree strings are scaled by 1E6 and truncated to the integer
			// microdegrees GeoPoint expects, e.g. "35.5" becomes 35500000; a string that is not a
			// number throws NumberFormatException.
			pinInfo.setPoint(new GeoPoint(

							(int) (Double.parseDouble(track.getLatitude()) * 1E6),
							(int) (Double.parseDouble(track.getLongitude()) * 1E6)
					)
			);
			// Uses the first 16 characters of the track date as the balloon text; a date string
			// shorter than 16 characters throws StringIndexOutOfBoundsException.
			pinInfo.setStrContents(track.getTrack_date().substring(0, 16));
			pinInfo.setStrTitle(track.getCategory_nm());
			pinInfo.setDrawable(mContext.getResources().getDrawable(track.getIcon()));
			// Each record gets its own overlay that holds one item and keeps that record's
			// TrackTable, so a balloon tap can open the detail view for exactly that record.
			pinInfo.setItemizedOverlay(new MyBalloonOverlay(pinInfo.getDrawable(), mMapView, track));
			pinInfo.setOverlayItem(new OverlayItem(pinInfo.getPoint(),
							pinInfo.getStrTitle(), pinInfo.getStrContents())
			);
			pinInfo.getItemizedOverlay().addOverlay(pinInfo.getOverlayItem());
			// Overlays are appended to the map's list and nothing here removes them, so a second
			// call adds a second set of pins on top of the first.
			mMapView.getOverlays().add(pinInfo.getItemizedOverlay());
			gpList.add(pinInfo.getPoint());
		}
		// Runs after all pins are placed so the framing sees the full point list.
		setGpsPointList(gpList);
	}

	/**
	 * Counts how many zoom steps the current view is from fitting every flag around the present
	 * map centre. It finds the largest latitude and longitude offset of any flag from the centre,
	 * divides each by half the visible span, and counts how many times the ratio can be halved
	 * while staying above 1. A negative count means zooming out and a positive one means zooming
	 * in.
	 */
	public void adjustZoomToMarkers(ArrayList<GeoPoint> flags) {
		// 中心位置の座標を取得
		GeoPoint mapCenter = mMapView.getMapCenter();
		int lat = mapCenter.getLatitudeE6();
		int lng = mapCenter.getLongitudeE6();

		// 中心位置からもっとも離れている旗の座標を求める
		int farthestLat = 0;
		int farthestLng = 0;
		for (GeoPoint geoLocationFlag : flags) {
			int flagLatDistance = Math.abs(geoLocationFlag.getLatitudeE6() - lat);
			if (farthestLat < flagLatDistance) farthestLat = flagLatDistance;
			int flagLngDistance = Math.abs(geoLocationFlag.getLongitudeE6() - lng);
			if (farthestLng < flagLngDistance) farthestLng = flagLngDistance;
		}

		// 中心位置から旗までの距離が画面内に収まるようなズームレベルを計算
		float latQuotient = farthestLat / (mMapView.getLatitudeSpan() / 2f);
		// A quotient above 1 means the farthest flag lies outside the half-span in that direction,
		// e.g. farthestLat 30000 with a latitude span of 20000 gives 30000 / 10000 = 3.
		float lngQuotient = farthestLng / (mMapView.getLongitudeSpan() / 2f);
		int zoom = 0;

		if (latQuotient > 1.0f || lngQuotient > 1.0f) {
			// Quotients are truncated to ints before halving; continuing the example, 3 passes the
			// check once (3 / 2 = 1.5 > 1) for zoom -1, then stops because 1.5 / 2 = 0.75.
			float quotient = Math.max((int) latQuotient, (int) lngQuotient);
			while (quotient / 2f > 1.0f) {
				quotient /= 2f;
				zoom--;
			}
		} else {
			// When every flag already fits, the inverted ratios measure spare room: quotients 0.25
			// and 0.5 give 4 and 2, and 4 halves once to 2 for zoom 1. With an empty list or a
			// zero offset, 1.0f / 0 is Infinity, the int cast clamps it to Integer.MAX_VALUE, and
			// zoom climbs to 30.
			float quotient = Math.max((int) (1.0f / latQuotient), (int) (1.0f / lngQuotient));
			while (quotient / 2f > 1.0f) {
				quotient /= 2f;
				zoom++;
			}
		}
	}

	public void mapLayoutSum(Object obj) {
	}

	/**
	 * 指定の緯度経度に画面を移動し、ズームを設定
	 *
	 * @param gp
	 * @param zoom
	 */
	public void mapController(GeoPoint gp, int zoom) {
		MapController mc = mMapView.getController();
		mc.animateTo(gp);
		mc.setCenter(gp);
		// ズームの設定
		mc.setZoom(zoom);
	}

	/**
	 * 座標点を基に位置住所情報を取得します。
	 *
	 * @param context
	 */
	public String pointToaddress(double lat, double lng, Context context) throws IOException {
		// Returns an empty string when the geocoder finds nothing. Otherwise it returns every
		// address line of the first of up to five results, each written as
		// "address.getAddressLine(i):" followed by the line and a newline.
		String string = new String();
		Log.d("geocoedr", "Start point2adress");
		// Geocoderの生成
		Geocoder geocoder = new Geocoder(context, Locale.JAPAN);
		// 緯度・経度から住所を取得（最大5件）
		List<Address> list_address = geocoder.getFromLocation(lat, lng, 5);
		// An IOException from the geocoder, such as when the network is unavailable, propagates to
		// the caller.
		if (!list_address.isEmpty()) {
			android.location.Address address = list_address.get(0);
			StringBuffer strbuf = new StringBuffer();
			// Address.getAddressLine returns null past the last line, and that is the only way out
			// of this open-ended loop.
			for (int i = 0; ; i++) {
				String buf = address.getAddressLine(i);
				if (buf == null) break;
				Log.d("geocoedr", "loop no." + i);
				strbuf.append("address.getAddressLine(" + i + "):" + buf + "\n");
			}
			string = strbuf.toString();
		} else {
			Log.d("geocoedr", "Fail Geocoding");
		}
		Log.d("geocoedr", string);
		return string;
	}

	/**
	 * HTTP通信で住所から位置情報を取得します。
	 *
	 * @param address
	 */
	public JSONObject getLocationInfo(String address) {

		// Forward geocoding: asks the web service about the given address and returns the parsed
		// JSON response.
		HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" + address + "&sensor=false");
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The JSON is read as UTF-8 characters, so multibyte text such as Japanese addresses
			// survives intact.
			InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
			int b;
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		// A protocol or I/O failure above is swallowed and leaves the buffer empty, so the parse
		// below fails and this empty object is returned; callers never receive null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * GoogleMapAPIでの利用実験
	 *
	 * @return
	 * @throws IOException
	 */
	public String getLocationAddressByHttpURLConnection(String lat, String lng) throws IOException {

		// Jsonを取得するサービスのURL
		URL url = new URL("http://maps.google.com/maps/api/geocode/json?latlng=35.675147,139.66095&sensor=false&region=jp");
		// Fetches the JSON for the coordinates written into the URL and shows it raw in a dialog
		// through showDialog, which needs mContext from the two-argument constructor; the method
		// always returns the empty string.
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("GET");
		// With redirects off, a redirect response is not chased and its own body is read instead.
		con.setInstanceFollowRedirects(false);

		con.setRequestProperty("Accept-Language", "jp");

		// URLに接続
		con.connect();
		// A status of 400 or above makes getInputStream throw an IOException, which propagates to
		// the caller.
		InputStream in = con.getInputStream();

		// 取得したJsonを文字列で組み立てる
		InputStreamReader objReader = new InputStreamReader(in);
		// readLine drops line breaks; JSON accepts the joined text because those breaks were only
		// whitespace.
		BufferedReader objBuf = new BufferedReader(objReader);
		StringBuilder objStrJson = new StringBuilder();
		String sLine;
		while ((sLine = objBuf.readLine()) != null) {
			objStrJson.append(sLine);
		}

		showDialog("title", objStrJson.toString(), mContext);


		in.close();

		return "";
	}

	/**
	 * 指定URLからファイルをダウンロードして保存します。
	 *
	 * @param imageURL
	 * @param fileName
	 */
	public void DownloadFromUrl(String imageURL, String fileName) {
		// Any IOException from connecting, reading or writing is logged and swallowed, so the
		// caller gets no signal that the download failed.
		try {
			// ダウンロード元のURL
			URL url = new URL(imageURL);
			//これでダウンロードしたファイルを保存しておく。
			File file = new File(fileName);

			//何秒でダウンロードできたか分かるように今の時間を取得しておく。
			long startTime = System.currentTimeMillis();
			Log.d("ImageManager", "download begining");
			Log.d("ImageManager", "download url:" + url);
			Log.d("ImageManager", "downloaded file name:" + fileName);

			//URLに接続
			URLConnection ucon = url.openConnection();

			//InputStreamで読み込む
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			// ByteArrayBuffer grows past its initial 500 bytes as bytes are appended, so the whole
			// body is held in memory before anything is written.
			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			int current = 0;
			//読み込んだデータを順番に保存
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			// The file is opened only after the download has been fully read, so a read failure
			// leaves any existing file at fileName untouched.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
			//何秒で取得できたかを出力。
			Log.d("ImageManager", "download ready in"
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " sec");

		} catch (IOException e) {
			Log.d("ImageManager", "Error: " + e);
		}
	}

	/**
	 * 座標から住所を取得するロジック
	 *
	 * @param lat
	 * @param lng
	 * @return
	 * @throws JSONException
	 */
	public String getLocationAddress(String lat, String lng, String language) throws JSONException {
		// Reverse geocoding: builds the query from CommonDataClass.geocodeUrl with lat and lng
		// joined by a comma plus the requested language, and returns the formatted_address of the
		// first result.
		HttpGet httpGet = new HttpGet(CommonDataClass.geocodeUrl + "?latlng=" + lat + "," + lng + "&sensor=false&region=jp&language=" + language);
		HttpResponse response;
		String sReturn = "";

		try {
			// Connect and socket-read timeouts are 3000 ms each, so a stalled connection or read
			// raises an IOException after about three seconds.
			HttpParams httpParms = new BasicHttpParams();
			httpParms.setIntParameter("http.connection.timeout", 3000);
			httpParms.setIntParameter("http.socket.timeout", 3000);
			HttpClient client = new DefaultHttpClient(httpParms);

			response = client.execute(httpGet);
			InputStream stream = response.getEntity().getContent();
			int status = response.getStatusLine().getStatusCode();

			// communicationOk is set true once a response arrives and false on a non-200 status.
			CommonDataClass.communicationOk = true;
			// A non-200 status returns the empty string at once, without any JSON parsing.
			if (status != HttpStatus.SC_OK) {
				CommonDataClass.communicationOk = false;
				stream.close();
				return "";
			}

			// 取得したJSONを文字列で組み立てる
			InputStreamReader objReader = new InputStreamReader(stream);
			BufferedReader objBuf = new BufferedReader(objReader);
			StringBuilder objStrJson = new StringBuilder();
			String sLine;
			while ((sLine = objBuf.readLine()) != null) {
				objStrJson.append(sLine);
			}
			sReturn = objStrJson.toString();
			stream.close();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		// If execute threw, communicationOk keeps its earlier value and sReturn stays empty; an
		// empty or invalid body leaves this empty object, so get("results") below throws
		// JSONException to the caller.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(sReturn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray results = (JSONArray) jsonObject.get("results");
		// getJSONObject(0) throws JSONException when results is an empty array, so a lookup with
		// no match also fails with an exception.
		JSONObject jsonObj = (JSONObject) results.getJSONObject(0);
		String strResult = jsonObj.getString("formatted_address");
		// replace removes every occurrence of the literal "日本, ", not only a leading one.
		strResult = strResult.replace("日本, ", "");
		return strResult;
	}


	/**
	 * 出力ダイアログを表示するメソッドです。
	 *
	 * @param context
	 */
	public void showDialog(String title, String text, Context context) {
		// The context must be able to host a window, in practice an Activity, for show() to
		// display the dialog.
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(text);
		// Builder.show() builds a dialog from the builder's settings and displays it.
		ad.create();
		ad.show();
	}

	/**
	 * Fits the camera to the given points: it first finds their bounding box in microdegrees. It
	 * then centres either on the current location, with a span that covers both the box and that
	 * location, or on the box's midpoint.
	 */
	public void setGpsPointList(ArrayList<GeoPoint> pointList) {

		// Starting from the opposite extremes lets the first point set all four bounds; with an
		// empty list they keep these starting values.
		int maxLat = Integer.MIN_VALUE;
		int minLat = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;

		for (GeoPoint gpObj : pointList) {
			int lat = gpObj.getLatitudeE6();
			int lon = gpObj.getLongitudeE6();

			maxLat = Math.max(lat, maxLat);
			minLat = Math.min(lat, minLat);
			maxLon = Math.max(lon, maxLon);
			minLon = Math.min(lon, minLon);
		}


			// 地図の中心を設定(全てのピンが収まるように）
			MapController mc = mMapView.getController();

			// 現在地の設定
			if (CommonDataClass.realLatitude != 0 && CommonDataClass.realLongitude != 0) {
				// 現在地が取得できた場合には、すべてのポイントを4隅とする。
				mc.animateTo(new GeoPoint((int) (CommonDataClass.realLatitude * 1E6), (int) (CommonDataClass.realLongitude * 1E6)));
				mc.setCenter(new GeoPoint((int) (CommonDataClass.realLatitude * 1E6), (int) (CommonDataClass.realLongitude * 1E6)));
				// Each span adds the box size, the distance from the max bound down to the current
				// location, and the distance from the min bound to it. Example: pins at 35000000
				// and 36000000 with the location at 35.5 give 1000000 + 500000 + 500000 = 2000000,
				// twice the box height.
				mc.zoomToSpan((int) (Math.abs(maxLat - minLat) + (maxLat - CommonDataClass.realLatitude * 1E6) + (int) Math.abs(minLat - CommonDataClass.realLatitude * 1E6)), (int) (Math.abs(maxLon - minLon) + (maxLon - CommonDataClass.realLongitude * 1E6) + (int) Math.abs(minLon - CommonDataClass.realLongitude * 1E6)));
			} else if (!pointList.isEmpty()) {
				// With no pins and no current location the map stays where it is.
				mc.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
				// Midpoint of the box in int arithmetic, e.g. 35000000 and 36000000 give 35500000.
				mc.setCenter(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
				// Adds 10000 microdegrees to each span so a single pin, whose box has zero size,
				// still gets a nonzero span.
				mc.zoomToSpan(Math.abs(maxLat - minLat) + 10000, Math.abs(maxLon - minLon) + 10000);
			}
	}
}
