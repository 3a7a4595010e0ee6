/*
 * Sets up a network game between two fresh accounts and acts on one player's GameActivity. It then
 * reloads the other player's copy with gameOf and checks that copy's board, score and info line,
 * so each move is checked after its trip through the server. The tests cover a correct move, a
 * wrong move followed by a pass and a swap, a resign that makes a move from an older screen fail,
 * and the final cell ending the game. In the stale-screen case, phone() and usePhone keep two
 * screens of the same account apart.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.model.BOCell;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOPiece;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: a network game played on GameActivity. */
public class GamePlayTest extends GameTestBase {

	@Test
	public void playedMoveScoresDrawsPassesTurnAndReachesOpponent() throws Exception {
		String a = uniqueName("pa"), b = uniqueName("pb");
		BOGame game = networkGame(a, b);
		GameActivity screen = open(game);
		BOCell cell = emptyCell(game, 0);
		// The cell's own solution is placed, so the move is correct.
		BOPiece piece = put(screen, cell, cell.getSolution().getNumber());
		assertSame(piece, cell.getPiece());
		click(screen, R.id.play);
		assertEquals(piece.getScore(), game.getMe().getScore());
		assertEquals(BOPiece.eOwnerType.MePlayed, piece.getOwnerType());
		// The played piece leaves the hand and the hand returns to nine. Bonus fields take three
		// characters each, and four of them remain on the board after the move.
		assertEquals(9, game.getPieces().size());
		assertFalse(game.getPieces().contains(piece));
		assertEquals(4, game.getBoard().getBonus().length() / 3);
		assertFalse(game.isMyTurn());
		assertFalse(screen.findViewById(R.id.play).isEnabled());
		assertEquals("" + piece.getScore(), text(screen, R.id.player2score));

		BOGame seen = gameOf(b);
		// The opponent's board is checked at the same x and y.
		BOPiece theirs = seen.getBoard().getCell(cell.getX(), cell.getY()).getPiece();
		assertEquals(BOPiece.eOwnerType.OpponentNew, theirs.getOwnerType());
		assertEquals(piece.getNumber(), theirs.getNumber());
		assertEquals(piece.getScore(), seen.getOpponnent().getScore());
		assertEquals(game.getBoard().getBonus(), seen.getBoard().getBonus());
		assertEquals(a + " played " + piece.getNumber() + " and scored " + piece.getScore(), text(open(seen), R.id.infoline));
	}

	@Test
	public void failPassAndSwapEachHandTheTurnOver() throws Exception {
		String a = uniqueName("fa"), b = uniqueName("fb");
		BOGame game = networkGame(a, b);
		GameActivity screen = open(game);
		BOCell cell = emptyCell(game, 0);
		// number % 9 + 1 always differs from the solution: 4 becomes 5, and 9 becomes 1. The move
		// is therefore always wrong.
		BOPiece wrong = put(screen, cell, cell.getSolution().getNumber() % 9 + 1);
		click(screen, R.id.play);
		// A wrong move subtracts the piece's score. The piece stays in the hand, marked as an
		// error.
		assertEquals(-wrong.getScore(), game.getMe().getScore());
		assertEquals(BOPiece.eOwnerType.MeError, wrong.getOwnerType());
		assertTrue(game.getPieces().contains(wrong));
		assertFalse(game.isMyTurn());

		BOGame seen = gameOf(b);
		assertEquals(-wrong.getScore(), seen.getOpponnent().getScore());
		// The wrong number never reaches the opponent's board; only the penalty does.
		assertNull(seen.getBoard().getCell(cell.getX(), cell.getY()).getPiece());
		GameActivity theirs = open(seen);
		assertEquals(a + " made a wrong move: -" + wrong.getScore() + " points", text(theirs, R.id.infoline));
		// Playing with nothing placed asks for confirmation first, so the turn is still b's until
		// yes() answers the dialog.
		click(theirs, R.id.play);
		assertTrue(seen.isMyTurn());
		yes();
		assertFalse(seen.isMyTurn());

		game = gameOf(a);
		assertEquals(BOGame._MovePass, game.getDeviceGame().getLastMove());
		screen = open(game);
		// The hand is copied before the swap so it can be compared afterwards.
		ArrayList<BOPiece> hand = new ArrayList<BOPiece>(game.getPieces());
		click(screen, R.id.swap);
		Dialog swap = ShadowDialog.getLatestDialog();
		// btn1 and btn2 pick the first two pieces of the hand. OK then sends the swap.
		swap.findViewById(R.id.btn1).performClick();
		swap.findViewById(R.id.btn2).performClick();
		swap.findViewById(R.id.ok).performClick();
		idle();
		assertEquals(9, game.getPieces().size());
		// Only the two chosen pieces are replaced. The other seven stay in the hand.
		assertFalse(game.getPieces().contains(hand.get(0)) || game.getPieces().contains(hand.get(1)));
		assertTrue(game.getPieces().containsAll(hand.subList(2, 9)));
		seen = gameOf(b);
		// a is player 1, so b's copy stores a's hand in pieces1.
		assertEquals(game.getMyPiecesAsString(), seen.getDeviceGame().getPieces1());
		assertEquals(a + " swapped 2 pieces", text(open(seen), R.id.infoline));
	}

