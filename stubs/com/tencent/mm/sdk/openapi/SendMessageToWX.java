// Stand-in for the WeChat SDK: sending a message to a chat or to Moments.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		void toBundle(Bundle bundle) {
			bundle.putString("_wxapi_transaction", transaction);
			bundle.putInt("_wxapi_scene", scene);
			bundle.putString("_wxapi_title", message.title);
			bundle.putString("_wxapi_webpage_url", message.mediaObject.webpageUrl);
			bundle.putByteArray("_wxapi_thumb_data", message.thumbData);
		}
	}
}
