// Stand-in for the Sina Weibo SDK: API calls over HTTP on a worker thread, answered on the main thread.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncWeiboRunner {

	private static final String API = "https://api.weibo.com";

	/**
	 * Calls url with params ("GET" or "POST"). A leading https://api.weibo.com is replaced by the
	 * setting weibo.api. HTTP 2xx gives onComplete(body), anything else onWeiboException.
	 */
	public static void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				WeiboException error;
				try {
					body = request(url, params, httpMethod);
					error = null;
				} catch (WeiboException e) {
					error = e;
				} catch (IOException e) {
					error = new WeiboException(e.toString());
				}
				final String response = body;
				final WeiboException exception = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (exception == null) {
							listener.onComplete(response);
						} else {
							listener.onWeiboException(exception);
						}
					}
				});
			}
		}).start();
	}

	private static String request(String url, WeiboParameters params, String httpMethod) throws IOException {
		// The Weibo SDK itself reads no weibo.api setting and calls its own API host; in this
		// stub, that setting can send the calls to a server on this machine.
		if (url.startsWith(API)) {
			url = System.getProperty("weibo.api", API) + url.substring(API.length());
		}
		boolean get = "GET".equals(httpMethod);
		if (get) {
			url = url + "?" + params.encodeUrl();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(httpMethod);
		if (!get) {
			byte[] data;
			if (params.hasBitmap()) {
				String boundary = "----weibo" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				data = params.multipart(boundary);
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				data = params.encodeUrl().getBytes("UTF-8");
			}
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
		}
		int code = conn.getResponseCode();
		String body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
		conn.disconnect();
		if (code / 100 != 2) {
			throw new WeiboException(body.length() > 0 ? body : "HTTP " + code);
		}
		return body;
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
