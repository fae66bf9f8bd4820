// Stand-in for the Tencent Weibo SDK: answer of an API call (a ModelResult), on the main thread.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

	void onResult(Object object);
}
