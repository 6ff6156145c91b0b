package com.evnetia.xml;

/**
 * The backend requests that the screens send: XmlData's fetches, opened to the other packages.
 */
public class XmlProcess extends XmlData {

	public boolean getUserData(String uri_str) {
		return super.getUserData(uri_str);
	}

	@Override
	public boolean getTrackData(String uri_str) {
		return super.getTrackData(uri_str);
	}

	@Override
	public String addTrackData(String uri_str) {
		return super.addTrackData(uri_str);
	}

	@Override
	public String checkTrackCount(String uri_str) {
		return super.checkTrackCount(uri_str);
	}
}
