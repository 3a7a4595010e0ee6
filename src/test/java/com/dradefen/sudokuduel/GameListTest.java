/*
 * Drives the game list screen against the server through several accounts. It checks the list's
 * sections and rows, its time-left and result icons, and its layout on a phone-sized screen. It
 * also checks that expired games are dropped, that new users get a tutorial that can be dismissed,
 * and that a long tap adds an opponent as a friend. Each row is flattened to a string by rows(),
 * so a whole list can be compared with one expected list. Because lists and toasts may fill in
 * after the call that triggers them, checks poll with waitFor until they hold.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradefen.sudokuduel.activity.GameListActivity;
import com.dradefen.sudokuduel.activity.InviteFriendActivity;
import com.dradefen.sudokuduel.activity.TutorialActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.server.DeclineInvitationServerController;
import com.dradefen.sudokuduel.server.PuzzleServerController;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;
import com.dradefen.sudokuduelmodel.dto.DeviceGameDTO;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GameListTest extends AppTestBase {

	@Test
	public void listShowsInvitationsAndSectionsAndUpdateRefreshes() throws Exception {
		// Every name is made unique, so accounts from other tests or earlier runs never show up in
		// these rows.
		String me = uniqueName("me"), sent = uniqueName("sent"), inviter = uniqueName("inviter");
		String mine = uniqueName("mine"), theirs = uniqueName("theirs"), over = uniqueName("over");
		// The calls below set up, across several accounts, one invitation in each direction and
		// one game in each section. The expected rows further down show what each step leaves on
		// the list.
		createUser(sent);
		createUser(me);
		createUser(theirs);
		startGameWith(me);
		createUser(over);
		startGameWith(me);
		// The game against over is resigned, which is what puts it under Finished games with "You
		// resigned".
		GameController.getInstance().setCurrentGame(game(over));
		GameController.getInstance().resign(QUIET);
		invite(sent);
		createUser(mine);
		loginAs(me);
		startGameWith(mine);
		createUser(inviter);
		invite(me);
		loginAs(me);

		GameListActivity list = open(null);
		// Header rows are plain text, while item rows read line1|line2|line3|level. "Create a new
		// game" is an item whose other three fields are empty.
		List<String> expected = new ArrayList<>(Arrays.asList("Create a new game|||",
				sent + "|was invited by you|Medium|", inviter + "|has invited you|Medium|",
				"Your turn", mine + "|New game|You are even 0 : 0|Medium",
				"Waiting for opponent", theirs + "|New game|You are even 0 : 0|Medium",
				"Finished games", over + "|You resigned|It was a draw 0 : 0|Medium"));
		// Polled because the rows appear only after the list has been filled from the server.
		waitFor(() -> rows(list).equals(expected));
		LinearLayout rows = list.findViewById(R.id.gamelist);
		// The indices follow the expected list: 0 is create, 1 is sent, 2 is inviter, 3 is a
		// header, 4 is mine, 5 is a header, 6 is theirs, 7 is a header and 8 is over.
		assertEquals("0 minutes", text(rows.getChildAt(4), R.id.timeleft));
		assertSame(ResourceUtil.getInstance().getDrawable(R.drawable.warninggreen), icon(rows.getChildAt(6)));
		assertSame(ResourceUtil.getInstance().getDrawable(R.drawable.resultloose), icon(rows.getChildAt(8)));

		// The decline goes straight to the server, not through the list. Only the update menu item
		// then makes the list drop the inviter's row, which is index 2 of the expected rows.
		InvitationDTO received = DataController.getInstance().getInvitations().get(0);
		run(new DeclineInvitationServerController(null, received));
		shadowOf(list).clickMenuItem(R.id.update);
		expected.remove(2);
		waitFor(() -> rows(list).equals(expected));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void rowsShowAboveTheEmptyAdBannerOnAPhone() throws Exception {
		String me = uniqueName("me"), other = uniqueName("other");
		createUser(me);
		createUser(other);
		startGameWith(me);
		GameListActivity list = open(null);
		LinearLayout rows = list.findViewById(R.id.gamelist);
		LinearLayout ad = list.findViewById(R.id.adView);
		// Three rows means the create item, one header and the single game. The ad view must also
		// have received its one child before the layout is checked.
		waitFor(() -> rows.getChildCount() == 3 && ad.getChildCount() == 1);
		Rect rect = new Rect();
		// getGlobalVisibleRect returns false when a view is fully clipped. Rows 0 and 2 must
		// therefore keep some visible height with the banner in place. Row 1 is only a header.
		for (int i : new int[] { 0, 2 }) {
			assertTrue(rows.getChildAt(i).getGlobalVisibleRect(rect) && rect.height() > 0);
		}
	}

	@Test
	public void resumedListResignsAndDropsExpiredGames() throws Exception {
		BOUser me = createUser(uniqueName("me"));
		// The thresholds are 3 days (4320 minutes) and 1 day (1440 minutes). The list is expected
		// to keep soon (4290, my turn), mid (4200, the opponent's turn) and new (1380, finished).
		// It is expected to drop late (4325, the opponent's turn) and old (1445, finished).
		DataController.getInstance().addDeviceGames(new ArrayList<>(Arrays.asList(
				game(me, "late", 0, 3 * 24 * 60 + 5), game(me, "soon", me.getId(), 3 * 24 * 60 - 30),
				game(me, "mid", 0, 3 * 24 * 60 - 120), game(me, "old", -1, 24 * 60 + 5),
				game(me, "new", -1, 23 * 60))));
		// The list was just read from the server, so only the local data is checked.
		setStatic(GameListActivity.class, "mLastReadDate", new Date());
		GameListActivity list = open(null);
		waitFor(() -> rows(list).equals(Arrays.asList("Create a new game|||", "Your turn",
				"soon|New game|You are even 0 : 0|Easy", "Waiting for opponent", "mid|New game|You are even 0 : 0|Easy",
				"Finished games", "new|New game|It was a draw 0 : 0|Easy")));
		LinearLayout rows = list.findViewById(R.id.gamelist);
		// Row 2 is soon, the game closest to the 3-day limit on my turn, so it gets the red
		// warning. Row 4, mid, gets the orange one.
		assertEquals("2 days", text(rows.getChildAt(2), R.id.timeleft));
		assertSame(ResourceUtil.getInstance().getDrawable(R.drawable.warningred), icon(rows.getChildAt(2)));
		assertSame(ResourceUtil.getInstance().getDrawable(R.drawable.warningorange), icon(rows.getChildAt(4)));
		assertSame(ResourceUtil.getInstance().getDrawable(R.drawable.resultdraw), icon(rows.getChildAt(6)));
	}

	@Test
	public void newUserSeesTutorialThatCyclesUntilTapped() throws Exception {
		createUser(uniqueName("new"));
		// The NewUser extra is what makes the list start the tutorial instead of staying on the
		// list.
		GameListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), GameListActivity.class)
				.putExtra("NewUser", true));
		Intent intent = waitForStarted(list);
		assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<TutorialActivity> c = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
		ImageView splash = c.get().findViewById(R.id.splash);
		waitFor(() -> splash.getDrawable() != null);
		Drawable first = splash.getDrawable();
		assertNotNull(((BitmapDrawable) first).getBitmap());
		// The splash image must change to another drawable on its own before it is tapped, which
		// shows that the frames cycle.
		waitFor(() -> splash.getDrawable() != first);
		splash.performClick();
		waitFor(() -> c.get().isFinishing());

		// Left with back instead, the tutorial stops cycling its frames.
		ActivityController<TutorialActivity> left = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// startsWith also matches nested and anonymous classes of the tutorial. The wait ends only
		// when no live thread is still running any of the tutorial's code.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays.stream(thread.getStackTrace())
				.anyMatch(frame -> frame.getClassName().startsWith(TutorialActivity.class.getName()))));
	}

	@Test
	public void longTapOnGameAgainstPersonAddsFriend() throws Exception {
		String friend = uniqueName("friend"), me = uniqueName("me");
		createUser(me);
		createUser(friend);
		startGameWith(me);
		// A solo game is added beside the game against friend, so the list holds one game of each
		// kind. That gives five rows, with friend's game last.
		run(new PuzzleServerController(BOGame.eGameType.Solo, 0));
		GameListActivity list = open(null);
		LinearLayout rows = list.findViewById(R.id.gamelist);
		waitFor(() -> rows(list).size() == 5 && rows(list).get(4).startsWith(friend));

		// Row 2 is the other game, and a long tap there must raise no dialog.
		longTap(rows.getChildAt(2));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		longTap(rows.getChildAt(4));
		// The long tap does not also open the game.
		assertNull(shadowOf(list).getNextStartedActivity());
		answerYes("Do you want to add as a friend " + friend + "?");
		waitFor(() -> (friend + " is now your friend").equals(ShadowToast.getTextOfLatestToast()));

		// The friend list is expected to hold exactly the one new friend.
		LinearLayout friends = launch(InviteFriendActivity.class, null).get().findViewById(R.id.friendlist);
		waitFor(() -> friends.getChildCount() == 1 && text(friends.getChildAt(0), R.id.line1).equals(friend));
	}

	private GameListActivity open(Intent intent) {
		return launch(GameListActivity.class, intent).get();
	}

	/** Presses the view as a finger does, past the long-press timeout, and lifts. */
	static void longTap(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The main looper's clock is moved 200 ms past the long-press timeout, so the long-press
		// callback fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		// Reusing the down time as downTime keeps the up event in the same gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers Yes to the dialog shown, which must ask the question. */
	static void answerYes(String question) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A game against the named person last played minutes ago by the server's clock, which is 5 hours ahead of
	 * the phone's; in turn 0: the opponent, -1: none (finished).
	 */
	private static DeviceGameDTO game(BOUser me, String opponent, long inTurn, long minutesAgo) {
		DeviceGameDTO game = new DeviceGameDTO();
		// The id is derived from minutesAgo, so every game in one test needs a distinct age. For
		// example, age 4290 gives id 900004290.
		game.setId(900000000L + minutesAgo);
		game.setPlayer1Id(me.getId());
		game.setPlayerName1(me.getUsername());
		// Player 2's id is the game's own id. That is why inTurn 0 maps to this id (opponent in
		// turn), a negative value to 0 (nobody in turn), and any other value is used as a player
		// id as given.
		game.setPlayer2Id(game.getId());
		game.setPlayerName2(opponent);
		game.setPlayerInTurn(inTurn == 0 ? game.getId() : inTurn < 0 ? 0 : inTurn);
		game.setCurrentBoard("402000005097008402000400010200500600008060500004003001020001000306700180500000704");
		game.setSolution("432179865197658432865432917273514698918267543654983271729841356346725189581396724");
		game.setPieces1("123456789;111111111");
		game.setPieces2("123456789;111111111");
		game.setExtras1("");
		game.setExtras2("");
		game.setLastMove("");
		game.setBonus("");
		// Both dates are set on the server's clock, five hours ahead, so the app has to compare
		// playTime against serverNow and not against the phone's time.
		long serverNow = System.currentTimeMillis() + 5 * 3600000L;
		game.setServerNow(new Date(serverNow));
		game.setPlayTime(new Date(serverNow - minutesAgo * 60000));
		return game;
	}

	/**
	 * Returns the first loaded game whose opponent has that name, or null when there is none.
	 */
	private static BOGame game(String opponent) {
		for (BOGame game : DataController.getInstance().getGames()) {
			if (opponent.equals(game.getOpponnent().getName())) {
				return game;
			}
		}
		return null;
	}

	/** Each row of the game list: a header's text, or line1|line2|line3|level of an item. */
	static List<String> rows(Activity activity) {
		LinearLayout list = activity.findViewById(R.id.gamelist);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// TextView rows are section headers. Every other row is read field by field.
			rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
					: text(row, R.id.line1) + "|" + text(row, R.id.line2) + "|" + text(row, R.id.line3) + "|"
							+ text(row, R.id.gamelevel));
		}
		return rows;
	}

	static String text(View row, int id) {
		TextView view = row.findViewById(id);
		// A missing field reads as "". This gives the create row its empty fields instead of
		// failing.
		return view == null ? "" : view.getText().toString();
	}

	private static Object icon(View row) {
		return ((ImageView) row.findViewById(R.id.warning)).getDrawable();
	}
}
