/*
 * Checks that local data survives a simulated restart: data is first loaded from the server, a
 * lifecycle event saves it (pausing the game screen, or terminating the application), and restart
 * then repeats the process start by calling Application.onCreate. The reloaded games, chat and
 * invitations are compared field by field with what was there before. restart must come after the
 * saving step, or there is nothing to reload.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.server.ChatServerController;
import com.dradefen.sudokuduel.server.ChatlistServerController;
import com.dradefen.sudokuduel.server.DeviceUserGamesServerController;
import com.dradefen.sudokuduel.server.InvitationServerController;
import com.dradefen.sudokuduel.server.PuzzleServerController;
import com.dradefen.sudokuduelmodel.dto.DeviceGameDTO;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LocalDataTest extends AppTestBase {

	@Test
	public void gamesChatsAndInvitationsSavedOnPauseComeBackAtNextStart() throws Exception {
		String me = uniqueName("local"), friend = uniqueName("friend"), inviter = uniqueName("inviter");
		createUser(me);
		createUser(friend);
		// The friend, created last, starts the game, so the friend is player 1, as checked after
		// the restart.
		startGameWith(me);
		BOGame game = DataController.getInstance().getGames().get(0);
		// The chat is sent on the friend's only game.
		run(new ChatServerController(null, chat(game, "see you")));
		createUser(inviter);
		// The 2 comes back as the invitation's game level at the end.
		invite(me, 2);
		loginAs(me);
		// As me, the games, invitations and the game's chat are fetched so that all of them are in
		// memory before the save.
		run(new DeviceUserGamesServerController(null));
		run(new InvitationServerController(null));
		// The game is taken again because the fetch above refilled the game list.
		game = DataController.getInstance().getGames().get(0);
		run(new ChatlistServerController(null, game.getId()));
		// Taken before the save, to compare with the data read back after the restart.
		DeviceGameDTO before = game.getDeviceGame();
		GameController.getInstance().setCurrentGame(game);
		// Pausing the game screen is the step that saves the data.
		Robolectric.buildActivity(GameActivity.class).setup().pause();

		restart();
		assertEquals(1, DataController.getInstance().getGames().size());
		DeviceGameDTO after = DataController.getInstance().getGames().get(0).getDeviceGame();
		assertEquals(before.getId(), after.getId());
		assertEquals(friend, after.getPlayerName1());
		assertEquals(before.getCurrentBoard(), after.getCurrentBoard());
		assertEquals(before.getPieces2(), after.getPieces2());
		assertEquals(before.getPlayerInTurn(), after.getPlayerInTurn());
		assertEquals("see you", DataController.getInstance().getGames().get(0).getChat().getChatList().get(0).getChat());
		InvitationDTO received = DataController.getInstance().getInvitations().get(0);
		assertEquals(inviter, received.getInviterName());
		assertEquals(2, received.getGameLevel());
	}

	@Test
	public void phoneGameSavedOnTerminateComesBackWithItsMove() throws Exception {
		createUser(uniqueName("phone"));
		run(new PuzzleServerController(BOGame.eGameType.Phone, 1));
		GameController.getInstance().setCurrentGame(DataController.getInstance().getGames().get(0));
		GameController.getInstance().pass(null);
		String board = DataController.getInstance().getGames().get(0).getDeviceGame().getCurrentBoard();
		// Terminating the application is the step that saves here.
		RuntimeEnvironment.getApplication().onTerminate();

		restart();
		BOGame back = DataController.getInstance().getGames().get(0);
		assertTrue(back.isPhoneGame());
		assertEquals(board, back.getDeviceGame().getCurrentBoard());
		assertEquals("Pass", back.getDeviceGame().getLastMove());
		assertEquals(BOGame.eGameState.TheirTurn, back.getState());
	}

	/** Starts the app anew, as the next start of the process does. */
	private static void restart() throws Exception {
		// usePhone(null) runs before onCreate, so the restarted app starts from the device state
		// it leaves.
		usePhone(null);
		RuntimeEnvironment.getApplication().onCreate();
	}
}
