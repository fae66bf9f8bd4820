// Stand-in for the Tencent Weibo SDK: the token the Tencent Weibo app hands back.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {

	public String accessToken;
}
