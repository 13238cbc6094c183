/*
 * Drives MainActivity's account and forum cards under Robolectric against a ForumServer that is
 * started before each test and stopped after it. Each test sets stored credentials, theme or
 * module config first. Then launch() builds the activity and pumps the main looper until the forum
 * card shows, so assertions see a finished first load. Rows are read and clicked through
 * TestForum, and started screens are read back from the Robolectric shadows. Menus are rebuilt on
 * each menu() call, so they follow the config as it stands then.
 */
package com.wellaren;

import static com.wellaren.TestForum.app;
import static com.wellaren.TestForum.row;
import static com.wellaren.TestForum.rows;
import static com.wellaren.TestForum.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumModule;
import com.zz.shoot.scorelm.R;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The account screen in MainActivity, against the stand-in forum server. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {
	private ForumServer server;
	private MainActivity activity;

	@Before
	public void startServer() throws Exception {
		// Must run before any activity is built, because TestForum.start also points every forum
		// module and the sign-in URL at this server.
		server = TestForum.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private ForumModule module() {
		// All tests act on the first configured forum, and the intents below are expected to carry
		// ARG_MODULE_ID 1 for it.
		return app().appConfig.forums.get(0);
	}

	private CardViewNative card(int id) {
		return (CardViewNative) activity.findViewById(id);
	}

	private void launch(boolean signedIn) {
		// Credentials are stored before the activity is built, since building it starts the first
		// load; with signedIn false the store is left untouched.
		if (signedIn) {
			app().credentialStore.setUserName(module(), "alice");
			app().credentialStore.setPassword(module(), "wonderland");
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The card can be missing or hidden while loading, so the null check comes first and
		// getVisibility is never called on null.
		waitUntil(() -> card(R.id.card_forum) != null && card(R.id.card_forum).getVisibility() == View.VISIBLE);
	}

	private Menu menu() {
		// A fresh MenuBuilder reruns the activity's menu creation, so item visibility and icons
		// follow the config at the time of the call.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private String header(int card) {
		return ((TextView) card(card).findViewById(R.id.card_header_title)).getText().toString();
	}

	private Intent nextStarted() {
		// Each call takes the next recorded intent, so calls must follow the order of the clicks.
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void signedOutShowsSignInAndSignUpWithTheDefaultAvatar() {
		launch(false);
		assertEquals(Arrays.asList("Sign in", "Sign up"), rows(card(R.id.card_account)));
		assertEquals("Account", header(R.id.card_account));
		// With the image stubs the controller is the ImageRequest itself, so the test reads the
		// resource id the card asked for.
		SimpleDraweeView avatar = (SimpleDraweeView) card(R.id.card_account).findViewById(R.id.card_header_ico);
		assertEquals(R.drawable.default_avatar_light, ((ImageRequest) avatar.getController()).resourceId);
		assertEquals(Arrays.asList("Statistics"), rows(card(R.id.card_forum)));
		assertEquals("Forum", header(R.id.card_forum));
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void theDarkThemeTakesTheDarkLayoutsAvatarAndIcons() {
		// Theme values go in before launch so the views are built with them; with this action bar
		// color the menu icons are expected to be black, where the search test's default theme
		// gets white.
		app().themeManager.theme.PrimaryBgColor = "DARK";
		app().themeManager.theme.ActionBarBgColor = "#EEEEEE";
		launch(false);
		SimpleDraweeView avatar = (SimpleDraweeView) card(R.id.card_account).findViewById(R.id.card_header_ico);
		assertEquals(R.drawable.default_avatar_dark, ((ImageRequest) avatar.getController()).resourceId);
		assertEquals(activity.getResources().getColor(R.color.theme_dark_title),
				((TextView) card(R.id.card_account).findViewById(R.id.row_label)).getCurrentTextColor());
		// Guest search is switched on so the search item is present when menu() builds the menu.
		module().config.guestSearchEnabled = "1";
		Menu menu = menu();
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
	}

	@Test
	public void signUpIsListedOnlyWhenRegistrationIsEnabled() {
		launch(false);
		module().config.registrationEnabled = "0";
		// A config change after launch is picked up by refresh(). The reload completes later, so
		// the test polls instead of asserting at once.
		activity.refresh();
		waitUntil(() -> rows(card(R.id.card_account)).equals(Arrays.asList("Sign in")));
	}

	@Test
	public void storedCredentialsSignInAndListTheMemberItems() {
		launch(true);
		assertEquals(Arrays.asList("Messages", "Profile", "Sign out"), rows(card(R.id.card_account)));
		assertEquals("alice", header(R.id.card_account));
		SimpleDraweeView avatar = (SimpleDraweeView) card(R.id.card_account).findViewById(R.id.card_header_ico);
		// In the stubs only newBuilderWithSource sets uri, so a member's avatar is a URL request
		// with resourceId 0.
		assertEquals("http://forum.example/avatars/alice.png", ((ImageRequest) avatar.getController()).uri.toString());
		assertEquals(Arrays.asList("People", "Statistics"), rows(card(R.id.card_forum)));
	}

	@Test
	public void peopleNeedsAnUnrestrictedModuleAndTheMemberListOrAUser() {
		launch(false);
		// A guest sees People once the member list is enabled, and marking the module restricted
		// removes it again while the list is still enabled.
		module().config.memberListEnabled = "1";
		activity.refresh();
		waitUntil(() -> rows(card(R.id.card_forum)).equals(Arrays.asList("People", "Statistics")));
		module().restricted = true;
		activity.refresh();
		waitUntil(() -> rows(card(R.id.card_forum)).equals(Arrays.asList("Statistics")));
	}

	@Test
	public void signInAndSignUpStartTheirScreensForResult() {
		launch(false);
		row(card(R.id.card_account), "Sign in").performClick();
		// Started for result, so read from the activity shadow; the test pins request codes 3 for
		// sign in and 7 for sign up.
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(3, signIn.requestCode);
		assertEquals(1L, signIn.intent.getLongExtra("ARG_MODULE_ID", 0));
		row(card(R.id.card_account), "Sign up").performClick();
		IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
		assertEquals(7, signUp.requestCode);
	}

	@Test
	public void memberItemsStartTheirScreens() {
		launch(true);
		row(card(R.id.card_account), "Messages").performClick();
		assertEquals(ForumMessageActivity.class.getName(), nextStarted().getComponent().getClassName());
		row(card(R.id.card_account), "Profile").performClick();
		Intent profile = nextStarted();
		assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The signed-in user's own profile opens with alice's name and user id 1.
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
		// Masking with FLAG_ACTIVITY_NEW_TASK gives 0 only when that flag is unset, so the profile
		// stays in the current task.
		assertEquals(0, profile.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		row(card(R.id.card_forum), "People").performClick();
		assertEquals(ForumPeopleActivity.class.getName(), nextStarted().getComponent().getClassName());
		row(card(R.id.card_forum), "Statistics").performClick();
		Intent statistics = nextStarted();
		assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
		assertEquals(1L, statistics.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void signOutAsksThenSignsOutEverywhere() {
		launch(true);
		row(card(R.id.card_account), "Sign out").performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the prompt must leave the stored user name in place.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("alice", app().credentialStore.getUserName(module()));

		row(card(R.id.card_account), "Sign out").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Signing out reloads the account card. The test waits until the card shows the guest rows
		// again, then checks that the credentials, the login state and the cookies are cleared.
		waitUntil(() -> card(R.id.card_account).getVisibility() == View.VISIBLE
				&& rows(card(R.id.card_account)).equals(Arrays.asList("Sign in", "Sign up")));
		assertNull(app().credentialStore.getUserName(module()));
		assertNull(app().credentialStore.getPassword(module()));
		assertFalse(app().forumManager.isLoggedIn());
		assertNull(app().forumManager.sessionCookies);
	}

	@Test
	public void searchIsOfferedToMembersAndOpensTheSearchScreen() {
		launch(false);
		assertFalse(menu().findItem(R.id.menu_search).isVisible());

		module().config.guestSearchEnabled = "1";
		Menu menu = menu();
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
		SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		// Passing true submits the query, which is expected to start the search screen with the
		// module id and the query text.
		search.setQuery("scores", true);
		Intent intent = nextStarted();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("scores", intent.getStringExtra("ARG_SEARCH_QUERY"));

		module().config.guestSearchEnabled = "0";
		// launch(true) builds a second activity, signed in; members get the search item even with
		// guest search off.
		launch(true);
		assertTrue(menu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void refreshAndResult111ReloadTheCardsButNotDuringALoad() throws Exception {
		launch(false);
		CardViewNative account = card(R.id.card_account);
		// Card identity marks a reload: each load is expected to set a new Card object on the same
		// view.
		Object first = account.getCard();
		Menu menu = menu();
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refresh));
		// This second selection arrives while the first reload is still running and is expected to
		// be ignored.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_refresh));
		waitUntil(() -> account.getCard() != first);
		Object second = account.getCard();
		// The pause leaves time for any second reload, and waitUntil(() -> true) runs the main
		// looper once to apply it. An unchanged card afterwards means only one reload happened.
		Thread.sleep(300);
		waitUntil(() -> true);
		assertSame(second, account.getCard());

		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Request code 111 alone should trigger a reload; result code 0 and null data are passed.
		fragment.onActivityResult(111, 0, null);
		waitUntil(() -> account.getCard() != second);
	}
}
