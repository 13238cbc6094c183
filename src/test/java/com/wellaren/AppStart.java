/*
 * Starts the forum server, builds MainActivity under Robolectric and waits until the forum card is
 * visible. It then prints the title, the server URL and every visible non-empty text on the
 * account and forum cards. The finally block stops the server even when a step fails.
 */
package com.wellaren;

import static com.wellaren.TestForum.waitUntil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.zz.shoot.scorelm.R;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the stand-in forum server on a free port, then MainActivity under
 * Robolectric, and what its screen shows. Not a test: the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		ForumServer server = TestForum.start();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			View forum = activity.findViewById(R.id.card_forum);
			// The cards fill in after background calls to the server, so printing waits until the
			// forum card is shown.
			waitUntil(() -> forum.getVisibility() == View.VISIBLE);
			System.out.println("== " + activity.getTitle() + " (forum server at " + server.url() + ") ==");
			print(activity.findViewById(R.id.card_account), "");
			print(forum, "");
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first. It prints each visible TextView that has text and indents
	 * each level by two more spaces. Hidden or empty text views are skipped, but their parent
	 * groups are still walked.
	 */
	private static void print(View view, String indent) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
