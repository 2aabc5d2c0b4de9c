/*
 * Holds one gift-claim record: the Gift object, an int count, and the ordertime, sendorder,
 * ordercode and gotgift values, all kept as strings with no parsing or checks.
 */
package com.ft.newguess.entity;

/**
 * 用户领奖信息的实体对象
 */
public class UserGiftInfo {
	private Gift gift;
	private String ordertime;
	private String sendorder;
	private String ordercode;
	private String gotgift;
	/**
	 * A primitive int, so a record whose count was never set reads 0 rather than null.
	 */
	private int count;//奖品数量
	public Gift getGift() {
		return gift;
	}
	public void setGift(Gift gift) {
		this.gift = gift;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}		
	public String getSendorder() {
		return sendorder;
	}
	public void setSendorder(String sendorder) {
		this.sendorder = sendorder;
	}	
	public String getOrdercode() {
		return ordercode;
	}
	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}
	public String getGotgift() {
		return gotgift;
	}
	public void setGotgift(String gotgift) {
		this.gotgift = gotgift;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
