/*
 * Drives the new-game screen's buttons: invite a friend, invite by username or email, a random
 * opponent, the phone and solo. press opens the screen, checks the level's radio button, presses a
 * button and returns any started intent after checking its level extra. Levels count from 0 in
 * code and from 1 in the dialogs, so level 2 reads "level 3". assertSentTo then logs in as the
 * invitee and checks the invitation the server holds, while showList checks the resulting rows of
 * the game list.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dradefen.sudokuduel.activity.GameListActivity;
import com.dradefen.sudokuduel.activity.InviteFriendActivity;
import com.dradefen.sudokuduel.activity.InviteUsernameActivity;
import com.dradefen.sudokuduel.activity.NewGameActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.server.AsyncUserController;
import com.dradefen.sudokuduel.server.CreateFriendServerController;
import com.dradefen.sudokuduel.server.InvitationServerController;
import com.dradefen.sudokuduel.server.MyInvitationServerController;
import com.dradefen.sudokuduelmodel.dto.FriendDTO;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NewGameTest extends AppTestBase {

	@Test
	public void inviteFriendAtChosenLevel() throws Exception {
		String friend = uniqueName("friend");
		BOUser other = createUser(friend);
		BOUser me = createUser(uniqueName("me"));
		FriendDTO dto = new FriendDTO();
		dto.setUserId(me.getId());
		dto.setFriendId(other.getId());
		// The friendship is made on the server so that the friend list has exactly one row.
		run(new CreateFriendServerController(RuntimeEnvironment.getApplication(), dto));

		// Level 2 appears as "level 3" in the dialog below.
		Intent intent = press(2, R.id.invitefriend);
		assertEquals(InviteFriendActivity.class.getName(), intent.getComponent().getClassName());
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, intent).setup().get();
		LinearLayout friends = invite.findViewById(R.id.friendlist);
		waitFor(() -> friends.getChildCount() == 1);
		friends.getChildAt(0).performClick();
		GameListTest.answerYes("Do you want to invite " + friend + "? Playing at level 3.");
		assertSentTo(invite, friend + " is invited", friend, 2, InvitationDTO.eOpponentType.Friend);
	}

	@Test
	public void inviteByUsernameOrEmailRefusesEmptyAndOwnName() throws Exception {
		String other = uniqueName("other");
		BOUser me = createUserWithEmail(uniqueName("me"));
		createUserWithEmail(other);
		loginAs(me.getUsername());

		Intent intent = press(0, R.id.inviteusername);
		assertEquals(InviteUsernameActivity.class.getName(), intent.getComponent().getClassName());
		InviteUsernameActivity invite = Robolectric.buildActivity(InviteUsernameActivity.class, intent).setup().get();
		EditText name = invite.findViewById(R.id.username);
		// Empty text, my username and my email are each refused with a toast, before any dialog.
		for (String refused : Arrays.asList("", me.getUsername(), me.getEmail())) {
			name.setText(refused);
			invite.findViewById(R.id.invite).performClick();
			// No confirmation dialog has appeared.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(invite.getString(refused.isEmpty() ? R.string.YouMustProvideAUsername
					: R.string.YouCannotInviteYourself), ShadowToast.getTextOfLatestToast());
		}
		// An email address is accepted as the name, and the dialog quotes it as typed.
		name.setText(other + "@mail.example");
		invite.findViewById(R.id.invite).performClick();
		GameListTest.answerYes("Do you want to invite " + other + "@mail.example? Playing at level 1.");
		// The level is stored as 0, and the type is Email because an address was typed.
		assertSentTo(invite, other + " is invited", other, 0, InvitationDTO.eOpponentType.Email);
	}

	@Test
	public void randomInvitationsAtOneLevelMakeAGame() throws Exception {
		String first = uniqueName("first");
		createUser(first);
		// This button only shows a dialog, so press returns null here.
		press(3, R.id.inviterandom);
		GameListTest.answerYes("Do you want to play against a random opponent? Playing at level 4.");
		waitFor(() -> "Waiting for a random opponent".equals(ShadowToast.getTextOfLatestToast()));
		// My own invitations are read from the server: a random invitation is waiting at level 3.
		run(new MyInvitationServerController(null));
		InvitationDTO waiting = DataController.getInstance().getMyInvitations().get(0);
		assertEquals("Random", waiting.getOpponent());
		assertEquals(3, waiting.getGameLevel());

		// A second user asking at the same level is matched with the first, and the game starts.
		createUser(uniqueName("second"));
		press(3, R.id.inviterandom);
		GameListTest.answerYes("Do you want to play against a random opponent? Playing at level 4.");
		waitFor(() -> ("A game against " + first + " has started").equals(ShadowToast.getTextOfLatestToast()));
		// Level 3 appears in the list as "Very hard", and level 1 as "Medium".
		showList("Create a new game|||", "Waiting for opponent", first + "|New game|You are even 0 : 0|Very hard");
	}

	@Test
	public void phoneAndSoloGamesComeFromPuzzleIntoList() throws Exception {
		createUser(uniqueName("me"));
		press(1, R.id.playphone);
		GameListTest.answerYes("Do you want to play against the phone? Playing at level 2.");
		waitFor(() -> DataController.getInstance().getGames().size() == 1);
		press(1, R.id.playsolo);
		GameListTest.answerYes("Do you want to play a solo game? Playing at level 2.");
		waitFor(() -> DataController.getInstance().getGames().size() == 2);
		// The solo row has no score.
		showList("Create a new game|||", "Your turn", "Phone|New game|You are even 0 : 0|Medium", "Solo|New game||Medium");
	}

	/** Opens the new-game screen, checks the level's radio button and presses the button. */
	private static Intent press(int level, int button) {
		NewGameActivity newGame = Robolectric.buildActivity(NewGameActivity.class).setup().get();
		// Each radio button is found anywhere in the window by its tag, the level as a string.
		RadioButton radio = newGame.getWindow().getDecorView().findViewWithTag(String.valueOf(level));
		radio.performClick();
		newGame.findViewById(button).performClick();
		Intent next = shadowOf(newGame).getNextStartedActivity();
		// A button that only shows a confirmation starts nothing, so the level check is skipped
		// for it.
		if (next != null) {
			// The default of -1 makes a missing extra fail.
			assertEquals(level, next.getIntExtra(NewGameActivity._GameLevel, -1));
		}
		return next;
	}

	/** The invitation was sent, the game list opened, and the invitee finds it. */
	private void assertSentTo(Activity invite, String answer, String invitee, int level,
			InvitationDTO.eOpponentType type) throws Exception {
		// The inviter is read before loginAs switches users.
		String inviter = DataController.getInstance().getUser().getUsername();
		waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(GameListActivity.class.getName(),
				shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
		// The invite screen finishes once the invitation is sent.
		assertTrue(invite.isFinishing());
		loginAs(invitee);
		run(new InvitationServerController(null));
		InvitationDTO received = DataController.getInstance().getInvitations().get(0);
		assertEquals(inviter, received.getInviterName());
		assertEquals(level, received.getGameLevel());
		// The DTO holds the opponent type as an int, so the ordinal is compared.
		assertEquals(type.ordinal(), received.getOpponentType());
	}

	private void showList(String... rows) throws Exception {
		GameListActivity list = launch(GameListActivity.class, null).get();
		waitFor(() -> GameListTest.rows(list).equals(Arrays.asList(rows)));
	}

	private static BOUser createUserWithEmail(String name) throws Exception {
		BOUser user = new BOUser();
		user.setUsername(name);
		user.setPassword("secret");
		user.setEmail(name + "@mail.example");
		run(new AsyncUserController(RuntimeEnvironment.getApplication(), "CreateUser", user, null));
		// The user who has just been created is read back from DataController.
		return DataController.getInstance().getUser();
	}
}
