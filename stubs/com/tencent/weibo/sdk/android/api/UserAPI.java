// Stand-in for the Tencent Weibo SDK: user/info.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserAPI {

	private AccountModel account;

	public UserAPI(AccountModel account) {
		this.account = account;
	}

	/** GET user/info?format=..&access_token=..; targetClass and resultType are not used. */
	public void getUserInfo(Context context, String format, HttpCallback callback, Class<?> targetClass, int resultType) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("format", format);
		params.put("access_token", account.getAccessToken());
		ApiRequest.send("user/info", false, params, null, callback);
	}
}
