/*
 * Checks the home screen against the server replacement's answers. It covers three carousel pages
 * that advance every three seconds and wrap, and a six-entry grid that opens pages in the web
 * view. It also covers a four-entry navigation bar, the update dialog, and a rebuild from the
 * saved answers when offline. Further checks show that destroying the screen stops its repeating
 * messages, and that Back needs two presses within a second on the home screen but one elsewhere.
 */
package com.zenvinor.cnmo.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.util.FileUtils;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ScreenTest {

	@Test
	public void serverScreenIsSavedRotatesOpensAndIsRebuiltOffline() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		// All three server-filled parts must be loaded before the screen is compared.
		waitFor(() -> pages(home) > 0 && ((GridView) home.findViewById(R.id.home_gv)).getCount() > 0
				&& ((ViewGroup) home.findViewById(R.id.home_navigate_ll)).getChildCount() > 0);
		assertScreen(home);
		// every 3 s the next page, the last one wrapping to the first
		for (String title : new String[] { "五款千元机续航横评", "秋季新品发布会汇总", "新款旗舰手机上手体验" }) {
			// idleFor moves the looper's clock forward, so each 3 s step runs the carousel's
			// delayed message once.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(title, ((TextView) home.findViewById(R.id.home_focus_text)).getText().toString());
		}
		// Three steps over three pages end on page 0, whose title was the starting one.
		assertEquals(0, ((ViewPager) home.findViewById(R.id.home_vp)).getCurrentItem());

		((GridView) home.findViewById(R.id.home_gv)).performItemClick(null, 2, 2);
		// peek leaves the intent in place so that nextStarted below can consume it.
		assertEquals(HOST + "/page/6", shadowOf(home).peekNextStartedActivity().getStringExtra("url"));
		assertEquals(WebViewActivity.class.getName(), nextStarted(home));
		home.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted(home));

		// offline from the saved answers; six saved navigation entries still give four
		JSONObject navigation = new JSONObject(FileUtils.read(home, "navigation"));
		JSONArray result = navigation.getJSONObject("data").getJSONArray("result");
		// Entries 0 and 1 are appended again, turning the saved four into six.
		result.put(result.get(0)).put(result.get(1));
		FileUtils.write(home, "navigation", navigation.toString());
		setOnline(false);
		// This screen sees no network and must build everything from the files the first screen
		// wrote.
		HomeActivity offline = start(HomeActivity.class);
		assertScreen(offline);
		// The no-network marker appears only after the screen's own check, so the test waits for
		// it.
		waitFor(() -> offline.findViewById(R.id.no_net_flag).getVisibility() == View.VISIBLE);
	}

	@Test
	public void destroyStopsTheCarouselAndTheNetworkCheck() throws Exception {
		ActivityController<HomeActivity> ctl = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = ctl.get();
		// Waits until a what=3 message is queued, so the destroy below has something to remove.
		waitFor(() -> home.handler.hasMessages(3));
		ctl.pause().stop().destroy();
		assertFalse(home.handler.hasMessages(3));
		// Real time passes and the looper runs in between, so any repeating message 123 left after
		// destroy would be queued again.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1100);
		assertFalse(home.handler.hasMessages(123));
	}

	@Test
	public void newerServerVersionShowsTheUpdateDialogThatNeedsStorage() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		// The dialog is only created once the server's version answer arrives.
		waitFor(() -> home.updateDialog != null);
		assertUpdateDialog(home.updateDialog, true);
		home.updateDialog.findViewById(R.id.update_yes_btn).performClick();
		// Accepting the update stops at the no-storage toast in this environment.
		assertEquals("没有存储卡，请加入存储卡！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceWithinASecondLeavesHomeWhileOtherScreensJustClose() {
		HomeActivity home = start(HomeActivity.class);
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting 1001 ms passes the one-second window, so the next press counts as a first press
		// and toasts again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
		back(home);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		// A press inside the window that the last toast opened finishes the home screen.
		back(home);
		assertTrue(home.isFinishing());

		// Screens missing from Constant.TOP_ACTIVITY_NAME finish on the first Back.
		SettingActivity settings = start(SettingActivity.class);
		back(settings);
		assertTrue(settings.isFinishing());
	}

	private static void back(Activity activity) {
		// Sends down and then up, since a real key press delivers both.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static int pages(HomeActivity home) {
		return ((ViewPager) home.findViewById(R.id.home_vp)).getAdapter().getCount();
	}

	private static void assertScreen(HomeActivity home) {
		// One dot per page, so the pages and the dots both count three.
		assertEquals(3, pages(home));
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.home_idot_ll)).getChildCount());
		assertEquals("新款旗舰手机上手体验", ((TextView) home.findViewById(R.id.home_focus_text)).getText().toString());
		GridView grid = (GridView) home.findViewById(R.id.home_gv);
		assertEquals(6, grid.getCount());
		// Idling lets the grid lay out its child views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("资讯", ((TextView) grid.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		ViewGroup navigation = (ViewGroup) home.findViewById(R.id.home_navigate_ll);
		assertEquals(4, navigation.getChildCount());
		assertEquals("首页", ((TextView) navigation.getChildAt(0).findViewById(R.id.tv)).getText().toString());
	}
}
