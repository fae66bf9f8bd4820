/*
 * Stand-in for the app's own server (HttpConfig.SERVER), which cannot be reached here. It serves
 * what data.json and the files beside it hold, from System.getProperty("appserver.dir",
 * "stubs/appserver"); "{host}" in data.json becomes the request's Host header.
 *   /app/startlogo, /app/focus, /app/sudoku, /app/navigation, /app/update: JSON from data.json
 *   /app/collect, /app/cancelcollect, /app/mycollect: each device's (pid) pages, kept in memory
 *   /img/<name>, /download/<name>: files in img/ and download/; /page/<n>: a tiny HTML page
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppServer {

	private final HttpServer server;
	private final File dir = new File(System.getProperty("appserver.dir", "stubs/appserver"));
	/* device id -> page address -> title, in the order collected */
	private final Map<String, Map<String, String>> collections = new HashMap<String, Map<String, String>>();

	/* Starts on the loopback address; port 0 takes any free port. */
	public static AppServer start(int port) throws IOException {
		return new AppServer(port);
	}

	public static void main(String[] args) throws IOException {
		AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("AppServer on port " + s.getPort());
	}

	private AppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", e.toString());
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String host = ex.getRequestHeaders().getFirst("Host");
		File file = new File(dir, path.substring(1));
		if ((path.startsWith("/img/") || path.startsWith("/download/")) && file.isFile()) {
			send(ex, 200, path.startsWith("/img/") ? "image/png"
					: "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
		} else if (path.startsWith("/page/")) {
			String n = escape(path.substring(6));
			html(ex, "<title>页面 " + n + "</title></head><body><h1>页面 " + n + "</h1>");
		} else if (path.equals("/app/mycollect")) {
			StringBuilder sb = new StringBuilder("<title>我的收藏</title></head><body>");
			synchronized (this) {
				Map<String, String> pages = collections.get(q.get("pid"));
				if (pages != null) {
					for (Map.Entry<String, String> e : pages.entrySet()) {
						sb.append("<p><a href=\"").append(escape(e.getKey())).append("\">")
								.append(escape(e.getValue())).append("</a></p>");
					}
				}
			}
			html(ex, sb.toString());
		} else if (path.equals("/app/collect") || path.equals("/app/cancelcollect")) {
			json(ex, collect(path.equals("/app/collect"), q));
		} else {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(
					new File(dir, "data.json").toPath()), "UTF-8").replace("{host}", host));
			String name = path.startsWith("/app/") ? path.substring(5) : "";
			if (name.equals("startlogo")) {
				String logo = data.getString("startlogo");
				byte[] md5 = MessageDigest.getInstance("MD5").digest(
						Files.readAllBytes(new File(dir, "img/" + logo).toPath()));
				json(ex, ok(new JSONObject().put("logoSrc", "http://" + host + "/img/" + logo)
						.put("picMd5", String.format("%032x", new BigInteger(1, md5)))));
			} else if (data.has(name)) {
				json(ex, ok(data.get(name)));
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		}
	}

	/* A page is kept once per device; a missing address, title or device is refused. */
	private synchronized JSONObject collect(boolean add, Map<String, String> q) throws Exception {
		String url = q.get("url"), title = q.get("title"), pid = q.get("pid");
		if (url == null || url.length() == 0) {
			return answer("0", 1015, "缺少网址");
		} else if (title == null || title.length() == 0) {
			return answer("0", 1016, "缺少标题");
		} else if (pid == null || pid.length() == 0) {
			return answer("0", 1017, "缺少设备号");
		}
		Map<String, String> pages = collections.get(pid);
		if (pages == null) {
			pages = new LinkedHashMap<String, String>();
			collections.put(pid, pages);
		}
		if (add) {
			if (pages.containsKey(url)) {
				return answer("0", 60000013, "已经收藏");
			}
			pages.put(url, title);
			return answer("1", 60000015, "收藏成功");
		}
		return pages.remove(url) != null ? answer("1", 60000016, "取消收藏成功")
				: answer("0", 60000014, "取消收藏失败");
	}

	private static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("status", "1").put("data", data);
	}

	private static JSONObject answer(String status, long code, String message) throws Exception {
		return new JSONObject().put("status", status).put("code", code).put("message", message);
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	private static void html(HttpExchange ex, String headAndBody) throws IOException {
		send(ex, 200, "text/html; charset=utf-8",
				"<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + headAndBody + "</body></html>");
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString());
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
