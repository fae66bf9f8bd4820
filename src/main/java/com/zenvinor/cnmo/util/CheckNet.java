package com.zenvinor.cnmo.util;

import android.content.Context;

public class CheckNet {

	/* 0 无网络: the same check as NetworkUtils */
	public static int netType(Context context) {
		return NetworkUtils.getNetworkState(context);
	}
}
