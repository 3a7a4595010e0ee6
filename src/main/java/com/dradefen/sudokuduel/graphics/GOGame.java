/*
 * Lays out, draws and hit-tests the game screen: the board plus one row of number buttons or note
 * buttons along the bottom edge, and turns button presses into changes on the model game.
 * setupMeassurements must run before drawing or hit-testing, since it sizes the board and builds
 * the button rectangles from the stored screen size. getTop yields 0 until setGameActivity has
 * been called, so the activity should be set first or the buttons land at the top. Notes mode
 * decides which row is drawn and which is searched on a touch. After each change to a cell,
 * updateSelectPieces recomputes which buttons show as selected.
 */
package com.dradefen.sudokuduel.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.model.BOCell;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOPiece;
import com.dradefen.sudokuduel.utilities.util.DialogUtil;

import java.util.ArrayList;

public class GOGame extends GO {

	private BOGame mGame;
	private GOBoard mBoard;

	private RectF mCanvasRect;

	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * Number buttons, rebuilt by setupPieces in the same order as mGame.getPieces().
	 */
	private ArrayList<GONumber> mNumberPieces = new ArrayList<GONumber>();
	private ArrayList<GONote> mNotePieces = new ArrayList<GONote>();

	// While no activity is set, getTop returns 0
	private GameActivity mGameActivity;

	public GOGame(BOGame game) {
		mGame = game;

		mBoard = new GOBoard(mGame);
	}

	public void setGameActivity(GameActivity gameActivity) {
		mGameActivity = gameActivity;
	}

	public GOBoard getBoard() {
		return mBoard;
	}

	/**
	 * Screen size must be stored before setupPieces and setupNotePieces run, because both read
	 * mScreenWidth and call getTop.
	 */
	public void setupMeassurements(View view, int screenWidth, int screenHeight) {

		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;

		//
		// Set rect that the canvas draws
		//
		mCanvasRect = new RectF();
		mCanvasRect.left = 0;
		mCanvasRect.top = 0;
		mCanvasRect.right = mScreenWidth;
		mCanvasRect.bottom = mScreenHeight;

		mBoard.setupMeassurements(mScreenWidth, mScreenHeight);

		setupPieces(view);
		setupNotePieces(view);
	}

	/**
	 * Example: width 720 with 9 pieces gives cellSize 80, so with height 1280 the row starts at
	 * 1280 - 120 = 1160. An empty piece list would divide by zero and throw.
	 */
	public int getTop() {
		int top = 0;
		if (mGameActivity != null) {
			ArrayList<BOPiece> pieces = mGame.getPieces();

			// Almost entire width is used for the pieces
			int cellSize = mScreenWidth / pieces.size();
			
			// 1,5x cellSize is approx the height of a piece
			top = mScreenHeight - (int)(cellSize * 1.5);
		}

		return top;
	}

	public void setupPieces(View view) {

		mNumberPieces.clear();

		ArrayList<BOPiece> pieces = mGame.getPieces();

		// Almost entire width is used for the pieces
		int cellSize = mScreenWidth / pieces.size();

		// Centres the pixels lost to integer division, e.g. width 725 with 9 pieces gives cellSize
		// 80, 720 used, offsetX 2.
		int offsetX = (mScreenWidth - pieces.size() * cellSize) / 2;

		// Deliberately subtracting a bit, to make it look good
		int top = getTop() - 2;

		for (int i = 0; i < pieces.size(); i = i + 1) {

			RectF rect = new RectF();

			rect.left = i * cellSize + offsetX;
			rect.top = top;
			rect.right = rect.left + cellSize;
			// 1,5x cellSize is approx the height of a piece
			rect.bottom = rect.top + (int)(cellSize * 1.5);

			GONumber gopiece = new GONumber(pieces.get(i));
			gopiece.setRect(rect);

			mNumberPieces.add(gopiece);
		}
	}

	/**
	 * Builds the note row in the same strip as the number row; draw and getGO use only one of the
	 * two at a time.
	 */
	public void setupNotePieces(View view) {

		mNotePieces.clear();

		ArrayList<BOPiece> pieces = mGame.getNotePieces();

		// Almost entire width is used for the pieces
		int cellSize = mScreenWidth / pieces.size();

		int offsetX = (mScreenWidth - pieces.size() * cellSize) / 2;

		// Deliberately subtracting a bit, to make it look good
		int top = getTop() - 2;

		for (int i = 0; i < pieces.size(); i = i + 1) {

			RectF rect = new RectF();

			rect.left = i * cellSize + offsetX;
			rect.top = top;
			rect.right = rect.left + cellSize;
			// 1,5x cellSize is approx the height of a piece
			rect.bottom = rect.top + (int)(cellSize * 1.5);

			GONote gownote = new GONote(pieces.get(i));
			gownote.setRect(rect);

			mNotePieces.add(gownote);
		}
	}

