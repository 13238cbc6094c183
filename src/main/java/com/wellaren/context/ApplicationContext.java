/*
 * Builds the app-wide state once per process. It reads the app config from the assets and then
 * creates each manager from its part of that config. Every screen reaches these fields by casting
 * getApplicationContext() to this class.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.AuthManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.ThemeManager;
import com.wellaren.model.AppConfig;

/** The application: the app config and the managers that every screen shares. */
public class ApplicationContext extends Application {
	public AppConfig appConfig;
	public ThemeManager themeManager;
	public ForumManager forumManager;
	public CredentialStore credentialStore;
	public AuthManager authManager;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			appConfig = AppConfig.load(this);
		} catch (Exception ex) {
			// Any parse or read failure of the config stops the app from starting, instead of
			// leaving the managers unset.
			throw new IllegalStateException("assets/app_config.json cannot be read", ex);
		}
		// The managers are created after the config has loaded, because each one takes a part of
		// it.
		themeManager = new ThemeManager(appConfig.theme);
		forumManager = new ForumManager(appConfig.forums);
		credentialStore = new CredentialStore(this);
		authManager = new AuthManager(appConfig);
	}
}
