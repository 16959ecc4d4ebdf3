// Stand-in for the recipe API (api.recipe-host.example) and the download, image, stat and crash hosts.
// Tests start it on a free loopback port and point http.proxyHost/http.proxyPort at it, so every
// absolute URL of the app arrives here; it routes by path and answers from recipes.json.

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecipeServer {
	private static final String IMG = "http://img.recipe-host.example/";
	private static final int PAGE_SIZE = 10;

	private final JSONObject data;
	private final byte[] png;
	/** 启动后发来的反馈消息 */
	private final JSONArray sent = new JSONArray();
	private HttpServer server;
	private ExecutorService executor;

	public RecipeServer(Path dataDir) throws IOException {
		try {
			data = new JSONObject(Files.readString(dataDir.resolve("recipes.json"), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("recipes.json", e);
		}
		png = Files.readAllBytes(dataDir.resolve("placeholder.png"));
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "recipe-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (path.endsWith(".png")) {
				send(ex, 200, "image/png", png);
			} else if (path.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", "PK\3\4apk".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/report") || path.equals("/list") || path.equals("/s2.gif")) {
				send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else {
				Object answer = api(path, params);
				if (answer == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** 接口的回答：[{"res":"2","data":...}]，出错时 res 为 "1"；未知路径返回 null */
	private Object api(String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "/category/home/getNous":
			return ok(data.getJSONArray("nous"));
		case "/category/so/getSoCaipu": {
			String s = p.getOrDefault("s", "");
			JSONArray found = new JSONArray();
			JSONArray dishes = data.getJSONArray("dishes");
			for (int i = 0; i < dishes.length(); i++) {
				JSONObject d = dishes.getJSONObject(i);
				if (d.getString("name").contains(s) || d.getString("cat").contains(s)) {
					found.put(brief(d));
				}
			}
			return ok(page(found, p));
		}
		case "/category/caipu/getDishInfo": {
			JSONObject d = dish(p.getOrDefault("code", ""));
			return d == null ? error("菜谱不存在") : ok(new JSONArray().put(detail(d)));
		}
		case "/category/home/getClassData": {
			JSONArray out = new JSONArray(data.getJSONArray("classData").toString());
			for (int i = 0; i < out.length(); i++) {
				JSONArray groups = out.getJSONObject(i).getJSONArray("data");
				for (int j = 0; j < groups.length(); j++) {
					JSONArray items = groups.getJSONObject(j).getJSONArray("data");
					for (int k = 0; k < items.length(); k++) {
						JSONObject item = items.getJSONObject(k);
						item.put("img", IMG + "tag/" + item.getString("code") + ".png");
					}
				}
			}
			return ok(out);
		}
		case "/category/home/appRecommend": {
			JSONArray apps = data.getJSONArray("apps");
			JSONArray out = new JSONArray();
			for (int i = 0; i < apps.length(); i++) {
				JSONObject a = new JSONObject(apps.getJSONObject(i).toString());
				String pkg = a.getString("package");
				String x = pkg.substring(pkg.lastIndexOf('.') + 1);
				a.put("img", IMG + "app/" + x + ".png");
				a.put("url", "http://download.recipe-host.example/" + x + ".apk");
				out.put(a);
			}
			return ok(page(out, p));
		}
		case "/category/home/getAppData":
			return ok(data.getJSONArray("appData"));
		case "/category/home/getAppVersionInfo": {
			String name = p.getOrDefault("name", "");
			JSONArray versions = data.getJSONArray("versions");
			for (int i = 0; i < versions.length(); i++) {
				JSONObject v = new JSONObject(versions.getJSONObject(i).toString());
				if (name.equals(v.remove("name"))) {
					return ok(new JSONArray().put(v));
				}
			}
			return error("没有该应用的版本信息");
		}
		case "/category/home/getPromptMessage":
			return ok(data.getJSONArray("prompt"));
		case "/category/home/commonData":
			return ok(data.getJSONArray("commonData"));
		case "/category/home/getDialogInfo": {
			JSONArray out = new JSONArray(data.getJSONArray("dialog").toString());
			synchronized (sent) {
				for (int i = 0; i < sent.length(); i++) {
					out.put(sent.get(i));
				}
			}
			return ok(out);
		}
		case "/category/home/sendDialog": {
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) {
				return error("内容不能为空");
			}
			synchronized (sent) {
				sent.put(new JSONObject().put("author", "我").put("content", content));
			}
			return ok("发送成功");
		}
		default:
			return null;
		}
	}

	private JSONObject dish(String code) throws Exception {
		JSONArray dishes = data.getJSONArray("dishes");
		for (int i = 0; i < dishes.length(); i++) {
			if (dishes.getJSONObject(i).getString("code").equals(code)) {
				return dishes.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject brief(JSONObject d) throws Exception {
		String code = d.getString("code");
		return new JSONObject().put("code", code).put("name", d.getString("name")).put("img", IMG + "dish/" + code + ".png");
	}

	/** 数据文件里的菜谱 → getDishInfo 的格式 */
	private static JSONObject detail(JSONObject d) throws Exception {
		String code = d.getString("code");
		JSONObject o = brief(d);
		o.put("allClick", d.get("allClick")).put("favorites", d.get("favorites"));
		o.put("customer", d.getJSONArray("customer"));
		o.put("info", d.getString("info"));
		JSONArray health = d.getJSONArray("healthStr");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < health.length(); i++) {
			sb.append(i > 0 ? "\n" : "").append(health.getString(i));
		}
		o.put("healthStr", sb.toString());
		JSONArray burden = new JSONArray();
		JSONArray b = d.getJSONArray("burden");
		for (int i = 0; i < b.length(); i++) {
			burden.put(new JSONObject().put("name", b.getJSONArray(i).getString(0)).put("content", b.getJSONArray(i).getString(1)));
		}
		o.put("burden", burden);
		JSONArray makes = new JSONArray();
		JSONArray m = d.getJSONArray("makes");
		for (int i = 0; i < m.length(); i++) {
			makes.put(new JSONObject().put("info", m.getString(i)).put("img", IMG + "dish/" + code + "_" + (i + 1) + ".png"));
		}
		o.put("makes", makes);
		o.put("remark", d.getString("remark"));
		return o;
	}

	/** 第 page 页（从 1 起，每页 10 条），超出范围为空列表 */
	private static JSONArray page(JSONArray all, Map<String, String> p) throws Exception {
		int page;
		try {
			page = Integer.parseInt(p.getOrDefault("page", "1"));
		} catch (NumberFormatException e) {
			page = 1;
		}
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(all.length(), page * PAGE_SIZE); i++) {
			out.put(all.get(i));
		}
		return out;
	}

	private static JSONArray ok(Object value) throws Exception {
		return new JSONArray().put(new JSONObject().put("res", "2").put("data", value));
	}

	private static JSONArray error(String msg) throws Exception {
		return new JSONArray().put(new JSONObject().put("res", "1").put("data", msg));
	}

	/** a=1&b=2 形式（URL 编码，UTF-8） */
	private static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
