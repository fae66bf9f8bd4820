// Stand-in for the WeChat SDK: a web page link.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
