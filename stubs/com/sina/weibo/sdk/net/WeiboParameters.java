// Stand-in for the Sina Weibo SDK: the parameters of an API call (text, or a picture sent as multipart).
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

	private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, Bitmap value) {
		params.put(key, value);
	}

	boolean hasBitmap() {
		for (Object value : params.values()) {
			if (value instanceof Bitmap) {
				return true;
			}
		}
		return false;
	}

	/** a=1&b=2, URL-encoded. */
	String encodeUrl() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	/** multipart/form-data body; pictures as JPEG. */
	byte[] multipart(String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"").getBytes("UTF-8"));
			if (e.getValue() instanceof Bitmap) {
				out.write("; filename=\"pic.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n".getBytes("UTF-8"));
				((Bitmap) e.getValue()).compress(Bitmap.CompressFormat.JPEG, 80, out);
			} else {
				out.write(("\r\n\r\n" + e.getValue()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
