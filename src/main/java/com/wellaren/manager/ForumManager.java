/*
 * Talks to the forum servers of the configured modules over JSON. Every request goes through
 * send(), which attaches the cookie held so far and keeps any new one the server sets. getModule()
 * also records the module it finds as the current one, which login() then targets. The config,
 * user and logout calls store their outcome on the module itself. Login and statistics results
 * come back as a ServiceResult.
 */
package com.wellaren.manager;

import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.service.response.ServiceResult;
import com.wellaren.util.HttpJson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Client of the forum servers. It holds one session at a time: the session cookie that the server
 * last gave and, after a login, the server's session data. login works on the module last looked up.
 */
public final class ForumManager {
	/**
	 * The single cookie sent with every request, to whichever module's server the request goes to.
	 */
	public String sessionCookies;
	/**
	 * Non-null exactly while the last login succeeded. isLoggedIn() reads it.
	 */
	public JSONObject sessionData;

	private final List<ForumModule> modules;
	/**
	 * The module most recently found by getModule. login() relies on it, so a lookup must come
	 * first.
	 */
	private ForumModule current;

	public ForumManager(List<ForumModule> modules) {
		this.modules = modules;
	}

	/**
	 * Searches the modules linearly by id. A match also becomes the current module, and an unknown
	 * id returns null and leaves the current module as it was.
	 */
	public ForumModule getModule(long id) {
		for (ForumModule module : modules) {
			if (module.id == id) {
				current = module;
				return module;
			}
		}
		return null;
	}

	public boolean isLoggedIn() {
		return sessionData != null;
	}

	public void loadConfig(long id) throws IOException, JSONException {
		ForumModule module = getModule(id);
		JSONObject data = send(module, "config", null).getJSONObject("data");
		ForumModule.Config config = new ForumModule.Config();
		// optString with a null fallback leaves a missing setting as null, which ForumModule
		// treats as off.
		config.registrationEnabled = data.optString("registrationEnabled", null);
		config.memberListEnabled = data.optString("memberListEnabled", null);
		config.guestSearchEnabled = data.optString("guestSearchEnabled", null);
		config.messagesEnabled = data.optString("messagesEnabled", null);
		config.conversationsEnabled = data.optString("conversationsEnabled", null);
		module.config = config;
	}

	/** Logs in to the current module; a refused login leaves it signed out. */
	public ServiceResult<Void> login(String username, String password) throws IOException, JSONException {
		// Uses the current module, not an id, so the caller has to look the module up first.
		JSONObject answer = send(current, "login", new JSONObject().put("username", username).put("password", password));
		ServiceResult<Void> result = new ServiceResult<Void>();
		// getBoolean throws JSONException when the answer has no "success" field.
		result.success = answer.getBoolean("success");
		result.message = answer.optString("message", null);
		// A refused login clears the session data, so a failed attempt also signs out an earlier
		// login.
		sessionData = result.success ? answer.getJSONObject("data") : null;
		return result;
	}

	public void loadUser(long id) throws IOException, JSONException {
		ForumModule module = getModule(id);
		JSONObject answer = send(module, "user", null);
		// A "success" of false means no one is signed in, and the module's user is cleared.
		if (answer.getBoolean("success")) {
			JSONObject data = answer.getJSONObject("data");
			ForumModule.User user = new ForumModule.User();
			user.userId = data.getLong("userId");
			user.userName = data.getString("userName");
			// Only the avatar is optional. Missing id or name fields throw.
			user.avatarUrl = data.optString("avatarUrl", null);
			module.user = user;
		} else {
			module.user = null;
		}
	}

	/**
	 * Returns false both when the server refuses and when the call throws.
	 */
	public boolean logout(long id) {
		ForumModule module = getModule(id);
		try {
			return send(module, "logout", new JSONObject()).getBoolean("success");
		} catch (Exception ex) {
			return false;
		} finally {
			// Runs whether or not the call worked, so the module always drops its session locally.
			module.session = null;
		}
	}

	public void openSession(long id) throws IOException, JSONException {
		// The answer is discarded. The call is made for the cookie that send() keeps.
		send(getModule(id), "session", new JSONObject());
	}

	public ServiceResult<ForumStatistics> getStatistics(long id) throws IOException, JSONException {
		JSONObject answer = send(getModule(id), "statistics", null);
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		result.success = answer.getBoolean("success");
		result.message = answer.optString("message", null);
		// optJSONObject gives null when "data" is missing, and then the result carries no
		// statistics.
		JSONObject data = answer.optJSONObject("data");
		if (data != null) {
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = count(data, "totalThreads");
			statistics.totalPosts = count(data, "totalPosts");
			statistics.totalMembers = count(data, "totalMembers");
			statistics.activeMembers = count(data, "activeMembers");
			statistics.totalOnline = count(data, "totalOnline");
			statistics.guestOnline = count(data, "guestOnline");
			result.data = statistics;
		}
		return result;
	}

	/**
	 * isNull is true for a missing key and for JSON null. So {"totalPosts": 12} gives totalPosts
	 * 12 and totalThreads null.
	 */
	private static Long count(JSONObject data, String name) throws JSONException {
		return data.isNull(name) ? null : data.getLong(name);
	}

	/** Sends a request to the module's server, and keeps the session cookie that it sets. */
	private JSONObject send(ForumModule module, String path, JSONObject body) throws IOException, JSONException {
		// The module's url joined with the path. A url ending in /forum gives /forum/login. A null
		// body makes the request a GET.
		HttpURLConnection connection = HttpJson.open(module.url + "/" + path, sessionCookies, body);
		String cookie = connection.getHeaderField("Set-Cookie");
		if (cookie != null) {
			// Keeps only the part before the first semicolon. "sid=abc; Path=/; HttpOnly" becomes
			// "sid=abc".
			sessionCookies = cookie.split(";")[0];
			// The module keeps its own copy of the latest cookie as its session.
			module.session = sessionCookies;
		}
		// Reads the response only after the headers have been checked. Error statuses are parsed
		// from the error stream.
		return HttpJson.read(connection);
	}
}
