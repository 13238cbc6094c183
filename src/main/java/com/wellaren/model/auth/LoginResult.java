/*
 * The status and session read from the sign-in service's answer.
 */
package com.wellaren.model.auth;

/** The sign-in service's answer: its status ("SUCCESS" when signed in) and the new session. */
public final class LoginResult {
	public String status;
	public String session;
}
