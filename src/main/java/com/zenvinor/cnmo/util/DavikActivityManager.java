package com.zenvinor.cnmo.util;

import java.util.Stack;

import android.app.Activity;

/**
 * 界面栈: BaseActivity pushes on resume and pops on destroy and on Back.
 */
public class DavikActivityManager {

	private static DavikActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private DavikActivityManager() {
	}

	public static synchronized DavikActivityManager getScreenManager() {
		if (instance == null) {
			instance = new DavikActivityManager();
		}
		return instance;
	}

	/* 放到栈顶, once only */
	public void pushActivity(Activity activity) {
		activityStack.remove(activity);
		activityStack.push(activity);
	}

	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/* 栈顶界面的类名, "" when there is none */
	public String getCurrentActivityName() {
		if (activityStack.isEmpty()) {
			return "";
		}
		return activityStack.peek().getClass().getName();
	}
}
