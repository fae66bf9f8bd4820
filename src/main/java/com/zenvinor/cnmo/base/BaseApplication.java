/*
 * At startup this stores the installed version code and name in static fields, creates the shared
 * activity manager, and keeps itself in a static field that getContext() returns. BaseActivity
 * reaches the manager through getActivityManager() to push and pop activities.
 */
package com.zenvinor.cnmo.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenvinor.cnmo.util.DavikActivityManager;

public class BaseApplication extends Application {

	public static int mNetWorkState;
	public static String mVersionName;
	public static int mVersionCode;
	public static String mAppName = "default_app_name";

	public static String mDownloadPath = "/";
	public static boolean mShowUpdate = true;

	
	//单例模式中获取唯一的BaseApplication实例
	private static BaseApplication baseApplication;
	
	/**
	 * Static, so every caller of getActivityManager gets the one instance from
	 * DavikActivityManager.getScreenManager().
	 */
	public static DavikActivityManager activityManager = null;

	public void onCreate() {

		initLocalVersion();
		activityManager = DavikActivityManager.getScreenManager();
		baseApplication = this;
	};

	public void initLocalVersion() {

		PackageManager packageManager = null;
		PackageInfo pinfo = null;
		try {
			packageManager = getPackageManager();
			pinfo = packageManager.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			mVersionCode = pinfo.versionCode;
			mVersionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public DavikActivityManager getActivityManager() {
		return activityManager;
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext(){
		return baseApplication;
	}
}
