/*
 * Home-page banner ad bean: the image URL to display and the web page URL that a tap opens.
 */
package com.ft.newguess.entity;

/**
 * 首页的广告：点击打开网页
 */
public class AdForOthers {
	private String imageUrl;
	private String pageUrl;

	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getPageUrl() {
		return pageUrl;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
}
