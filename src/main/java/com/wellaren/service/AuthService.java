/*
 * Posts a provider login to the sign-in service URL from the app config and reads back the status
 * and session.
 */
package com.wellaren.service;

import com.wellaren.model.AppConfig;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResult;
import com.wellaren.util.HttpJson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** Client of the app's sign-in service, at the sign-in service URL of the app config. */
public final class AuthService {
	private final AppConfig appConfig;

	public AuthService(AppConfig appConfig) {
		this.appConfig = appConfig;
	}

	public LoginResult login(LoginRequest request) throws IOException, JSONException {
		// org.json drops keys whose value is null. String.valueOf turns a null appId into the text
		// "null".
		JSONObject body = new JSONObject()
				.put("appId", String.valueOf(request.appId))
				.put("provider", request.provider)
				.put("token", request.token)
				.put("displayName", request.displayName)
				.put("accountName", request.accountName)
				.put("clientId", request.clientId);
		// Sends no cookie. The URL is read on every call, so a change to
		// appConfig.signInServiceUrl applies to the next login.
		JSONObject answer = HttpJson.read(HttpJson.open(appConfig.signInServiceUrl, null, body));
		LoginResult result = new LoginResult();
		// getString throws when "status" is missing. The session is optional.
		result.status = answer.getString("status");
		result.session = answer.optString("session", null);
		return result;
	}
}
