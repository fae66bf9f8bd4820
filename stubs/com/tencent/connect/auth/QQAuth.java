// Stand-in for the QQ connect SDK: the app's QQ registration.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private QQAuth() {
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}
}
