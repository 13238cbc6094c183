package com.wellaren;

import static com.wellaren.TestForum.app;
import static com.wellaren.TestForum.rows;
import static com.wellaren.TestForum.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.wellaren.activity.MainActivity;
import com.zz.shoot.scorelm.R;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {
	private ForumServer server;

	@Before
	public void startServer() throws Exception {
		server = TestForum.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loadsTheCardsSignedOut() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View account = activity.findViewById(R.id.card_account);
		waitUntil(() -> account.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("Sign in", "Sign up"), rows(account));
		assertEquals(Arrays.asList("Statistics"), rows(activity.findViewById(R.id.card_forum)));
	}
}
