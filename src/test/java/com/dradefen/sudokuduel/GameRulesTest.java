/*
 * Builds games from DTOs filled by dto() for a local user with id 1, with no screen and no server,
 * and makes moves directly on the model. Each case checks the resulting scores, the bonus fields,
 * the hand and pool, the notes, the state and result, and the last-move string written back into
 * the game's DTO. put() does here what a tap on a number does. Most DTOs give the same hand to
 * both players.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.model.BOCell;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOPiece;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduelmodel.dto.DeviceGameDTO;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The rules under the game screen: scores and bonus fields, the piece pool, notes and results. */
public class GameRulesTest extends AppTestBase {
	/**
	 * Both strings hold 81 characters, one per cell. The loop over 81 indices in the pool test
	 * relies on this.
	 */
	private static final String PUZZLE = "402000005097008402000400010200500600008060500004003001020001000306700180500000704";
	private static final String SOLUTION = "432179865197658432865432917273514698918267543654983271729841356346725189581396724";

	@Test
	public void aNumberScoresItsBonusFieldAndAWrongOneCostsIt() {
		// The digits before the semicolon are the hand's numbers, and the digits after it are
		// their scores, in the same order. Here each number 1 to 9 scores 2, which is what put()
		// looks for.
		BOGame game = game(2, 1, PUZZLE, "123456789;222222222", "", "");
		// Each pair gives the bonus put on cells (3..7, 0) and the expected score of a correct
		// piece scoring 2 there. Bonus 0 gives 2, bonus 3 gives 6, and bonus 5 gives 12. score
		// adds these up move by move.
		int[][] bonusAndTotal = { { 0, 2 }, { 2, 4 }, { 3, 6 }, { 4, 7 }, { 5, 12 } };
		int score = 0;
		for (int i = 0; i < bonusAndTotal.length; i++) {
			BOCell cell = game.getBoard().getCell(i + 3, 0);
			cell.setBonusPoint(bonusAndTotal[i][0]);
			BOPiece piece = put(game, cell, cell.getSolution().getNumber());
			game.play();
			score += bonusAndTotal[i][1];
			assertEquals(score, game.getMe().getScore());
			// The move reads x, then the row (0 here), then the number. For example, a 3 on cell
			// (1, 0) is written "Play 103".
			assertEquals("Play " + cell.getX() + "0" + piece.getNumber() + ";Score " + bonusAndTotal[i][1], game.getGameDTO().getLastMove());
			assertEquals(0, cell.getBonusPoint());
			assertEquals(4, game.getBoard().getBonus().length() / 3);
			assertEquals(BOGame.eGameState.TheirTurn, game.getState());
			// The turn is handed back by hand so the next cell can be played.
			game.setMyTurn();
		}
		BOCell cell = game.getBoard().getCell(1, 0);
		cell.setBonusPoint(3);
		// Cell (1, 0) must hold 3, as the notes test's "432" prefix shows, so 5 is wrong.
		BOPiece wrong = put(game, cell, 5);
		game.play();
		// A wrong move costs the bonus times the piece's score, here 3 × 2. The bonus stays on the
		// cell, and the piece stays in the hand until removeErrorPieces clears it from the board
		// and returns it to the stack.
		assertEquals(score - 3 * wrong.getScore(), game.getMe().getScore());
		assertEquals("Fail -" + 3 * wrong.getScore(), game.getGameDTO().getLastMove());
		assertEquals(3, cell.getBonusPoint());
		assertTrue(game.getPieces().contains(wrong));
		game.removeErrorPieces();
		assertNull(cell.getPiece());
		assertEquals(BOPiece.eOwnerType.Stack, wrong.getOwnerType());
	}

