/*
 * Tests for WebViewActivity, the browser screen that loads the url extra into its show WebView. It
 * steps back and forward through history, swaps to a retry panel on errors, toggles the page in
 * the server's collection, and shares the page through a popup grid of eight targets. start()
 * keeps the ActivityController in ctl so a test can later pause, resume or deliver new intents; an
 * optional title is fed through the chrome client. share() opens the popup and pick() clicks a
 * grid position, returning the next started intent or null. Server replies are asynchronous, so
 * those checks poll.
 */
package com.zenvinor.cnmo.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.WebAuthActivity;
import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.TestSupport;
import com.zenvinor.cnmo.config.HttpConfig;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends TestSupport {

	/**
	 * Base address of the test pages served at HttpConfig.SERVER. start("1", ...) loads P + "1".
	 */
	private static final String P = HttpConfig.SERVER + "/page/";
	/**
	 * Each test gets a new instance, so ctl always refers to the activity that this test's start()
	 * created.
	 */
	private ActivityController<WebViewActivity> ctl;

	private WebViewActivity start(String page, String title) {
		ctl = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", P + page)).setup();
		// With a null title none is reported, which collectWithoutTitleShowsTheServerMessage
		// depends on.
		if (title != null) {
			shadowOf(web(ctl.get())).getWebChromeClient().onReceivedTitle(web(ctl.get()), title);
		}
		return ctl.get();
	}

	private static WebView web(Activity a) {
		return a.findViewById(R.id.show);
	}

	private static WebViewClient client(Activity a) {
		return shadowOf(web(a)).getWebViewClient();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static PopupWindow share(Activity a) {
		click(a, R.id.share);
		// The popup is found as the application's latest popup window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Intent pick(Activity a, PopupWindow popup, int item) {
		((GridView) popup.getContentView().findViewById(R.id.share_popwindow_gv)).performItemClick(null, item, item);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	/**
	 * With page true, the WebView and the foot_show bar are visible and the retry panel is gone;
	 * with false, it is the reverse.
	 */
	private static void assertPageShown(Activity a, boolean page) {
		assertEquals(page ? View.VISIBLE : View.GONE, web(a).getVisibility());
		assertEquals(page ? View.VISIBLE : View.GONE, a.findViewById(R.id.foot_show).getVisibility());
		assertEquals(page ? View.GONE : View.VISIBLE, a.findViewById(R.id.refresh_network).getVisibility());
	}

	@Test
	public void loadsThePageAndStepsThroughHistory() {
		WebViewActivity a = start("1", null);
		WebView w = web(a);
		assertEquals(P + "1", shadowOf(w).getLastLoadedUrl());
		// History entries are pushed explicitly so that back and forward have pages to move
		// between.
		shadowOf(w).pushEntryToHistory(P + "1");
		client(a).shouldOverrideUrlLoading(w, P + "2");
		shadowOf(w).pushEntryToHistory(P + "2");
		client(a).doUpdateVisitedHistory(w, P + "2", false);
		// On page 2, with nothing ahead, forward is disabled. After back returns to page 1,
		// doUpdateVisitedHistory enables it.
		assertFalse(a.findViewById(R.id.goForward).isEnabled());
		click(a, R.id.back);
		assertEquals(P + "1", w.getOriginalUrl());
		client(a).doUpdateVisitedHistory(w, P + "1", false);
		assertTrue(a.findViewById(R.id.goForward).isEnabled());
		// the page gone back to is the one shared
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, "页面 1");
		// The SMS body is the title followed directly by the URL, so "页面 1" + P + "1" shows that
		// the shared URL is the page gone back to.
		assertEquals("页面 1" + P + "1", pick(a, share(a), 6).getStringExtra("sms_body"));
		click(a, R.id.goForward);
		assertEquals(1, shadowOf(w).getGoForwardInvocations());
		// With no history left, back finishes the activity instead of moving the WebView.
		shadowOf(w).setCanGoBack(false);
		click(a, R.id.back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void linksApkLinksAndTopBar() {
		WebViewActivity a = start("1", null);
		// An ordinary link is loaded in the same WebView, and the method returns true.
		assertTrue(client(a).shouldOverrideUrlLoading(web(a), P + "2"));
		assertEquals(P + "2", shadowOf(web(a)).getLastLoadedUrl());
		String apk = HttpConfig.SERVER + "/download/cnmo.apk";
		// An APK link is handed to an ACTION_VIEW intent. The WebView keeps P + "2" as its last
		// loaded URL.
		assertTrue(client(a).shouldOverrideUrlLoading(web(a), apk));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk, view.getDataString());
		assertEquals(P + "2", shadowOf(web(a)).getLastLoadedUrl());
		click(a, R.id.top_title_all_right_ll);
		assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.top_title_all_back_iv);
		assertTrue(a.isFinishing());
	}

	@Test
	public void errorPanelStaysUntilRetryAndShowsWhenOfflineOnResume() {
		WebViewActivity a = start("1", null);
		// Error code -2 followed by onPageFinished shows the panel. Restart reloads once, and the
		// next onPageFinished shows the page again.
		client(a).onReceivedError(web(a), -2, "failed", P + "1");
		client(a).onPageFinished(web(a), P + "1");
		assertPageShown(a, false);
		click(a, R.id.restart);
		assertEquals(1, shadowOf(web(a)).getReloadInvocations());
		client(a).onPageFinished(web(a), P + "1");
		assertPageShown(a, true);
		// failed again, then back to the screen with a network: the page is loaded again
		client(a).onReceivedError(web(a), -2, "failed", P + "1");
		// A failed load followed by pause and resume while online reloads the page (count 2).
		// Resuming while offline shows the panel without a reload.
		ctl.pause().resume();
		assertEquals(2, shadowOf(web(a)).getReloadInvocations());
		client(a).onPageFinished(web(a), P + "1");
		assertPageShown(a, true);
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ctl.pause().resume();
		assertPageShown(a, false);
	}

	@Test
	public void collectTwiceCollectsThenCancels() throws Exception {
		// The device id is set before the activity starts. The collection list is then read back
		// from the server at myCollect plus getPhoneAddress().
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("t2-collect");
		WebViewActivity a = start("11", "页面 11");
		URL mine = new URL(HttpConfig.myCollect + a.getPhoneAddress());
		click(a, R.id.collect);
		waitToast("收藏成功");
		// The first click adds the page to the server's list. The second click on the same page
		// cancels the collection and removes it.
		assertTrue(new String(mine.openStream().readAllBytes(), "UTF-8").contains(P + "11"));
		click(a, R.id.collect);
		waitToast("取消收藏成功");
		assertFalse(new String(mine.openStream().readAllBytes(), "UTF-8").contains(P + "11"));
	}

	@Test
	public void collectWithoutTitleShowsTheServerMessage() throws Exception {
		// Page 12 is started with no title, and the toast shows the server's "缺少标题" message.
		click(start("12", null), R.id.collect);
		waitToast("缺少标题");
	}

	@Test
	public void shareShowsEightItemsAndKeepsAtMostFiveScreenshots() throws Exception {
		WebViewActivity a = start("1", "页面 1");
		File ext = a.getExternalCacheDir();
		// The test uses the external cache directory when there is one, else the internal cache,
		// and seeds it with four old jpg files.
		File dir = ext != null ? ext : a.getCacheDir();
		dir.mkdirs();
		for (int i = 0; i < 4; i++) {
			assertTrue(new File(dir, "old" + i + ".jpg").createNewFile());
		}
		PopupWindow popup = share(a);
		assertTrue(popup.isShowing());
		GridView g = popup.getContentView().findViewById(R.id.share_popwindow_gv);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			items.add(((Map<?, ?>) g.getAdapter().getItem(i)).get("txt"));
		}
		assertEquals(Arrays.asList("新浪微博", "腾讯微博", "QQ空间", "微信朋友圈", "微信好友", "邮件", "短信", "复制链接"), items);
		assertEquals("新浪微博", ((TextView) g.getAdapter().getView(0, null, g).findViewById(R.id.share_adapter_tv)).getText().toString());
		// With four seeded files, the first share writes a fifth. The second share finds five, and
		// the directory ends up holding a single non-empty screenshot.
		waitFor(() -> dir.listFiles().length == 5);
		share(a);
		waitFor(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
	}

	@Test
	public void mailSmsAndCopyLink() {
		WebViewActivity a = start("1", "页面 1");
		PopupWindow popup = share(a);
		Intent mail = pick(a, popup, 5);
		// Mail wraps an ACTION_SEND in a chooser, with the page title as the subject.
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("页面 1", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Intent sms = pick(a, popup, 6);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("页面 1" + P + "1", sms.getStringExtra("sms_body"));
		// Copy link starts nothing. It puts text ending in the download address on the clipboard
		// and confirms it with a toast.
		assertNull(pick(a, popup, 7));
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith("http://www.app.example/app/download/"));
		assertEquals("已经成功复制到剪切板", toast());
	}

	@Test
	public void weChatNeedsTheAppThenSendsThePageAndShowsTheResult() {
		WebViewActivity a = start("1", "页面 1");
		PopupWindow popup = share(a);
		assertNull(pick(a, popup, 3));
		assertEquals("您未安装微信，请先安装微信！！", toast());
		install("com.tencent.mm");
		String[] results = { "分享成功", "分享取消" };
		for (int i = 0; i < 2; i++) {
			// i = 0 picks position 3 (moments, scene 1) and i = 1 picks position 4 (friends, scene
			// 0). Result code 0 toasts success and -2 toasts cancel.
			Intent req = pick(a, popup, 3 + i);
			assertEquals("com.tencent.mm.sdk.action.SEND_REQ", req.getAction());
			assertEquals(1 - i, req.getIntExtra("_wxapi_scene", -1));
			assertEquals(P + "1", req.getStringExtra("_wxapi_webpage_url"));
			assertEquals("页面 1", req.getStringExtra("_wxapi_title"));
			ctl.newIntent(new Intent().putExtra("_wxapi_baseresp_errcode", -2 * i));
			assertEquals(results[i], toast());
		}
	}

	@Test
	public void qqZoneWithoutQqOpensTheWebSharePage() throws Exception {
		WebViewActivity a = start("1", "页面 1");
		Intent[] next = new Intent[1];
		// Without QQ installed, nothing starts at once. The web share page is opened later, so the
		// test polls and keeps the intent in a one-element array the lambda can write to.
		assertNull(pick(a, share(a), 2));
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		Uri page = next[0].getData();
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertEquals("页面 1", page.getQueryParameter("title"));
		assertEquals(P + "1", page.getQueryParameter("targetUrl"));
	}

	@Test
	public void sinaSignsInFirstThenOpensTheEditorAndShowsResults() {
		WebViewActivity a = start("1", "页面 1");
		PopupWindow popup = share(a);
		assertNull(pick(a, popup, 0));
		// Without the Sina app, the web sign-in fails with this toast. After the app is installed,
		// the SDK sign-in is started for a result, and an OK answer with a token opens the editor.
		assertEquals("新浪微博 Auth exception : web sign-in is not available here", toast());
		install("com.sina.weibo");
		Intent signIn = pick(a, popup, 0);
		assertEquals("com.sina.weibo.sdk.action.SIGN_IN", signIn.getAction());
		shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("access_token", "sina")
				.putExtra("expires_in", "3600").putExtra("uid", "123"));
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals("分享到新浪微博", edit.getStringExtra("platform"));
		String[] results = { "分享成功", "分享取消", "分享失败》》Error Message: boom" };
		// newIntent delivers each Sina response. Codes 0, 1 and 2 map to success, cancel, and
		// failure with the errstr appended.
		for (int code = 0; code < 3; code++) {
			ctl.newIntent(new Intent().putExtra("_weibo_resp_errcode", code).putExtra("_weibo_resp_errstr", "boom"));
			assertEquals(results[code], toast());
		}
	}

	@Test
	public void tencentWeiboSignsInOnTheWebOrUsesTheStoredToken() {
		WebViewActivity a = start("1", "页面 1");
		PopupWindow popup = share(a);
		pick(a, popup, 1);
		// With no stored Tencent token, WebAuthActivity starts with request code 100, and a cancel
		// starts nothing. Once ACCESS_TOKEN is saved, the same item opens the editor and passes
		// the token along.
		IntentForResult auth = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(WebAuthActivity.class.getName(), auth.intent.getComponent().getClassName());
		assertEquals(100, auth.requestCode);
		shadowOf(a).receiveResult(auth.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivity());
		Util.saveSharePersistent(a, "ACCESS_TOKEN", "tencent");
		Intent edit = pick(a, popup, 1);
		assertEquals(ShareEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals("分享到腾讯微博", edit.getStringExtra("platform"));
		assertEquals("tencent", edit.getStringExtra("token"));
	}
}
