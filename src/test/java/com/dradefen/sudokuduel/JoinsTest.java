/*
 * Covers the ways the app is entered or refreshed from outside: a push message's notification, a
 * view link, and the poll timers of an open game and an open game list. Each test drives the real
 * activities and reads the intent each screen starts from its shadow to build the next screen by
 * hand. The poll tests reach private timer fields by reflection, cancel the timer, zero its delays
 * and start it again, so that the next run is due at once. The value from phone() is handed back
 * to usePhone after acting as the opponent, so the later checks run as my device again.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.dradefen.sudokuduel.activity.ChatActivity;
import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.activity.GameListActivity;
import com.dradefen.sudokuduel.activity.InviteUsernameActivity;
import com.dradefen.sudokuduel.activity.StartActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.server.GameListPollTimer;
import com.dradefen.sudokuduel.server.GameMoveServerController;
import com.dradefen.sudokuduel.server.GamePollTimer;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** A tapped notification, a link with request_ids, and the game and game list polls. */
public class JoinsTest extends GameTestBase {

	@Test
	public void chatNotificationOpensThatGamesChatOnce() throws Exception {
		String me = uniqueName("me"), other = uniqueName("other");
		long otherId = createUser(other).getId();
		createUser(me);
		startGameWith(other);
		long gameId = gameOf(me).getId();
		GCMIntentService push = Robolectric.setupService(GCMIntentService.class);
		// The payload's fields are joined by '|': the sender's id, the message kind, the game id,
		// the sender's name, a field set to 9 here, and the text.
		push.onMessage(push, new Intent().putExtra(GCMIntentService.GCM_PAYLOAD, otherId + "|Cha|" + gameId + "|" + other + "|9|hi"));
		NotificationManager manager = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);
		// The intent saved in the notification's PendingIntent is the one a user's tap would send.
		Intent tap = shadowOf(shadowOf(manager).getNotification(GCMIntentService.GCM_NOTIFICATION_ID).contentIntent).getSavedIntent();

		// waitForStarted returns the intent that StartActivity launches, here one for the game
		// list.
		Intent listIntent = waitForStarted(Robolectric.buildActivity(StartActivity.class, tap).setup().get());
		ActivityController<GameListActivity> list = Robolectric.buildActivity(GameListActivity.class, listIntent).setup();
		Intent gameIntent = shadowOf(list.get()).getNextStartedActivity();
		// Setting up the list has already made the notified game current, before any game screen
		// exists.
		assertEquals(gameId, GameController.getInstance().getCurrentGame().getId());
		GameActivity game = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
		// The game screen passes straight on to that game's chat.
		assertEquals(ChatActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// Back from the game, the list stays.
		list.pause().resume();
		// A second resume must start nothing, so the notification's game and chat are opened only
		// once.
		assertNull(shadowOf(list.get()).getNextStartedActivity());
		list.pause();
	}

	@Test
	public void linkWithRequestIdsOffersAccept() throws Exception {
		createUser(uniqueName("link"));
		// Only the request_ids query parameter matters here; its value is arbitrary.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sudokuduel.example/?request_ids=42"));
		Intent invite = waitForStarted(Robolectric.buildActivity(StartActivity.class, link).setup().get());
		Button button = Robolectric.buildActivity(InviteUsernameActivity.class, invite).setup().get().findViewById(R.id.invite);
		// Opened from such a link, the invite screen's button offers Accept.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Accept), button.getText().toString());
	}

	@Test
	public void openGameReceivesTheOpponentsMoveAfterMine() throws Exception {
		String me = uniqueName("me"), other = uniqueName("other");
		BOGame mine = networkGame(me, other);
		// My phone read the game a minute ago.
		mine.setLastUpdated(new Date(System.currentTimeMillis() - 60000));
		GameActivity game = open(mine);
		GamePollTimer poll = ReflectionHelpers.getField(game, "mPollTimer");
		// Before any move the game screen's poll has no timer.
		assertNull(ReflectionHelpers.getField(poll, "mTimer"));
		click(game, R.id.play);
		yes();
		// My pass started the poll, its first run 10 s later.
		assertNotNull(ReflectionHelpers.getField(poll, "mTimer"));
		assertEquals(10000, GamePollTimer.mFrequence);
		// The opponent passes and sends the move to the server; after that my device state is
		// restored.
		Object[] myPhone = phone();
		BOGame theirs = gameOf(other);
		theirs.pass();
		run(new GameMoveServerController(QUIET, theirs.getGameDTO()));
		usePhone(myPhone);

		// Make that run due now.
		poll.cancelTimer();
		ReflectionHelpers.<long[]>getField(poll, "mTimeGaps")[1] = 0;
		poll.startTimer(1);
		// The play button is enabled again once the poll has read the opponent's move and it is my
		// turn.
		waitFor(() -> game.findViewById(R.id.play).isEnabled());
		assertTrue(mine.isMyTurn());
	}

	@Test
	public void openListReceivesANewGame() throws Exception {
		String me = uniqueName("me"), other = uniqueName("other");
		createUser(other);
		createUser(me);
		ActivityController<GameListActivity> list = Robolectric.buildActivity(GameListActivity.class).setup();
		// The list's first read must finish before the opponent starts the game, so only a later
		// poll run can bring that game in.
		waitFor(() -> GameListActivity.getLastReadDate() != null);
		Object[] myPhone = phone();
		startGameWith(other);
		usePhone(myPhone);

		// The list's poll first runs 30 s after resume: make that run and the next due now.
		GameListPollTimer poll = ReflectionHelpers.getField(list.get(), "mPollTimer");
		assertNotNull(ReflectionHelpers.getField(poll, "mTimer"));
		poll.cancelTimer();
		ReflectionHelpers.<long[]>getField(poll, "mTimeGaps")[0] = 0;
		ReflectionHelpers.<long[]>getField(poll, "mTimeGaps")[1] = 0;
		// The date that getLastReadDate returns is cleared before the poll runs.
		setStatic(GameListPollTimer.class, "mLastReadDate", null);
		// The first run's action query gets a body that is not JSON; the next run reaches the server.
		String standIn = System.getProperty("sudokuduel.baseurl");
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler restores the base URL before it answers, so only the first request reaches
		// this server and every later one goes to the usual server.
		down.createContext("/", exchange -> {
			System.setProperty("sudokuduel.baseurl", standIn);
			// A response length of 0 makes the server send the body chunked, of any length.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("Service unavailable".getBytes());
			exchange.close();
		});
		down.start();
		System.setProperty("sudokuduel.baseurl", "http://127.0.0.1:" + down.getAddress().getPort() + "/?");
		try {
			poll.startTimer();
			// This passes only if the failed first run leaves the poll scheduled, since the game
			// arrives with the second run.
			waitFor(() -> DataController.getInstance().getGames().size() == 1);
		} finally {
			// The server is stopped and the URL restored even when the wait fails.
			down.stop(0);
			System.setProperty("sudokuduel.baseurl", standIn);
		}
		// The new game's row is found by the tag that holds its game object.
		assertNotNull(list.get().findViewById(R.id.gamelist).findViewWithTag(DataController.getInstance().getGames().get(0)));
		list.pause();
	}
}
