package com.zenvinor.cnmo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.zenvinor.cnmo.util.VolleyTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/**
 * For the tests: the server replacement of stubs/ and a host for the sharing SDKs' API calls,
 * both on this machine and set before the app reads its settings, and a wait on the main looper.
 */
public class TestSupport {

	public static final AppServer SERVER;
	/** Answers of the API host by path ("/2/users/show.json", "/t/user/info"...); 404 otherwise. */
	public static final Map<String, String> API_ANSWERS = new ConcurrentHashMap<String, String>();
	/** The last query or body each path of the API host got. */
	public static final Map<String, String> API_REQUESTS = new ConcurrentHashMap<String, String>();

	static {
		try {
			SERVER = AppServer.start(0);
			System.setProperty("cnmo.server", "http://localhost:" + SERVER.getPort());
			HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			api.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws java.io.IOException {
					String path = exchange.getRequestURI().getPath();
					InputStream in = exchange.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					for (int b; (b = in.read()) != -1;) {
						body.write(b);
					}
					String query = exchange.getRequestURI().getRawQuery();
					API_REQUESTS.put(path, body.size() > 0 ? body.toString("UTF-8") : String.valueOf(query));
					String answer = API_ANSWERS.get(path);
					byte[] bytes = (answer == null ? "{\"error\":\"no answer\",\"error_code\":404}" : answer).getBytes("UTF-8");
					exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
					exchange.getResponseBody().write(bytes);
					exchange.close();
				}
			});
			api.start();
			String host = "http://localhost:" + api.getAddress().getPort();
			System.setProperty("weibo.api", host);
			System.setProperty("tencent.weibo.api", host + "/t");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A new Volley queue per test: a delivery dropped when the last test's main looper was reset
	 * never finishes its request, and Volley then holds every later request for that URL.
	 */
	@Before
	public void freshVolley() throws Exception {
		Field f = VolleyTool.class.getDeclaredField("instance");
		f.setAccessible(true);
		VolleyTool old = (VolleyTool) f.get(null);
		if (old != null) {
			old.getRequestQueue().stop();
		}
		f.set(null, null);
	}

	/** Installs an app that the SDKs hand on to (WeChat, QQ, the Weibo apps). */
	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
