/*
 * Two-press window: arming it makes isExit true for the next 1000 ms of elapsed time.
 */
package com.zenvinor.cnmo.util;

import android.os.SystemClock;

public class Exit {

	/**
	 * Zero until the first arming, so isExit is false before any press.
	 */
	private long deadline = 0;

	/* 一秒内再按一次即退出 */
	public void doExitInOneSecond() {
		deadline = SystemClock.elapsedRealtime() + 1000;
	}

	public boolean isExit() {
		return SystemClock.elapsedRealtime() < deadline;
	}
}
