/*
 * Carries an activity result to listeners on the event bus. All three values are final, as
 * received.
 */
package com.wellaren.model;

import android.content.Intent;

/** An activity result, posted on the event bus for the fragments that wait for it. */
public final class ActivityResultEvent {
	public final int requestCode;
	public final int resultCode;
	public final Intent data;

	public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}
}
