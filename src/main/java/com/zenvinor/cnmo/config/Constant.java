package com.zenvinor.cnmo.config;

import com.zenvinor.cnmo.act.HomeActivity;

public class Constant {

	/* 按两次返回键退出的界面, in the form DavikActivityManager.getCurrentActivityName gives */
	public static final String[] TOP_ACTIVITY_NAME = { HomeActivity.class
			.getName() };
}
