// Stand-in for the WeChat SDK: receiver of requests and results from the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
