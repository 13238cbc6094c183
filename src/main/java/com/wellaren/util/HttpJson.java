/*
 * Opens JSON requests over HttpURLConnection and reads their answers. open() writes the body, if
 * any. read() picks the right stream by status and parses it. readText() drains a stream as UTF-8
 * and then closes it. The caller gets the connection back from open(), so it can read headers
 * before calling read().
 */
package com.wellaren.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** JSON over HTTP: a POST when there is a body, else a GET, with an optional session cookie. */
public final class HttpJson {
	private HttpJson() {
	}

	public static HttpURLConnection open(String url, String cookie, JSONObject body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are in milliseconds, so 15 seconds each.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			// Enabling output turns the default GET into a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Opening the output stream connects, so the cookie and headers must be set before
			// this line.
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		return connection;
	}

	public static JSONObject read(HttpURLConnection connection) throws IOException, JSONException {
		// Any status of 400 or above is read from the error stream, so a server's error JSON is
		// still parsed.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		return new JSONObject(readText(in));
	}

	public static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read() stops returning data.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}
}
