/*
 * Serializable delivery recipient with name, mobile and address. It is stored as Java serialised
 * bytes, so the field set and serialVersionUID must stay compatible with saved data.
 */
package com.ft.newguess.entity;

import java.io.Serializable;

/**
 * 收货人信息，序列化后以Base64存在偏好设置"customer"中
 */
public class Customer implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String mobile;
	private String address;

	public Customer(String name, String mobile, String address) {
		this.name = name;
		this.mobile = mobile;
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public String getMobile() {
		return mobile;
	}
	public String getAddress() {
		return address;
	}
}
