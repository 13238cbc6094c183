/*
 * Starts the app on the account screen of the forum module that the app config lists first.
 * refresh() builds a new account fragment that carries that module's id under ARG_MODULE_ID, and
 * puts it in place of whatever fills the window's content view. It runs on a fresh start, and
 * again each time a sign-in or sign-up screen comes back with RESULT_OK.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the app config's first forum module. */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the earlier fragment itself, so only a
		// fresh start adds one.
		if (savedInstanceState == null) {
			refresh();
		}
	}

	/** Shows the account screen anew, which loads it again. */
	public void refresh() {
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		Bundle arguments = new Bundle();
		// If the config lists no forums, get(0) throws IndexOutOfBoundsException.
		arguments.putLong("ARG_MODULE_ID", appContext.appConfig.forums.get(0).id);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	/** A sign-in (request 3) or sign-up (request 7) that went through shows the account anew. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 3 || requestCode == 7) && resultCode == Activity.RESULT_OK) {
			refresh();
		}
	}
}
