// Stand-in for the Sina Weibo SDK: sign-in settings and the web sign-in, which is not available here.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuth {

	private String appKey;
	private String redirectUrl;
	private String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	/** Web sign-in: no web sign-in exists in this stand-in, so the listener gets an error. */
	public void anthorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("web sign-in is not available here"));
	}

	/** What the sign-in app is told: app_key, redirect_uri, scope. */
	public Bundle getAuthInfo() {
		Bundle info = new Bundle();
		info.putString("app_key", appKey);
		info.putString("redirect_uri", redirectUrl);
		info.putString("scope", scope);
		return info;
	}
}
