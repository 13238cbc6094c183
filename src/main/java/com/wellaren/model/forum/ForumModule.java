/*
 * Combines a forum's fixed settings from the app config with what ForumManager has since learned
 * from its server.
 */
package com.wellaren.model.forum;

/**
 * One forum of the app: what the app config says of it, and what its server has told: its config,
 * the signed-in user and the open session.
 */
public final class ForumModule {
	public long id;
	public String name;
	public String url;
	public boolean restricted;

	public Config config;
	public User user;
	public String session;

	/**
	 * Depends only on loadUser having found a signed-in user, not on the session.
	 */
	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public boolean isGuestSearchEnabled() {
		// True only for the exact string "1". A missing config or setting counts as off.
		return config != null && "1".equals(config.guestSearchEnabled);
	}

	public boolean supportsMessages() {
		return config != null && "1".equals(config.messagesEnabled);
	}

	public boolean supportsConversations() {
		return config != null && "1".equals(config.conversationsEnabled);
	}

	/** The forum server's settings, each "1" (on) or "0" (off). */
	public static final class Config {
		public String registrationEnabled;
		public String memberListEnabled;
		public String guestSearchEnabled;
		public String messagesEnabled;
		public String conversationsEnabled;
	}

	public static final class User {
		public long userId;
		public String userName;
		public String avatarUrl;
	}
}
