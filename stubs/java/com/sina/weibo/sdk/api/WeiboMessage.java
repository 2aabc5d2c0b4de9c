/* Stand-in for the Weibo share SDK's message. */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public TextObject mediaObject;
}
