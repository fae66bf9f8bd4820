// Stand-in for the Tencent Weibo SDK: the outcome of an API call.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private boolean success;
	private Object obj;
	private String error_message;

	public ModelResult(boolean success, Object obj, String error_message) {
		this.success = success;
		this.obj = obj;
		this.error_message = error_message;
	}

	/** HTTP 2xx and "ret" 0 (when present). */
	public boolean isSuccess() {
		return success;
	}

	/** The response body. */
	public Object getObj() {
		return obj;
	}

	public String getError_message() {
		return error_message;
	}
}
