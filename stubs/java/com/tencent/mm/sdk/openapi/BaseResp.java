/* Stand-in for the WeChat SDK's response: errCode 0 is success. */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
	public String errStr;
}
