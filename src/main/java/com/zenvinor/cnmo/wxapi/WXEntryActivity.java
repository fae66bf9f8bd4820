/*
 * Receives WeChat's reply to a share and toasts the outcome: success, cancel, or failure for every
 * other code. WeChat opens this activity, which hands the intent to the SDK with itself as
 * handler. It closes once a reply is shown, or at once when the intent carries nothing to handle.
 * Other screens can route replies through the static handler instead; it toasts with the
 * application context and finishes nothing.
 */
package com.zenvinor.cnmo.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenvinor.cnmo.base.BaseApplication;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享结果回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * The handler other screens pass to handleIntent: it toasts the result with the application
	 * context, so no activity is held in a static field.
	 */
	private static final IWXAPIEventHandler HANDLER = new IWXAPIEventHandler() {

		// Requests coming from WeChat are ignored; only replies are shown.
		@Override
		public void onReq(BaseReq req) {
		}

		@Override
		public void onResp(BaseResp resp) {
			showResult(BaseApplication.getContext(), resp);
		}
	};

	private IWXAPI api;

	public static IWXAPIEventHandler getWXEntryActivity() {
		return HANDLER;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The last argument turns off the SDK's signature check.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		// Nothing to show without a result.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest launch.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		showResult(this, resp);
		// Closes after each reply; the activity never sets a layout of its own.
		finish();
	}

	private static void showResult(Context context, BaseResp resp) {
		String text;
		// Any code other than OK and user cancel counts as a failure.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			text = "分享成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			text = "分享取消";
			break;
		default:
			text = "分享失败";
			break;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
