// Stand-in for the Sina Weibo SDK: an access token, its uid and its expiry.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String uid = "";
	private String token = "";
	/** Expiry in ms since the epoch. */
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/** expiresTime: the expiry in ms as a decimal string, as getExpiresTime() gave it. */
	public Oauth2AccessToken(String token, String expiresTime) {
		this.token = token;
		this.expiresTime = parseLong(expiresTime);
	}

	/** Reads access_token, expires_in (seconds from now) and uid. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.token = values.getString("access_token");
		accessToken.uid = values.getString("uid");
		Object expiresIn = values.get("expires_in");
		if (expiresIn != null) {
			accessToken.expiresTime = System.currentTimeMillis() + parseLong(expiresIn.toString()) * 1000;
		}
		return accessToken;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
