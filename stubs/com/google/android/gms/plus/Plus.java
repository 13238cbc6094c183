// Stand-in for Google Play Services' sign-in (no Google server here): the person and the account
// name come from the account that GoogleApiClient signed in with.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final String API = "plus";
	public static final String SCOPE_PLUS_PROFILE = "profile";
	public static final String SCOPE_PLUS_LOGIN = "plus.login";
	public static final People PeopleApi = new People();
	public static final Accounts AccountApi = new Accounts();

	public static final class People {
		/** There is no one else to list here: the result holds no people. */
		public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
			return new PendingResult();
		}

		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? new Person(client.account.name) : null;
		}
	}

	public static final class Accounts {
		public String getAccountName(GoogleApiClient client) {
			return client.isConnected() ? client.account.name : null;
		}
	}

	public static final class PendingResult {
		/**
		 * Calls back at once, on the calling thread, with an empty result, unlike Play Services,
		 * which delivers the result later through a handler.
		 */
		public void setResultCallback(ResultCallback<Result> callback) {
			callback.onResult(new Result() {
			});
		}
	}
}
