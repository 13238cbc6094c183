/*
 * Stores a user name and password per forum module in private shared preferences. Each value sits
 * under the module's id with a fixed suffix, so modules never share keys.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/** The user name and password stored for each forum module; null removes them. */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		// MODE_PRIVATE limits the "credentials" file to this app.
		this.preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumModule module) {
		// For module id 5 the key is "5.username". Null means nothing is stored.
		return preferences.getString(module.id + ".username", null);
	}

	public String getPassword(ForumModule module) {
		return preferences.getString(module.id + ".password", null);
	}

	public void setUserName(ForumModule module, String userName) {
		// apply() writes to disk asynchronously, while the in-memory value changes at once.
		preferences.edit().putString(module.id + ".username", userName).apply();
	}

	public void setPassword(ForumModule module, String password) {
		preferences.edit().putString(module.id + ".password", password).apply();
	}
}
