/*
 * Tests the sign-in screens under Robolectric against a forum server started fresh for each test.
 * Each screen is reached the way a user would reach it: by tapping Sign in or Sign up on
 * MainActivity's account card. The intent that tap starts is then built as its own activity, with
 * the test's options added as extras. The tests check which login methods the options show, input
 * checks reported by toast, the sign-up and login help fragments, and that each successful path
 * finishes with RESULT_OK and stores credentials or a session.
 */
package com.wellaren;

import static com.wellaren.TestForum.app;
import static com.wellaren.TestForum.row;
import static com.wellaren.TestForum.rows;
import static com.wellaren.TestForum.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.auth.fragment.AuthLoginFragment;
import com.wellaren.auth.fragment.AuthLoginHelpFragment;
import com.wellaren.auth.fragment.AuthSignupFragment;
import com.zz.shoot.scorelm.R;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The sign-in screens, started from the account card's Sign in and Sign up. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
	private ForumServer server;
	/**
	 * Set by tap(), so a test can later hand the started activity's result back to this instance.
	 */
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		server = TestForum.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Taps the account card's item and opens the screen it starts, with the given options added. */
	private IntentForResult tap(String item, Bundle options) {
		// Builds a new MainActivity on each call and waits for the account card, which appears
		// only once the screen has loaded.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View account = main.findViewById(R.id.card_account);
		waitUntil(() -> account.getVisibility() == View.VISIBLE);
		row(account, item).performClick();
		// Only records the intent that MainActivity started; nothing runs it. The caller builds
		// the activity from it.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Extras added here override the manifest meta-data, because AuthConfig reads the
		// arguments last.
		started.intent.putExtras(options);
		return started;
	}

	private Activity signIn(Bundle options) {
		return Robolectric.buildActivity(ForumSignInActivity.class, tap("Sign in", options).intent).setup().get();
	}

	/**
	 * Handles only Boolean and String values. A null value gives an empty bundle, and any other
	 * type gets a ClassCastException at the String cast.
	 */
	private static Bundle options(String key, Object value) {
		Bundle options = new Bundle();
		if (value instanceof Boolean) {
			options.putBoolean(key, (Boolean) value);
		} else if (value != null) {
			options.putString(key, (String) value);
		}
		return options;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		waitUntil(() -> true);
	}

	private static Object fragment(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.activity_auth_frame);
	}

	/** What Activity.onBackPressed does first (Robolectric's stands in with finish()): pop the back stack. */
	private static void back(Activity activity) {
		// Fails the test if the back stack was empty. That means the screen being left was not
		// pushed over the login form.
		assertTrue(activity.getFragmentManager().popBackStackImmediate());
		assertTrue(fragment(activity) instanceof AuthLoginFragment);
	}

	@Test
	public void loginScreenShowsTheMethodsItsConfigurationEnables() {
		// An empty bundle adds no options, so what this first half checks is the screen's
		// defaults.
		Activity activity = signIn(new Bundle());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_login).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.google_login).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.facebook_login).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.twitter_login).getVisibility());
		ImageView logo = (ImageView) activity.findViewById(R.id.app_logo);
		assertEquals(R.drawable.ic_launcher, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// Turns off the two default methods, turns Facebook on and renames its button, to show
		// that the extras override the defaults.
		Bundle options = options(AuthConfig.USERNAME_PASSWORD_LOGIN_ENABLED, false);
		options.putBoolean(AuthConfig.GOOGLE_LOGIN_ENABLED, false);
		options.putBoolean(AuthConfig.FACEBOOK_LOGIN_ENABLED, true);
		options.putString(AuthConfig.FACEBOOK_LOGIN_BUTTON_TEXT, "Facebook, please");
		activity = signIn(options);
		assertEquals(View.GONE, activity.findViewById(R.id.auth_login).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.google_login).getVisibility());
		assertEquals("Facebook, please", ((Button) activity.findViewById(R.id.facebook_login)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook_login).getVisibility());
	}

	@Test
	public void aGoodLoginStoresTheCredentialsAndSignsTheAccountIn() {
		// The started intent is kept so the same request can be answered to MainActivity at the
		// end.
		IntentForResult started = tap("Sign in", new Bundle());
		Activity activity = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
		type(activity, R.id.login_username_input, "alice");
		type(activity, R.id.login_password_input, "wonderland");
		click(activity, R.id.auth_login_button);
		// The login runs on a background task, so the test waits for the activity to finish before
		// checking the result.
		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The credentials are stored under the first configured forum, the module MainActivity's
		// account screen uses.
		assertEquals("alice", app().credentialStore.getUserName(app().appConfig.forums.get(0)));

		// Hands RESULT_OK back for the original request, which makes MainActivity rebuild the
		// account screen.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		// Once rebuilt, the account card offers Sign out instead of Sign in.
		waitUntil(() -> rows(main.findViewById(R.id.card_account)).contains("Sign out"));
	}

	@Test
	public void loginRefusesMissingInputAndAWrongPassword() {
		Activity activity = signIn(new Bundle());
		// Each click adds one more field, and the toast names the next missing one.
		click(activity, R.id.auth_login_button);
		assertEquals("Please enter a username", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.login_username_input, "alice");
		click(activity, R.id.auth_login_button);
		assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.login_password_input, "queen");
		click(activity, R.id.auth_login_button);
		// The server's refusal arrives after the background call, so the test waits for its toast.
		waitUntil(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// A refused login clears the forum manager's session data, so it is not logged in.
		assertFalse(app().forumManager.isLoggedIn());

		// With EMAIL_AS_USERNAME set, an empty username asks for an e-mail address instead.
		activity = signIn(options(AuthConfig.EMAIL_AS_USERNAME, true));
		click(activity, R.id.auth_login_button);
		assertEquals("Please enter your e-mail address", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signUpOpensOverTheLoginAndSignUpStartsOnIt() {
		Activity activity = signIn(new Bundle());
		// Sign-up from the login form is pushed onto the back stack, and back() pops it again.
		click(activity, R.id.auth_signup_button);
		assertTrue(fragment(activity) instanceof AuthSignupFragment);
		back(activity);

		IntentForResult started = tap("Sign up", new Bundle());
		// The account card's Sign up starts ForumSignUpActivity, which opens straight on the
		// sign-up form.
		assertEquals(ForumSignUpActivity.class.getName(), started.intent.getComponent().getClassName());
		assertTrue(fragment(Robolectric.buildActivity(ForumSignUpActivity.class, started.intent).setup().get()) instanceof AuthSignupFragment);
	}

	@Test
	public void signUpValidatesItsFieldsInOrder() {
		Activity activity = Robolectric.buildActivity(ForumSignUpActivity.class, tap("Sign up", new Bundle()).intent).setup().get();
		// Each row gives the id name of the field to fill, the text to type, and the toast
		// expected after clicking Create account. Each row fixes only the problem reported by the
		// row before it.
		String[][] steps = {
				{ null, null, "Please enter a username" },
				{ "signup_username_input", "dave", "Please enter a password" },
				{ "signup_password_input", "abc", "The password must be at least 6 characters long" },
				{ "signup_password_input", "abcdef", "Please enter your password again" },
				{ "signup_confirm_password_input", "abcdeg", "The passwords do not match" },
				{ "signup_confirm_password_input", "abcdef", "Please enter your e-mail address" },
				{ "signup_email_input", "dave@forum.example", "Please enter your name" } };
		for (String[] step : steps) {
			// The first row types nothing, to show the check for an empty form.
			if (step[0] != null) {
				// getIdentifier turns the id name in the table into a resource id of this package.
				type(activity, activity.getResources().getIdentifier(step[0], "id", activity.getPackageName()), step[1]);
			}
			click(activity, R.id.create_account);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}

		// MIN_PASSWORD_LENGTH is an int, which options() cannot build, so it is put directly.
		Bundle options = new Bundle();
		options.putInt(AuthConfig.MIN_PASSWORD_LENGTH, 8);
		activity = Robolectric.buildActivity(ForumSignUpActivity.class, tap("Sign up", options).intent).setup().get();
		type(activity, R.id.signup_username_input, "dave");
		type(activity, R.id.signup_password_input, "abcdef");
		click(activity, R.id.create_account);
		// With a minimum of 8, the six-letter password that passed the length check above is now
		// refused.
		assertEquals("The password must be at least 8 characters long", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginHelpOpensOverTheLoginAndStartsLoadingForAnEmail() {
		Activity activity = signIn(new Bundle());
		click(activity, R.id.auth_login_help);
		assertTrue(fragment(activity) instanceof AuthLoginHelpFragment);
		click(activity, R.id.login_help_submit);
		assertEquals("Please enter your e-mail address", ShadowToast.getTextOfLatestToast());
		// An empty e-mail is rejected before any loading starts, so the progress view stays
		// hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		type(activity, R.id.login_help_email_input, "alice@forum.example");
		click(activity, R.id.login_help_submit);
		// A filled-in e-mail starts loading, and the host shows its progress view.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
		back(activity);
	}

	@Test
	public void facebookAndTwitterReportALoginSuccess() {
		// Turns on one provider at a time, so each pass opens a new screen with only that button
		// added.
		for (String method : new String[] { AuthConfig.FACEBOOK_LOGIN_ENABLED, AuthConfig.TWITTER_LOGIN_ENABLED }) {
			Activity activity = signIn(options(method, true));
			click(activity, method.equals(AuthConfig.FACEBOOK_LOGIN_ENABLED) ? R.id.facebook_login : R.id.twitter_login);
			// Both providers finish the activity during the click itself, so the test checks at
			// once without waiting.
			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		}
	}

	private static void addGoogleAccount() {
		// Adds a Google-type account to the device's accounts, which the Google tests below need.
		shadowOf(AccountManager.get(app())).addAccount(new Account("alice@gmail.example", "com.google"));
	}

	@Test
	public void googleSignsInWithTheDevicesAccount() {
		addGoogleAccount();
		Activity activity = signIn(new Bundle());
		click(activity, R.id.google_login);
		waitUntil(activity::isFinishing);
		// The toast shows the sign-in service's status for a login that went through.
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		// A successful Google sign-in stores the service's session in the auth manager.
		assertNotNull(app().authManager.session);
	}

	@Test
	public void googleShowsFailedWhenTheSignInServiceDoesNotSignIn() {
		addGoogleAccount();
		// Sends the sign-in service call to a path of the same server that does not sign in, so
		// the login must fail.
		app().appConfig.signInServiceUrl = server.url() + "/no-service";
		Activity activity = signIn(new Bundle());
		click(activity, R.id.google_login);
		waitUntil(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
		// A failed service call leaves the login form open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void googleWithoutAnAccountAsksForOneAndReconnectsOnTheResult() {
		// With no account on the device, the Google button starts a request through an intent
		// sender.
		Activity activity = signIn(new Bundle());
		click(activity, R.id.google_login);
		waitUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		// That request was started with request code 0.
		assertEquals(0, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		addGoogleAccount();
		// onActivityResult is protected, so it is called by reflection. With request code 0 and
		// RESULT_OK, the result reaches the fragments as an event, the same way a real result
		// would.
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult", ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		waitUntil(activity::isFinishing);
		// Now that an account exists, the retried sign-in goes through and stores a session.
		assertNotNull(app().authManager.session);
	}
}
