/*
 * Posts form parameters and returns the body decoded as UTF-8. A non-200 reply yields a null
 * entity, which EntityUtils rejects by throwing.
 */
package com.ft.newguess.utils;

import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.List;

public class Util {

	/**
	 * 以表单POST提交参数，返回响应的文本
	 */
	public static String doPost(List<NameValuePair> params, String url) throws Exception {
		return EntityUtils.toString(HttpUtil.getEntity(url, params, 2), "UTF-8");
	}
}
