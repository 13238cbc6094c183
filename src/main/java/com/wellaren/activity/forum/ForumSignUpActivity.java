/*
 * Reuses all of the sign-in host's behaviour and changes only the fragment that the activity first
 * shows.
 */
package com.wellaren.activity.forum;

import android.app.Fragment;
import android.os.Bundle;

import com.wellaren.auth.fragment.AuthSignupFragment;

/** The sign-in screens' host, opening on the sign-up form. */
public class ForumSignUpActivity extends ForumSignInActivity {

	@Override
	protected Fragment firstFragment(Bundle options) {
		return AuthSignupFragment.newInstance(options, null, null);
	}
}
