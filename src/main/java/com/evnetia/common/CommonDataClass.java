package com.evnetia.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evnetia.db.DBModule;
import com.evnetia.form.CustomDataForDetail;
import com.evnetia.xml.XmlData;

import java.util.ArrayList;
import java.util.HashMap;

import twitter4j.auth.AccessToken;

/**
 * State shared by every screen: the settings file, this device's user, group and system data,
 * the last GPS fix, the fetched tracks and the Twitter session.
 */
public class CommonDataClass {
	/** Base address of the backend (setting evnetia.server). */
	public static String serverUrl = System.getProperty("evnetia.server", "http://localhost/tourguide/");
	/** Address of the reverse geocoder (setting evnetia.geocode). */
	public static String geocodeUrl = System.getProperty("evnetia.geocode", "http://maps.google.com/maps/api/geocode/json");
	public static String getUserDataUrl = serverUrl + "getUserData/";
	public static String getTrackDataUrl = serverUrl + "getTrackData/";
	public static String addTrackDataUrl = serverUrl + "addTrackData/";
	public static String countTrackUrl = serverUrl + "countTrack/";

	/** Placeholder application key and secret for Twitter. */
	public static final String Consumer_key = "evnetia-consumer-key";
	public static final String Consumer_secret = "evnetia-consumer-secret";

	/** Settings file contents (radioPosion, twitterName, twitterToken, twitterSecret). */
	public static HashMap<String, String> initialFileObj = new HashMap<String, String>();
	public static XmlData g_xmlDataObj;

	public static String g_UserNo = "";
	public static String g_GroupNo = "";
	public static String g_IpFtp = "";
	public static String g_FtpId = "";
	public static String g_FtpPass = "";
	public static String g_PathImgFtp = "";
	public static String g_UrlImg = "";
	public static int g_Ranking1;
	public static int g_Ranking2;
	public static int g_Ranking3;
	public static int g_Ranking4;

	public static double realLatitude = 0;
	public static double realLongitude = 0;
	public static String g_address = "";
	/** 0: nearby reports, 1: own group's history. */
	public static int inTypeChange = 0;
	/** 0: detail opened from a map balloon, -1: from the list. */
	public static int inWayFlag = -1;
	public static boolean initFlag = false;
	public static boolean communicationOk = true;
	public static ArrayList<DBModule.TrackTable> trackTableList;
	public static HashMap<String, String> rankMap;
	public static String g_CategoryCD = "0";
	public static String g_DetailViewCategoryCD = "0";
	public static CustomDataForDetail cusForDetailObj;

	/** Photo taken by TakePhoto. */
	public static boolean photoTakenFlag = false;
	public static boolean cameraFlag = false;
	public static boolean cameraTakeBackFlag = false;
	public static String fullImgPath = "";
	public static String imgFileName = "";

	public static String g_hashTag = "#evnetia";
	public static String g_tempHash = "";
	public static String m_trackNo = "";
	public static AccessToken g_token;
	public static int statusCode = -1;

	public static boolean is3GConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	/** Pads a number with leading zeros to 3 characters ("1" becomes "001"). */
	public static String get3String(String str) {
		return padZero(str, 3);
	}

	/** Pads a number with leading zeros to 5 characters ("12" becomes "00012"). */
	public static String get5String(String str) {
		return padZero(str, 5);
	}

	private static String padZero(String str, int length) {
		String result = str.trim();
		while (result.length() < length) {
			result = "0" + result;
		}
		return result;
	}

	/** Search radius in km for the saved radio position: 0: 1, 1: 2, 2: 5, 3: 10. */
	public static String getAreaRangeData(String radioPosition) {
		switch (Integer.parseInt(radioPosition)) {
		case 1:
			return "2";
		case 2:
			return "5";
		case 3:
			return "10";
		default:
			return "1";
		}
	}
}
