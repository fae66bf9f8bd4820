// Stand-in for the Sina Weibo SDK: posting a status, with or without a picture.
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class StatusesAPI {

	private Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** POST 2/statuses/upload.json (multipart: access_token, status, pic); update.json when pic is null. */
	public void upload(String status, Bitmap pic, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("access_token", accessToken.getToken());
		params.put("status", status);
		if (pic == null) {
			AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/statuses/update.json", params, "POST", listener);
		} else {
			params.put("pic", pic);
			AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/statuses/upload.json", params, "POST", listener);
		}
	}
}
