/*
 * Drives the About screen's follow buttons against the local API host. Canned answers go into
 * API_ANSWERS, and the recorded queries in API_REQUESTS show which calls were made and with which
 * token. Sina follow is checked with a stored token, for both the already-following and the new
 * case. It is also checked through an app sign-in whose result stores token, uid and expiry before
 * following. Tencent follow is checked through the web sign-in path and against an error answer.
 */
package com.zenvinor.cnmo.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.WebAuthActivity;
import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.TestSupport;
import com.zenvinor.cnmo.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends TestSupport {

	/**
	 * Paths of the follow-state lookup and of the follow request on the Sina API host.
	 */
	private static final String SHOW = "/2/friendships/show.json", CREATE = "/2/friendships/create.json";

	private static AboutActivity open() {
		// The maps are static and shared by all tests, so they are cleared before each screen
		// opens.
		API_REQUESTS.clear();
		return Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	private static void clickAndToast(Activity a, int id, String text) throws Exception {
		// Reset so that an earlier toast with the same text can't satisfy the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Polls instead of asserting at once, because the reply arrives in the background.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void versionAndSinaFollowWithStoredToken() throws Exception {
		AboutActivity a = open();
		assertEquals("V 1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
		// With a token and uid already stored, the click goes straight to the lookup and follow
		// calls.
		SharePreferenceUtil.commitSharePreference(a, "sina_token", "tok");
		SharePreferenceUtil.commitSharePreference(a, "sina_uid", "123");
		API_ANSWERS.put(SHOW, "{\"source\":{\"following\":false}}");
		API_ANSWERS.put(CREATE, "{}");
		clickAndToast(a, R.id.about_center1_ll, "添加关注成功");
		// The lookup carried the stored uid, and the follow carried the stored token.
		assertTrue(API_REQUESTS.get(SHOW).contains("source_id=123"));
		assertTrue(API_REQUESTS.get(CREATE).contains("access_token=tok"));
		// Dropping the recorded create lets the later assert show that no second follow request
		// was sent.
		API_REQUESTS.remove(CREATE);
		API_ANSWERS.put(SHOW, "{\"source\":{\"following\":true}}");
		clickAndToast(a, R.id.about_center1_ll, "您已关注此用户，无需重新添加！！");
		assertFalse(API_REQUESTS.containsKey(CREATE));
	}

	@Test
	public void sinaFollowSignsInFirst() throws Exception {
		AboutActivity a = open();
		// With the Sina app installed, the click asks that app to sign in before calling the API.
		install("com.sina.weibo");
		API_ANSWERS.put(SHOW, "{\"source\":{\"following\":false}}");
		API_ANSWERS.put(CREATE, "{}");
		a.findViewById(R.id.about_center1_ll).performClick();
		ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.sina.weibo.sdk.action.SIGN_IN", signIn.intent.getAction());
		assertEquals(32973, signIn.requestCode);
		ShadowToast.reset();
		// Returns the sign-in reply the way the app would. The expiry, given in seconds, must be
		// stored as a time after now.
		shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
				.putExtra("access_token", "newtok").putExtra("expires_in", "3600").putExtra("uid", "456"));
		assertEquals("newtok", SharePreferenceUtil.obtainSharePreference(a, "sina_token"));
		assertEquals("456", SharePreferenceUtil.obtainSharePreference(a, "sina_uid"));
		assertTrue(Long.parseLong(SharePreferenceUtil.obtainSharePreference(a, "sina_expireTime"))
				> System.currentTimeMillis());
		// The follow then goes on by itself with the new token.
		waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(API_REQUESTS.get(CREATE).contains("access_token=newtok"));
	}

	@Test
	public void tencentFollowWithTokenOrWebSignIn() throws Exception {
		AboutActivity a = open();
		// With no Tencent token saved yet, the click opens the web sign-in.
		a.findViewById(R.id.about_center2_ll).performClick();
		ShadowActivity.IntentForResult web = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(WebAuthActivity.class.getName(), web.intent.getComponent().getClassName());
		assertEquals(100, web.requestCode);
		// Saves the token that the follow request reads once the web sign-in result comes back.
		Util.saveSharePersistent(a, "ACCESS_TOKEN", "ttok");
		API_ANSWERS.put("/t/friends/add", "{\"ret\":0}");
		ShadowToast.reset();
		// The result carries no data, so the token must come from storage rather than from the
		// reply.
		shadowOf(a).receiveResult(web.intent, Activity.RESULT_OK, null);
		waitFor(() -> "添加腾讯微博关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(API_REQUESTS.get("/t/friends/add").contains("access_token=ttok"));
		// A nonzero ret makes the screen add msg after the failure text.
		API_ANSWERS.put("/t/friends/add", "{\"ret\":3,\"msg\":\"token expired\"}");
		clickAndToast(a, R.id.about_center2_ll, "添加腾讯微博关注失败：token expired");
	}
}