    public GO selectCurrentGO(float x, float y) {
		return getGO(x, y);
    }

	/**
	 * Buttons of the visible row are checked first and the first rectangle containing the point
	 * wins; a note button only counts while its piece has owner type Note.
	 */
	public GO getGO(float x, float y) {

		if (mGame.isNotesMode()) {
			for (int i = 0; i < mNotePieces.size(); i++) {
				GONote gonote = mNotePieces.get(i);

				RectF rect = gonote.getRect();
				if (rect.contains(x, y)) {
					if (gonote.getPiece().getOwnerType() == BOPiece.eOwnerType.Note) {
						return gonote;
					}
				}
			}
		} else {
			for (int i = 0; i < mNumberPieces.size(); i++) {
				GOPiece gopiece = mNumberPieces.get(i);

				RectF rect = gopiece.getRect();
				if (rect.contains(x, y)) {
					return gopiece;
				}
			}
		}

		// Any point not on a visible button falls through to the board's own cell lookup.
		return mBoard.getCell(x, y);
	}

	public void draw(Canvas canvas) {

		// The board is drawn first so the button row paints over it.
		mBoard.draw(canvas);

		if (mGame.isNotesMode()) {
			drawNotePieces(canvas);
		}
		else {
			drawPieces(canvas);
		}
	}

	/**
	 * Second drawing pass: when the game is finished, the result bitmap is drawn centred over the
	 * board.
	 */
	public void draw2(Canvas canvas) {

		mBoard.draw2(canvas);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		if (getGame().getState() == BOGame.eGameState.FinishedGame) {
			RectF rect = new RectF(mBoard.getBoardRect());

			Bitmap bitmap = mGame.getGameResultBitmap();

			float gapX = (mBoard.getBoardRect().width() - bitmap.getWidth()) / 2.0f;
			float gapY = (mBoard.getBoardRect().height() - bitmap.getHeight()) / 2.0f;

			// Insetting by half the size difference keeps the bitmap at its own size, e.g. a 700
			// px board and 500 px bitmap give gap 100 on each side; a bitmap larger than the board
			// gives a negative gap, which grows the rect.
			rect.inset(gapX, gapY);

			canvas.drawBitmap(bitmap, null, rect, paint);
		}
	}

	private void drawPieces(Canvas canvas) {

		for (int i = 0; i < mNumberPieces.size(); i++) {
			GOPiece gopiece = mNumberPieces.get(i);

			gopiece.draw(canvas);
		}
	}

	private void drawNotePieces(Canvas canvas) {

		for (int i = 0; i < mNotePieces.size(); i++) {
			GONote gopiece = mNotePieces.get(i);

			gopiece.draw(canvas);
		}
	}

	// Marks the note and number buttons that match the given cell

	private void updateSelectPieces(GOCell selectedCell) {
		// A note button is selected when the cell holds that number as a note; a null cell clears
		// every note button.
		for (int i = 0; i < mNotePieces.size(); i++) {

			BOPiece thisPiece = mNotePieces.get(i).getPiece();
			boolean selected = selectedCell != null &&
					selectedCell.getCell().hasNote(thisPiece.getNumber());

			thisPiece.setSelected(selected);
		}

		for (int i = 0; i < mNumberPieces.size(); i++) {

			BOPiece thisPiece = mNumberPieces.get(i).getPiece();
			// Reference comparison: only the exact piece object placed in the cell marks its
			// button.
			boolean selected = selectedCell != null &&
					selectedCell.getCell().getPiece() == thisPiece;

			thisPiece.setSelected(selected);
		}
	}

	public GOPiece getMePutOnBoardPiece() {

		return getPiece(BOPiece.eOwnerType.MePutOnBoard);
	}

    public GOPiece getPreselectedPiece() {

        return getPiece(BOPiece.eOwnerType.MePreselected);
    }

	/**
	 * Returns the first number button whose piece has the given owner type, or null when none
	 * does.
	 */
	public GOPiece getPiece(BOPiece.eOwnerType ownerType) {

		GOPiece result = null;
		for (int i = 0; i < mNumberPieces.size(); i++) {
			GOPiece gopiece = mNumberPieces.get(i);

			if (gopiece.getPiece().getOwnerType().equals(ownerType)) {
				result = gopiece;
				break;
			}
		}

		return result;
	}

	public GOCell getSelectedCell() {
		return mBoard.getSelectedCell();
	}

	/**
	 * Reselects the board's last cell, re-applies a preselected number to it through
	 * setSelectedPiece, then refreshes the button highlights.
	 */
	public void selectedLastSelectedCell() {
		GOCell lastCell = mBoard.selectLastSelectedCell();

		GOPiece preSelectedPiece = getPreselectedPiece();
		if (preSelectedPiece != null) {
			setSelectedPiece(preSelectedPiece);
		}

		// With selected game notes we need to update the button selection
		updateSelectPieces(lastCell);
	}

