/*
 * Launches WXEntryActivity once for each WeChat result code in the "_wxapi_baseresp_errcode"
 * extra. Each code must show the toast text at the same index (0 success, -2 cancel, -1 failure),
 * and the activity must finish.
 */
package com.zenvinor.cnmo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenvinor.cnmo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends TestSupport {

	@Test
	public void toastsTheWeChatResultByCodeAndFinishes() {
		int[] codes = { 0, -2, -1 };
		String[] texts = { "分享成功", "分享取消", "分享失败" };
		for (int i = 0; i < codes.length; i++) {
			// setup() runs the lifecycle through resume, so the toast and finish must happen
			// during start-up.
			WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class,
					new Intent().putExtra("_wxapi_baseresp_errcode", codes[i])).setup().get();
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
		}
	}
}
