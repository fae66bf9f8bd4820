package com.zenvinor.cnmo.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvinor.cnmo.TestSupport;
import com.zenvinor.cnmo.util.SharePreferenceUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends TestSupport {

	@Test
	public void onlineSplashStoresTheLogoAndGoesHome() throws Exception {
		final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("http://localhost:" + SERVER.getPort() + "/img/logo.png",
				SharePreferenceUtil.obtainSharePreference(activity, "logoSrc"));
	}
}