	@Test
	public void thePoolDealsNoThirdOfANumberNorOneTheBoardHasNineOfAndSoloFillsTheGap() {
		StringBuilder board = new StringBuilder(PUZZLE);
		// Every cell whose solution is 9 gets its 9, so the board holds all nine 9s and leaves the
		// rest of the puzzle as it was.
		for (int i = 0; i < 81; i++) {
			board.setCharAt(i, SOLUTION.charAt(i) == '9' ? '9' : PUZZLE.charAt(i));
		}
		// The hand holds two each of 1 to 4 and one 5. Dealing may not add a third copy of 1 to 4
		// or any 9, which is why every draw must be between 5 and 8.
		BOGame game = game(2, 1, board.toString(), "112233445;123451234", "", "");
		// 200 draws are taken so that random dealing has many chances to break the rule.
		for (int i = 0; i < 200; i++) {
			BOPiece piece = game.getNewPieceFromPool();
			assertTrue(piece.getNumber() >= 5 && piece.getNumber() <= 8);
			assertTrue(piece.getScore() >= 1 && piece.getScore() <= 5);
		}
		ArrayList<BOPiece> swapped = new ArrayList<BOPiece>(game.getPieces().subList(0, 3));
		game.swap(swapped);
		assertEquals(9, game.getPieces().size());
		assertFalse(game.getPieces().contains(swapped.get(0)));
		assertEquals("Swap 3", game.getGameDTO().getLastMove());
		assertEquals(BOGame.eGameState.TheirTurn, game.getState());

		// The solo hand lacks only 5, and the dealt piece is expected to fill that gap as a 5
		// scoring 1.
		BOPiece dealt = game(-2, 1, PUZZLE, "12346789;11111111", "", "").getNewPieceFromPool();
		assertEquals(5, dealt.getNumber());
		assertEquals(1, dealt.getScore());
	}

	@Test
	public void notesTravelWithTheGameAndTheOpponentsNumberClearsThemAround() {
		BOGame game = game(2, 1, PUZZLE, "123456789;111111111", "", "");
		// Each entry is x, y and a note number, and each note is added once.
		int[][] notes = { { 1, 0, 3 }, { 1, 0, 7 }, { 5, 0, 3 }, { 5, 0, 1 }, { 2, 1, 3 }, { 1, 5, 3 }, { 8, 8, 3 } };
		for (int[] note : notes) {
			game.getBoard().getCell(note[0], note[1]).addOrRemoveNote(note[2]);
		}
		// The notes are stored in extras1, so a later game built from that string gets them back.
		String extras = game.getGameDTO().getExtras1();
		// The later board adds 4, 3 and 2 to row 0, and its last move is the opponent's 3 on (1,
		// 0). That 3 clears note 3 in the same row (5, 0), column (1, 5) and box (2, 1), but not
		// on (8, 8). Note 1 on (5, 0) stays.
		String board = "432" + PUZZLE.substring(3);
		BOGame later = game(2, 1, board, "123456789;111111111", extras, "Play 103;Score 1");
		assertEquals(Arrays.asList(), later.getBoard().getCell(1, 0).getNotes());
		assertEquals(Arrays.asList(1), later.getBoard().getCell(5, 0).getNotes());
		assertEquals(Arrays.asList(), later.getBoard().getCell(2, 1).getNotes());
		assertEquals(Arrays.asList(), later.getBoard().getCell(1, 5).getNotes());
		assertEquals(Arrays.asList(3), later.getBoard().getCell(8, 8).getNotes());
		assertEquals(BOPiece.eOwnerType.OpponentNew, later.getBoard().getCell(1, 0).getPiece().getOwnerType());
	}

