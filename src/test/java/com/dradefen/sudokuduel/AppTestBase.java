package com.dradefen.sudokuduel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.dradefen.sudokuduel.activity.ChatActivity;
import com.dradefen.sudokuduel.activity.GameListActivity;
import com.dradefen.sudokuduel.activity.InviteFriendActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.server.AcceptInvitationServerController;
import com.dradefen.sudokuduel.server.AsyncUserController;
import com.dradefen.sudokuduel.server.CreateInvitationServerController;
import com.dradefen.sudokuduel.server.DeviceUserGamesServerController;
import com.dradefen.sudokuduel.server.GameListPollTimer;
import com.dradefen.sudokuduel.server.GamePollTimer;
import com.dradefen.sudokuduel.server.InvitationServerController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;
import com.dradefen.sudokuduelmodel.dto.ChatDTO;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;
import com.dradefen.sudokuduelserver.StandInServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app against one stand-in game server, and clears the app's singletons after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StandInServer sServer;
	/** The app's data that is each phone's own (see phone and usePhone). */
	private static final Class<?>[] PHONE = { DataController.class, SudokuDuelController.class, GameController.class };
	/** A listener for the app's server calls that ignores what they report. */
	protected static final ServerDataUpdatedListener QUIET = new ServerDataUpdatedListener() {
		public void serverDataUpdated() {
		}

		public void showInfoText(eInfoReciever infoReciever, String text) {
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		if (sServer == null) {
			sServer = StandInServer.start(0);
			System.setProperty("sudokuduel.baseurl", "http://127.0.0.1:" + sServer.getPort() + "/sudokuduelserver?");
		}
	}

	private final List<Activity> mResumed = new ArrayList<Activity>();
	private final List<ActivityController<?>> mLaunched = new ArrayList<>();

	/** The app's server calls run inside execute(), so a test has no races with them. */
	@Before
	public void trackResumedActivities() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) { mResumed.add(activity); }
			public void onActivityPaused(Activity activity) { mResumed.remove(activity); }
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	@After
	public void resetSingletons() throws Exception {
		for (ActivityController<?> c : mLaunched) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		// Pausing stops the activities' poll timers, which would otherwise run into later tests.
		for (Activity activity : new ArrayList<Activity>(mResumed)) {
			ReflectionHelpers.callInstanceMethod(activity, "performPause");
		}
		usePhone(null);
		setStatic(ResourceController.class, "_instance", null);
		setStatic(ResourceUtil.class, "_instance", null);
		setStatic(ChatActivity.class, "mLastReadDate", null);
		setStatic(InviteFriendActivity.class, "mLastReadDate", null);
		setStatic(GameListActivity.class, "mLastReadDate", null);
		setStatic(GameListPollTimer.class, "mLastReadDate", null);
		setStatic(GamePollTimer.class, "mLastReadDate", null);
		GCMIntentService.mActiveActivity = null;
	}

	protected static void setStatic(Class<?> c, String name, Object value) {
		ReflectionHelpers.setStaticField(c, name, value);
	}

	/** This phone's app data, to put back with usePhone after the test has acted as another phone. */
	protected static Object[] phone() {
		Object[] data = new Object[PHONE.length];
		for (int i = 0; i < PHONE.length; i++) {
			data[i] = ReflectionHelpers.getStaticField(PHONE[i], "_instance");
		}
		return data;
	}

	/** Puts a phone's app data in place; null: none yet, as on a phone the app has not run on. */
	protected static void usePhone(Object[] data) {
		for (int i = 0; i < PHONE.length; i++) {
			setStatic(PHONE[i], "_instance", data == null ? null : data[i]);
		}
	}

	/** Builds and starts the activity; the end of the test pauses, stops and destroys it, unless the test has. */
	protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		mLaunched.add(c);
		return c;
	}

	/** Runs the main looper until the condition holds, while the app's background tasks work. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStarted(final Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String uniqueName(String prefix) {
		return prefix + System.nanoTime();
	}

	/** Runs a server call of the app's and waits until its onPostExecute has run. */
	protected static <T extends AsyncTask<Void, ?, ?>> T run(final T task) throws Exception {
		task.execute();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		return task;
	}

	/** Makes an account on the stand-in through the app; it is then the logged-in user. */
	protected static BOUser createUser(String name) throws Exception {
		BOUser user = new BOUser();
		user.setUsername(name);
		user.setPassword("secret");
		run(new AsyncUserController(RuntimeEnvironment.getApplication(), "CreateUser", user, null));
		return DataController.getInstance().getUser();
	}

	/** Logs in as the named user with the app's data started over, as on that user's phone. */
	protected void loginAs(String name) throws Exception {
		usePhone(null);
		setStatic(GameListActivity.class, "mLastReadDate", null);
		BOUser user = new BOUser();
		user.setUsername(name);
		user.setPassword("secret");
		DataController.getInstance().setUser(user);
		run(new AsyncUserController(RuntimeEnvironment.getApplication(), "Login", user, null));
		assertTrue(user.isUserLoggedIn());
	}

	/** The logged-in user invites the named user by username. */
	protected static void invite(String opponent) throws Exception {
		invite(opponent, 1);
	}

	protected static void invite(String opponent, int level) throws Exception {
		InvitationDTO invitation = new InvitationDTO();
		invitation.setInviterId(DataController.getInstance().getUser().getId());
		invitation.setGameLevel(level);
		invitation.setOpponentType(InvitationDTO.eOpponentType.Username.ordinal());
		invitation.setOpponent(opponent);
		run(new CreateInvitationServerController(RuntimeEnvironment.getApplication(), invitation));
	}

	/** The logged-in user invites the named user by username, who accepts; the invitee stays logged in. */
	protected void startGameWith(String opponent) throws Exception {
		invite(opponent);
		loginAs(opponent);
		run(new InvitationServerController(null));
		run(new AcceptInvitationServerController(null, DataController.getInstance().getInvitations().get(0)));
		run(new DeviceUserGamesServerController(null));
	}

	/** The user's only game, read from the server as on that user's phone. */
	protected BOGame gameOf(String name) throws Exception {
		loginAs(name);
		run(new DeviceUserGamesServerController(null));
		return DataController.getInstance().getGames().get(0);
	}

	/** A message from the game's opponent to its user. */
	protected static ChatDTO chat(BOGame game, String text) {
		ChatDTO chat = new ChatDTO();
		chat.setGameId(game.getId());
		chat.setUserId(game.getOpponnent().getId());
		chat.setOpponentId(game.getMe().getId());
		chat.setTime(new Date());
		chat.setChat(text);
		return chat;
	}
}
