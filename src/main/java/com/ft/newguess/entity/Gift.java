/*
 * Gift bean passed between Android components as a Parcelable. writeToParcel and CREATOR read and
 * write the same fields in the same order, so any new field must go into both at the same
 * position. Equality and hash use only id, so Gifts with the same id but different stock or price
 * count as one in sets and maps.
 */
package com.ft.newguess.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 礼品的实体类；id相同的两个礼品相等（GiftCache按此合并）
 */
public class Gift implements Parcelable {
	private int id;
	private String name;
	private String imgurl;
	private int point;
	private int surpluscount;// 剩余数量
	private int salecount;
	private String content;
	private double price;
	private String starttime;
	private String endtime;
	private char isReal;// 'T'实物 'F'虚拟
	private char isSpecial;// 'T'特价

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public int getSurpluscount() {
		return surpluscount;
	}
	public void setSurpluscount(int surpluscount) {
		this.surpluscount = surpluscount;
	}
	public void setSalecount(int salecount) {
		this.salecount = salecount;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public char getIsReal() {
		return isReal;
	}
	public void setIsReal(char isReal) {
		this.isReal = isReal;
	}
	public char getIsSpecial() {
		return isSpecial;
	}
	public void setIsSpecial(char isSpecial) {
		this.isSpecial = isSpecial;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument or a non-Gift gives false; subclasses also pass the instanceof test.
		return o instanceof Gift && ((Gift) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(imgurl);
		out.writeInt(point);
		out.writeInt(surpluscount);
		out.writeInt(salecount);
		out.writeString(content);
		out.writeDouble(price);
		out.writeString(starttime);
		out.writeString(endtime);
		// Chars travel as ints, so 'T' is written as 84 and cast back in createFromParcel.
		out.writeInt(isReal);
		out.writeInt(isSpecial);
	}

	public static final Parcelable.Creator<Gift> CREATOR = new Parcelable.Creator<Gift>() {
		@Override
		public Gift createFromParcel(Parcel in) {
			// Reads must follow writeToParcel's exact order; a mismatch shifts every later value
			// into the wrong field.
			Gift gift = new Gift();
			gift.id = in.readInt();
			gift.name = in.readString();
			gift.imgurl = in.readString();
			gift.point = in.readInt();
			gift.surpluscount = in.readInt();
			gift.salecount = in.readInt();
			gift.content = in.readString();
			gift.price = in.readDouble();
			gift.starttime = in.readString();
			gift.endtime = in.readString();
			gift.isReal = (char) in.readInt();
			gift.isSpecial = (char) in.readInt();
			return gift;
		}

		@Override
		public Gift[] newArray(int size) {
			return new Gift[size];
		}
	};
}
