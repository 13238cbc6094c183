/*
 * Callback through which a sign-in screen tells its host that a login has succeeded.
 */
package com.wellaren.activity.auth;

/** The host of the sign-in screens, told when a login went through. */
public interface AuthOnLoginSuccessListener {
	void onLoginSuccess();
}
