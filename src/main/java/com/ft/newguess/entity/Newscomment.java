/*
 * Comment bean parcelled between screens. Only content, username and comment time have getters.
 * id, support and against counts and comment type are set and carried through the Parcel but
 * cannot be read back here. writeToParcel and createFromParcel must keep the same field order.
 */
package com.ft.newguess.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新闻评论的实体类，在Intent中以"comment"传递
 */
public class Newscomment implements Parcelable {
	private int id;
	private String content;
	private String username;
	private String commenttime;
	private int supportcount;
	private int againstcount;
	private String commenttype;

	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getCommenttime() {
		return commenttime;
	}
	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}
	public void setSupportcount(int supportcount) {
		this.supportcount = supportcount;
	}
	public void setAgainstcount(int againstcount) {
		this.againstcount = againstcount;
	}
	public void setCommenttype(String commenttype) {
		this.commenttype = commenttype;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(content);
		out.writeString(username);
		out.writeString(commenttime);
		out.writeInt(supportcount);
		out.writeInt(againstcount);
		out.writeString(commenttype);
	}

	public static final Parcelable.Creator<Newscomment> CREATOR = new Parcelable.Creator<Newscomment>() {
		@Override
		public Newscomment createFromParcel(Parcel in) {
			// The order must mirror writeToParcel exactly: one int, three strings, two ints, then
			// a string.
			Newscomment comment = new Newscomment();
			comment.id = in.readInt();
			comment.content = in.readString();
			comment.username = in.readString();
			comment.commenttime = in.readString();
			comment.supportcount = in.readInt();
			comment.againstcount = in.readInt();
			comment.commenttype = in.readString();
			return comment;
		}

		@Override
		public Newscomment[] newArray(int size) {
			return new Newscomment[size];
		}
	};
}