	@Test
	public void resignEndsTheGameAndAMoveFromAStaleScreenIsTakenBack() throws Exception {
		String a = uniqueName("ra"), b = uniqueName("rb");
		BOGame game = networkGame(a, b);
		GameActivity screen = open(game);
		// firstPhone keeps the state returned by phone(). After the second screen resigns,
		// usePhone brings back the first screen, which still holds the game as it was before the
		// resign.
		Object[] firstPhone = phone();

		BOGame other = gameOf(a);
		GameActivity second = open(other);
		shadowOf(second).clickMenuItem(R.id.resign);
		yes();
		assertEquals(BOGame.eGameResult.ILoose, other.getGameResult());
		assertEquals("You resigned", text(second, R.id.infoline));

		usePhone(firstPhone);
		BOCell cell = emptyCell(game, 0);
		BOPiece piece = put(screen, cell, cell.getSolution().getNumber());
		click(screen, R.id.play);
		// The server refuses the move. The move is then taken back in full: it is still my turn,
		// the score is 0, the piece is back on the board in the put-on state and still in the
		// hand, and the info line is restored.
		assertEquals("Error: The game is over", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(game.isMyTurn());
		assertEquals(0, game.getMe().getScore());
		assertEquals(BOPiece.eOwnerType.MePutOnBoard, piece.getOwnerType());
		assertTrue(game.getPieces().contains(piece));
		assertEquals(getString(R.string.NewGame), text(screen, R.id.infoline));

		// Only an update makes the stale screen learn that the game ended and show the losing
		// result.
		shadowOf(screen).clickMenuItem(R.id.update);
		idle();
		assertEquals(BOGame.eGameState.FinishedGame, game.getState());
		assertEquals(BOGame.eGameResult.ILoose, game.getGameResult());
		assertTrue(drawn(screen).contains("drawable/boardresultloose"));
		assertEquals(BOGame.eGameResult.IWin, gameOf(b).getGameResult());
	}

	@Test
	public void fillingTheLastCellEndsTheGameWithItsResult() throws Exception {
		String a = uniqueName("ea"), b = uniqueName("eb");
		BOGame game = networkGame(a, b);
		// The first empty cell is kept aside. Every other empty cell is filled with the given
		// solution numbers until emptyCell(game, 1) finds none, so the move on last completes the
		// board.
		BOCell last = emptyCell(game, 0);
		for (BOCell cell = emptyCell(game, 1); cell != null; cell = emptyCell(game, 1)) {
			BOPiece given = new BOPiece(BOPiece.eOwnerType.Board);
			given.setNumber(cell.getSolution().getNumber());
			cell.setPiece(given);
		}
		GameActivity screen = open(game);
		put(screen, last, last.getSolution().getNumber());
		click(screen, R.id.play);
		assertEquals(BOGame.eGameState.FinishedGame, game.getState());
		assertEquals(BOGame.eGameResult.IWin, game.getGameResult());
		assertTrue(drawn(screen).contains("drawable/boardresultwin"));

		BOGame seen = gameOf(b);
		// Once the game is over, b's copy has nobody in turn.
		assertEquals(0, seen.getDeviceGame().getPlayerInTurn());
		assertEquals(BOGame.eGameResult.ILoose, seen.getGameResult());
		assertSame(ResourceController.getInstance().getILoose(), seen.getGameResultBitmap());
	}
}
