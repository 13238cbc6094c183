/*
 * The fields that AuthService sends to the sign-in service.
 */
package com.wellaren.model.auth;

import java.util.UUID;

/** A login with an outside provider's token, sent to the app's sign-in service. */
public final class LoginRequest {
	public UUID appId;
	public String provider;
	public String token;
	public String displayName;
	public String accountName;
	public String clientId;
}
