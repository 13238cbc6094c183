/*
 * Collects the options of the sign-in screens into one object with a field per option. The
 * manifest meta-data of ForumSignInActivity gives the base values, and a screen's argument bundle
 * overrides them key by key. Options that are booleans or numbers are kept as boxed values, so a
 * caller can tell "not given" (null) from false or zero. The two flags never come from any bundle,
 * and only their setters change them.
 */
package com.wellaren.activity.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.wellaren.activity.forum.ForumSignInActivity;

/**
 * Options of the sign-in screens: the meta-data of ForumSignInActivity in the manifest, each
 * overridden by the same key in the screen's arguments. An option that neither gives is null.
 */
public final class AuthConfig {
	public static final String APP_LOGO = "com.wellaren.auth.APP_LOGO";
	public static final String USERNAME_PASSWORD_LOGIN_ENABLED = "com.wellaren.auth.USERNAME_PASSWORD_LOGIN_ENABLED";
	public static final String FACEBOOK_LOGIN_ENABLED = "com.wellaren.auth.FACEBOOK_LOGIN_ENABLED";
	public static final String TWITTER_LOGIN_ENABLED = "com.wellaren.auth.TWITTER_LOGIN_ENABLED";
	public static final String GOOGLE_LOGIN_ENABLED = "com.wellaren.auth.GOOGLE_LOGIN_ENABLED";
	public static final String EMAIL_AS_USERNAME = "com.wellaren.auth.EMAIL_AS_USERNAME";
	public static final String MIN_PASSWORD_LENGTH = "com.wellaren.auth.MIN_PASSWORD_LENGTH";
	public static final String LOGIN_BUTTON_TEXT = "com.wellaren.auth.LOGIN_BUTTON_TEXT";
	public static final String SIGNUP_BUTTON_TEXT = "com.wellaren.auth.SIGNUP_BUTTON_TEXT";
	public static final String LOGIN_HELP_TEXT = "com.wellaren.auth.LOGIN_HELP_TEXT";
	public static final String FACEBOOK_LOGIN_BUTTON_TEXT = "com.wellaren.auth.FACEBOOK_LOGIN_BUTTON_TEXT";
	public static final String TWITTER_LOGIN_BUTTON_TEXT = "com.wellaren.auth.TWITTER_LOGIN_BUTTON_TEXT";
	public static final String GOOGLE_LOGIN_BUTTON_TEXT = "com.wellaren.auth.GOOGLE_LOGIN_BUTTON_TEXT";
	public static final String CREATE_ACCOUNT_BUTTON_TEXT = "com.wellaren.auth.CREATE_ACCOUNT_BUTTON_TEXT";

	public Integer appLogo;
	public Boolean usernamePasswordEnabled;
	public Boolean facebookLoginEnabled;
	public Boolean twitterLoginEnabled;
	public Boolean googleLoginEnabled;
	public Boolean emailAsUsername;
	public Integer minPasswordLength;
	public String loginButtonText;
	public String signupButtonText;
	public String loginHelpText;
	public String facebookLoginButtonText;
	public String twitterLoginButtonText;
	public String googleLoginButtonText;
	public String createAccountButtonText;
	/**
	 * fromBundle never reads these two flags, so they stay false until their setters run.
	 */
	public boolean primaryFlag;
	public boolean secondaryFlag;

	/**
	 * Merges the two sources into a single bundle, then reads each key from that merged bundle
	 * once.
	 */
	public static AuthConfig fromBundle(Bundle bundle, Context context) {
		Bundle options = new Bundle();
		try {
			// Reads the meta-data with GET_META_DATA, because without that flag the activity info
			// comes back with no meta-data.
			Bundle metaData = context.getPackageManager().getActivityInfo(
					new ComponentName(context, ForumSignInActivity.class), PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				options.putAll(metaData);
			}
		} catch (PackageManager.NameNotFoundException ex) {
			// The component names an activity of this app, so a lookup failure means the manifest
			// does not declare it, and the app stops here.
			throw new IllegalStateException(ex);
		}
		if (bundle != null) {
			// putAll replaces keys that are already present. If the meta-data gives
			// FACEBOOK_LOGIN_ENABLED false and the bundle gives true, the result is true.
			options.putAll(bundle);
		}
		AuthConfig config = new AuthConfig();
		// These casts throw ClassCastException when a key is present with another type, for
		// example a string given for MIN_PASSWORD_LENGTH.
		config.appLogo = (Integer) options.get(APP_LOGO);
		config.usernamePasswordEnabled = (Boolean) options.get(USERNAME_PASSWORD_LOGIN_ENABLED);
		config.facebookLoginEnabled = (Boolean) options.get(FACEBOOK_LOGIN_ENABLED);
		config.twitterLoginEnabled = (Boolean) options.get(TWITTER_LOGIN_ENABLED);
		config.googleLoginEnabled = (Boolean) options.get(GOOGLE_LOGIN_ENABLED);
		config.emailAsUsername = (Boolean) options.get(EMAIL_AS_USERNAME);
		config.minPasswordLength = (Integer) options.get(MIN_PASSWORD_LENGTH);
		// getString gives null both for a missing key and for a value that is not a String.
		config.loginButtonText = options.getString(LOGIN_BUTTON_TEXT);
		config.signupButtonText = options.getString(SIGNUP_BUTTON_TEXT);
		config.loginHelpText = options.getString(LOGIN_HELP_TEXT);
		config.facebookLoginButtonText = options.getString(FACEBOOK_LOGIN_BUTTON_TEXT);
		config.twitterLoginButtonText = options.getString(TWITTER_LOGIN_BUTTON_TEXT);
		config.googleLoginButtonText = options.getString(GOOGLE_LOGIN_BUTTON_TEXT);
		config.createAccountButtonText = options.getString(CREATE_ACCOUNT_BUTTON_TEXT);
		return config;
	}

	/**
	 * Both null and false count as no.
	 */
	public boolean isEmailAsUsername() {
		return Boolean.TRUE.equals(emailAsUsername);
	}

	public void setPrimaryFlag(boolean primaryFlag) {
		this.primaryFlag = primaryFlag;
	}

	public void setSecondaryFlag(boolean secondaryFlag) {
		this.secondaryFlag = secondaryFlag;
	}
}
