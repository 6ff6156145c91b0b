package com.evnetia.form;

/**
 * One tweet of the timeline: who wrote it, its text and the address of the writer's icon.
 */
public class TwitterStatus {
	private String screenName;
	private String text;
	private String imgUrl;

	public String getScreenName() {
		return screenName;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
