// Stand-in for the app's server (ycapp/call.nut, view.nut), which can't be had: a small HTTP server on
// 127.0.0.1 that decrypts each batch with the app's own CryptoUtils, answers every request from the
// in-memory data of DataStore (loaded from stubs/backend/seed.json) and serves the stored images.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.galsavio.yeedriving.utils.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Start: {@code BackendServer s = BackendServer.start(0)} (0 = a free port), then {@code s.port()},
 * {@code s.baseUrl()}, {@code s.reset()} to reload the seed, {@code s.stop()}. Standalone:
 * {@code java backend.BackendServer [port] [seed.json]}.
 */
public class BackendServer {

	/** An answer with code != 1: code 0 means the token is unknown or expired. */
	public static class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		public ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}

		public ApiError(String msg) {
			this(-1, msg);
		}
	}

	/** One request of a batch: its params, token and the data it works on. */
	public static class Call {
		public final DataStore db;
		public final JSONObject params;
		public final String token;

		Call(DataStore db, JSONObject params, String token) {
			this.db = db;
			this.params = params == null ? new JSONObject() : params;
			this.token = token;
		}

		/** params.data, the object most interfaces send their arguments in */
		public JSONObject data() {
			JSONObject d = params.getJSONObject("data");
			return d == null ? new JSONObject() : d;
		}

		/** The signed-in user of this token, or code 0. */
		public JSONObject user() {
			JSONObject u = token == null || token.isEmpty() ? null : db.find(db.users, "token", token);
			if (u == null) {
				throw new ApiError(0, "登录已过期，请重新登录");
			}
			return u;
		}
	}

	public interface Handler {
		Object handle(Call call);
	}

	private final DataStore db;
	private final Map<String, Handler> handlers = new HashMap<>();
	private HttpServer server;

	public BackendServer(Path seedFile) {
		db = new DataStore(seedFile);
		UserApis.register(handlers);
		InfoApis.register(handlers);
		LessonApis.register(handlers);
	}

	/** Seed file: system property backend.seed, else stubs/backend/seed.json under the working dir. */
	public static Path defaultSeed() {
		return Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"));
	}

	public static BackendServer start(int port) throws IOException {
		return start(port, defaultSeed());
	}

	public static BackendServer start(int port, Path seedFile) throws IOException {
		BackendServer s = new BackendServer(seedFile);
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/ycapp/call.nut", s::call);
		s.server.createContext("/ycapp/view.nut", s::view);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT/ycapp/ - call.nut and view.nut?path= live under it */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/ycapp/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Drops every change and reloads the seed data. */
	public void reset() {
		db.reset();
	}

	public DataStore data() {
		return db;
	}

	private void call(HttpExchange ex) throws IOException {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			CryptoUtils crypto = new CryptoUtils();
			JSONArray requests = JSON.parseObject(crypto.decodeFromHex(body)).getJSONArray("requests");
			JSONObject root = new JSONObject(true);
			root.put("responses", answer(requests));
			String text = JSON.toJSONString(root, SerializerFeature.DisableCircularReferenceDetect);
			send(ex, 200, "text/plain; charset=UTF-8", crypto.encodeToHex(text).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 400, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	JSONArray answer(JSONArray requests) {
		JSONArray responses = new JSONArray();
		synchronized (db) {
			db.settle();
			for (int i = 0; i < requests.size(); i++) {
				JSONObject req = requests.getJSONObject(i);
				String name = req.getString("interfaceName");
				JSONObject resp = new JSONObject(true);
				resp.put("interfaceName", name);
				try {
					Handler h = handlers.get(name);
					if (h == null) {
						throw new ApiError("未知接口：" + name);
					}
					Object data = h.handle(new Call(db, req.getJSONObject("params"), req.getString("token")));
					resp.put("code", 1);
					resp.put("msg", "成功");
					resp.put("data", data);
				} catch (ApiError e) {
					resp.put("code", e.code);
					resp.put("msg", e.getMessage());
				} catch (RuntimeException e) {
					resp.put("code", -1);
					resp.put("msg", "服务器错误：" + e);
				}
				responses.add(resp);
			}
		}
		return responses;
	}

	private void view(HttpExchange ex) throws IOException {
		String path = null;
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String kv : query.split("&")) {
				if (kv.startsWith("path=")) {
					path = URLDecoder.decode(kv.substring(5), StandardCharsets.UTF_8);
				}
			}
		}
		byte[] bytes;
		synchronized (db) {
			bytes = path == null ? null : db.image(path);
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, DataStore.contentType(bytes), bytes);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		BackendServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println("backend stand-in listening on " + s.baseUrl() + "call.nut");
	}
}
