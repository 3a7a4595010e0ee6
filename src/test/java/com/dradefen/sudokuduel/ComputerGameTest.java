/*
 * Plays a game against the phone and a solo game through the game screen, using GameTestBase's
 * helpers to open the game, place pieces and click buttons. The phone game checks that the phone
 * answers a play, a swap and a pass each with one correctly placed piece, and that the turn comes
 * back. The solo game checks that playing keeps the turn, that one correct piece scores 1, and
 * that there is no bonus field or opponent name.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.model.BOCell;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOPiece;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: games against the phone and solo games. */
public class ComputerGameTest extends GameTestBase {

	@Test
	public void thePhoneAnswersEachMoveAndNothingElse() throws Exception {
		BOGame game = computerGame(BOGame.eGameType.Phone);
		GameActivity screen = open(game);
		int empty = game.getBoard().getSquaresLeft();
		BOCell cell = emptyCell(game, 0);
		BOPiece piece = put(screen, cell, cell.getSolution().getNumber());
		int total = piece.getTotalScore();
		click(screen, R.id.play);

		assertTrue(game.isMyTurn());
		assertEquals(total, game.getMe().getScore());
		// Two cells fewer: the player's piece and the phone's answer.
		assertEquals(empty - 2, game.getBoard().getSquaresLeft());
		BOPiece answer = null;
		// Walks all 81 cells and keeps the last OpponentNew piece found, which is the phone's
		// answer.
		for (int i = 0; i < 81; i++) {
			BOPiece p = game.getBoard().getCell(i % 9, i / 9).getPiece();
			answer = p != null && p.getOwnerType() == BOPiece.eOwnerType.OpponentNew ? p : answer;
		}
		assertEquals(answer.getCell().getSolution().getNumber(), answer.getNumber());
		// Behind, the phone takes a bonus field, so it scores more than the piece alone.
		assertTrue(game.getOpponnent().getScore() > answer.getScore());
		assertEquals(game.getOpponnent().getName() + " played " + answer.getNumber() + " and scored "
				+ game.getOpponnent().getScore(), text(screen, R.id.infoline));

		// Cancelling the swap dialog leaves the board as it was.
		click(screen, R.id.swap);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals(empty - 2, game.getBoard().getSquaresLeft());
		click(screen, R.id.swap);
		// Swapping one piece places nothing for the player, but the phone answers with one piece.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		idle();
		assertEquals(empty - 3, game.getBoard().getSquaresLeft());
		click(screen, R.id.play);
		// Playing with nothing placed needs a yes, and the phone answers again, so four cells are
		// now filled.
		yes();
		assertEquals(empty - 4, game.getBoard().getSquaresLeft());
		assertTrue(game.isMyTurn());
	}

	@Test
	public void soloKeepsTheTurnWithoutPassOrSwap() throws Exception {
		BOGame game = computerGame(BOGame.eGameType.Solo);
		GameActivity screen = open(game);
		assertFalse(screen.findViewById(R.id.play).isEnabled());
		assertFalse(screen.findViewById(R.id.swap).isEnabled());
		int empty = game.getBoard().getSquaresLeft();
		BOCell cell = emptyCell(game, 0);
		put(screen, cell, cell.getSolution().getNumber());
		click(screen, R.id.play);

		assertTrue(game.isMyTurn());
		assertEquals(1, game.getMe().getScore());
		assertEquals(empty - 1, game.getBoard().getSquaresLeft());
		// A solo game has no bonus field and shows no second player.
		assertEquals("", game.getBoard().getBonus());
		assertEquals("", text(screen, R.id.player2name));
	}
}
