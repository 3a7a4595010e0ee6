/*
 * Opens the game list as a newly created user and follows three of its buttons. The comment button
 * leads to a comments screen whose send button shows a thank-you toast and closes that screen. The
 * FAQ button leads to a rules screen that shows the rules text. The rate button starts a view
 * intent for the app's store page. Each test clicks a button on the list and takes the started
 * intent from waitForStarted. Where the target screen is checked, it builds that screen from the
 * same intent.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dradefen.sudokuduel.activity.CommentsActivity;
import com.dradefen.sudokuduel.activity.GameListActivity;
import com.dradefen.sudokuduel.activity.RulesActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GameListButtonsTest extends AppTestBase {

	/**
	 * Each test creates its own uniquely named user first, so the list never runs without an
	 * account. setup() takes the activity through create, start and resume before it is returned.
	 */
	private GameListActivity openList() throws Exception {
		createUser(uniqueName("buttons"));
		return Robolectric.buildActivity(GameListActivity.class).setup().get();
	}

	@Test
	public void commentIsSentAndAnswerToasted() throws Exception {
		GameListActivity list = openList();
		list.findViewById(R.id.btnComment).performClick();
		Intent next = waitForStarted(list);
		assertEquals(CommentsActivity.class.getName(), next.getComponent().getClassName());
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, next).setup().get();
		((TextView) comments.findViewById(R.id.comments)).setText("Nice game");
		comments.findViewById(R.id.send).performClick();
		// The toast is polled with waitFor rather than asserted at once, because it need not exist
		// yet when the click returns.
		waitFor(() -> "Thank you for your comments".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(comments.isFinishing());
	}

	@Test
	public void rulesShowTheRulesText() throws Exception {
		GameListActivity list = openList();
		list.findViewById(R.id.btnFAQ).performClick();
		Intent next = waitForStarted(list);
		RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, next).setup().get();
		ArrayList<View> found = new ArrayList<>();
		// The whole decor view is searched, so the rules string counts wherever it sits on the
		// screen.
		rules.getWindow().getDecorView().findViewsWithText(found, rules.getString(R.string.rules),
				View.FIND_VIEWS_WITH_TEXT);
		// Exactly one match means the rules text is shown once, not missing and not repeated.
		assertEquals(1, found.size());
	}

	@Test
	public void rateOpensStorePage() throws Exception {
		GameListActivity list = openList();
		list.findViewById(R.id.btnRate).performClick();
		Intent next = waitForStarted(list);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("market://details?id=com.dradefen.sudokuduel", next.getDataString());
	}
}
