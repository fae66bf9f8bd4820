// Stand-in for the Sina Weibo SDK: reads a share result from the intent the Weibo app sent back.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public class IWeiboShareAPI {

	IWeiboShareAPI() {
	}

	/** Calls onResponse when intent carries "_weibo_resp_errcode" (int) and "_weibo_resp_errstr". */
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
			return false;
		}
		BaseResponse resp = new BaseResponse();
		resp.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
		resp.errMsg = intent.getStringExtra("_weibo_resp_errstr");
		handler.onResponse(resp);
		return true;
	}
}
