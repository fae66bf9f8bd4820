/*
 * Tests for SettingActivity. They cover cache clearing after a confirm dialog, the rows that open
 * other screens, and back. They also cover the version row, which offers an update, downloads
 * cnmo.apk to external storage and starts the package installer, or says the app is up to date.
 * When offline, the version row stays disabled and uses the greyed background.
 */
package com.zenvinor.cnmo.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenvinor.cnmo.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ScreenTest {

	@Test
	public void clearCacheConfirmsRowsOpenTheirScreensBackFinishes() {
		SettingActivity settings = start(SettingActivity.class);
		settings.findViewById(R.id.setting_clearcatch_rl).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the main-thread work queued by the confirm click before the
		// toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清理缓存成功！", ShadowToast.getTextOfLatestToast());
		// rows and screens are parallel arrays: a click on rows[i] must start the class at
		// screens[i].
		int[] rows = { R.id.collect, R.id.about, R.id.softwareShare, R.id.shareset };
		Class<?>[] screens = { MyCollectionAct.class, AboutActivity.class, RecommentActivity.class, ShareSetActivity.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(settings));
		}
		settings.findViewById(R.id.back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void versionRowOffersTheUpdateDownloadsAndInstallsOrSaysUpToDate() throws Exception {
		// External storage is mounted so the download can be written to cnmo.apk in that
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity settings = start(SettingActivity.class);
		View row = settings.findViewById(R.id.setting_version_rl);
		// The test polls until the row is enabled, because a click on a disabled row does nothing.
		waitFor(row::isEnabled);
		row.performClick();
		assertUpdateDialog(settings.updateDialog, true);
		settings.updateDialog.findViewById(R.id.update_yes_btn).performClick();
		assertTrue(settings.progressDialog.isShowing());
		// peekNextStartedActivity leaves the intent queued, so the following
		// getNextStartedActivity still returns the installer intent.
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "cnmo.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The saved file must be as long as the stub server's cnmo.apk, which shows the whole file
		// was written.
		assertEquals(new File("stubs/appserver/download/cnmo.apk").length(), apk.length());
		assertFalse(settings.progressDialog.isShowing());

		// With updateVersionCode set to "1.0", the next click on the same row shows the no-update
		// form with only the know button and the up-to-date text.
		settings.updateVersionCode = "1.0";
		row.performClick();
		assertUpdateDialog(settings.updateDialog, false);
		assertTrue(((TextView) settings.updateDialog.findViewById(R.id.update_dialog_tv)).getText().toString()
				.contains("已经是最新版本"));
	}

	@Test
	public void offlineVersionRowStaysDisabledAndGreyed() {
		setOnline(false);
		View row = start(SettingActivity.class).findViewById(R.id.setting_version_rl);
		assertFalse(row.isEnabled());
		assertEquals(R.drawable.recommend_pressed_2, shadowOf(row.getBackground()).getCreatedFromResId());
	}
}
