/*
 * Single callback that receives an untyped result object.
 */
package com.zenvinor.cnmo.callback;

public interface SinaAuthCallback {

	void shareSuccess(Object obj);
}
