// Stand-in for Google Play Services' sign-in (no Google server here): the signed-in person, known
// only by the account's name; an account holds no image or profile URL.
package com.google.android.gms.plus.model.people;

public final class Person {
	private final String displayName;

	public Person(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Play Services returns an Image object here, not a string.
	 */
	public String getImage() {
		return null;
	}

	public String getUrl() {
		return null;
	}
}
