/*
 * Tests for RecommentActivity's buttons that recommend the app through WeChat chat, WeChat
 * moments, Sina Weibo and Tencent Weibo. Each button is pressed through click(), which returns the
 * next intent the activity started, or null if it started none. TestSupport's install() marks a
 * package as installed, which switches a button from a missing-app toast to the SDK request.
 * Tokens stored beforehand decide whether a button opens the ShareEdit editor at once or asks for
 * sign-in first.
 */
package com.zenvinor.cnmo.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.TestSupport;
import com.zenvinor.cnmo.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommentActivityTest extends TestSupport {

	/**
	 * The download link being recommended. Each WeChat request carries it as the webpage URL, and
	 * the Sina editor content ends with it.
	 */
	private static final String URL = "http://www.app-home.example/app/download/";

	private static Intent click(RecommentActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Every editor intent must name ShareEdit, carry the platform label shown as its title, and
	 * have an empty imagePath extra.
	 */
	private static void assertEditor(Intent i, String platform) {
		assertEquals(ShareEdit.class.getName(), i.getComponent().getClassName());
		assertEquals(platform, i.getStringExtra("platform"));
		assertEquals("", i.getStringExtra("imagePath"));
	}

	@Test
	public void weixinChatAndMomentsSendTheLinkAndText() {
		RecommentActivity a = Robolectric.setupActivity(RecommentActivity.class);
		// Without the WeChat package nothing is started and a toast is shown. After com.tencent.mm
		// is installed, the same button sends the SDK request.
		assertNull(click(a, R.id.recomment_weixin));
		assertEquals("您未安装微信，请先安装微信！！", ShadowToast.getTextOfLatestToast());
		install("com.tencent.mm");
		Intent chat = click(a, R.id.recomment_weixin);
		assertEquals("com.tencent.mm.sdk.action.SEND_REQ", chat.getAction());
		// The scene extra tells chat (0) from moments (1, checked below).
		assertEquals(0, chat.getIntExtra("_wxapi_scene", -1));
		assertEquals(URL, chat.getStringExtra("_wxapi_webpage_url"));
		assertTrue(chat.getStringExtra("_wxapi_title").startsWith("最近发现了手机中国客户端"));
		Intent moments = click(a, R.id.recomment_friends);
		assertEquals(1, moments.getIntExtra("_wxapi_scene", -1));
		assertEquals(URL, moments.getStringExtra("_wxapi_webpage_url"));
	}

	@Test
	public void sinaAndTencentWithStoredTokensOpenTheEditor() {
		RecommentActivity a = Robolectric.setupActivity(RecommentActivity.class);
		SharePreferenceUtil.commitSharePreference(a, "sina_token", "tok");
		// The Sina token with a far-future expiry timestamp, plus the Tencent ACCESS_TOKEN saved
		// in the SDK's own store, let both buttons go straight to the editor with no sign-in step.
		SharePreferenceUtil.commitSharePreference(a, "sina_expireTime", "9999999999999");
		Util.saveSharePersistent(a, "ACCESS_TOKEN", "ttok");
		Intent sina = click(a, R.id.recomment_sina);
		assertEditor(sina, "分享到新浪微博");
		assertTrue(sina.getStringExtra("content").endsWith(URL));
		assertEditor(click(a, R.id.recomment_tencent), "分享到腾讯微博");
	}

	@Test
	public void tencentSignInThroughTheAppThenEditor() {
		RecommentActivity a = Robolectric.setupActivity(RecommentActivity.class);
		install("com.tencent.WBlog");
		assertEquals("com.tencent.weibo.sdk.action.SIGN_IN", click(a, R.id.recomment_tencent).getAction());
		// The AUTH_ANSWER broadcast carries the token and name the way the Tencent app's reply
		// would. Idling the main looper runs the receiver, which stores ACCESS_TOKEN and then
		// opens the editor.
		a.sendBroadcast(new Intent("com.tencent.weibo.sdk.action.AUTH_ANSWER")
				.putExtra("access_token", "ttok").putExtra("name", "tname"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ttok", Util.getSharePersistent(a, "ACCESS_TOKEN"));
		assertEditor(shadowOf(a).getNextStartedActivity(), "分享到腾讯微博");
	}

	@Test
	public void sinaShareResultsToast() {
		ActivityController<RecommentActivity> c = Robolectric.buildActivity(RecommentActivity.class).setup();
		String[] toasts = { "分享成功", "分享取消", "分享失败》》Error Message: boom" };
		// newIntent delivers each Sina response to the running activity. Code 0 maps to success, 1
		// to cancel, and 2 to failure with the errstr text "boom" appended.
		for (int code = 0; code < 3; code++) {
			c.newIntent(new Intent().putExtra("_weibo_resp_errcode", code).putExtra("_weibo_resp_errstr", "boom"));
			assertEquals(toasts[code], ShadowToast.getTextOfLatestToast());
		}
	}
}
