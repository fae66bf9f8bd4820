/*
 * Helpers behind the share screens. They take a bitmap of the current window and sign in to
 * Tencent Weibo. They post a web page to WeChat, or text with a picture to Sina or Tencent Weibo.
 * They also build image thumbnails, check whether an app is installed, and convert dp to pixels.
 * Each share call returns at once and reports its outcome only through a toast. The exception is
 * auth, which hands a successful sign-in to the ShareCallback and stores the token through the
 * Tencent SDK's persistent settings.
 */
package com.zenvinor.cnmo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.zenvinor.cnmo.callback.ShareCallback;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.WebAuthActivity;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 分享工具：截屏、腾讯微博授权、微信/新浪/腾讯微博分享
 */
public class ShareUtil {

	/** 当前窗口的截图 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		// Not laid out yet: use the screen size.
		if (width == 0 || height == 0) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			// Clamped to at least 1, because createBitmap throws for a zero width or height.
			width = Math.max(dm.widthPixels, 1);
			height = Math.max(dm.heightPixels, 1);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Draws the current view tree into the new bitmap; nothing is read back from the screen
		// itself.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 腾讯微博授权. On success the token is stored under "ACCESS_TOKEN" and the name under "NAME",
	 * then callback.shareSuccess(token). Without the Tencent Weibo app the web sign-in is opened
	 * with request code 100, which the caller's onActivityResult handles.
	 */
	public static void auth(final Activity activity, final ShareCallback callback) {
		// The listener uses the application context for settings, unregistering and toasts, so it
		// does not rely on the activity staying alive.
		final Context context = activity.getApplicationContext();
		AuthHelper.register(activity, new OnAuthListener() {

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "NAME", name);
				// The listener unregisters on both pass and fail, so each later auth call
				// registers a new one.
				AuthHelper.unregister(context);
				callback.shareSuccess(token.accessToken);
			}

			@Override
			public void onAuthFail(int result, String error) {
				AuthHelper.unregister(context);
				Toast.makeText(context, "腾讯微博授权失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onWeiBoNotInstalled() {
				webAuth(activity);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				webAuth(activity);
			}
		});
		// Registering must come first so that the sign-in result reaches the listener above.
		AuthHelper.auth(activity, "YOUR_TENCENT_APP_KEY");
	}

	private static void webAuth(Activity activity) {
		Intent intent = new Intent(activity, WebAuthActivity.class);
		// On this path auth's callback is never called; the token only reaches the caller through
		// the activity result.
		activity.startActivityForResult(intent, 100);
	}

	/** 分享网页到微信：timeline 为 true 时分享到朋友圈，否则分享给好友 */
	public static void shareWeixin(IWXAPI api, Context context, String url, String title, Bitmap thumb,
			boolean timeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The thumbnail is encoded as JPEG at quality 85 and used at the size it is given;
			// nothing is scaled here.
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time-based tag gives each request its own transaction name.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// false means the request never reached WeChat. A request that did arrive reports back
		// through WXEntryActivity instead.
		if (!api.sendReq(req)) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** 图片文件的缩略图（宽不超过约 100 像素）；路径为空或不可读时为 null */
	public static Bitmap compressImage(String path) {
		if (path == null || !new File(path).canRead()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size until the width fits within 100. A 1080-wide image goes 1, 2, 4,
		// 8, 16: 1080/8 is 135, over 100, and 1080/16 is 67. A file that isn't an image leaves
		// outWidth at -1, so the loop never runs and decodeFile returns null.
		while (options.outWidth / sampleSize > 100) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 是否安装了该应用 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			// Only whether the package is known matters; the returned info is ignored.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 分享到新浪微博（文字和图片） */
	public static void shareSina(Oauth2AccessToken accessToken, final Context context, String content, Bitmap image) {
		// The upload runs in the background, and the listener's toasts are its only result.
		new StatusesAPI(accessToken).upload(content, image, new RequestListener() {

			@Override
			public void onComplete(String response) {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				// The exception message is parsed as a Weibo error reply so that its error text
				// can be shown.
				Toast.makeText(context, "分享失败：" + ErrorInfo.parse(e.getMessage()).error, Toast.LENGTH_LONG).show();
			}
		});
	}

	/** 分享到腾讯微博（文字和图片） */
	public static void shareTencent(WeiboAPI api, final Context context, Bitmap image, String content) {
		api.addPic(context, content, "json", image, new HttpCallback() {

			@Override
			public void onResult(Object object) {
				// Success and failure both arrive here; the SDK's error message fills the failure
				// toast.
				ModelResult result = (ModelResult) object;
				if (result.isSuccess()) {
					Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "分享失败：" + result.getError_message(), Toast.LENGTH_LONG).show();
				}
			}
		}, null, 4);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 is 4.5, which becomes 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}
}
