// Stand-in for the WeChat SDK: hands messages to the WeChat app and reads the results it sends back.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class IWXAPI {

	private Context context;
	private String appId;

	IWXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public void registerApp(String appId) {
		this.appId = appId;
	}

	/** Whether "com.tencent.mm" is installed. */
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the WeChat app with the request as extras; false when it is missing. */
	public boolean sendReq(BaseReq req) {
		if (!isWXAppInstalled()) {
			return false;
		}
		Intent intent = new Intent("com.tencent.mm.sdk.action.SEND_REQ");
		intent.setPackage("com.tencent.mm");
		Bundle extras = new Bundle();
		req.toBundle(extras);
		intent.putExtras(extras);
		intent.putExtra("_wxapi_app_id", appId);
		intent.putExtra("_wxapi_caller_package", context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/** Calls handler.onResp when intent carries "_wxapi_baseresp_errcode" (int) and "_wxapi_baseresp_errstr". */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
		resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
		handler.onResp(resp);
		return true;
	}
}
