/*
 * Shows a help screen that asks for an email address; the login fragment opens it with the same
 * config arguments. The submit click checks that the field is non-empty and then starts the base
 * class loading state. The host activity must implement AuthOnLoadingListener and
 * AuthLoginHelpListener, which onAttach checks before any view exists.
 */
package com.wellaren.auth.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.zz.shoot.scorelm.R;

/**
 * Login help screen where the user enters an email address.
 */
public final class AuthLoginHelpFragment extends AuthFragmentBase implements OnClickListener {

	private AuthLoginHelpListener helpListener;

	private AuthConfig authConfig;

	private TextView instructionsText;
	private EditText emailInput;
	private Button submitButton;

	/**
	 * While false, a click validates the email; otherwise the click reports success to the host.
	 */
	private boolean submitted = false;

	public static AuthLoginHelpFragment newInstance(Bundle configOptions) {
		AuthLoginHelpFragment result = new AuthLoginHelpFragment();
		result.setArguments(configOptions);
		return result;
	}

	///
	/// Lifecycle
	///

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
		View v = inflater.inflate(R.layout.auth_login_help_fragment, container, false);

		ImageView logo = (ImageView) v.findViewById(R.id.app_logo);
		instructionsText = (TextView) v.findViewById(R.id.login_help_instructions);
		emailInput = (EditText) v.findViewById(R.id.login_help_email_input);
		submitButton = (Button) v.findViewById(R.id.login_help_submit);

		if (logo != null && authConfig.appLogo != null) {
			logo.setImageResource(authConfig.appLogo);
		}

		// The layout must contain the submit button, since unlike the logo it isn't null-checked.
		submitButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Checked in this order, so a host lacking both interfaces fails on AuthOnLoadingListener
		// first.
		if (!(activity instanceof AuthOnLoadingListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
		onLoadingListener = (AuthOnLoadingListener) activity;

		if (!(activity instanceof AuthLoginHelpListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoginHelpSuccessListener");
		}
		helpListener = (AuthLoginHelpListener) activity;
	}

	@Override
	public void onClick(View v) {
		// State machine: are we submitting info or ready to move forward?
		if (!submitted) {
			String email = emailInput.getText().toString();

			// An empty field only shows a toast. Any non-empty text, even a single space, starts
			// loading.
			if (email.length() == 0) {
				showToast(R.string.auth_no_email_toast);
			} else {
				startLoading();
			}
		} else {
			// Already submitted; notify the listener
			helpListener.onLoginHelpSuccess();
		}
	}


	public interface AuthLoginHelpListener {
		public void onLoginHelpSuccess();
	}
}
