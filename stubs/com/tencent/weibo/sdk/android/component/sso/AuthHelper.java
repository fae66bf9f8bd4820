// Stand-in for the Tencent Weibo SDK: sign-in through the installed Tencent Weibo app.
package com.tencent.weibo.sdk.android.component.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class AuthHelper {

	/** Broadcast by the Tencent Weibo app with its answer: access_token, name (or error_code, error). */
	private static final String ACTION_ANSWER = "com.tencent.weibo.sdk.action.AUTH_ANSWER";

	private static OnAuthListener listener;
	private static BroadcastReceiver receiver;
	/** The context the receiver is registered with. */
	private static Context receiverContext;

	/** Listens for the app's answer until unregister. */
	public static void register(Context context, OnAuthListener authListener) {
		unregister(context);
		listener = authListener;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				String token = intent.getStringExtra("access_token");
				if (TextUtils.isEmpty(token)) {
					listener.onAuthFail(intent.getIntExtra("error_code", -1), intent.getStringExtra("error"));
				} else {
					WeiboToken weiboToken = new WeiboToken();
					weiboToken.accessToken = token;
					listener.onAuthPassed(intent.getStringExtra("name"), weiboToken);
				}
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_ANSWER);
		receiverContext = context.getApplicationContext();
		// the answer comes from another app
		if (Build.VERSION.SDK_INT >= 33) {
			receiverContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			receiverContext.registerReceiver(receiver, filter);
		}
	}

	/** Asks the Tencent Weibo app to sign in; call register first. */
	public static void auth(Context context, String appKey) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.WBlog", 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onWeiBoNotInstalled();
			return;
		}
		Intent intent = new Intent("com.tencent.weibo.sdk.action.SIGN_IN");
		intent.setPackage("com.tencent.WBlog");
		intent.putExtra("app_key", appKey);
		intent.putExtra("caller_package", context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			listener.onWeiboVersionMisMatch();
		}
	}

	public static void unregister(Context context) {
		if (receiver != null) {
			receiverContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
