/*
 * Fetches XML documents with HTTP GET, parses them with an Android pull parser and keeps the
 * parsed rows in instance fields that callers read back through getters. Each fetch method builds
 * its own client with 3-second connect and read timeouts. It sets CommonDataClass.communicationOk
 * to true once any response arrives, then back to false on a non-200 status or a caught exception.
 * Parsing works on two levels: an outer loop watches for a container start tag and passes the same
 * parser to a helper, which reads child elements with nextText and stops at the container's end
 * tag, so the outer loop resumes after that element. getTrackData also picks an icon resource for
 * each track from its category code and click count.
 */
package com.evnetia.xml;

import android.util.Log;
import android.util.Xml;

import com.evnetia.common.CommonDataClass;
import com.evnetia.db.DBModule;
import com.evnetia.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the results of the XML fetches. Each fetch method replaces only the fields it parses, and
 * CommonDataClass.communicationOk records whether the last fetch got an HTTP 200 answer and parsed
 * without an exception.
 */
public class XmlData {
	/**
	 * No fetch method here assigns this list; only setUserTableList does, and clearObj leaves it
	 * as it is.
	 */
	private ArrayList<DBModule.UserTable> userTableList = null;
	private ArrayList<DBModule.GroupTable> groupTableList = null;
	/**
	 * Replaced by getUserData each time a groupdata element is read, so with several such elements
	 * the last one wins; clearObj does not reset it.
	 */
	private DBModule.GroupTable m_groupTable = null;
	/**
	 * getTrackData replaces this with a new list before parsing, so a failure partway through the
	 * parse leaves the tracks read so far in the field.
	 */
	private ArrayList<DBModule.TrackTable> trackTableList = null;
	private ArrayList<DBModule.ProductMasterTable> ProductMasterTableList = null;
	private ArrayList<DBModule.SystemMasterTable> SystemMasterTableList = null;
	/**
	 * Replaced by getUserData from the systemdata element; clearObj does not reset it.
	 */
	private DBModule.SystemMasterTable m_SystemMasterTable = null;
	/**
	 * getUserData replaces this with a fresh list built from a categorys element.
	 */
	private ArrayList<DBModule.CategoryTable> CategoryTableList = null;
	/**
	 * Elements are typed as Object, so readers must cast them; only the setter fills it.
	 */
	private ArrayList<Object> CategoryObjList = null;
	private ArrayList<DBModule.ProgressTable> ProgressTableList = null;
	private ArrayList<DBModule.BukaTable> BukaTableList = null;

	/***************************************************************************
	 * clearObj
	 * 
	 * [Description] : Variable release
	 * 
	 **************************************************************************/
	public void clearObj() {
		// Each list is cleared before the field is nulled, so a caller that still holds a
		// reference obtained from a getter also sees the list become empty.
		if (groupTableList != null) {
			groupTableList.clear();
			groupTableList = null;
		}

		if (trackTableList != null) {
			trackTableList.clear();
			trackTableList = null;
		}

		if (ProductMasterTableList != null) {
			ProductMasterTableList.clear();
			ProductMasterTableList = null;
		}

		if (SystemMasterTableList != null) {
			SystemMasterTableList.clear();
			SystemMasterTableList = null;
		}

		if (CategoryTableList != null) {
			CategoryTableList.clear();
			CategoryTableList = null;
		}

		if (CategoryObjList != null) {
			CategoryObjList.clear();
			CategoryObjList = null;
		}

		if (ProgressTableList != null) {
			ProgressTableList.clear();
			ProgressTableList = null;
		}

		if (BukaTableList != null) {
			BukaTableList.clear();
			BukaTableList = null;
		}
	}
	
	/***************************************************************************
	 * addTrackData
	 * 
	 * [Description] : Registration track data
	 * 
	 **************************************************************************/
	protected String addTrackData(String uri_str) {
		// The result is the text of the result element inside trackresult, or "" when there is no
		// such element or an exception is caught, or "NG" when the status is not 200. If several
		// trackresult elements appear, the last one read wins. A result whose text is "NG" can
		// only be told apart from a non-200 answer by checking communicationOk.
		HttpGet get = new HttpGet();
		String strResult = "";

		try {
			// A malformed uri_str throws URISyntaxException here, before any network access.
			get.setURI(new URI(uri_str));

			// Both timeouts are in milliseconds: 3000 gives three seconds to connect and three
			// seconds of waiting for each socket read.
			HttpParams httpParms = new BasicHttpParams();
			// Connection Timeout
			httpParms.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					3000);

			// Read Time
			httpParms.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);

