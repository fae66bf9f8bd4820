package com.zenvinor.cnmo.config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务器接口地址. Every address is built from SERVER; the system property cnmo.server points the
 * app at another server, such as the replacement in stubs/ on this machine.
 */
public class HttpConfig {

	public static final String SERVER = System.getProperty("cnmo.server",
			"http://api.app.example");

	/* 启动图 */
	public static final String startup_logo_url = SERVER + "/app/startlogo";
	/* 焦点图 */
	public static final String focus_url = SERVER + "/app/focus";
	/* 九宫格 */
	public static final String sudoku_url = SERVER + "/app/sudoku";
	/* 底部导航 */
	public static final String footer_navigation_url = SERVER + "/app/navigation";
	/* 版本更新 */
	public static final String update_url = SERVER + "/app/update";
	/* 我的收藏, the caller appends the device id */
	public static final String myCollect = SERVER + "/app/mycollect?pid=";

	/**
	 * 收藏. The title comes encoded; the page address is encoded here so it reaches the server
	 * whole.
	 */
	public static String getCollectionUrl(String url, String title, String pid) {
		return SERVER + "/app/collect?url=" + encode(url) + "&title=" + title
				+ "&pid=" + pid;
	}

	/* 取消收藏 */
	public static String getCancelCollectionUrl(String url, String title,
			String pid) {
		return SERVER + "/app/cancelcollect?url=" + encode(url) + "&title="
				+ title + "&pid=" + pid;
	}

	public static String encode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
