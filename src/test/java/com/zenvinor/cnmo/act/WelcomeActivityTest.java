/*
 * Robolectric tests drive WelcomeActivity through three start-up paths. Online, it must save the
 * server's logo address under "logoSrc" and start HomeActivity. Offline with nothing stored, its
 * dialog offers the system settings, comes back as a new dialog when settings returns, and its
 * exit button finishes the activity. Offline with a stored logo, exit moves on to HomeActivity,
 * and so does a return from settings once the network is on.
 */
package com.zenvinor.cnmo.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends ScreenTest {

	/**
	 * The address expected under "logoSrc", built from the HOST that ScreenTest provides.
	 */
	private static final String LOGO = HOST + "/img/logo.png";

	@Test
	public void onlineSplashStoresTheLogoAndGoesHome() throws Exception {
		WelcomeActivity activity = start(WelcomeActivity.class);
		assertHome(activity);
		// Checked only after HomeActivity has started, so the address must already be saved when
		// the screen moves on.
		assertEquals(LOGO, SharePreferenceUtil.obtainSharePreference(activity, "logoSrc"));
	}

	@Test
	public void offlineFirstUseOffersSettingsRechecksOnReturnAndExits() throws Exception {
		setOnline(false);
		WelcomeActivity activity = start(WelcomeActivity.class);
		Dialog first = ShadowDialog.getLatestDialog();
		assertText(first, "\u4eb2\uff0c\u7b2c\u4e00\u6b21\u4f7f\u7528\u9700\u8981\u8054\u7f51\u54e6");
		Intent settings = openSettings(activity, first);
		// RESULT_CANCELED is what an activity returns when it sets no result. Coming back while
		// still offline must bring up the dialog again.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		Dialog again = ShadowDialog.getLatestDialog();
		// openSettings already required the first dialog to be dismissed, so this must be a new
		// dialog, not the old one shown again.
		assertNotSame(first, again);
		assertText(again, "\u4eb2\uff0c\u7b2c\u4e00\u6b21\u4f7f\u7528\u9700\u8981\u8054\u7f51\u54e6");
		again.findViewById(R.id.has_connect_dialog_btn_exit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineWithStoredLogoGoesOnOrGoesHomeOnceOnlineAfterSettings() throws Exception {
		// A logo stored before start turns the offline case into the no-network one, which shows a
		// different dialog text.
		SharePreferenceUtil.commitSharePreference(RuntimeEnvironment.getApplication(), "logoSrc", LOGO);
		setOnline(false);
		WelcomeActivity activity = start(WelcomeActivity.class);
		Dialog noNet = ShadowDialog.getLatestDialog();
		assertText(noNet, "\u4eb2\uff0c\u6ca1\u6709\u8054\u7f51\u54e6");
		noNet.findViewById(R.id.has_connect_dialog_btn_exit).performClick();
		assertHome(activity);

		// This is a second launch, still offline and with the same stored logo.
		activity = start(WelcomeActivity.class);
		Intent settings = openSettings(activity, ShadowDialog.getLatestDialog());
		// The network is switched on before the result arrives, so the check made on return
		// succeeds.
		setOnline(true);
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(HomeActivity.class.getName(), nextStarted(activity));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Clicks the open-wifi button and requires the dialog to close and a settings request with
	 * code 0. It returns that intent so receiveResult can match the result to the recorded
	 * request.
	 */
	private static Intent openSettings(Activity activity, Dialog dialog) {
		dialog.findViewById(R.id.has_connect_dialog_btn_openwifi).performClick();
		assertFalse(dialog.isShowing());
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_SETTINGS, started.intent.getAction());
		assertEquals(0, started.requestCode);
		return started.intent;
	}

	private static void assertText(Dialog dialog, String text) {
		assertTrue(dialog.isShowing());
		assertEquals(text, ((TextView) dialog.findViewById(R.id.has_connect_dialog_text_content)).getText().toString());
	}

	private static void assertHome(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		// Each getNextStartedActivity call takes the intent off the queue, so the lambda keeps it
		// in the one-slot array. The start may come after start() returns, so it is polled.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
