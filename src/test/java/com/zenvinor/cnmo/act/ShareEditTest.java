/*
 * Tests for ShareEdit, the editor that posts text to Sina or Tencent Weibo and shows the user
 * name, a remaining-character count and a picture. open() builds the activity with the platform,
 * content and imagePath extras. TestSupport's API_ANSWERS maps an API path to the JSON the stub
 * returns, and API_REQUESTS records what was sent to each path. Preferences set through pref()
 * before open() decide whether the name comes from the cache or is fetched. API replies arrive
 * asynchronously, so checks that depend on them poll with waitFor.
 */
package com.zenvinor.cnmo.act;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.TestSupport;
import com.zenvinor.cnmo.util.SharePreferenceUtil;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareEditTest extends TestSupport {

	/**
	 * Platform labels: passed as the platform extra and shown as the editor's title.
	 */
	private static final String SINA = "分享到新浪微博", TENCENT = "分享到腾讯微博";

	private static void pref(String key, String value) {
		SharePreferenceUtil.commitSharePreference(RuntimeEnvironment.getApplication(), key, value);
	}

	private static ShareEdit open(String platform, String content, String imagePath) {
		// API_REQUESTS is shared between tests, so it is cleared here so that it holds only the
		// requests made by this editor.
		API_REQUESTS.clear();
		return Robolectric.buildActivity(ShareEdit.class, new Intent().putExtra("platform", platform)
				.putExtra("content", content).putExtra("imagePath", imagePath)).setup().get();
	}

	private static String text(ShareEdit a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap picture(ShareEdit a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.share__edit_image)).getDrawable()).getBitmap();
	}

	/**
	 * Polls because the result toast appears only after the asynchronous API reply.
	 */
	private static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sinaWithCachedNameIsPrefilledAndSends() throws Exception {
		pref("sina_screen_name", "缓存名");
		pref("sina_token", "tok");
		pref("sina_uid", "123");
		pref("sina_expireTime", "9999999999999");
		API_ANSWERS.put("/2/statuses/upload.json", "{\"id\":1}");
		ShareEdit a = open(SINA, "hello 你好", "");
		assertEquals(SINA, text(a, R.id.share_edit_tv));
		assertEquals("hello 你好", text(a, R.id.share__edit_content));
		// The limit is 140 weighted characters, with ASCII counting half. "hello 你好" has 6 ASCII
		// characters (3) and 2 Chinese ones (2), so 140 - 5 = 135 remain.
		assertEquals("135", text(a, R.id.share_edit_num));
		assertEquals("缓存名", text(a, R.id.share_edit_user_tv));
		// With an empty imagePath the default info drawable is shown, compared here by its width.
		Bitmap info = BitmapFactory.decodeResource(a.getResources(), R.drawable.info);
		assertEquals(info.getWidth(), picture(a).getWidth());
		a.findViewById(R.id.share__edit_send_tv).performClick();
		// The activity finishes as soon as send is pressed, so the success toast is awaited after
		// it has closed.
		assertTrue(a.isFinishing());
		toast("分享成功");
		assertTrue(API_REQUESTS.get("/2/statuses/upload.json").contains("hello 你好"));
		// The cached screen name means no users/show lookup is made.
		assertFalse(API_REQUESTS.containsKey("/2/users/show.json"));
	}

	@Test
	public void weightedCountAndOverLimitSendStays() throws Exception {
		pref("sina_screen_name", "n");
		ShareEdit a = open(SINA, "", "");
		EditText edit = a.findViewById(R.id.share__edit_content);
		// 280 ASCII letters weigh 140, which leaves 0. 141 Chinese characters weigh 141, which
		// leaves -1. A negative count blocks sending with a toast, and the editor stays open.
		edit.setText("a".repeat(280));
		assertEquals("0", text(a, R.id.share_edit_num));
		edit.setText("中".repeat(141));
		assertEquals("-1", text(a, R.id.share_edit_num));
		a.findViewById(R.id.share__edit_send_tv).performClick();
		assertEquals("输入字数超出限制！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void sinaNameIsFetchedAndCachedAndFilePictureShown() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		// Writes a 7x5 PNG into the cache directory. A shown width of 7 proves the picture was
		// loaded from imagePath rather than the info drawable.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		pref("sina_token", "tok");
		pref("sina_uid", "123");
		// With no cached screen name, the editor requests users/show with the uid and stores the
		// answer under sina_screen_name.
		API_ANSWERS.put("/2/users/show.json", "{\"id\":123,\"screen_name\":\"新浪用户\"}");
		ShareEdit a = open(SINA, "x", png.getPath());
		assertEquals(7, picture(a).getWidth());
		waitFor(() -> "新浪用户".equals(text(a, R.id.share_edit_user_tv)));
		assertEquals("新浪用户", SharePreferenceUtil.obtainSharePreference(a, "sina_screen_name"));
		assertTrue(API_REQUESTS.get("/2/users/show.json").contains("uid=123"));
	}

	@Test
	public void tencentNickIsFetchedAndCachedAndPostsWithPicture() throws Exception {
		// The Tencent token lives in the SDK Util's persistent store, not in SharePreferenceUtil.
		Util.saveSharePersistent(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", "ttok");
		API_ANSWERS.put("/t/user/info", "{\"ret\":0,\"data\":{\"nick\":\"腾讯昵称\"}}");
		API_ANSWERS.put("/t/t/add_pic", "{\"ret\":0}");
		ShareEdit a = open(TENCENT, "tencent text", "");
		waitFor(() -> "腾讯昵称".equals(text(a, R.id.share_edit_user_tv)));
		assertEquals("腾讯昵称", SharePreferenceUtil.obtainSharePreference(a, "tencent_nick_name"));
		a.findViewById(R.id.share__edit_send_tv).performClick();
		toast("分享成功");
		// The post goes to add_pic even though imagePath is empty.
		assertTrue(API_REQUESTS.get("/t/t/add_pic").contains("tencent text"));
	}

	@Test
	public void failuresFallBackToSdkNameAndToastTheError() throws Exception {
		Util.saveSharePersistent(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", "ttok");
		Util.saveSharePersistent(RuntimeEnvironment.getApplication(), "NAME", "sdkname");
		// With no answer for user/info, the editor falls back to the NAME stored through the SDK.
		// The Sina upload with no answer then toasts the stub's "no answer" message.
		API_ANSWERS.remove("/t/user/info");
		ShareEdit a = open(TENCENT, "t", "");
		waitFor(() -> "sdkname".equals(text(a, R.id.share_edit_user_tv)));
		pref("sina_screen_name", "n");
		API_ANSWERS.remove("/2/statuses/upload.json");
		open(SINA, "s", "").findViewById(R.id.share__edit_send_tv).performClick();
		toast("分享失败：no answer");
	}
}
