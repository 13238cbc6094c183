/*
 * Holds the theme from the app config for the screens to read.
 */
package com.wellaren.manager;

import com.wellaren.model.AppConfig;

/** The theme the screens are drawn with: the app config's. */
public final class ThemeManager {
	public final AppConfig.Theme theme;

	public ThemeManager(AppConfig.Theme theme) {
		this.theme = theme;
	}
}
