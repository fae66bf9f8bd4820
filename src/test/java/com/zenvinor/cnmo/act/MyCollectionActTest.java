/*
 * Robolectric tests for MyCollectionAct, the screen that loads the device's collection page into
 * the show WebView. They check the loaded URL and that back finishes the screen. They also check
 * that the WebView and the refresh_network retry panel swap visibility on a load error, on a
 * restart click and on an offline start. Each test builds a new activity through start().
 */
package com.zenvinor.cnmo.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.TestSupport;
import com.zenvinor.cnmo.config.HttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActTest extends TestSupport {

	private static MyCollectionAct start() {
		return Robolectric.buildActivity(MyCollectionAct.class).setup().get();
	}

	/**
	 * Checks that the two views are in opposite states: with panel true the retry panel is visible
	 * and the WebView is gone, and with false it is the reverse.
	 */
	private static void assertPanel(MyCollectionAct a, boolean panel) {
		assertEquals(panel ? View.GONE : View.VISIBLE, a.findViewById(R.id.show).getVisibility());
		assertEquals(panel ? View.VISIBLE : View.GONE, a.findViewById(R.id.refresh_network).getVisibility());
	}

	@Test
	public void loadsTheDeviceCollectionAndBackFinishes() {
		MyCollectionAct a = start();
		WebView w = a.findViewById(R.id.show);
		assertEquals(HttpConfig.myCollect + a.getPhoneAddress(), shadowOf(w).getLastLoadedUrl());
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void errorShowsTheRetryPanelUntilRestartReloads() {
		MyCollectionAct a = start();
		WebView w = a.findViewById(R.id.show);
		WebViewClient c = shadowOf(w).getWebViewClient();
		// The panel is checked only after the error is followed by onPageFinished, the same order
		// in which the WebView reports a failed load.
		c.onReceivedError(w, -2, "failed", "x");
		c.onPageFinished(w, "x");
		assertPanel(a, true);
		a.findViewById(R.id.restart).performClick();
		// Restart reloads the page that is already loaded instead of loading a URL, so the reload
		// count goes from 0 to 1.
		assertEquals(1, shadowOf(w).getReloadInvocations());
		c.onPageFinished(w, "x");
		assertPanel(a, false);
	}

	@Test
	public void offlineStartShowsTheRetryPanel() {
		// A null active network makes the device look offline before the activity is created, so
		// no URL is loaded and the panel shows. Restart then loads the collection URL itself, not
		// a reload, because nothing was loaded before.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MyCollectionAct a = start();
		assertPanel(a, true);
		assertNull(shadowOf((WebView) a.findViewById(R.id.show)).getLastLoadedUrl());
		a.findViewById(R.id.restart).performClick();
		assertEquals(HttpConfig.myCollect + a.getPhoneAddress(), shadowOf((WebView) a.findViewById(R.id.show)).getLastLoadedUrl());
	}
}
