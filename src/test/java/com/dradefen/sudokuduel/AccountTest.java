/*
 * Drives the account screens in Robolectric against the test server: creating an account, with its
 * refusals for a missing name or password and for a taken name, and logging in after a wrong
 * password. Each step types into the fields and clicks, then waits either for an error dialog or
 * for the next started activity, and checks the logged-in user held by DataController.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dradefen.sudokuduel.activity.CreateUserActivity;
import com.dradefen.sudokuduel.activity.GameListActivity;
import com.dradefen.sudokuduel.activity.LoginActivity;
import com.dradefen.sudokuduel.controller.DataController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestBase {

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks the button and waits for a dialog whose message starts with the given string. */
	private static void clickForDialog(Activity activity, int button, int message) throws Exception {
		// Clearing the last dialog first means the wait below can only end on a dialog this click
		// shows, not one left from an earlier step.
		ShadowAlertDialog.reset();
		activity.findViewById(button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(activity.getString(message)));
	}

	@Test
	public void createAccountLogsInAndOpensGameListAsNewUser() throws Exception {
		CreateUserActivity activity = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
		String name = uniqueName("acct");
		type(activity, R.id.username, name);
		type(activity, R.id.email, name + "@example.com");
		// Username and email but no password: the screen refuses with the username-and-password
		// error.
		clickForDialog(activity, R.id.createuser, R.string.ERRORUsernameAndPassword);
		type(activity, R.id.password, "pw");
		// The name is still free: nothing was sent without the password.
		activity.findViewById(R.id.createuser).performClick();
		Intent next = waitForStarted(activity);
		assertEquals(GameListActivity.class.getName(), next.getComponent().getClassName());
		// A newly created account starts the game list with the NewUser extra set to true.
		assertTrue(next.getBooleanExtra("NewUser", false));
		assertTrue(DataController.getInstance().getUser().isUserLoggedIn());
		assertEquals(name + "@example.com", DataController.getInstance().getUser().getEmail());
		// The phone keeps the password's hash, not the password.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getAll().containsValue("pw"));
	}

	@Test
	public void createAccountRefusesEmptyNameAndTakenName() throws Exception {
		String name = uniqueName("taken");
		// createUser leaves that account logged in on this process's DataController, and
		// resetSingletons clears it so the screen starts as on a new phone.
		createUser(name);
		resetSingletons();
		CreateUserActivity activity = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
		type(activity, R.id.password, "pw");
		// A password without a username is refused with the same error as the reverse.
		clickForDialog(activity, R.id.createuser, R.string.ERRORUsernameAndPassword);
		type(activity, R.id.username, name);
		// The name already exists on the server, so creating it again fails with ERRORCreateUser.
		clickForDialog(activity, R.id.createuser, R.string.ERRORCreateUser);
	}

	@Test
	public void loginRefusesWrongPasswordThenOpensGameList() throws Exception {
		String name = uniqueName("login");
		createUser(name);
		resetSingletons();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, R.id.username, name);
		type(activity, R.id.password, "wrong");
		clickForDialog(activity, R.id.login, R.string.ERRORLogin);
		// createUser gave every account the password "secret", so this login succeeds.
		type(activity, R.id.password, "secret");
		activity.findViewById(R.id.login).performClick();
		Intent next = waitForStarted(activity);
		assertEquals(GameListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(DataController.getInstance().getUser().isUserLoggedIn());
	}
}
