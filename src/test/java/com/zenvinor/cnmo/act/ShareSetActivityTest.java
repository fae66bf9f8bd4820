/*
 * Tests for ShareSetActivity, which binds and unbinds Sina and Tencent Weibo accounts and shows
 * the bound names or "未绑定". A Sina binding is answered through receiveResult on the sign-in
 * activity started for a result; a Tencent binding is answered through the AUTH_ANSWER broadcast.
 * The screen then fetches the user's name from the stub API and caches it in preferences.
 * Unbinding goes through a confirm dialog and empties the stored keys and the label. API replies
 * come from API_ANSWERS, so label changes caused by requests are polled with waitFor.
 */
package com.zenvinor.cnmo.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.TestSupport;
import com.zenvinor.cnmo.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareSetActivityTest extends TestSupport {

	private static String label(ShareSetActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the Sina row (app installed) and answers the sign-in with data. */
	private static void signInSina(ShareSetActivity a, int result, Intent data) {
		// The Sina app must be installed for the row to start the SDK sign-in for a result.
		// receiveResult passes the result code and data back to the activity as that sign-in's
		// answer.
		install("com.sina.weibo");
		a.findViewById(R.id.share_set_sina).performClick();
		// Taking the intent off the queue also supplies the intent that receiveResult needs to
		// match the request.
		Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.sina.weibo.sdk.action.SIGN_IN", signIn.getAction());
		shadowOf(a).receiveResult(signIn, result, data);
	}

	/** Clicks the row, checks the unbind question and confirms it. */
	private static void unbind(ShareSetActivity a, int row, String question) {
		a.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title must be the expected question before the positive button confirms it.
		assertEquals(question, shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void bindAndUnbindSina() throws Exception {
		ShareSetActivity a = Robolectric.setupActivity(ShareSetActivity.class);
		assertEquals("未绑定", label(a, R.id.share_set_sina_user));
		assertEquals("未绑定", label(a, R.id.share_set_tencent_user));
		API_ANSWERS.put("/2/users/show.json", "{\"id\":123,\"screen_name\":\"绑定用户\"}");
		// A result with access_token, expires_in and uid counts as a bound account. The screen
		// then asks users/show for the name and shows it.
		signInSina(a, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok")
				.putExtra("expires_in", "3600").putExtra("uid", "123"));
		waitFor(() -> "绑定用户".equals(label(a, R.id.share_set_sina_user)));
		assertEquals("绑定用户", SharePreferenceUtil.obtainSharePreference(a, "sina_screen_name"));

		API_ANSWERS.put("/2/account/end_session.json", "{\"result\":\"true\"}");
		unbind(a, R.id.share_set_sina, "确定取消绑定新浪微博吗？");
		waitFor(() -> "未绑定".equals(label(a, R.id.share_set_sina_user)));
		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		// The end_session call must carry the stored token.
		assertTrue(API_REQUESTS.get("/2/account/end_session.json").contains("access_token=tok"));
		// Each of the four Sina keys must be empty after unbinding. The key is used as the
		// assertion message, so a failure names it.
		for (String key : new String[] { "sina_uid", "sina_token", "sina_expireTime", "sina_screen_name" }) {
			assertEquals(key, "", SharePreferenceUtil.obtainSharePreference(a, key));
		}
	}

	@Test
	public void cancelledOrTokenlessSinaSignInBindsNothing() {
		ShareSetActivity a = Robolectric.setupActivity(ShareSetActivity.class);
		// A cancelled sign-in shows a toast. An OK result that has a code but no access_token is
		// treated as a failure: nothing is stored and the label stays "未绑定".
		signInSina(a, Activity.RESULT_CANCELED, null);
		assertEquals("新浪微博授权取消", ShadowToast.getTextOfLatestToast());
		signInSina(a, Activity.RESULT_OK, new Intent().putExtra("code", "abc").putExtra("uid", "123"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("新浪微博授权失败"));
		assertEquals("", SharePreferenceUtil.obtainSharePreference(a, "sina_uid"));
		assertEquals("未绑定", label(a, R.id.share_set_sina_user));
	}

	@Test
	public void bindAndUnbindTencent() throws Exception {
		ShareSetActivity a = Robolectric.setupActivity(ShareSetActivity.class);
		install("com.tencent.WBlog");
		API_ANSWERS.put("/t/user/info", "{\"ret\":0,\"data\":{\"nick\":\"腾讯昵称\"}}");
		a.findViewById(R.id.share_set_tencent).performClick();
		// With the Tencent app installed, the row click waits for this broadcast. The token it
		// carries is then sent to user/info to fetch the nick.
		a.sendBroadcast(new Intent("com.tencent.weibo.sdk.action.AUTH_ANSWER")
				.putExtra("access_token", "ttok").putExtra("name", "tname"));
		waitFor(() -> "腾讯昵称".equals(label(a, R.id.share_set_tencent_user)));
		assertTrue(API_REQUESTS.get("/t/user/info").contains("access_token=ttok"));

		unbind(a, R.id.share_set_tencent, "确定取消绑定腾讯微博吗？");
		// Unlike the Sina case, which is polled, the Tencent unbind is completed by idling the
		// main looper before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals("未绑定", label(a, R.id.share_set_tencent_user));
		assertEquals("", Util.getSharePersistent(a, "ACCESS_TOKEN"));
		// Unbinding empties both the SDK's ACCESS_TOKEN and the cached nick.
		assertEquals("", SharePreferenceUtil.obtainSharePreference(a, "tencent_nick_name"));
	}

	@Test
	public void cachedNamesAreShownAtStart() {
		// Names committed before the activity is created are shown as soon as it starts, with no
		// request.
		SharePreferenceUtil.commitSharePreference(RuntimeEnvironment.getApplication(), "sina_screen_name", "s名");
		SharePreferenceUtil.commitSharePreference(RuntimeEnvironment.getApplication(), "tencent_nick_name", "t名");
		ShareSetActivity a = Robolectric.setupActivity(ShareSetActivity.class);
		assertEquals("s名", label(a, R.id.share_set_sina_user));
		assertEquals("t名", label(a, R.id.share_set_tencent_user));
	}
}
