// Stand-in for Google Play Services' sign-in (no Google server here). connect() connects when
// Android's AccountManager holds a Google account (type com.google) and signs in as the first one;
// otherwise it fails with a resolution that asks the user to choose or add an account. The
// callbacks run on the main thread.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	/** The signed-in account while connected. */
	public volatile Account account;

	private GoogleApiClient(Builder builder) {
		this.context = builder.context;
		this.callbacks = builder.callbacks;
		this.failedListener = builder.failedListener;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
				if (accounts.length > 0) {
					account = accounts[0];
					callbacks.onConnected(null);
				} else {
					String[] types = { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE };
					PendingIntent chooser = PendingIntent.getActivity(context, 0,
							AccountManager.newChooseAccountIntent(null, null, types, null, null, null, null), PendingIntent.FLAG_IMMUTABLE);
					failedListener.onConnectionFailed(new ConnectionResult(chooser));
				}
			}
		});
	}

	public void reconnect() {
		account = null;
		connect();
	}

	public boolean isConnected() {
		return account != null;
	}

	public static final class Builder {
		private final Context context;
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListener = listener;
			return this;
		}

		/** Every API and scope is granted with the account here. */
		public Builder addApi(String api) {
			return this;
		}

		/**
		 * The scope is ignored here, while Play Services asks the user to grant it on sign-in.
		 */
		public Builder addScope(String scope) {
			return this;
		}

		/**
		 * Builds even when no API was added, unlike Play Services, whose build() throws until
		 * addApi has been called.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
