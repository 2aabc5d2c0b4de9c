package com.ft.newguess.entity;

/**
 * 即时竞猜新闻的实体类，带有正确答案
 */
public class JiShiNews {
	private int id;
	private String title;
	private String resulta;
	private String resultb;
	private String resultc;
	private String resultd;
	private float point;
	private String correctresult;
	private String userresult;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getResulta() {
		return resulta;
	}
	public void setResulta(String resulta) {
		this.resulta = resulta;
	}
	public String getResultb() {
		return resultb;
	}
	public void setResultb(String resultb) {
		this.resultb = resultb;
	}
	public String getResultc() {
		return resultc;
	}
	public void setResultc(String resultc) {
		this.resultc = resultc;
	}
	public String getResultd() {
		return resultd;
	}
	public void setResultd(String resultd) {
		this.resultd = resultd;
	}
	public float getPoint() {
		return point;
	}
	public void setPoint(float point) {
		this.point = point;
	}
	public String getCorrectresult() {
		return correctresult;
	}
	public void setCorrectresult(String correctresult) {
		this.correctresult = correctresult;
	}
	public String getUserresult() {
		return userresult;
	}
	public void setUserresult(String userresult) {
		this.userresult = userresult;
	}
}
