/*
 * Callback through which a sign-in screen tells its host that loading has started.
 */
package com.wellaren.activity.auth;

/** The host of the sign-in screens, told when a screen starts loading. */
public interface AuthOnLoadingListener {
	void onLoadingStart();
}
