/*
 * Bean for one coin ledger entry: who, the signed change, when, its type, and the balance after
 * it. For example, a total of 120 with a point of -30 means the balance was 150 before.
 */
package com.ft.newguess.entity;

/**
 * 一条钱币变动记录
 */
public class UsedPointInfo {
	private String username;
	private int point;// 正数为获得，负数为花费
	private String time;
	private String type;
	private int total;// 变动后的总数

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
