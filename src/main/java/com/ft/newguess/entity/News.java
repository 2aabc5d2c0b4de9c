/*
 * Guess-news bean passed between screens as a Parcelable. It holds the question, four answer
 * options, the coin cost, the user's answer and the published answer. writeToParcel and CREATOR
 * must list the fields in the same order and types (floats as floats), because Parcel values carry
 * no names. equals is not overridden, so two instances are equal only when they are the same
 * object.
 */
package com.ft.newguess.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 竞猜新闻的实体类，在Intent中以"news"传递
 */
public class News implements Parcelable {
	private int id;
	private String title;
	private String resulta;
	private String resultb;
	private String resultc;
	private String resultd;
	private float point;// 竞猜需要的钱币
	private String userresult;// 用户的答案
	private String correctresult;// 公布的答案
	/**
	 * Written with writeFloat like point, and no getter reads it back here.
	 */
	private float viewcount;
	private String endtime;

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
	public String getUserresult() {
		return userresult;
	}
	public void setUserresult(String userresult) {
		this.userresult = userresult;
	}
	public String getCorrectresult() {
		return correctresult;
	}
	public void setCorrectresult(String correctresult) {
		this.correctresult = correctresult;
	}
	public void setViewcount(float viewcount) {
		this.viewcount = viewcount;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeString(resulta);
		out.writeString(resultb);
		out.writeString(resultc);
		out.writeString(resultd);
		// Null strings survive the round trip, since writeString and readString carry null
		// through.
		out.writeFloat(point);
		out.writeString(userresult);
		out.writeString(correctresult);
		out.writeFloat(viewcount);
		out.writeString(endtime);
	}

	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
		@Override
		public News createFromParcel(Parcel in) {
			// Always constructs a News, so a JiShiNews sent through a Parcel arrives as a plain
			// News.
			News news = new News();
			news.id = in.readInt();
			news.title = in.readString();
			news.resulta = in.readString();
			news.resultb = in.readString();
			news.resultc = in.readString();
			news.resultd = in.readString();
			news.point = in.readFloat();
			news.userresult = in.readString();
			news.correctresult = in.readString();
			news.viewcount = in.readFloat();
			news.endtime = in.readString();
			return news;
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};
}
