// Stand-in for the Sina Weibo SDK: account/end_session.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class LogoutAPI {

	private Oauth2AccessToken accessToken;

	public LogoutAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** GET 2/account/end_session.json?access_token=.. */
	public void logout(RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("access_token", accessToken.getToken());
		AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/account/end_session.json", params, "GET", listener);
	}
}
