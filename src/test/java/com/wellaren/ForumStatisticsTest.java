/*
 * Opens ForumStatisticsActivity with the intent that MainActivity's forum card starts, then checks
 * the statistics rows, the toasts and the empty view. Each test starts its own server, some with
 * changed data, before open(), because TestForum.start also points the config at it; @After stops
 * it. A load counts as finished once the progress view is gone.
 */
package com.wellaren;

import static com.wellaren.TestForum.app;
import static com.wellaren.TestForum.row;
import static com.wellaren.TestForum.rows;
import static com.wellaren.TestForum.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;
import com.zz.shoot.scorelm.R;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The statistics screen, opened from the account screen's forum card. */
@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsTest {
	private ForumServer server;
	private ForumStatisticsActivity activity;

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the statistics the way the forum card does, and waits for the load to end. */
	private void open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View forum = main.findViewById(R.id.card_forum);
		waitUntil(() -> forum.getVisibility() == View.VISIBLE);
		row(forum, "Statistics").performClick();
		// Reusing the card's own intent keeps the extras the same as in the app.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		waitUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
	}

	private View stats() {
		return activity.findViewById(R.id.card_statistics_stats);
	}

	@Test
	public void opensASessionAndShowsTheCountsWithTheFullValueOnTap() throws Exception {
		server = TestForum.start();
		open();
		assertEquals(Arrays.asList("Threads=2", "Posts=3", "Members=3", "Active members=2", "Online=1", "Guests=1"), rows(stats()));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
		// A tap on a row toasts its full value, here the member count 3.
		row(stats(), "Members").performClick();
		assertEquals("3", ShadowToast.getTextOfLatestToast());

		// After one more session is opened through the app's forum manager, a refresh is expected
		// to show Online=2.
		app().forumManager.openSession(1);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refreshItem());
		waitUntil(() -> rows(stats()).contains("Online=2"));
	}

	private android.view.MenuItem refreshItem() {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu.findItem(R.id.menu_refresh);
	}

	@Test
	public void leavesOutUnknownCountsAndFormatsLargeOnes() throws Exception {
		// With 1234 members and no threads, rows for counts this data does not give are left out,
		// and the member count gets a grouping comma: 1234 becomes 1,234.
		JSONArray members = new JSONArray();
		for (int i = 0; i < 1234; i++) {
			members.put(new JSONObject().put("id", i).put("name", "member" + i).put("password", "secret"));
		}
		// The path is relative to the working directory; it is the same file TestForum.start()
		// reads by default.
		JSONObject forum = new JSONObject(new String(Files.readAllBytes(new File("stubs/forum.json").toPath()), "UTF-8"));
		forum.remove("threads");
		forum.put("members", members);
		File data = File.createTempFile("forum", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), forum.toString().getBytes("UTF-8"));
		server = TestForum.start(data);
		open();
		assertEquals(Arrays.asList("Members=1,234", "Online=1", "Guests=1"), rows(stats()));
	}

	@Test
	public void cutsValuesOverTwentyCharacters() throws Exception {
		server = TestForum.start();
		open();
		ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The inner classes need their outer instances, so the card is made from the fragment and
		// the row from the card; d() is passed to View.inflate as the layout.
		ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(activity);
		ForumStatisticsFragment.StatisticsCard.StatisticsRow row = card.new StatisticsRow(card);
		View view = View.inflate(activity, card.d(), new FrameLayout(activity));
		// Twenty characters are kept whole. Twenty-one give the first nineteen plus "...", so
		// 123456789012345678901 becomes 1234567890123456789...
		row.value = "12345678901234567890";
		card.a(row, view);
		assertEquals("12345678901234567890", ((TextView) view.findViewById(R.id.row_value)).getText().toString());
		row.value = "123456789012345678901";
		card.a(row, view);
		assertEquals("1234567890123456789...", ((TextView) view.findViewById(R.id.row_value)).getText().toString());
	}

	@Test
	public void aRefusalShowsTheEmptyViewAndTheServersMessage() throws Exception {
		server = TestForum.start();
		// A session value set before open is expected to be refused, with the server's message
		// shown as a toast.
		app().forumManager.getModule(1).session = "session=expired";
		open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, stats().getVisibility());
		assertEquals("No session: open one first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreachableServerShowsTheEmptyViewAlone() throws Exception {
		server = TestForum.start();
		server.stop();
		// With the server stopped, the intent is built by hand instead of through MainActivity's
		// card. The failed connection is expected to show the empty view and no toast.
		Intent intent = new Intent(app(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		waitUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, stats().getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}
}
