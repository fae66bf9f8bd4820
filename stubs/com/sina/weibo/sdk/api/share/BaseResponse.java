// Stand-in for the Sina Weibo SDK: the result of a share the Weibo app sends back.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	/** 0 success, 1 cancelled, 2 failed. */
	public int errCode;
	public String errMsg;
}
