// Stand-in for Google Play Services' sign-in (no Google server here): a failed connection, with the
// intent that resolves it.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
	private final PendingIntent resolution;

	/**
	 * Takes no status code, unlike Play Services' ConnectionResult, whose constructor takes one
	 * along with the resolution.
	 */
	public ConnectionResult(PendingIntent resolution) {
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public PendingIntent getResolution() {
		return resolution;
	}
}
