/*
 * Hosts the sign-in fragments in one frame and implements every callback they raise. For a
 * username and password login it calls the forum server in the background: it looks up the module,
 * shows the progress view, logs in, and on success stores the credentials and finishes with
 * RESULT_OK. Sign-up and login help are pushed over the first fragment on the back stack. Activity
 * results are forwarded to the fragments through the event bus.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.auth.fragment.AuthLoginFragment;
import com.wellaren.auth.fragment.AuthLoginHelpFragment;
import com.wellaren.auth.fragment.AuthSignupFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.ActivityResultEvent;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.service.response.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;
import com.zz.shoot.scorelm.R;

import de.greenrobot.event.EventBus;

/**
 * Hosts the sign-in screens for the forum module given by ARG_MODULE_ID; the intent's extras are
 * the screens' options. A login that goes through ends it with RESULT_OK.
 */
public class ForumSignInActivity extends Activity implements AuthLoginFragment.AuthLoginFragmentListener,
		AuthLoginHelpFragment.AuthLoginHelpListener, AuthOnLoginSuccessListener, AuthOnLoadingListener {
	/**
	 * The intent's extras, or an empty bundle when there are none. Every fragment gets this bundle
	 * as its options.
	 */
	private Bundle options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		options = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		if (savedInstanceState == null) {
			// A recreated activity gets its fragments back from the fragment manager, so the first
			// fragment is added only on a fresh start.
			getFragmentManager().beginTransaction().add(R.id.activity_auth_frame, firstFragment(options)).commit();
		}
	}

	/**
	 * Subclasses override this to open on a different form. ForumSignUpActivity opens on sign-up.
	 */
	protected Fragment firstFragment(Bundle options) {
		return AuthLoginFragment.newInstance(options);
	}

	/** Results come to the screens as events; Google's sign-in waits for its resolution's result. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The activity result is posted after super has run, so any fragment that registered for
		// ActivityResultEvent gets it.
		EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode, data));
	}

	@Override
	public void onSignupRequested() {
		// Sign-up goes on the back stack, so popping the stack brings back the login form.
		getFragmentManager().beginTransaction()
				.replace(R.id.activity_auth_frame, AuthSignupFragment.newInstance(options, null, null))
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void onCredentialsEntered(final String username, final String password) {
		final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		// getModule also makes this module the manager's current one, and login() then uses the
		// current module. The lookup must therefore come before the task runs. A missing extra
		// gives id 0.
		final ForumModule module = appContext.forumManager.getModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		onLoadingStart();
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				try {
					// The call runs on the task's worker thread. Exceptions are logged and turned
					// into a null result, so onPostExecute also covers network failures.
					return appContext.forumManager.login(username, password);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// Runs on the main thread and always hides the progress view again, whatever the
				// outcome.
				findViewById(R.id.progress).setVisibility(View.GONE);
				ServiceResult<?> login = (ServiceResult<?>) result;
				if (login != null && login.success) {
					// Credentials are stored only after the server has accepted them, under the
					// module looked up before the call.
					appContext.credentialStore.setUserName(module, username);
					appContext.credentialStore.setPassword(module, password);
					onLoginSuccess();
				} else if (login != null && login.message != null) {
					Toast.makeText(ForumSignInActivity.this, login.message, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	@Override
	public void onLoginHelpSuccess() {
		// Login help sits over the login form on the back stack, so popping it returns to the
		// login form.
		getFragmentManager().popBackStack();
	}

	@Override
	public void onLoginSuccess() {
		// MainActivity sees RESULT_OK for request 3 or 7 and rebuilds the account screen.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onLoadingStart() {
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
	}
}
