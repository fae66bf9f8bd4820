/*
 * Reads the status through optString, so a numeric 1 also passes and a missing field fails.
 */
package com.zenvinor.cnmo.util;

import org.json.JSONObject;

public class JsonCheck {

	/* 服务器返回成功: "status" is "1" */
	public static boolean isCorrect(JSONObject json) {
		return "1".equals(json.optString("status"));
	}
}
