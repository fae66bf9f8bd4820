/*
 * Stores and reads string values in one private preferences file that every caller shares.
 */
package com.zenvinor.cnmo.util;

import android.content.Context;

public class SharePreferenceUtil {

	private static final String NAME = "settings";

	/* 取值, "" when none is stored */
	public static String obtainSharePreference(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	public static void commitSharePreference(Context context, String key,
			String value) {
		// commit writes on the calling thread, so the value is saved by the time this returns.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
