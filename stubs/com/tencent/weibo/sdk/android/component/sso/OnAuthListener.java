// Stand-in for the Tencent Weibo SDK: sign-in outcome listener.
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {

	void onAuthPassed(String name, WeiboToken token);

	void onAuthFail(int result, String error);

	/** The Tencent Weibo app is not installed. */
	void onWeiBoNotInstalled();

	/** The Tencent Weibo app is installed but takes no sign-in request. */
	void onWeiboVersionMisMatch();
}
