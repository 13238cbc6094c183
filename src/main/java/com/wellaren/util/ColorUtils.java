/*
 * Picks black or white text for a background colour from its weighted brightness.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	private ColorUtils() {
	}

	/** The text colour that reads on the given background: white on dark colours, black on light ones. */
	public static int getContrastColor(int color) {
		// Red 255, 0, 0 gives 0.299, so the text is white. Yellow 255, 255, 0 gives 0.886, so it
		// is black.
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}
}
