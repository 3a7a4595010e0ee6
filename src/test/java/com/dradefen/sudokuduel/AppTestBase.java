package com.dradefen.sudokuduel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dradefen.sudokuduel.activity.ChatActivity;
import com.dradefen.sudokuduel.activity.InviteFriendActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;
import com.dradefen.sudokuduelserver.StandInServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app against one stand-in game server, and clears the app's singletons after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StandInServer sServer;

	@BeforeClass
	public static void startServer() throws Exception {
		if (sServer == null) {
			sServer = StandInServer.start(0);
			System.setProperty("sudokuduel.baseurl", "http://127.0.0.1:" + sServer.getPort() + "/sudokuduelserver?");
		}
	}

	@After
	public void resetSingletons() throws Exception {
		Class<?>[] singletons = { DataController.class, SudokuDuelController.class, GameController.class,
				ResourceController.class, ResourceUtil.class };
		for (Class<?> c : singletons) {
			setStatic(c, "_instance", null);
		}
		setStatic(ChatActivity.class, "mLastReadDate", null);
		setStatic(InviteFriendActivity.class, "mLastReadDate", null);
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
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
}
