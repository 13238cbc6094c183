package com.wellaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;
import com.zz.shoot.scorelm.R;

import forumserver.ForumServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in forum server on a free port, with the app's config pointed at it. */
public final class TestForum {
	private TestForum() {
	}

	public static ApplicationContext app() {
		return (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	public static ForumServer start(File data) throws Exception {
		// Port 0 gives a free port, and every module, not only the first, is pointed at it.
		ForumServer server = ForumServer.start(0, data);
		for (ForumModule module : app().appConfig.forums) {
			module.url = server.url() + "/forum";
		}
		app().appConfig.signInServiceUrl = server.url() + "/signin";
		return server;
	}

	public static ForumServer start() throws Exception {
		return start(new File("stubs/forum.json"));
	}

	/** Runs the main thread's work until the condition holds, while background tasks go on. */
	public static void waitUntil(BooleanSupplier condition) {
		// Ten-second deadline. Each round runs the queued main-thread tasks, checks the condition,
		// then sleeps 10 ms so background work can post its results.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				// An interrupt becomes a test failure.
				throw new AssertionError(ex);
			}
		}
	}

	/** The texts of the rows (label, or label=value where there is a value) that a card view shows. */
	public static List<String> rows(View card) {
		List<String> rows = new ArrayList<String>();
		ViewGroup group = (ViewGroup) card;
		for (int i = 0; i < group.getChildCount(); i++) {
			TextView label = (TextView) group.getChildAt(i).findViewById(R.id.row_label);
			// Children without a row_label are skipped. An empty row_value gives the bare label,
			// e.g. Sign in; otherwise the row reads like Members=3.
			if (label != null) {
				CharSequence value = ((TextView) group.getChildAt(i).findViewById(R.id.row_value)).getText();
				rows.add(label.getText() + (value.length() > 0 ? "=" + value : ""));
			}
		}
		return rows;
	}

	public static View row(View card, String label) {
		ViewGroup group = (ViewGroup) card;
		for (int i = 0; i < group.getChildCount(); i++) {
			TextView text = (TextView) group.getChildAt(i).findViewById(R.id.row_label);
			if (text != null && text.getText().toString().equals(label)) {
				return group.getChildAt(i);
			}
		}
		// A missing row fails the test instead of returning null.
		throw new AssertionError("no row " + label);
	}
}