	@Test
	public void theResultFollowsTheScoresUnlessSomeoneResigned() {
		// Each case is my score, the opponent's score, the last move and the expected result.
		// "Resign 1" is a loss for me despite 9 : 0, and "Resign 2" is a win despite 0 : 9.
		Object[][] cases = { { 5, 3, "", BOGame.eGameResult.IWin }, { 3, 3, "Pass", BOGame.eGameResult.Draw },
				{ 3, 5, "", BOGame.eGameResult.ILoose }, { 9, 0, "Resign 1", BOGame.eGameResult.ILoose },
				{ 0, 9, "Resign 2", BOGame.eGameResult.IWin } };
		ResourceController images = ResourceController.getInstance();
		// The bitmaps are indexed by the result's ordinal, so they must follow the enum's order of
		// IWin, Draw, ILoose.
		Object[] bitmaps = { images.getIWin(), images.getDraw(), images.getILoose() };
		for (Object[] c : cases) {
			// Nobody in turn (0) makes each of these games finished.
			DeviceGameDTO dto = dto(2, 0, PUZZLE, "123456789;111111111", "", (String) c[2]);
			dto.setScore1((Integer) c[0]);
			dto.setScore2((Integer) c[1]);
			BOGame game = game(dto);
			assertEquals(BOGame.eGameState.FinishedGame, game.getState());
			assertEquals(c[3], game.getGameResult());
			assertSame(bitmaps[game.getGameResult().ordinal()], game.getGameResultBitmap());
		}
	}

	@Test
	public void aPassOrSwapTheServerRefusesIsTakenBack() {
		// Score 7, bonus "113" and the last move are the state that each unplay must restore.
		DeviceGameDTO dto = dto(2, 1, PUZZLE, "123456789;222222222", "", "Play 103;Score 2");
		dto.setScore1(7);
		dto.setBonus("113");
		BOGame game = game(dto);
		game.pass();
		// Each refused move is undone right away, so the swap starts from the same state the pass
		// did.
		game.unplay();
		game.swap(new ArrayList<BOPiece>(game.getPieces().subList(0, 1)));
		game.unplay();
		assertEquals(BOGame.eGameState.MyTurn, game.getState());
		assertEquals(7, game.getMe().getScore());
		assertEquals("113", game.getBoard().getBonus());
		assertEquals("Play 103;Score 2", game.getGameDTO().getLastMove());
	}

	/** Puts the hand's piece of that number scored 2 on the cell, as a tap on the number does; dealt pieces score at random. */
	private static BOPiece put(BOGame game, BOCell cell, int number) {
		for (BOPiece piece : game.getPieces()) {
			// Only pieces not yet placed on a cell are taken, so calling put twice never moves the
			// same piece.
			if (piece.getNumber() == number && piece.getScore() == 2 && piece.getCell() == null) {
				piece.setOwnerType(BOPiece.eOwnerType.MePutOnBoard);
				cell.setPiece(piece);
				return piece;
			}
		}
		throw new AssertionError("no " + number + " in the hand");
	}

	/** User 1's game (player 1) against the opponent id (-1 the phone, -2 solo). */
	private static BOGame game(long opponent, long inTurn, String board, String pieces, String extras, String lastMove) {
		return game(dto(opponent, inTurn, board, pieces, extras, lastMove));
	}

	private static DeviceGameDTO dto(long opponent, long inTurn, String board, String pieces, String extras, String lastMove) {
		DeviceGameDTO dto = new DeviceGameDTO();
		// Player 1's id 1 matches the user that game(dto) creates, so the local user always plays
		// as player 1.
		dto.setPlayer1Id(1);
		dto.setPlayerName1("me");
		dto.setPlayer2Id(opponent);
		dto.setPlayerName2("other");
		dto.setPlayerInTurn(inTurn);
		dto.setCurrentBoard(board);
		dto.setSolution(SOLUTION);
		dto.setPieces1(pieces);
		dto.setPieces2(pieces);
		dto.setExtras1(extras);
		dto.setBonus("");
		dto.setLastMove(lastMove);
		return dto;
	}

	private static BOGame game(DeviceGameDTO dto) {
		BOUser user = new BOUser();
		user.setId(1);
		user.setUsername("me");
		BOGame game = new BOGame(user);
		game.setDeviceGame(dto, false);
		return game;
	}
}
