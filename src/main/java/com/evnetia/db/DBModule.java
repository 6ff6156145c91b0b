/*
 * Plain holders, one nested class per backend table, that XmlData fills from the parsed response
 * and the screens then read. Every value is kept as text, so callers convert what they need.
 * StartView copies this device's GroupTable and SystemMasterTable into CommonDataClass and parses
 * the four ranking values as integers. Lists of TrackTable rows go into
 * CommonDataClass.trackTableList and from there to the map. None of the classes check or convert
 * what is set on them.
 */
package com.evnetia.db;

/**
 * Rows of the backend's tables as XmlData parses them; every value is kept as the element text.
 */
public class DBModule {

	public static class UserTable {
	}

	/**
	 * The group row of this device's user; StartView reads only its user and group numbers, into
	 * CommonDataClass.g_UserNo and g_GroupNo.
	 */
	public static class GroupTable {
		private String group_no;
		private String group_nm;
		private String user_no;
		private String user_nm;
		private String product_no;
		private String deviceNo;

		public String getGroup_no() {
			return group_no;
		}
		public void setGroup_no(String group_no) {
			this.group_no = group_no;
		}
		public void setGroup_nm(String group_nm) {
			this.group_nm = group_nm;
		}
		public String getUser_no() {
			return user_no;
		}
		public void setUser_no(String user_no) {
			this.user_no = user_no;
		}
		public void setUser_nm(String user_nm) {
			this.user_nm = user_nm;
		}
		public void setProduct_no(String product_no) {
			this.product_no = product_no;
		}
		public void setDeviceNo(String deviceNo) {
			this.deviceNo = deviceNo;
		}
	}

	/**
	 * One report; CityMapView passes the whole list held in CommonDataClass.trackTableList to
	 * MapProcessLogic.showTrackPin each time the map starts.
	 */
	public static class TrackTable {
		private String track_no;
		private String track_date;
		private String address;
		/**
		 * Coordinates stay in the decimal text of the response, so anything that places them on a
		 * map must parse them first.
		 */
		private String latitude;
		private String longitude;
		private String track_comm;
		private String track_img;
		private String distance;
		private String category_cd;
		private String category_nm;
		/**
		 * The click count is also text and must be parsed before it can be compared as a number.
		 */
		private String click_cnt;
		private String distance2;
		/** Map and list icon, chosen from the category and the click count. */
		private int icon;

		public String getTrack_no() {
			return track_no;
		}
		public void setTrack_no(String track_no) {
			this.track_no = track_no;
		}
		public String getTrack_date() {
			return track_date;
		}
		public void setTrack_date(String track_date) {
			this.track_date = track_date;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getLatitude() {
			return latitude;
		}
		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}
		public String getLongitude() {
			return longitude;
		}
		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}
		public String getTrack_comm() {
			return track_comm;
		}
		public void setTrack_comm(String track_comm) {
			this.track_comm = track_comm;
		}
		public String getTrack_img() {
			return track_img;
		}
		public void setTrack_img(String track_img) {
			this.track_img = track_img;
		}
		public void setDistance(String distance) {
			this.distance = distance;
		}
		public String getCategory_cd() {
			return category_cd;
		}
		public void setCategory_cd(String category_cd) {
			this.category_cd = category_cd;
		}
		public String getCategory_nm() {
			return category_nm;
		}
		public void setCategory_nm(String category_nm) {
			this.category_nm = category_nm;
		}
		public String getClick_cnt() {
			return click_cnt;
		}
		public void setClick_cnt(String click_cnt) {
			this.click_cnt = click_cnt;
		}
		public void setDistance2(String distance2) {
			this.distance2 = distance2;
		}
		public int getIcon() {
			return icon;
		}
		public void setIcon(int icon) {
			this.icon = icon;
		}
	}

	public static class ProductMasterTable {
	}

	/**
	 * Settings for the whole app; StartView copies the FTP host, account, password, image folder
	 * and image address into CommonDataClass's g_ fields unchanged.
	 */
	public static class SystemMasterTable {
		private String ip_ftp;
		private String ftp_id;
		private String ftp_pass;
		private String path_img_ftp;
		private String url_img;
		/**
		 * The four ranking values must be decimal integer text, because StartView trims each one
		 * and passes it to Integer.parseInt. For example, " 5 " becomes 5, a missing value ends in
		 * a NullPointerException, and other text ends in a NumberFormatException.
		 */
		private String ranking1;
		private String ranking2;
		private String ranking3;
		private String ranking4;

		public String getIp_ftp() {
			return ip_ftp;
		}
		public void setIp_ftp(String ip_ftp) {
			this.ip_ftp = ip_ftp;
		}
		public String getFtp_id() {
			return ftp_id;
		}
		public void setFtp_id(String ftp_id) {
			this.ftp_id = ftp_id;
		}
		public String getFtp_pass() {
			return ftp_pass;
		}
		public void setFtp_pass(String ftp_pass) {
			this.ftp_pass = ftp_pass;
		}
		public String getPath_img_ftp() {
			return path_img_ftp;
		}
		public void setPath_img_ftp(String path_img_ftp) {
			this.path_img_ftp = path_img_ftp;
		}
		public String getUrl_img() {
			return url_img;
		}
		public void setUrl_img(String url_img) {
			this.url_img = url_img;
		}
		public String getRanking1() {
			return ranking1;
		}
		public void setRanking1(String ranking1) {
			this.ranking1 = ranking1;
		}
		public String getRanking2() {
			return ranking2;
		}
		public void setRanking2(String ranking2) {
			this.ranking2 = ranking2;
		}
		public String getRanking3() {
			return ranking3;
		}
		public void setRanking3(String ranking3) {
			this.ranking3 = ranking3;
		}
		public String getRanking4() {
			return ranking4;
		}
		public void setRanking4(String ranking4) {
			this.ranking4 = ranking4;
		}
	}

	/**
	 * Pairs a category code with its display name; the same pair is also carried on each
	 * TrackTable row.
	 */
	public static class CategoryTable {
		private String category_cd;
		private String category_nm;

		public String getCategory_cd() {
			return category_cd;
		}
		public void setCategory_cd(String category_cd) {
			this.category_cd = category_cd;
		}
		public String getCategory_nm() {
			return category_nm;
		}
		public void setCategory_nm(String category_nm) {
			this.category_nm = category_nm;
		}
	}

	public static class ProgressTable {
	}

	public static class BukaTable {
	}
}