			DefaultHttpClient client = new DefaultHttpClient(httpParms);

			HttpResponse res = client.execute(get);
			int resCode = res.getStatusLine().getStatusCode();
			// Set before the status check, so a response of any status counts at first; the else
			// branch and each catch set it back to false.
			CommonDataClass.communicationOk = true;

			if (resCode == HttpStatus.SC_OK) {
				InputStream in = res.getEntity().getContent();

				// Parse...
				final XmlPullParser parser = Xml.newPullParser();
				// The charset is passed explicitly, so the bytes are decoded as UTF-8.
				parser.setInput(in, "UTF-8");
				// After the helper returns, next() continues from where the helper stopped (the
				// trackresult end tag), so later elements are still scanned.
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
						.next()) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();

						if ("trackresult".equals(tag)) {
							// The helper consumes every event up to and including the trackresult
							// end tag.
							strResult = getAddTrackResult(parser);
						}

						break;
					}
				}
			} else {
				CommonDataClass.communicationOk = false;
				strResult = "NG";
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (IOException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		}

		return strResult;
	}

	/***************************************************************************
	 * getAddTrackResult
	 * 
	 * [Introduction] : Acquire return value (result)
	 * 
	 **************************************************************************/
	private String getAddTrackResult(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Starts at the trackresult START_TAG that the caller is on. That tag is not "result", so
		// the loop just moves forward. nextText leaves the parser on the result END_TAG, which the
		// next pass treats as an ordinary end tag. When there are several result elements, the
		// last text wins; when there are none, "" is returned.
		String strResult = "";
		boolean onFlag = false;

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();

				if ("result".equals(tag)) {
					strResult = parser.nextText();
				}

				break;

			case XmlPullParser.END_TAG:
				String tag2 = parser.getName();

				if ("trackresult".equals(tag2)) {
					onFlag = true;
				}

				break;
			}

			// The break inside the switch only leaves the switch, so this second break is what
			// ends the loop at the trackresult end tag; without it the helper would read on to the
			// end of the document.
			if (onFlag) {
				break;
			}
		}

		return strResult;
	}
	
	
	/***************************************************************************
	 * checkTrackCount
	 * 
	 * [Description] : Check registration track data count
	 * 
	 **************************************************************************/
	protected String checkTrackCount(String uri_str) {
		// Uses the same request, timeouts, status handling and return values as addTrackData, with
		// getTrackCountResult reading the trackresult element.
		HttpGet get = new HttpGet();
		String strResult = "";

		try {
			get.setURI(new URI(uri_str));

			HttpParams httpParms = new BasicHttpParams();
			// Connection Timeout
			httpParms.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					3000);

			// Read Time
			httpParms.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);

			DefaultHttpClient client = new DefaultHttpClient(httpParms);

			HttpResponse res = client.execute(get);
			int resCode = res.getStatusLine().getStatusCode();
			CommonDataClass.communicationOk = true;

			if (resCode == HttpStatus.SC_OK) {
				InputStream in = res.getEntity().getContent();

				// Parse...
				final XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
						.next()) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();

						if ("trackresult".equals(tag)) {
							strResult = getTrackCountResult(parser);
						}

						break;
					}
				}
			} else {
				CommonDataClass.communicationOk = false;
				strResult = "NG";
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (IOException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		}

		return strResult;
	}
	
	/***************************************************************************
	 * getTrackCountResult
	 * 
	 * [Introduction] : Acquire return value (result)
	 * 
	 **************************************************************************/
	private String getTrackCountResult(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Reads the trackresult element the same way getAddTrackResult does. If a result element
		// contains child tags, nextText throws XmlPullParserException, and the caller catches it.
		String strResult = "";
		boolean onFlag = false;

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();

				if ("result".equals(tag)) {
					strResult = parser.nextText();
				}

				break;

			case XmlPullParser.END_TAG:
				String tag2 = parser.getName();

				if ("trackresult".equals(tag2)) {
					onFlag = true;
				}

				break;
			}

			if (onFlag) {
				break;
			}
		}

		return strResult;
	}

	/***************************************************************************
	 * getTrackData
	 * 
	 * [Description] : Get track data
	 * 
	 **************************************************************************/
	protected boolean getTrackData(String uri_str) {
		// Returns true only after every track has been parsed and given its icon. It returns false
		// on a non-200 status or on any caught exception, including bad category or click values.
		HttpGet get = new HttpGet();

		try {
			get.setURI(new URI(uri_str));

			HttpParams httpParms = new BasicHttpParams();
			// Connection Timeout
			httpParms.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					3000);

			// Read Time
			httpParms.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);

			DefaultHttpClient client = new DefaultHttpClient(httpParms);

			HttpResponse res = client.execute(get);
			int resCode = res.getStatusLine().getStatusCode();
			CommonDataClass.communicationOk = true;

			if (resCode == HttpStatus.SC_OK) {
				InputStream in = res.getEntity().getContent();

				// Parse...
				final XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Created before the loop, so a document with no track elements leaves an empty
				// list, not null.
				trackTableList = new ArrayList<DBModule.TrackTable>();
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
						.next()) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();

						// A track start tag is picked up wherever the outer loop meets it;
						// getTrackTableData then consumes the element through its end tag.
						if ("track".equals(tag)) {
							trackTableList.add(getTrackTableData(parser));
						}

						break;

					}
				}

				// Display icon
				for (DBModule.TrackTable obj : trackTableList) {
					// Codes are trimmed and compared exactly against "01", "20" through "90", and
					// "100", which map to icon sets 01 to 10 in that order. A track with any other
					// code keeps whatever icon TrackTable starts with. A null category code throws
					// NullPointerException, which is caught below.
					if ("01".equals(obj.getCategory_cd().trim())) {
						// Category - click level judgment
						if (Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking1) {
							obj.setIcon(R.drawable.cicon01_1);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking1
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking2) {
							obj.setIcon(R.drawable.cicon01_2);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking2
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking3) {
							obj.setIcon(R.drawable.cicon01_3);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking3
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking4) {
							obj.setIcon(R.drawable.cicon01_4);
						} else {
							obj.setIcon(R.drawable.cicon01_5);
						}
					} else if ("20".equals(obj.getCategory_cd().trim())) {
						// Category - click level judgment
						if (Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking1) {
							obj.setIcon(R.drawable.cicon02_1);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking1
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking2) {
							obj.setIcon(R.drawable.cicon02_2);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking2
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking3) {
							obj.setIcon(R.drawable.cicon02_3);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking3
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking4) {
							obj.setIcon(R.drawable.cicon02_4);
						} else {
							obj.setIcon(R.drawable.cicon02_5);
						}
					} else if ("30".equals(obj.getCategory_cd().trim())) {
						// Category - click level judgment
						if (Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking1) {
							obj.setIcon(R.drawable.cicon03_1);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking1
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking2) {
							obj.setIcon(R.drawable.cicon03_2);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking2
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking3) {
							obj.setIcon(R.drawable.cicon03_3);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking3
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking4) {
							obj.setIcon(R.drawable.cicon03_4);
						} else {
							obj.setIcon(R.drawable.cicon03_5);
						}
					} else if ("40".equals(obj.getCategory_cd().trim())) {
						// Category - click level judgment
						if (Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking1) {
							obj.setIcon(R.drawable.cicon04_1);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking1
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking2) {
							obj.setIcon(R.drawable.cicon04_2);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking2
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking3) {
							obj.setIcon(R.drawable.cicon04_3);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking3
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking4) {
							obj.setIcon(R.drawable.cicon04_4);
						} else {
							obj.setIcon(R.drawable.cicon04_5);
						}
					} else if ("50".equals(obj.getCategory_cd().trim())) {
						// Category - click level judgment
						if (Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking1) {
							obj.setIcon(R.drawable.cicon05_1);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking1
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking2) {
							obj.setIcon(R.drawable.cicon05_2);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking2
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking3) {
							obj.setIcon(R.drawable.cicon05_3);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking3
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking4) {
							obj.setIcon(R.drawable.cicon05_4);
						} else {
							obj.setIcon(R.drawable.cicon05_5);
						}
					} else if ("60".equals(obj.getCategory_cd().trim())) {
						// Category - click level judgment
						if (Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking1) {
							obj.setIcon(R.drawable.cicon06_1);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking1
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking2) {
							obj.setIcon(R.drawable.cicon06_2);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking2
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking3) {
							obj.setIcon(R.drawable.cicon06_3);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking3
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking4) {
							obj.setIcon(R.drawable.cicon06_4);
						} else {
							obj.setIcon(R.drawable.cicon06_5);
						}
					} else if ("70".equals(obj.getCategory_cd().trim())) {
						// Category - click level judgment
						if (Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking1) {
							obj.setIcon(R.drawable.cicon07_1);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking1
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking2) {
							obj.setIcon(R.drawable.cicon07_2);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking2
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking3) {
							obj.setIcon(R.drawable.cicon07_3);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking3
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking4) {
							obj.setIcon(R.drawable.cicon07_4);
						} else {
							obj.setIcon(R.drawable.cicon07_5);
						}
					} else if ("80".equals(obj.getCategory_cd().trim())) {
						// Category - click level judgment
						if (Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking1) {
							obj.setIcon(R.drawable.cicon08_1);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking1
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking2) {
							obj.setIcon(R.drawable.cicon08_2);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking2
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking3) {
							obj.setIcon(R.drawable.cicon08_3);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking3
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking4) {
							obj.setIcon(R.drawable.cicon08_4);
						} else {
							obj.setIcon(R.drawable.cicon08_5);
						}
					} else if ("90".equals(obj.getCategory_cd().trim())) {
						// Category - click level judgment
						if (Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking1) {
							obj.setIcon(R.drawable.cicon09_1);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking1
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking2) {
							obj.setIcon(R.drawable.cicon09_2);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking2
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking3) {
							obj.setIcon(R.drawable.cicon09_3);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking3
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking4) {
							obj.setIcon(R.drawable.cicon09_4);
						} else {
							obj.setIcon(R.drawable.cicon09_5);
						}
					} else if ("100".equals(obj.getCategory_cd().trim())) {
						// Category - click level judgment
						if (Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking1) {
							obj.setIcon(R.drawable.cicon10_1);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking1
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking2) {
							obj.setIcon(R.drawable.cicon10_2);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking2
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking3) {
							obj.setIcon(R.drawable.cicon10_3);
						} else if (Integer.parseInt(obj.getClick_cnt().trim()) >= CommonDataClass.g_Ranking3
								&& Integer.parseInt(obj.getClick_cnt().trim()) < CommonDataClass.g_Ranking4) {
							obj.setIcon(R.drawable.cicon10_4);
						} else {
							obj.setIcon(R.drawable.cicon10_5);
						}
					}
				}
				
				// Returning here, inside the try, is the only way this method returns true.
				return true;
			} else {
				CommonDataClass.communicationOk = false;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (IOException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (NullPointerException | NumberFormatException e) {
			// A track without a category code or a numeric click count fails the fetch.
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		}

		// Reached after a non-200 status or after any of the catches above.
		return false;
	}

	/**
	 * Returns false when the userresult element reports "NG", on a non-200 status or on any caught
	 * exception; otherwise true. Elements are handled in document order. So a groupdata, categorys
	 * or systemdata element that comes before a rejecting userresult has already replaced its
	 * field, while one that comes after it is never read and the field keeps its old value.
	 */
	boolean getUserData(String uri_str) {
		HttpGet get = new HttpGet();

		try {
			get.setURI(new URI(uri_str));

			HttpParams httpParms = new BasicHttpParams();
			// Connection Timeout
			httpParms.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					3000);

			// Read Time
			httpParms.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);

			DefaultHttpClient client = new DefaultHttpClient(httpParms);

			HttpResponse res = client.execute(get);
			int resCode = res.getStatusLine().getStatusCode();
			CommonDataClass.communicationOk = true;

			if (resCode == HttpStatus.SC_OK) {
				InputStream in = res.getEntity().getContent();

				// Parse...
				final XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
						.next()) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();

						if ("userresult".equals(tag)) {
							String strJudge = getUserCheckData(parser);
							// strJudge is "" when userresult has no result element, and that is
							// treated as acceptance, because only the exact string "NG" rejects.
							Log.v("strJudge:  ", strJudge);
							// On this early return communicationOk stays true, because the HTTP
							// exchange itself succeeded. Callers have to tell a rejected user
							// apart from a communication failure by the return value plus this
							// flag.
							if ("NG".equals(strJudge)) {
								return false;
							}
						} else if ("groupdata".equals(tag)) {
							// Each groupdata element replaces the previous group object instead of
							// adding to a list.
							m_groupTable = getGroupTableData(parser);
						} else if ("categorys".equals(tag)) {
							// Replaces the whole category list; categories are not merged with
							// earlier fetches.
							CategoryTableList = getCategoryTableDataLevel1(parser);
						} else if ("systemdata".equals(tag)) {
							// Replaces the stored system data; the ranking strings it carries are
							// not copied into CommonDataClass here.
							m_SystemMasterTable = getSystemdataTableData(parser);
						}

						break;
					}
				}

				return true;
			} else {
				CommonDataClass.communicationOk = false;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (IOException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			CommonDataClass.communicationOk = false;
		}

		return false;
	}

	/***************************************************************************
	 * getUserCheckData
	 * 
	 * [Introduction] : Get the judgment result of user data
	 * 
	 * [Parameters] : [in] parser : XmlPullParser (current XML to be parsed)
	 * 
	 * [Return] : String [Judgment Result (NG: Acquisition failure OK: Other
	 * than)]
	 * 
	 **************************************************************************/
	private String getUserCheckData(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Returns the raw text of the last result element before the userresult end tag. The text
		// is not trimmed and the caller compares it case-sensitively, so " NG" or "ng" would not
		// count as a rejection.
		String strResult = "";
		boolean onFlag = false;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();

				if ("result".equals(tag)) {
					strResult = parser.nextText();
				}

				break;

			case XmlPullParser.END_TAG:
				String tag2 = parser.getName();

				if ("userresult".equals(tag2)) {
					onFlag = true;
				}

				break;
			}

			if (onFlag) {
				break;
			}
		}
		return strResult;
	}

	/***************************************************************************
	 * getGroupTableData
	 * 
	 * [Introduction] : Get group data
	 * 
	 * [Parameters] : [in] parser : XmlPullParser (current XML to be parsed)
	 * 
	 * [Return] : DBModule.GroupTable [Group data]
	 * 
	 **************************************************************************/
	private DBModule.GroupTable getGroupTableData(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Reads child elements until the groupdata end tag. Tags it does not know are skipped, and
		// fields whose tags are missing keep GroupTable's initial values. Depth is not tracked, so
		// a matching tag nested deeper inside groupdata is read too.
		DBModule.GroupTable groupTableObj = new DBModule.GroupTable();
		boolean onFlag = false;

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();

				if ("groupNo".equals(tag)) {
					groupTableObj.setGroup_no(parser.nextText());
				} else if ("groupNm".equals(tag)) {
					groupTableObj.setGroup_nm(parser.nextText());
				} else if ("userNo".equals(tag)) {
					groupTableObj.setUser_no(parser.nextText());
				} else if ("userNm".equals(tag)) {
					groupTableObj.setUser_nm(parser.nextText());
				} else if ("productNo".equals(tag)) {
					groupTableObj.setProduct_no(parser.nextText());
				} else if ("deviceNo".equals(tag)) {
					groupTableObj.setDeviceNo(parser.nextText());
				}

				break;

			case XmlPullParser.END_TAG:
				String tag2 = parser.getName();

				if ("groupdata".equals(tag2)) {
					onFlag = true;
				}

				break;
			}

			if (onFlag) {
				break;
			}
		}
		return groupTableObj;
	}

	/***************************************************************************
	 * getCategoryTableDataLevel1
	 * 
	 * [Introduction] : Get category data
	 * 
	 * [Parameters] : [in] parser : XmlPullParser (current XML to be parsed)
	 * 
	 * [Return] : ArrayList<DBModule.CategoryTable> [Category data]
	 * 
	 **************************************************************************/
	private ArrayList<DBModule.CategoryTable> getCategoryTableDataLevel1(
			XmlPullParser parser) throws XmlPullParserException, IOException {
		// Collects one CategoryTable for each category element. The helper consumes each category
		// end tag, so the only end tag this loop acts on is the categorys end tag. An empty
		// categorys element yields an empty list.
		boolean onFlag = false;

		ArrayList<DBModule.CategoryTable> resultArr = new ArrayList<DBModule.CategoryTable>();

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();

				if ("category".equals(tag)) {
					resultArr.add(getCategoryTableDataLevel2(parser));
				}

				break;
			case XmlPullParser.END_TAG:
				String tag2 = parser.getName();

				if ("categorys".equals(tag2)) {
					onFlag = true;
				}

				break;
			}

			if (onFlag) {
				break;
			}
		}

		return resultArr;
	}

	/***************************************************************************
	 * getCategoryTableDataLevel2
	 * 
	 * [Introduction] : Get category data
	 * 
	 * [Parameters] : [in] parser : XmlPullParser (current XML to be parsed)
	 * 
	 * [Return] : DBModule.CategoryTable [Category data]
	 * 
	 **************************************************************************/
	private DBModule.CategoryTable getCategoryTableDataLevel2(
			XmlPullParser parser) throws XmlPullParserException, IOException {
		// Sets only the code and the name. A category element without a categoryCd or categoryNm
		// child leaves that field at its initial value.
		DBModule.CategoryTable categoryTableObj = new DBModule.CategoryTable();
		boolean onFlag = false;

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();

				if ("categoryCd".equals(tag)) {
					categoryTableObj.setCategory_cd(parser.nextText());
				} else if ("categoryNm".equals(tag)) {
					categoryTableObj.setCategory_nm(parser.nextText());
				}

				break;
			case XmlPullParser.END_TAG:
				String tag2 = parser.getName();

				if ("category".equals(tag2)) {
					onFlag = true;
				}

				break;
			}

			if (onFlag) {
				break;
			}
		}

		return categoryTableObj;
	}

	/***************************************************************************
	 * getSystemdataTableData
	 * 
	 * [Introduction] : Get system data
	 * 
	 * [Parameters] : [in] parser : XmlPullParser (current XML to be parsed)
	 * 
	 * [Return] : DBModule.SystemMasterTable [System data]
	 * 
	 **************************************************************************/
	private DBModule.SystemMasterTable getSystemdataTableData(
			XmlPullParser parser) throws XmlPullParserException, IOException {
		// All nine values are stored as the raw strings returned by nextText; none of them is
		// trimmed or parsed into a number here, the ranking thresholds included.
		DBModule.SystemMasterTable systemMasterTableObj = new DBModule.SystemMasterTable();
		boolean onFlag = false;

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();

				if ("ipFtp".equals(tag)) {
					systemMasterTableObj.setIp_ftp(parser.nextText());
				} else if ("ftpId".equals(tag)) {
					systemMasterTableObj.setFtp_id(parser.nextText());
				} else if ("ftpPass".equals(tag)) {
					systemMasterTableObj.setFtp_pass(parser.nextText());
				} else if ("pathImgFtp".equals(tag)) {
					systemMasterTableObj.setPath_img_ftp(parser.nextText());
				} else if ("urlImg".equals(tag)) {
					systemMasterTableObj.setUrl_img(parser.nextText());
				} else if ("ranking1".equals(tag)) {
					systemMasterTableObj.setRanking1(parser.nextText());
				} else if ("ranking2".equals(tag)) {
					systemMasterTableObj.setRanking2(parser.nextText());
				} else if ("ranking3".equals(tag)) {
					systemMasterTableObj.setRanking3(parser.nextText());
				} else if ("ranking4".equals(tag)) {
					systemMasterTableObj.setRanking4(parser.nextText());
				}

				break;

			case XmlPullParser.END_TAG:
				String tag2 = parser.getName();

				if ("systemdata".equals(tag2)) {
					onFlag = true;
				}

				break;
			}

			if (onFlag) {
				break;
			}
		}

		return systemMasterTableObj;
	}

	/***************************************************************************
	 * getTrackTableData
	 * 
	 * [Introduction] : Obtain a track
	 * 
	 * [Parameters] : [in] parser : XmlPullParser (current parsing XML)
	 * 
	 * [Return] : DBModule.TrackTable [Track Information]
	 * 
	 **************************************************************************/
	private DBModule.TrackTable getTrackTableData(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Tag names are matched exactly, so "distance2" fills only distance2 and never distance.
		// categoryCd and clickCnt are stored as strings here and are trimmed and parsed later by
		// getTrackData.
		DBModule.TrackTable trackTableObj = new DBModule.TrackTable();
		boolean onFlag = false;

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();

				if ("trackNo".equals(tag)) {
					trackTableObj.setTrack_no(parser.nextText());
				} else if ("trackDate".equals(tag)) {
					trackTableObj.setTrack_date(parser.nextText());
				} else if ("address".equals(tag)) {
					trackTableObj.setAddress(parser.nextText());
				} else if ("latitude".equals(tag)) {
					trackTableObj.setLatitude(parser.nextText());
				} else if ("longitude".equals(tag)) {
					trackTableObj.setLongitude(parser.nextText());
				} else if ("trackComm".equals(tag)) {
					trackTableObj.setTrack_comm(parser.nextText());
				} else if ("trackImg".equals(tag)) {
					trackTableObj.setTrack_img(parser.nextText());
				} else if ("distance".equals(tag)) {
					trackTableObj.setDistance(parser.nextText());
				} else if ("categoryCd".equals(tag)) {
					trackTableObj.setCategory_cd(parser.nextText());
				} else if ("categoryNm".equals(tag)) {
					trackTableObj.setCategory_nm(parser.nextText());
				} else if ("clickCnt".equals(tag)) {
					trackTableObj.setClick_cnt(parser.nextText());
				} else if ("distance2".equals(tag)) {
					trackTableObj.setDistance2(parser.nextText());
				}

				break;

			case XmlPullParser.END_TAG:
				String tag2 = parser.getName();

				if ("track".equals(tag2)) {
					onFlag = true;
				}

				break;
			}

			if (onFlag) {
				break;
			}
		}

		return trackTableObj;
	}

	/**
	 * Getters return the field reference itself and setters store the given reference, so the
	 * caller and this object share one list; a later clearObj or fetch affects what the caller
	 * sees.
	 */
	public ArrayList<DBModule.UserTable> getUserTableList() {
		return userTableList;
	}

	public void setUserTableList(ArrayList<DBModule.UserTable> userTableList) {
		this.userTableList = userTableList;
	}

	public ArrayList<DBModule.GroupTable> getGroupTableList() {
		return groupTableList;
	}

	public void setGroupTableList(ArrayList<DBModule.GroupTable> groupTableList) {
		this.groupTableList = groupTableList;
	}

	public ArrayList<DBModule.TrackTable> getTrackTableList() {
		return trackTableList;
	}

	public void setTrackTableList(ArrayList<DBModule.TrackTable> trackTableList) {
		this.trackTableList = trackTableList;
	}

	public ArrayList<DBModule.ProductMasterTable> getProductMasterTableList() {
		return ProductMasterTableList;
	}

	public void setProductMasterTableList(
			ArrayList<DBModule.ProductMasterTable> productMasterTableList) {
		ProductMasterTableList = productMasterTableList;
	}

	public ArrayList<DBModule.SystemMasterTable> getSystemMasterTableList() {
		return SystemMasterTableList;
	}

	public void setSystemMasterTableList(
			ArrayList<DBModule.SystemMasterTable> systemMasterTableList) {
		SystemMasterTableList = systemMasterTableList;
	}

	public ArrayList<DBModule.CategoryTable> getCategoryTableList() {
		return CategoryTableList;
	}

	public void setCategoryTableList(
			ArrayList<DBModule.CategoryTable> categoryTableList) {
		CategoryTableList = categoryTableList;
	}

	public ArrayList<Object> getCategoryObjList() {
		return CategoryObjList;
	}

	public void setCategoryObjList(ArrayList<Object> categoryObjList) {
		CategoryObjList = categoryObjList;
	}

	public ArrayList<DBModule.ProgressTable> getProgressTableList() {
		return ProgressTableList;
	}

	public void setProgressTableList(
			ArrayList<DBModule.ProgressTable> progressTableList) {
		ProgressTableList = progressTableList;
	}

	public ArrayList<DBModule.BukaTable> getBukaTableList() {
		return BukaTableList;
	}

	public void setBukaTableList(ArrayList<DBModule.BukaTable> bukaTableList) {
		BukaTableList = bukaTableList;
	}

	/**
	 * Returns the group read by the most recent getUserData that reached a groupdata element, or
	 * null if none has.
	 */
	public DBModule.GroupTable getM_groupTable() {
		return m_groupTable;
	}

	public void setM_groupTable(DBModule.GroupTable m_groupTable) {
		this.m_groupTable = m_groupTable;
	}

	public DBModule.SystemMasterTable getM_SystemMasterTable() {
		return m_SystemMasterTable;
	}

	public void setM_SystemMasterTable(
			DBModule.SystemMasterTable m_SystemMasterTable) {
		this.m_SystemMasterTable = m_SystemMasterTable;
	}

}
