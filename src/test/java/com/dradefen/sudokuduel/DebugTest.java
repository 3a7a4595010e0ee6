/*
 * Checks the debug features that only test users get: a debug-info screen opened from the game
 * list and from the game screen, and a menu entry that downloads the app and installs it only when
 * the downloaded archive is signed exactly like the running app. The helpers build menus with
 * RoboMenu and read DebugActivity's text. They also set signatures in Robolectric's package
 * manager and send the download-complete broadcast, so the install decision can be tested without
 * a real file.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.view.Menu;
import android.widget.TextView;

import com.dradefen.sudokuduel.activity.DebugActivity;
import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.activity.GameListActivity;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.server.AsyncUserController;
import com.dradefen.sudokuduel.utilities.util.LogUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class DebugTest extends AppTestBase {
	/** The file name Robolectric's download stand-in reports for every download. */
	private static final String DOWNLOADED = "local file name not implemented";

	@Test
	public void testUserMenusShowDebugInfoAndInstallOwnDownload() throws Exception {
		String tester = uniqueName("tester");
		// The tester is logged in first, then the plain user invites the tester, and startGameWith
		// leaves the tester logged in for the screens below.
		createTestUser(tester);
		createUser(uniqueName("plain"));
		startGameWith(tester);
		// This log line must open the list's debug text, which ends in a line of underscores.
		LogUtil.getInstance().log("debug line " + tester);

		GameListActivity list = open(GameListActivity.class);
		Menu menu = menu(list);
		list.onOptionsItemSelected(menu.findItem(R.id.debuginfo));
		String listInfo = debugText(list);
		assertTrue(listInfo.startsWith("debug line " + tester + "\n"));
		assertTrue(listInfo.endsWith("\n______________________________________"));

		BOGame game = GameController.getInstance().getGames().get(0);
		GameController.getInstance().setCurrentGame(game);
		GameActivity gameScreen = open(GameActivity.class);
		gameScreen.onOptionsItemSelected(menu(gameScreen).findItem(R.id.debuginfo));
		String gameInfo = debugText(gameScreen);
		assertTrue(gameInfo.contains("Board: " + game.getId() + "\n"));
		// The game's debug text has one " Solution n" line per cell: splitting on that pattern
		// gives 82 pieces, so 81 matches.
		assertEquals(81, gameInfo.split(" Solution [1-9]\n").length - 1);

		list.onOptionsItemSelected(menu.findItem(R.id.getapp));
		Cursor queued = downloads().query(new DownloadManager.Query());
		assertTrue(queued.moveToFirst());
		assertEquals("http://downloads.example/app.apk", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
		// With an archive signed exactly like the app, completing the download starts a view
		// intent for a package archive, the installer.
		signArchive(ownSignatures());
		completeDownload();
		Intent install = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void onlyAPackageSignedExactlyLikeTheAppIsInstalled() throws Exception {
		createTestUser(uniqueName("tester"));
		GameListActivity list = open(GameListActivity.class);
		list.onOptionsItemSelected(menu(list).findItem(R.id.getapp));
		// No archive info has been set yet, so the downloaded file reads as no package and nothing
		// is started.
		completeDownload();
		assertNull(shadowOf(list).getNextStartedActivity());
		Signature other = new Signature(new byte[] { 9, 9 });
		Signature[] own = ownSignatures();
		// No signatures, a foreign one, and the app's own plus a foreign one are each refused: the
		// sets must match exactly, not just overlap.
		for (Signature[] archive : new Signature[][] { {}, { other }, { own[0], other } }) {
			signArchive(archive);
			completeDownload();
			assertNull(shadowOf(list).getNextStartedActivity());
		}
	}

	@Test
	public void plainUserHasNoDebugEntriesAndNoBoardDump() throws Exception {
		String plain = uniqueName("plain");
		createUser(plain);
		createUser(uniqueName("other"));
		startGameWith(plain);
		GameListActivity list = open(GameListActivity.class);
		// A plain user's menu has neither debug entry.
		assertNull(menu(list).findItem(R.id.debuginfo));
		assertNull(menu(list).findItem(R.id.getapp));
		GameController.getInstance().setCurrentGame(GameController.getInstance().getGames().get(0));
		assertNull(menu(open(GameActivity.class)).findItem(R.id.debuginfo));
		// Even when opened directly, DebugActivity shows a plain user no board dump.
		assertFalse(((TextView) open(DebugActivity.class).findViewById(R.id.debuginfo)).getText().toString()
				.contains("Board: "));
	}

	/** Makes an account that the stand-in stores as a test user; it is then the logged-in user. */
	private void createTestUser(String name) throws Exception {
		BOUser user = new BOUser();
		user.setUsername(name);
		user.setPassword("secret");
		user.setTestUser(true);
		run(new AsyncUserController(RuntimeEnvironment.getApplication(), "CreateUser", user, null));
	}

	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	private static Menu menu(Activity activity) {
		// onCreateOptionsMenu fills this menu without a window; an entry it doesn't add gives null
		// from findItem.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Opens the DebugActivity that the screen started and returns its text. */
	private static String debugText(Activity screen) throws Exception {
		Intent next = waitForStarted(screen);
		assertEquals(DebugActivity.class.getName(), next.getComponent().getClassName());
		DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, next).setup().get();
		return ((TextView) debug.findViewById(R.id.debuginfo)).getText().toString();
	}

	private static DownloadManager downloads() {
		return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/** Robolectric's app has no certificate: gives it one. */
	private static Signature[] ownSignatures() {
		Signature[] own = { new Signature(new byte[] { 1, 2, 3 }) };
		// Stored in the package info for this app, which the install check compares the archive
		// with.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = own;
		return own;
	}

	/** The downloaded file is a package archive with these signatures. */
	private static void signArchive(Signature[] signatures) {
		PackageInfo archive = new PackageInfo();
		// The archive has the app's own package name, so only the signatures decide.
		archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
		archive.signatures = signatures;
		// Registered under the downloaded file's name, so the app's archive lookup after the
		// download finds these signatures.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(DOWNLOADED, archive);
	}

	private static void completeDownload() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Idling the main looper runs the app's receiver for the broadcast before the test checks
		// for a started activity.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
