/*
 * Builds the login screen from an AuthConfig read from the fragment arguments. The
 * username/password block and each provider button are shown only when their config flag is true
 * and their views were found in the layout. Credentials and sign-up requests go to the host
 * activity through AuthLoginFragmentListener, which onAttach requires along with two other
 * callbacks. The Google button connects a GoogleApiClient; once it is connected, GoogleTokenTask
 * fetches an ID token, sends it to the app's auth service, and on a SUCCESS status stores the
 * session and finishes the activity. A connection failure that has a resolution launches it with
 * request code 0, and the matching ActivityResultEvent from EventBus reconnects the client.
 */
package com.wellaren.auth.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.ActivityResultEvent;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResult;
import com.wellaren.task.BackgroundTask;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.zz.shoot.scorelm.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

/**
 * Login screen offering username/password login and Facebook, Twitter and
 * Google login buttons. Each method is shown only when it is enabled in the
 * configuration and its views are present in the layout.
 */
public final class AuthLoginFragment extends AuthFragmentBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Result> {

	/**
	 * Shared by the Google button, the connection callbacks, the resolution handler and
	 * GoogleTokenTask, which reads the current person and account name through it.
	 */
	GoogleApiClient googleApiClient;
	boolean loginSucceeded;
	/**
	 * True while a resolution started by onConnectionFailed is pending, so further failures don't
	 * launch another one. It is cleared when the request code 0 result event arrives or when
	 * launching the resolution throws.
	 */
	private boolean resolvingError;
	
	/**
	 * Cast from the application context; GoogleTokenTask uses its authManager both to call the
	 * login service and to store the returned session.
	 */
	private ApplicationContext appContext;
	AuthConfig authConfig;
	private AuthOnLoginSuccessListener loginSuccessListener;

	AuthLoginFragmentListener listener;

	EditText usernameInput;
	EditText passwordInput;
	
	private View loginView;
	private TextView helpButton;
	private Button loginButton;
	private Button signupButton;
	private Button facebookButton;
	private Button twitterButton;
	private Button googleButton;

	/**
	 * Stores the config bundle as the fragment arguments, so onCreateView can rebuild AuthConfig
	 * from them whenever the view is created.
	 */
	public static AuthLoginFragment newInstance(Bundle configOptions) {
		AuthLoginFragment result = new AuthLoginFragment();
		result.setArguments(configOptions);
		return result;
	}

