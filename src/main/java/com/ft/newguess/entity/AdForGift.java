/*
 * Banner ad bean for the gift page: the image URL to show and the id of the gift it opens.
 */
package com.ft.newguess.entity;

/**
 * 礼品页的广告：点击打开对应礼品
 */
public class AdForGift {
	private int giftId;
	private String imageUrl;

	public int getGiftId() {
		return giftId;
	}
	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
