// Stand-in for the Sina Weibo SDK: the user of users/show.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String screen_name;

	/** The user, or null when the JSON is not one (no screen_name). */
	public static User parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!obj.has("screen_name")) {
				return null;
			}
			User user = new User();
			user.screen_name = obj.getString("screen_name");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