	///
	/// Lifecycle
	///

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext)getActivity().getApplicationContext();
		
		// Built once per fragment but not connected here. connect() runs only when the Google
		// button is clicked, or again after a suspension, a failed resolution launch or a
		// resolution result.
		googleApiClient = new GoogleApiClient.Builder(getActivity())
		    .addConnectionCallbacks(this)
		    .addOnConnectionFailedListener(this)
		    .addApi(Plus.API)
		    .addScope(Plus.SCOPE_PLUS_PROFILE)
		    .addScope(Plus.SCOPE_PLUS_LOGIN)
		    .build();

		
		// The guard keeps a repeated onCreate on the same instance from registering twice, which
		// EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Rebuilt on every view creation, and the two flags are forced to false before any view
		// reads the config.
		authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
		authConfig.setPrimaryFlag(false);
		authConfig.setSecondaryFlag(false);
		View v = inflater.inflate(R.layout.auth_login_fragment, container, false);

		ImageView logo = (ImageView) v.findViewById(R.id.app_logo);
		
		loginView = v.findViewById(R.id.auth_login);
		usernameInput = (EditText) v.findViewById(R.id.login_username_input);
		passwordInput = (EditText) v.findViewById(R.id.login_password_input);
		helpButton = (Button) v.findViewById(R.id.auth_login_help);
		loginButton = (Button) v.findViewById(R.id.auth_login_button);
		signupButton = (Button) v.findViewById(R.id.auth_signup_button);
		facebookButton = (Button) v.findViewById(R.id.facebook_login);
		twitterButton = (Button) v.findViewById(R.id.twitter_login);
		googleButton = (Button) v.findViewById(R.id.google_login);

		if (logo != null && authConfig.appLogo != null) {
			logo.setImageResource(authConfig.appLogo);
		}

		// The flag is a Boolean, so null counts as disabled. Example: the flag is true but the
		// layout lacks the signup button, so the recomputed value below is false and the whole
		// username/password block is skipped.
		boolean canShowUsernamePasswordButtons = authConfig.usernamePasswordEnabled != null && authConfig.usernamePasswordEnabled;
		if (canShowUsernamePasswordButtons) {
			if (usernameInput == null) {
				getString(R.string.auth_login_warning_layout_missing_username_field);
			}
			if (passwordInput == null) {
				getString(R.string.auth_login_warning_layout_missing_password_field);
			}
			if (loginButton == null) {
				getString(R.string.auth_login_warning_layout_missing_login_button);
			}
			if (signupButton == null) {
				getString(R.string.auth_login_warning_layout_missing_signup_button);
			}
			if (helpButton == null) {
				getString(R.string.auth_login_warning_layout_missing_login_help_button);
			}
			canShowUsernamePasswordButtons = usernameInput != null && passwordInput != null && loginButton != null
					&& signupButton != null && helpButton != null;
			if (!canShowUsernamePasswordButtons) {
				getString(R.string.auth_login_warning_disabled_username_password_login);
			}
		}

		// username/password buttons
		if (canShowUsernamePasswordButtons) {
			// loginView is only made visible here, so with this login method off it keeps whatever
			// visibility the layout gives it.
			loginView.setVisibility(View.VISIBLE);

			if (authConfig.isEmailAsUsername()) {
				usernameInput.setHint(R.string.auth_email_input_hint);
				usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}

			if (authConfig.loginButtonText != null) {
				loginButton.setText(authConfig.loginButtonText);
			}
			loginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Values aren't trimmed, so a single space passes the emptiness checks and is
					// forwarded as is.
					String username = usernameInput.getText().toString();
					String password = passwordInput.getText().toString();

					// Checks stop at the first empty field: an empty username toasts even if the
					// password is also empty. Only when both are non-empty does the host get
					// onCredentialsEntered.
					if (username.length() == 0) {
						if (authConfig.isEmailAsUsername()) {
							showToast(R.string.auth_no_email_toast);
						} else {
							showToast(R.string.auth_no_username_toast);
						}
					} else if (password.length() == 0) {
						showToast(R.string.auth_no_password_toast);
					} else {
						listener.onCredentialsEntered(username, password);
					}
				}
			});

			if (authConfig.signupButtonText != null) {
				signupButton.setText(authConfig.signupButtonText);
			}
			signupButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSignupRequested();
				}
			});

			
			if (authConfig.loginHelpText != null) {
				helpButton.setText(authConfig.loginHelpText);
			}
			helpButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reuses this fragment's arguments so the help screen reads the same config;
					// adding the transaction to the back stack lets Back return to this login
					// screen.
					Fragment fragment = AuthLoginHelpFragment.newInstance(getArguments());
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.activity_auth_frame, fragment);
					transaction.addToBackStack("ResetPasswordFragment");
					transaction.commit();
				}
			});
		}

		// facebook button
		boolean canEnableFacebookLogin = authConfig.facebookLoginEnabled != null && authConfig.facebookLoginEnabled;
		// Same pattern as the username/password block: a true flag is downgraded to false when the
		// button is missing from the layout, and the button then keeps its layout visibility.
		if (canEnableFacebookLogin) {
			if (facebookButton == null) {
				getString(R.string.auth_login_warning_disabled_facebook_login);
			}
			canEnableFacebookLogin = facebookButton != null;
		}
		if (canEnableFacebookLogin) {
			facebookButton.setVisibility(View.VISIBLE);
			if (authConfig.facebookLoginButtonText != null) {
				facebookButton.setText(authConfig.facebookLoginButtonText);
			}
			facebookButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click calls the host's onLoginSuccess directly, with no provider request
					// in between.
					loginSuccessListener.onLoginSuccess();
				}
			});
		}

		// twitter button
		boolean canEnableTwitterLogin = authConfig.twitterLoginEnabled != null && authConfig.twitterLoginEnabled;
		if (canEnableTwitterLogin) {
			if (twitterButton == null) {
				getString(R.string.auth_login_warning_disabled_twitter_login);
			}
			canEnableTwitterLogin = twitterButton != null;
		}
		if (canEnableTwitterLogin) {
			twitterButton.setVisibility(View.VISIBLE);
			if (authConfig.twitterLoginButtonText != null) {
				twitterButton.setText(authConfig.twitterLoginButtonText);
			}
			twitterButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loginSuccessListener.onLoginSuccess();
				}
			});
		}

		// Google button
		boolean canEnableGoogleLogin = authConfig.googleLoginEnabled != null && authConfig.googleLoginEnabled;
		if (canEnableGoogleLogin) {
			if (googleButton == null) {
				getString(R.string.auth_login_warning_disabled_google_login);
			}
			canEnableGoogleLogin = googleButton != null;
		}
		if (canEnableGoogleLogin) {
			googleButton.setVisibility(View.VISIBLE);
			if (authConfig.googleLoginButtonText != null) {
				googleButton.setText(authConfig.googleLoginButtonText);
			}
			googleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the Google flow; a connection arrives in onConnected and a failure in
					// onConnectionFailed.
					googleApiClient.connect();
				}
			});
		}

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// onAttach runs before onCreate and onCreateView, so the listeners used by the click
		// handlers are set before any view exists. A host missing any of the three interfaces
		// fails here with IllegalArgumentException, checked in this order.
		if (!(activity instanceof AuthLoginFragmentListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthLoginFragmentListener");
		}
		listener = (AuthLoginFragmentListener) activity;

		if (!(activity instanceof AuthOnLoginSuccessListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
		}
		loginSuccessListener = (AuthOnLoginSuccessListener) activity;

		if (!(activity instanceof AuthOnLoadingListener)) {
			throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
		}
		// onLoadingListener is inherited from AuthFragmentBase.
		onLoadingListener = (AuthOnLoadingListener) activity;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Plus.PeopleApi.loadVisible(googleApiClient, null)
        .setResultCallback(this);
		
		// Started only once the client is connected, because fetchIdToken reads the current person
		// and account name through it.
		new GoogleTokenTask().execute();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	    // Reconnects immediately for any suspension cause, with no delay.
	    googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	    // Only one resolution runs at a time. When the result has no resolution, nothing happens
	    // and the user gets no feedback.
	    if (!resolvingError) {
	        if (connectionResult.hasResolution()) {
	            try {
	                resolvingError = true;
	                // Request code 0 is the value onEventMainThread matches when the activity
	                // result comes back as an event.
	                getActivity().startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
	            } catch (IntentSender.SendIntentException e) {
	                // There was an error with the resolution intent. Try again.
	                resolvingError = false;
	                googleApiClient.connect();
	            }
	        }
	    }
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops later result events from reaching this
		// destroyed fragment.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();
	}
	  @Override
	  public void onResult(Result result) {
	  }
	  
	  /**
	   * EventBus delivers this on the main thread because of the method name. Only request code 0
	   * is handled, which is the resolution launched in onConnectionFailed. Any result code clears
	   * resolvingError, and a non-OK one also clears loginSucceeded.
	   */
	  public void onEventMainThread(ActivityResultEvent e) {
		  if (e.requestCode == 0) {
			  if (e.resultCode != Activity.RESULT_OK) {
					loginSucceeded = false;
				}
		        resolvingError = false; // Reset this value for any later sign ins
		        if (!googleApiClient.isConnected()) { // Reconnect if we need to
		            googleApiClient.reconnect();
		        }
		  }
	  }
	  
	  /**
	   * doInBackground fills the result field through fetchIdToken. onPostExecute reads that field
	   * rather than its own parameter, which carries the ID token string.
	   */
	  private final class GoogleTokenTask extends BackgroundTask{

			/**
			 * Appended to the audience scope when the token is requested.
			 */
			private String webClientId="YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
			/**
			 * Sent as clientId in the login request.
			 */
			private String androidClientId="YOUR_ANDROID_CLIENT_ID.apps.googleusercontent.com";
			private LoginResult result;
			
			@Override
			protected void onPostExecute(Object result) {
				try {
				// When result is still null (no current person, or the token or login call threw),
				// reading status throws, and the catch shows the failed toast instead.
				Toast.makeText(AuthLoginFragment.this.getActivity(), this.result.status, Toast.LENGTH_LONG).show();
				// Only the exact status string SUCCESS stores the session on the shared auth
				// manager and closes the host activity. Any other status is shown, followed by a
				// failed toast.
				if (this.result.status.equals("SUCCESS")) {
					appContext.authManager.session = this.result.session;

					// Finish
					getActivity().finish();
				} else {
					Toast.makeText(AuthLoginFragment.this.getActivity(), "failed", Toast.LENGTH_LONG).show();
				}
				} catch (Exception ex) {
					Toast.makeText(AuthLoginFragment.this.getActivity(), "failed", Toast.LENGTH_LONG).show();
				}				
			}
			
			@Override
			protected Object doInBackground() {
				  return fetchIdToken();
			  }
			  
			  /**
			   * Fetch an ID token for the current user and log in with it.
			   * @return The ID token, or null when there is no current person
			   */
			  private String fetchIdToken() {
			    String idToken;

			    // Null when no person is signed in; idToken then stays null and no login request
			    // is sent.
			    Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
			    if (currentPerson == null) {
			        idToken = null;
			    } else {
			        String name = currentPerson.getDisplayName();
			        currentPerson.getImage();
			        currentPerson.getUrl();

			        String userId = Plus.AccountApi.getAccountName(googleApiClient);
			        String email = Plus.AccountApi.getAccountName(googleApiClient);
			        Account acct = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
			        // The audience prefix asks GoogleAuthUtil for an ID token issued for the web
			        // client instead of an access token.
			        String scope = "audience:server:client_id:" + this.webClientId;
			        // If getToken throws, the method returns this empty string and result stays
			        // null. If only the login call throws, the token is returned but result is
			        // still null.
			        idToken = "";
			        try {
			          idToken = GoogleAuthUtil.getToken(
			              AuthLoginFragment.this.getActivity(),  // Context context
			              acct,  // Account account
			              scope);                        // String scope
			      
			          LoginRequest loginRequest = new LoginRequest();
			          loginRequest.appId = UUID.fromString("00000000-0000-0000-0000-000000000000");
			          loginRequest.provider = "GOOGLE";
			          loginRequest.token = idToken;
			          loginRequest.displayName = name;
			          loginRequest.accountName = userId;
			          loginRequest.clientId = androidClientId;
			      
			          // The returned LoginResult is stored in the task field that onPostExecute
			          // checks.
			          result = AuthLoginFragment.this.appContext.authManager.service.login(loginRequest);
			        } catch (IOException e) {
			          Log.e("Ferncastle", "Error retrieving ID token.", e);
			        } catch (GoogleAuthException e) {
			          Log.e("Ferncastle", "Error retrieving ID token.", e);
			        } catch (Exception e) {
			          Log.e("Ferncastle", "Error retrieving ID token.", e);
			        }
			    }

			    return idToken;
			  }
	  	}

	/**
	 * Implemented by the host activity, as onAttach enforces; onCredentialsEntered only ever
	 * receives a non-empty username and password.
	 */
	public interface AuthLoginFragmentListener  {
		public void onSignupRequested();
		public void onCredentialsEntered(String username, String password);
	}
}
