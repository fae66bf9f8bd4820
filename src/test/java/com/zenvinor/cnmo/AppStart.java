/*
 * Drives the app end to end against a local server. main runs this class through JUnit and exits
 * with 0 or 1 by the result. run waits for the splash's next started activity and builds the home
 * screen from it. It then polls the main looper until the grid, navigation bar and carousel dots
 * are filled, and prints them.
 */
package com.zenvinor.cnmo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvinor.cnmo.act.HomeActivity;
import com.zenvinor.cnmo.act.WelcomeActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/**
 * The start, not a test (the test command does not run it): starts the server replacement of
 * stubs/ on port appserver.port (8080 unless set), points the app at it, runs the launcher,
 * WelcomeActivity, in Robolectric (the app's host here), goes on to the home screen and prints
 * what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// The exit status lets a script tell whether run passed.
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppServer server = AppServer.start(Integer.getInteger("appserver.port", 8080));
		// HttpConfig fixes its addresses when it is first loaded, so the property must be set
		// before any screen touches it.
		System.setProperty("cnmo.server", "http://localhost:" + server.getPort());
		System.out.println("server: http://localhost:" + server.getPort());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("splash: " + welcome.getLocalClassName());
		Intent next = null;
		// Polls for up to 20 s. Idling runs the posted main-thread work, and the sleep gives
		// background requests time to answer.
		for (long end = System.currentTimeMillis() + 20000; next == null
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			next = shadowOf(welcome).getNextStartedActivity();
		}
		System.out.println("splash -> " + (next == null ? "nothing" : next.getComponent().getClassName()));
		// Built from the splash's own intent, so any extras it passes reach the home screen.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.home_gv);
		ViewGroup nav = (ViewGroup) home.findViewById(R.id.home_navigate_ll);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.home_idot_ll);
		// Waits until all three server-filled parts have content, or until 20 s pass.
		for (long end = System.currentTimeMillis() + 20000; (grid.getCount() == 0
				|| nav.getChildCount() == 0 || dots.getChildCount() == 0)
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("carousel: " + dots.getChildCount() + " pages, showing \""
				+ ((TextView) home.findViewById(R.id.home_focus_text)).getText() + "\"");
		for (int i = 0; i < grid.getCount(); i++) {
			// Grid items are the maps the adapter holds, so the title key is read straight from
			// them.
			System.out.println("grid: " + ((Map<?, ?>) grid.getItemAtPosition(i)).get("title"));
		}
		for (int i = 0; i < nav.getChildCount(); i++) {
			System.out.println("navigation: "
					+ ((TextView) nav.getChildAt(i).findViewById(R.id.tv)).getText());
		}
		server.stop();
	}
}
