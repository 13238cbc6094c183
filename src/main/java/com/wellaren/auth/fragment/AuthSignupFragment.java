/*
 * Builds a sign-up form whose arguments combine the config bundle with an initial username and
 * password, which are prefilled into the fields. onCreateView reads the minimum password length
 * and the email-as-username setting from AuthConfig, and hides the separate email field when the
 * username holds the email. The create-account click gathers the fields and runs ordered checks,
 * showing a toast for the first one that fails. The host must implement AuthOnLoginSuccessListener
 * and AuthOnLoadingListener.
 */
package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.zz.shoot.scorelm.R;

/**
 * Sign-up form that validates the entered account data.
 */
public final class AuthSignupFragment extends AuthFragmentBase implements OnClickListener {

	/**
	 * Argument keys for the prefilled values; they sit in the same bundle as the config options.
	 */
	private static final String USERNAME = "com.parse.ui.AuthSignupFragment.USERNAME";
	private static final String PASSWORD = "com.parse.ui.AuthSignupFragment.PASSWORD";

	private AuthOnLoginSuccessListener loginSuccessListener;

	private AuthConfig authConfig;
	private int minPasswordLength;

	private EditText usernameInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private EditText emailInput;
	private EditText nameInput;

	private Button createAccountButton;

	/**
	 * Copies configOptions into a new Bundle, so the two extra keys aren't written into the
	 * caller's bundle. Null initial values are stored as is and leave the fields empty.
	 */
	public static AuthSignupFragment newInstance(Bundle configOptions, String initialUsername, String initialPassword) {
		AuthSignupFragment result = new AuthSignupFragment();
		Bundle args = new Bundle(configOptions);
		args.putString(USERNAME, initialUsername);
		args.putString(PASSWORD, initialPassword);
		result.setArguments(args);
		return result;
	}

	///
	/// Lifecycle
	///

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		authConfig = AuthConfig.fromBundle(args, getActivity());
		// Defaults to 6 when the config leaves it null. A configured value replaces it; for
		// example, 8 makes a 7-character password fail.
		minPasswordLength = 6;
		if (authConfig.minPasswordLength != null) {
			minPasswordLength = authConfig.minPasswordLength;
		}

		String initialUsername = args.getString(USERNAME);
		String initialPassword = args.getString(PASSWORD);

		View v = inflater.inflate(R.layout.auth_signup_fragment, container, false);

		ImageView logo = (ImageView) v.findViewById(R.id.app_logo);
		usernameInput = (EditText) v.findViewById(R.id.signup_username_input);
		passwordInput = (EditText) v.findViewById(R.id.signup_password_input);
		confirmPasswordInput = (EditText) v.findViewById(R.id.signup_confirm_password_input);
		emailInput = (EditText) v.findViewById(R.id.signup_email_input);
		nameInput = (EditText) v.findViewById(R.id.signup_name_input);
		createAccountButton = (Button) v.findViewById(R.id.create_account);

		// The username, password and confirm fields and the create button are used without null
		// checks, so the layout must have them; the email and name fields are optional.
		usernameInput.setText(initialUsername);
		passwordInput.setText(initialPassword);

		if (logo != null && authConfig.appLogo != null) {
			logo.setImageResource(authConfig.appLogo);
		}

		// With email as username, the username field takes the email, so the separate email input
		// is hidden and onClick ignores its value.
		if (authConfig.isEmailAsUsername()) {
			usernameInput.setHint(R.string.auth_email_input_hint);
			usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// If the field shows username to the user, treat it as being associated with his/her email
			if (emailInput != null) {
				emailInput.setVisibility(View.GONE);
			}
		}

		if (authConfig.createAccountButtonText != null) {
			createAccountButton.setText(authConfig.createAccountButtonText);
		}

		createAccountButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host missing either interface fails at attach time with IllegalArgumentException,
		// before any view is built.
		if (!(activity instanceof AuthOnLoginSuccessListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
		}
		loginSuccessListener = (AuthOnLoginSuccessListener) activity;

		if (!(activity instanceof AuthOnLoadingListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
		onLoadingListener = (AuthOnLoadingListener) activity;
	}

	@Override
	public void onClick(View v) {
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();
		// email stays null when there is no email field and email isn't the username, which skips
		// the email check below. name works the same way with the name field.
		String email = null;
		if (authConfig.isEmailAsUsername()) {
			// If the field shows username to the user, treat it as being associated with his/her email
			email = usernameInput.getText().toString();
		} else if (emailInput != null) {
			email = emailInput.getText().toString();
		}
		String name = null;
		if (nameInput != null) {
			name = nameInput.getText().toString();
		}

		// Validate the sign up data
		if (username.length() == 0) {
			if (authConfig.isEmailAsUsername()) {
				showToast(R.string.auth_no_email_toast);
			} else {
				showToast(R.string.auth_no_username_toast);
			}
		} else if (password.length() == 0) {
			showToast(R.string.auth_no_password_toast);
		} else if (password.length() < minPasswordLength) {
			// minPasswordLength picks the plural form and also supplies the number shown in the
			// message.
			String message = getResources().getQuantityString(R.plurals.auth_password_too_short_toast, minPasswordLength, minPasswordLength);
			showToast(message);
		} else if (confirmPassword.length() == 0) {
			showToast(R.string.auth_reenter_password_toast);
		} else if (!password.equals(confirmPassword)) {
			showToast(R.string.auth_mismatch_confirm_password_toast);
			// Selecting the confirm text and focusing it lets the user retype it directly.
			confirmPasswordInput.selectAll();
			confirmPasswordInput.requestFocus();
		} else if (email != null && email.length() == 0) {
			showToast(R.string.auth_no_email_toast);
		} else if (name != null && name.length() == 0) {
			showToast(R.string.auth_no_name_toast);
		}
	}

}
