// Stand-in for Google Play Services' sign-in (no Google server here): gives a token made from the
// account and the scope asked for.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	/**
	 * Unlike Play Services, this stub makes no server call, never throws and ignores the context.
	 */
	public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
		return Base64.encodeToString((account.name + " " + scope).getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
