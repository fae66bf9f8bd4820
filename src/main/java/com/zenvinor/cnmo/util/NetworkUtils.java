/*
 * Reports with one of two int codes whether the device has a connected active network.
 */
package com.zenvinor.cnmo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static final int TYPE_NO = 0, TYPE_CONNECTED = 1;

	/* TYPE_NO 无网络, else TYPE_CONNECTED */
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having no active network and having one that is not yet or no longer connected both give
		// TYPE_NO.
		if (info == null || !info.isConnected()) {
			return TYPE_NO;
		}
		return TYPE_CONNECTED;
	}
}
