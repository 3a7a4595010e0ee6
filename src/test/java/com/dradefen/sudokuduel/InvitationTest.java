/*
 * Tests the game list's invitation rows through two flows, accepting a received invitation with a
 * tap and declining or deleting one with a long tap, each confirmed in a dialog. Users are created
 * on the server and the device user is switched with loginAs, so the order of those calls decides
 * who sends and who sees each invitation. showList launches the list into mList, which row and the
 * later waits then read, so it must run first. Rows are compared as the pipe-joined strings that
 * GameListTest.rows builds.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import com.dradefen.sudokuduel.activity.GameListActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.server.InvitationServerController;
import com.dradefen.sudokuduel.server.MyInvitationServerController;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class InvitationTest extends AppTestBase {
	/**
	 * The list screen most recently launched by showList; it is replaced on each call.
	 */
	private ActivityController<GameListActivity> mList;

	@Test
	public void acceptedInvitationGivesBothPlayersTheGame() throws Exception {
		String inviter = uniqueName("inviter"), invitee = uniqueName("invitee");
		createUser(invitee);
		// The inviter is created last, so the invite below is sent by the inviter.
		createUser(inviter);
		invite(invitee);
		loginAs(invitee);
		showList("Create a new game|||", inviter + "|has invited you|Medium|");
		// Row 0 is the create-game row, so index 1 is the invitation.
		row(1).performClick();
		GameListTest.answerYes("Do you want to accept the invitation from " + inviter + "?");
		waitFor(() -> GameListTest.rows(mList.get()).equals(Arrays.asList("Create a new game|||",
				"Waiting for opponent", inviter + "|New game|You are even 0 : 0|Medium")));

		// Closes the invitee's list so the next showList builds a fresh screen for the inviter.
		mList.pause().stop().destroy();
		loginAs(inviter);
		showList("Create a new game|||", "Your turn", invitee + "|New game|You are even 0 : 0|Medium");
	}

	@Test
	public void longTapDeclinesReceivedAndDeletesOwnInvitation() throws Exception {
		String me = uniqueName("me"), inviter = uniqueName("inviter"), invitee = uniqueName("invitee");
		createUser(invitee);
		createUser(me);
		createUser(inviter);
		invite(me);
		loginAs(me);
		invite(invitee);
		showList("Create a new game|||", invitee + "|was invited by you|Medium|", inviter + "|has invited you|Medium|");

		// Row 2 is the invitation received from the inviter, listed after the one sent by me.
		GameListTest.longTap(row(2));
		GameListTest.answerYes("Do you want to decline the invitation from " + inviter + "?");
		waitFor(() -> GameListTest.rows(mList.get()).equals(
				Arrays.asList("Create a new game|||", invitee + "|was invited by you|Medium|")));
		GameListTest.longTap(row(1));
		GameListTest.answerYes("Do you want to delete your invitation to " + invitee + "?");
		waitFor(() -> GameListTest.rows(mList.get()).equals(Arrays.asList("Create a new game|||")));

		// Both invitation lists are read again from the server, so the zero counts show that the
		// decline and the delete reached the server and not only the screen.
		run(new InvitationServerController(null));
		run(new MyInvitationServerController(null));
		assertEquals(0, DataController.getInstance().getInvitations().size());
		assertEquals(0, DataController.getInstance().getMyInvitations().size());
	}

	private void showList(String... rows) throws Exception {
		List<String> expected = Arrays.asList(rows);
		mList = launch(GameListActivity.class, null);
		// The list fills asynchronously, so the rows are polled until they match.
		waitFor(() -> GameListTest.rows(mList.get()).equals(expected));
	}

	private View row(int index) {
		return ((LinearLayout) mList.get().findViewById(R.id.gamelist)).getChildAt(index);
	}
}
