/*
 * Makes one blocking HTTP call through Apache HttpClient. It builds a GET or a form POST from
 * name-value pairs, sends it with a new client each time, and returns the entity only for status
 * 200.
 */
package com.ft.newguess.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;
import java.util.List;

/**
 * 网络请求工具类
 */
public class HttpUtil {

	/**
	 * @param method 1为GET（参数拼在地址后），2为表单POST
	 * @return 响应码为200时的实体，否则null
	 */
	public static HttpEntity getEntity(String url, List<NameValuePair> params, int method) throws IOException {
		HttpUriRequest request;
		// Any value other than 1 is treated as POST.
		if (method == 1) {
			String query = URLEncodedUtils.format(params, "UTF-8");
			// An empty parameter list leaves the URL untouched. Otherwise a=1 and b=x y become
			// url?a=1&b=x+y.
			request = new HttpGet(query.length() == 0 ? url : url + "?" + query);
		} else {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		}
		DefaultHttpClient client = new DefaultHttpClient();
		// 10 s to connect and 20 s of silence while reading; either timeout surfaces as an
		// IOException.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
		HttpResponse response = client.execute(request);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return response.getEntity();
		}
		// Any other status gives null, and that response's entity is left unread.
		return null;
	}
}
