/*
 * Callback that receives an access token after a successful sign-in.
 */
package com.zenvinor.cnmo.callback;

public interface ShareCallback {

	void shareSuccess(String token);
}
