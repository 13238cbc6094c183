// Stand-in for the forum server and the app's sign-in service, which are not part of this project:
// a small HTTP server on this machine (127.0.0.1) holding a small forum read from a data file
// (stubs/forum.json) and computing every answer from it. Sessions live in memory and are given as
// the cookie "session". The sign-in service signs in a GOOGLE request that carries a token.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer implements HttpHandler {
	private final HttpServer http;
	private final JSONObject forum;
	/** Open sessions: the member's name, or "" for a guest. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	private ForumServer(HttpServer http, JSONObject forum) {
		this.http = http;
		this.forum = forum;
	}

	/** Starts a server on the given port (0 for a free one) with the forum of the data file. */
	public static ForumServer start(int port, File data) throws IOException, JSONException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ForumServer server = new ForumServer(http, new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
		http.createContext("/", server);
		http.start();
		return server;
	}

	/** The server's address, such as http://127.0.0.1:PORT; the forum is under /forum, the sign-in service at /signin. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			String session = session(exchange.getRequestHeaders().getFirst("Cookie"));
			JSONObject answer = answer(exchange, exchange.getRequestURI().getPath(), request, session);
			send(exchange, answer == null ? 404 : 200, answer == null ? new JSONObject().put("success", false).put("message", "Not found") : answer);
		} catch (JSONException ex) {
			send(exchange, 400, new JSONObject());
		}
	}

	private JSONObject answer(HttpExchange exchange, String path, JSONObject request, String session) throws JSONException {
		String member = session == null ? null : sessions.get(session);
		switch (path) {
		case "/forum/config":
			return ok(forum.getJSONObject("config"));
		case "/forum/login": {
			JSONObject found = member(request.optString("username"));
			if (found == null || !found.getString("password").equals(request.optString("password"))) {
				return refuse("Wrong user name or password");
			}
			openSession(exchange, found.getString("name"));
			return ok(user(found));
		}
		case "/forum/session":
			openSession(exchange, "");
			return ok(new JSONObject());
		case "/forum/user":
			return member == null || member.isEmpty() ? refuse("Not signed in") : ok(user(member(member)));
		case "/forum/logout":
			return new JSONObject().put("success", session != null && sessions.remove(session) != null);
		case "/forum/statistics":
			return member == null ? refuse("No session: open one first") : ok(statistics());
		case "/signin": {
			boolean signedIn = "GOOGLE".equals(request.optString("provider")) && !request.optString("token").isEmpty();
			return signedIn ? new JSONObject().put("status", "SUCCESS").put("session", UUID.randomUUID().toString())
					: new JSONObject().put("status", "REFUSED");
		}
		default:
			return null;
		}
	}

	/** Counts from the data; with no threads in it, the thread and post counts are unknown. */
	private JSONObject statistics() throws JSONException {
		JSONObject statistics = new JSONObject();
		JSONArray threads = forum.optJSONArray("threads");
		if (threads != null) {
			int posts = 0;
			Set<String> authors = new HashSet<>();
			for (int i = 0; i < threads.length(); i++) {
				JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
				posts += threadPosts.length();
				for (int j = 0; j < threadPosts.length(); j++) {
					authors.add(threadPosts.getJSONObject(j).getString("author"));
				}
			}
			statistics.put("totalThreads", threads.length()).put("totalPosts", posts).put("activeMembers", authors.size());
		}
		statistics.put("totalMembers", forum.getJSONArray("members").length());
		statistics.put("totalOnline", sessions.size());
		statistics.put("guestOnline", sessions.values().stream().filter(String::isEmpty).count());
		return statistics;
	}

	private JSONObject member(String name) throws JSONException {
		JSONArray members = forum.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).getString("name").equals(name)) {
				return members.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject user(JSONObject member) throws JSONException {
		return new JSONObject().put("userId", member.getLong("id")).put("userName", member.getString("name"))
				.put("avatarUrl", member.optString("avatarUrl"));
	}

	private void openSession(HttpExchange exchange, String member) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, member);
		exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/; HttpOnly");
	}

	private static String session(String cookies) {
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				if (cookie.trim().startsWith("session=")) {
					return cookie.trim().substring("session=".length());
				}
			}
		}
		return null;
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return new JSONObject().put("success", true).put("data", data);
	}

	private static JSONObject refuse(String message) throws JSONException {
		return new JSONObject().put("success", false).put("message", message);
	}

	private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
