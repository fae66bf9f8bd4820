/*
 * Base class for the screen tests, adding helpers to TestSupport. It provides the local server
 * address, a switch for the emulated network state, activity start-up, the class name of the next
 * started activity, and a check of the update dialog's two forms.
 */
package com.zenvinor.cnmo.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared setup of the screen tests. */
public abstract class ScreenTest extends TestSupport {

	/**
	 * Built from the port of TestSupport's SERVER when the class is initialised.
	 */
	static final String HOST = "http://localhost:" + SERVER.getPort();

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online sets a connected mobile network as the active one. Offline sets no active network
		// at all, which the screens treat as having no connection.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	static String nextStarted(Activity activity) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
		// the next one. If nothing was started, the call fails with a NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The update dialog: update / no update when there is one, else only the know button. */
	static void assertUpdateDialog(Dialog dialog, boolean hasUpdate) {
		assertTrue(dialog.isShowing());
		assertEquals(hasUpdate ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.update_unknow_ll).getVisibility());
		assertEquals(hasUpdate ? View.GONE : View.VISIBLE, dialog.findViewById(R.id.update_know_bt).getVisibility());
	}
}
