// Stand-in for the Tencent Weibo SDK: friends/add (follow).
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class FriendAPI {

	private AccountModel account;

	public FriendAPI(AccountModel account) {
		this.account = account;
	}

	/** POST friends/add: format, access_token, name, fopenids (each when not null). */
	public void addFriend(Context context, String format, String name, String fopenids, HttpCallback callback,
			Class<?> targetClass, int resultType) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("format", format);
		params.put("access_token", account.getAccessToken());
		if (name != null) {
			params.put("name", name);
		}
		if (fopenids != null) {
			params.put("fopenids", fopenids);
		}
		ApiRequest.send("friends/add", true, params, null, callback);
	}
}
