/* Stand-in for the Weibo share SDK's text object. */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
