// Stand-in for the QQ connect SDK: share to QQ Zone through the QQ app, or its web share page.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Tencent {

	private String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * params: title and targetUrl (required), summary, imageUrl (string list). Hands the share to
	 * the QQ app, or to the web share page (setting qzone.share) without it, then onComplete(null).
	 * Callable from any thread; the activity is started on the main thread.
	 */
	public void shareToQzone(final Activity activity, Bundle params, final IUiListener listener) {
		String title = params.getString("title");
		String targetUrl = params.getString("targetUrl");
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(targetUrl)) {
			listener.onError(new UiError(-6, "分享的标题或链接为空", null));
			return;
		}
		boolean qqInstalled;
		try {
			activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			qqInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			qqInstalled = false;
		}
		final Intent intent;
		if (qqInstalled) {
			intent = new Intent("com.tencent.tauth.action.SHARE_TO_QZONE");
			intent.setPackage("com.tencent.mobileqq");
			intent.putExtras(params);
			intent.putExtra("appId", appId);
		} else {
			StringBuilder url = new StringBuilder(System.getProperty("qzone.share",
					"https://qzs.qzone.qq.com/open/connect/widget/mobile/qzshare/index.html"));
			url.append("?title=").append(encode(title)).append("&summary=").append(encode(params.getString("summary")))
					.append("&targetUrl=").append(encode(targetUrl));
			ArrayList<String> images = params.getStringArrayList("imageUrl");
			if (images != null) {
				for (String image : images) {
					url.append("&imageUrl=").append(encode(image));
				}
			}
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					listener.onError(new UiError(-1, "没有可以分享的应用", e.getMessage()));
					return;
				}
				listener.onComplete(null);
			}
		});
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
