// Stand-in for the Tencent Weibo SDK: posting a weibo with a picture.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboAPI {

	private AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	/** POST t/add_pic (multipart: format, access_token, content, pic); t/add when pic is null. */
	public void addPic(Context context, String content, String format, Bitmap pic, HttpCallback callback,
			Class<?> targetClass, int resultType) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("format", format);
		params.put("access_token", account.getAccessToken());
		params.put("content", content);
		ApiRequest.send(pic == null ? "t/add" : "t/add_pic", true, params, pic, callback);
	}
}
