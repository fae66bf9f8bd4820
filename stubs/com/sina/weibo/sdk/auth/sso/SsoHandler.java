// Stand-in for the Sina Weibo SDK: sign-in through the installed Weibo app.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	/** Request code of the sign-in app's answer. */
	private static final int REQUEST_CODE = 32973;

	private Activity activity;
	private WeiboAuth weiboAuth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	/** Asks the Weibo app for a token; without the app, hands on to the web sign-in. */
	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		try {
			activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
		} catch (PackageManager.NameNotFoundException e) {
			weiboAuth.anthorize(listener);
			return;
		}
		Intent intent = new Intent("com.sina.weibo.sdk.action.SIGN_IN");
		intent.setPackage("com.sina.weibo");
		intent.putExtras(weiboAuth.getAuthInfo());
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			weiboAuth.anthorize(listener);
		}
	}

	/** Gives the sign-in app's answer to the listener. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
