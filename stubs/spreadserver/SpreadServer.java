/*
 * Stand-in for the spread server (the addresses in Constance): a small HTTP server on this
 * machine that answers the SDK's actions from catalog.json beside this file, records every
 * request it gets and serves one icon for the more-apps list.
 */
package spreadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadServer {
	private static final Path HOME = Paths.get("stubs", "spreadserver");

	private final HttpServer server;
	private final JSONArray catalog;
	private final String iconUrl;
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public SpreadServer(int port) throws IOException, JSONException {
		catalog = new JSONArray(new String(Files.readAllBytes(HOME.resolve("catalog.json")), StandardCharsets.UTF_8));
		iconUrl = "http://127.0.0.1:" + port + "/icon.png";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/spread", this::answer);
		server.createContext("/icon.png", exchange -> send(exchange, "image/png", Files.readAllBytes(HOME.resolve("icon.png"))));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public List<Map<String, String>> getRequests() {
		return requests;
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		requests.add(query);
		try {
			send(exchange, "application/json", answerFor(query).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private JSONObject answerFor(Map<String, String> query) throws JSONException {
		String action = String.valueOf(query.get("action"));
		String appId = query.get("appId");
		JSONObject answer = new JSONObject();
		answer.put("status", "1");
		if (action.equals("start")) {
			JSONObject self = null;
			for (int i = 0; i < catalog.length(); i++) {
				if (catalog.getJSONObject(i).getString("appID").equals(appId)) {
					self = catalog.getJSONObject(i);
				}
			}
			if (self != null && isNewer(self.getString("appVersion"), String.valueOf(query.get("appVersion")))) {
				answer.put("updateStatus", "1");
				answer.put("updateVersion", self.getString("appVersion"));
				answer.put("updateVerDesc", self.getString("appDesc"));
				answer.put("updateAppUrl", self.getString("appAddress"));
			} else {
				answer.put("updateStatus", "0");
			}
			answer.put("serverTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			JSONObject alert = new JSONObject();
			alert.put("alertType", "1");
			alert.put("appList", new JSONArray(othersThan(appId)));
			answer.put("alertList", new JSONArray().put(alert));
		} else if (action.equals("startMore")) {
			List<JSONObject> apps = othersThan(appId);
			Collections.sort(apps, (a, b) -> Integer.compare(b.optInt("appWeight"), a.optInt("appWeight")));
			for (JSONObject app : apps) {
				app.put("moreIconUrl", iconUrl);
			}
			answer.put("appList", new JSONArray(apps));
		} else if (!action.equals("startApp") && !action.equals("adsView") && !action.equals("adsClick")) {
			answer.put("status", "0");
		}
		return answer;
	}

	private List<JSONObject> othersThan(String appId) throws JSONException {
		List<JSONObject> apps = new ArrayList<JSONObject>();
		for (int i = 0; i < catalog.length(); i++) {
			JSONObject app = catalog.getJSONObject(i);
			if (!app.getString("appID").equals(appId)) {
				apps.add(new JSONObject(app.toString()));
			}
		}
		return apps;
	}

	private static boolean isNewer(String version, String than) {
		String[] a = version.split("\\.");
		String[] b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
