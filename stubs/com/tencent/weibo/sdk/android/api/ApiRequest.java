// Stand-in for the Tencent Weibo SDK: API calls over HTTP on a worker thread, answered on the main thread.
package com.tencent.weibo.sdk.android.api;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

class ApiRequest {

	/**
	 * GET or POST {tencent.weibo.api}/path with params; pic (when not null) makes the POST
	 * multipart/form-data.
	 */
	static void send(final String path, final boolean post, final Map<String, String> params, final Bitmap pic,
			final HttpCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ModelResult result;
				try {
					result = request(path, post, params, pic);
				} catch (IOException e) {
					result = new ModelResult(false, null, e.toString());
				}
				final ModelResult answer = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(answer);
					}
				});
			}
		}).start();
	}

	private static ModelResult request(String path, boolean post, Map<String, String> params, Bitmap pic)
			throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		String url = System.getProperty("tencent.weibo.api", "https://open.t.qq.com/api") + "/" + path;
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
		if (post) {
			byte[] data;
			if (pic != null) {
				String boundary = "----tweibo" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (Map.Entry<String, String> e : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\""
						+ "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				pic.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				data = out.toByteArray();
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				data = query.toString().getBytes("UTF-8");
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
		}
		int code = conn.getResponseCode();
		String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
		conn.disconnect();
		boolean success = code / 100 == 2;
		String message = body.length() > 0 ? body : "HTTP " + code;
		try {
			JSONObject json = new JSONObject(body);
			if (json.optInt("ret", 0) != 0) {
				success = false;
			}
			message = json.optString("msg", message);
		} catch (JSONException e) {
			// not JSON: keep the body
		}
		return new ModelResult(success, body, success ? null : message);
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
