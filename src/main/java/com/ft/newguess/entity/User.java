/*
 * Holds one user's fields exactly as given, with no checks or conversions; id is a boxed Integer
 * that can be null, and the coin value and last login time are kept as strings.
 */
package com.ft.newguess.entity;

/**
 * 用户的实体类
 */
public class User {
	/**
	 * HomeActivity fills this from preferences, with -1 as the default for a missing stored value.
	 */
	private Integer id;// 用户id
	private String name;// 用户姓名
	private volatile String portaitUrl;// 用户头像地址 (volatile: read in busy-wait loops)
	private String localPortaitPath;// 本地头像缓存路径
	/**
	 * A String, so any arithmetic on coins must parse it first; HomeActivity uses "-1" when no
	 * value is stored.
	 */
	private String point;	// 用户带有的钱币值
	private String logintime; // 用户上一次的登录时间
	private String cache;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPortaitUrl() {
		return portaitUrl;
	}
	public void setPortaitUrl(String portaitUrl) {
		this.portaitUrl = portaitUrl;
	}
	public String getLocalPortaitPath() {
		return localPortaitPath;
	}
	public void setLocalPortaitPath(String localPortaitPath) {
		this.localPortaitPath = localPortaitPath;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getLogintime() {
		return logintime;
	}
	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}
	public String getCache() {
		return cache;
	}
	public void setCache(String cache) {
		this.cache = cache;
	}
}
