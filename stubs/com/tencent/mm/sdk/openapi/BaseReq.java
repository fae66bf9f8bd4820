// Stand-in for the WeChat SDK: a request to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {

	public String transaction;

	/** Writes the request as the intent extras the WeChat app reads. */
	abstract void toBundle(Bundle bundle);
}
