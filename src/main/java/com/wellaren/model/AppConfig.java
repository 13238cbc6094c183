/*
 * Parses assets/app_config.json into the theme, the sign-in service URL and the forum modules.
 * Every field is required except each forum's restricted flag, and any missing or mistyped field
 * throws.
 */
package com.wellaren.model;

import android.content.Context;

import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.HttpJson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration, read from assets/app_config.json: the theme, the sign-in service URL
 * and the forum modules.
 */
public final class AppConfig {
	public Theme theme;
	public String signInServiceUrl;
	/**
	 * Starts empty, so a config with an empty forums array gives an empty list rather than null.
	 */
	public List<ForumModule> forums = new ArrayList<ForumModule>();

	public static AppConfig load(Context context) throws Exception {
		// readText closes the asset stream once it has read the whole text.
		JSONObject json = new JSONObject(HttpJson.readText(context.getAssets().open("app_config.json")));
		AppConfig config = new AppConfig();
		JSONObject theme = json.getJSONObject("theme");
		config.theme = new Theme();
		config.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
		config.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
		config.signInServiceUrl = json.getString("signInServiceUrl");
		JSONArray forums = json.getJSONArray("forums");
		// Modules keep the order of the JSON array, so get(0) is the first forum listed.
		for (int i = 0; i < forums.length(); i++) {
			JSONObject forum = forums.getJSONObject(i);
			ForumModule module = new ForumModule();
			module.id = forum.getLong("id");
			module.name = forum.getString("name");
			module.url = forum.getString("url");
			// optBoolean gives false when "restricted" is missing.
			module.restricted = forum.optBoolean("restricted");
			config.forums.add(module);
		}
		return config;
	}

	/** Colours of the app: PrimaryBgColor is "DARK" for the dark layouts, ActionBarBgColor a colour string. */
	public static final class Theme {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}
}