	public void setSelectedCell(GOCell cell, boolean overwriteSelectedPiece) {

		mBoard.setSelectedCell(cell);

		GOPiece preselectedPiece = getPreselectedPiece();

		// With false only the board selection changes; piece placement and button highlights stay
		// as they were.
		if (overwriteSelectedPiece == true) {
			if (preselectedPiece != null) {
				setSelectedPiece(preselectedPiece);
			}

		// With selected game notes we need to update the button selection
			updateSelectPieces(cell);
		}
	}

	/**
	 * Handles a button press: places or moves a number, or adds a note, on the selected cell; with
	 * no cell selected it only changes the preselected number.
	 */
	public void setSelectedPiece(GOPiece gopiece) {

		GOCell cell = mBoard.getSelectedCell();

		if (cell != null) {

			// A played number can no longer be changed
			if (cell.getCell().getPiece() != null &&
					cell.getCell().getPiece().getOwnerType() == BOPiece.eOwnerType.MePlayed) {
				// Returning here also skips the highlight refresh at the end.
				return;
			}

			// Adding notes
			if (mGame.isNotesMode()) {

				// A note new to this cell is refused once the game holds 20 or more notes; a note
				// the cell already has is still passed to addNotePiece.
				if (cell.getCell().hasNote(gopiece.getPiece().getNumber()) == false &&
						getGame().getNotesCount() >= 20) {
					DialogUtil.ShowDialog(mGameActivity, R.string.YouHaveUsedAllNotes);

				} else {
					cell.addNotePiece(gopiece.getPiece());
				}

			} else {

				// Adding number

				BOPiece newPiece = gopiece.getPiece();

				// At most one piece is put on the board at a time, so the earlier one is removed
				// before the new one is placed.
				BOPiece oldPiece = mGame.getAlreadyPutPiece();

				boolean newWasOldPiece = newPiece == oldPiece;

				boolean wasAlreadySet = false;
				if (oldPiece != null) {

					wasAlreadySet = (oldPiece.getCell() == cell.getCell());

					// remove old piece from the board
					oldPiece.removeFromBoard();
				}

				// Selecting the same piece on the same cell again only removes it
				if (!wasAlreadySet || !newWasOldPiece) {

					// put piece on the selected cell
					newPiece.setOwnerType(BOPiece.eOwnerType.MePutOnBoard);

					cell.getCell().setPiece(newPiece);
				}
			}

			updateSelectPieces(cell);

		} else {
			// In notes mode a press without a selected cell does nothing.
			if (getGame().isNotesMode() == false) {

				// No cell selected: clear the placed piece and preselect the number
				clearPiece();

				preselectPiece(gopiece.getPiece());
			}
		}
	}

	/**
	 * Toggles: pressing the preselected number returns it to Stack; otherwise every other number
	 * button loses its preselection, so at most one stays preselected.
	 */
	private void preselectPiece(BOPiece piece) {

		if (piece.isPreselected()) {
			piece.setOwnerType(BOPiece.eOwnerType.Stack);
		}
		else {
			// Remove all previously preselected pieces
			for (int i = 0; i < mNumberPieces.size(); i++) {
				GOPiece gopiece = mNumberPieces.get(i);

				BOPiece boPiece = gopiece.getPiece();

				if (boPiece.isPreselected()) {
					boPiece.setOwnerType(BOPiece.eOwnerType.Stack);
				}
			}

			piece.setOwnerType(BOPiece.eOwnerType.MePreselected);
		}
	}

	/**
	 * Matches by reference; returns null for a null piece or one without a button.
	 */
	public GOPiece getNumberPiece(BOPiece piece) {

		if (piece != null) {
			for (int i = 0; i < mNumberPieces.size(); i++) {
				if (mNumberPieces.get(i).getPiece() == piece) {
					return mNumberPieces.get(i);
				}
			}
		}

		return null;
	}

	public void clearPiece() {

		// Notes mode clears only the selected cell's notes; number mode removes the piece put on
		// the board and clears every highlight.
		if (mGame.isNotesMode()) {
			GOCell selectedCell = mBoard.getSelectedCell();
			if (selectedCell != null) {
				selectedCell.clearNotes();
				updateSelectPieces(selectedCell);
			}
		} else {

			BOPiece alreadyPutPiece = mGame.getAlreadyPutPiece();

			if (alreadyPutPiece != null) {

				alreadyPutPiece.removeFromBoard();
				updateSelectPieces(null);
			}
		}

	}

	public void clearSelectedCellRelatedNotes() {

		if (mBoard.getSelectedCell() != null) {
			clearRelatedNotes(mBoard.getSelectedCell().getCell());
		}
	}

	public void clearRelatedNotes(BOCell cell) {

		mBoard.getBoard().removeRelatedNotes(cell);
	}

	public BOGame getGame() {

		return mGame;
	}

	public void drawTest(Canvas canvas) {
	}
}
