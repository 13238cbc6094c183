/*
 * Holds the session from the app's own sign-in service, together with the service client built
 * from the app config.
 */
package com.wellaren.manager;

import com.wellaren.model.AppConfig;
import com.wellaren.service.AuthService;

/** The app's own sign-in: the session that the sign-in service gave, and the service itself. */
public final class AuthManager {
	/**
	 * Null until a login through the sign-in service sets it.
	 */
	public String session;
	public final AuthService service;

	public AuthManager(AppConfig appConfig) {
		this.service = new AuthService(appConfig);
	}
}
