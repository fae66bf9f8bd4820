// Stand-in for the Sina Weibo SDK: an API error ({"error":..,"error_code":..}).
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

	public String error;
	public String error_code = "";

	/** Never null: text that is not such JSON becomes the error itself. */
	public static ErrorInfo parse(String message) {
		ErrorInfo info = new ErrorInfo();
		info.error = message;
		if (message != null) {
			try {
				JSONObject obj = new JSONObject(message);
				info.error = obj.optString("error", message);
				info.error_code = obj.optString("error_code");
			} catch (JSONException e) {
				// not JSON: keep the text
			}
		}
		return info;
	}

	@Override
	public String toString() {
		return "".equals(error_code) ? "error: " + error : "error: " + error + ", error_code: " + error_code;
	}
}
