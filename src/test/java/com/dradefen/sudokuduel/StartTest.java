/*
 * Checks where StartActivity sends the user, by building it under Robolectric and taking the next
 * activity it starts. With no stored account it goes to login. A stored account whose credentials
 * work leads to the game list, and failing ones lead back to login. When the server's required
 * build is newer than the app's, an update dialog shows and the store opens. The helper rebuilds
 * the app's singletons from stored preferences first, so each start behaves like a cold launch.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dradefen.sudokuduel.activity.GameListActivity;
import com.dradefen.sudokuduel.activity.LoginActivity;
import com.dradefen.sudokuduel.activity.StartActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	/**
	 * Stores a new account and starts the app over with it: with a password, as stored before the
	 * hash was kept in its place (a wrong one fails); with null, through the stored hash alone.
	 */
	private Intent startWithStoredUser(String password) throws Exception {
		createUser(uniqueName("start"));
		// A null value removes the key, so the stored login must rely on the hash alone.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("password", password).commit();
		// Without the reset the singletons would keep the account created above as already logged
		// in, and the start would not exercise the stored login.
		resetSingletons();
		DataController.getInstance().loadInitialUserData(RuntimeEnvironment.getApplication());
		return waitForStarted(Robolectric.buildActivity(StartActivity.class).setup().get());
	}

	@Test
	public void withoutStoredUserOpensLogin() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = waitForStarted(start);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void storedUserLogsInAndOpensGameList() throws Exception {
		Intent next = startWithStoredUser(null);
		assertEquals(GameListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(DataController.getInstance().getUser().isUserLoggedIn());
	}

	@Test
	public void failedStoredLoginOpensLogin() throws Exception {
		Intent next = startWithStoredUser("wrong");
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void newerServerBuildAsksForUpdateAndOpensStore() throws Exception {
		// One build past the app's own version is the smallest number that asks for an update.
		sServer.setAppBuildNumber(ResourceUtil.getInstance().getVersion() + 1);
		try {
			Intent next = startWithStoredUser("secret");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.YouMustUpdateApp),
					shadowOf(dialog).getMessage().toString());
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			assertEquals("market://details?id=com.dradefen.sudokuduel", next.getDataString());
		} finally {
			// Reset in finally because the server is shared. Left raised, it would push every
			// later start into the update path.
			sServer.setAppBuildNumber(0);
		}
	}
}
