package com.dradefen.sudokuduel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.graphics.GOGame;
import com.dradefen.sudokuduel.graphics.GameView;
import com.dradefen.sudokuduel.model.BOCell;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOPiece;
import com.dradefen.sudokuduel.server.PuzzleServerController;

import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Plays on the game screen as a user does: touches on GameView, its buttons, menu and dialogs. */
public abstract class GameTestBase extends AppTestBase {

	/** A new network game between two new users, as the first (player 1, in turn) sees it. */
	BOGame networkGame(String a, String b) throws Exception {
		createUser(b);
		createUser(a);
		startGameWith(b);
		return gameOf(a);
	}

	/** A new user's game against the phone or solo, made from a puzzle of the server as NewGameActivity does. */
	static BOGame computerGame(BOGame.eGameType type) throws Exception {
		createUser(uniqueName("c"));
		run(new PuzzleServerController(type, 1));
		for (BOGame game : DataController.getInstance().getGames()) {
			if (type == BOGame.eGameType.Phone ? game.isPhoneGame() : game.isSoloGame()) {
				return game;
			}
		}
		throw new AssertionError("no game");
	}

	/** Opens the game screen on the game, as the game list does. */
	static GameActivity open(BOGame game) {
		GameController.getInstance().setCurrentGame(game);
		GameActivity screen = Robolectric.buildActivity(GameActivity.class).setup().get();
		idle();
		return screen;
	}

	/** Runs the main looper long enough for the board's animations to end. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void tap(GameView view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Taps the cell in its upper part (the number row may overlap the bottom row on a small screen). */
	static void tapCell(GameActivity screen, BOCell cell) {
		RectF board = screen.getGameView().getGame().getBoard().getBoardRect();
		float size = board.width() / 9;
		tap(screen.getGameView(), board.left + size * (cell.getX() + 0.5f), board.top + size * (cell.getY() + 0.25f));
	}

	/** Taps the hand's button at that index; the note buttons lie on the same places. */
	static BOPiece tapButton(GameActivity screen, int index) {
		GOGame go = screen.getGameView().getGame();
		BOPiece piece = go.getGame().getPieces().get(index);
		RectF rect = go.getNumberPiece(piece).getRect();
		tap(screen.getGameView(), rect.centerX(), rect.centerY());
		return piece;
	}

	/** In notes mode: taps the note button of that number. */
	static void tapNote(GameActivity screen, int number) {
		tapButton(screen, number - 1);
	}

	/** Selects the cell and puts the hand's piece of that number on it. */
	static BOPiece put(GameActivity screen, BOCell cell, int number) {
		tapCell(screen, cell);
		ArrayList<BOPiece> hand = screen.getGameView().getGame().getGame().getPieces();
		for (int i = 0; i < hand.size(); i++) {
			if (hand.get(i).getNumber() == number) {
				return tapButton(screen, i);
			}
		}
		throw new AssertionError("no " + number + " in the hand");
	}

	/** The n-th empty cell, row by row, or null. */
	static BOCell emptyCell(BOGame game, int n) {
		for (int i = 0; i < 81; i++) {
			BOCell cell = game.getBoard().getCell(i % 9, i / 9);
			if (cell.getPiece() == null && n-- == 0) {
				return cell;
			}
		}
		return null;
	}

	static void click(GameActivity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String text(GameActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Draws the board as the screen does and returns what was drawn (bitmaps by resource name). */
	static String drawn(GameActivity screen) {
		GameView view = screen.getGameView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas).getDescription();
	}
}
