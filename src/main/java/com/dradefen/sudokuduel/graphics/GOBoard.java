/*
 * Lays out and paints a 9x9 Sudoku board on an Android canvas from the game model's board.
 * setupMeassurements must run first: it sizes the board from the screen, builds one GOCell per
 * model cell with its rectangle, and restores the remembered selection; until then the rectangles
 * and cell grid are null and drawing or hit-testing would throw. Painting is split in two: draw
 * fills the rounded background, and draw2 paints the cells and then the grid lines over them.
 * getCell maps a touch point to a cell, and the selected cell held here is passed to every cell
 * when it draws.
 */
package com.dradefen.sudokuduel.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.dradefen.sudokuduel.model.BOBoard;
import com.dradefen.sudokuduel.model.BOCell;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOPiece;
import com.dradefen.sudokuduel.model.BOPiece.eOwnerType;

public class GOBoard extends GO {
	private BOGame mGame;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mCellSize;
	/**
	 * Always 9 * mCellSize, so rounding in the cell size can leave a few pixels of screen unused.
	 */
	private int mBoardSize;
	private int mLineColor = Color.GRAY;
	
	/**
	 * Gap above the board; setupBoard drops it to 2 on landscape or square screens and nothing
	 * sets it back.
	 */
	private int mTopBorder = 10;
	private int mOuterBorder = 13;
	private int mBitmapBorder = 3;
	
	private int mThickLineWidth = 3;
	private int mThinLineWidth = 1;
	
	private RectF mBoardBitmapRect;
	private RectF mBoardRect;
	/**
	 * Indexed [x][y], column first, matching BOBoard.getCell(x, y).
	 */
	private GOCell[][] mCells = new GOCell[9][9];
	private GOCell mSelectedCell;
	
	public GOBoard(BOGame game) {
		mGame = game;
	}
	
	public RectF getBoardRect(){return mBoardRect;}
	public RectF getBoardBitmapRect(){return mBoardBitmapRect;}
	public BOBoard getBoard(){return mGame.getBoard();}
	
	public void setupMeassurements(int screenWidth, int screenHeight){
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		setupBoard();
		setupCells();
		// Cells must exist before prefilled pieces and the selection are applied to them.
		setupPrefilledPieces();
		selectLastSelectedCell();
	}
	
	private void setupBoard(){
		// Cell size comes from the shorter side less border and frame on both sides; for 480x800,
		// (480 - 32) / 9 = 49 by integer division, so the board is 441 pixels.
		mCellSize = (Math.min(mScreenWidth, mScreenHeight) - (mOuterBorder + mBitmapBorder)* 2) / 9;
		mBoardSize = mCellSize * 9;
		
		int verticalPadding;
		if(mScreenHeight > mScreenWidth){
			// Centres the leftover height while keeping room for two cell heights; for 480x800
			// this is (800 - 480 - 98) / 2 = 111, so the framed rect's top is 111 + 10 = 121.
			verticalPadding = (mScreenHeight - mScreenWidth - mCellSize * 2) / 2;
		}
		else{
			verticalPadding = 0;
			mTopBorder = 2;
		}
		if(verticalPadding < 0) verticalPadding = 0;
		// For width 480: (480 - 447) / 2 = 16, so the framed rect spans x 16 to 463 and the inner
		// board 19 to 460.
		int horizontalPadding = (mScreenWidth - (mBoardSize + mBitmapBorder * 2)) / 2;	
		
		mBoardBitmapRect = new RectF();
		mBoardBitmapRect.left = horizontalPadding;
		mBoardBitmapRect.top = verticalPadding + mTopBorder;
		mBoardBitmapRect.right = mBoardBitmapRect.left  + mBoardSize + mBitmapBorder * 2;
		mBoardBitmapRect.bottom = mBoardBitmapRect.top + mBoardSize + mBitmapBorder * 2; 
		
		// The inner rect is the framed rect inset by mBitmapBorder on every side, which leaves a
		// grey frame of that width once drawBackground fills both.
		mBoardRect = new RectF(mBoardBitmapRect);
		mBoardRect.top += mBitmapBorder;
		mBoardRect.bottom -= mBitmapBorder;
		mBoardRect.left += mBitmapBorder;
		mBoardRect.right -= mBitmapBorder;
	}
	
	private void setupCells(){
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				RectF rect = new RectF();
				rect.left = mBoardRect.left + mCellSize * x;
				rect.top = mBoardRect.top + mCellSize * y;
				rect.right = rect.left + mCellSize;
				rect.bottom = rect.top + mCellSize;
				
				GOCell guiCell = new GOCell();
				guiCell.setRect(rect);
				guiCell.setCell(mGame.getBoard().getCell(x, y));
				mCells[x][y] = guiCell;
			}
		}
	}
	
	public GOCell selectLastSelectedCell(){
		// If the game remembers no cell, or that cell holds an opponent's fresh piece, the current
		// selection is left unchanged and null is returned.
		BOCell boCell = mGame.getLastSelectedCell();
		if (boCell != null) {
			GOCell c = mCells[boCell.getX()][boCell.getY()];
			BOPiece p = c.getCell().getPiece();
			//make sense to use last selected cell for input only if
			//cell does not have piece or if has other then opponents fresh piece on top
			if (p == null || !p.getOwnerType().equals(eOwnerType.OpponentNew)) {
				setSelectedCell(c);
				return c;
			}
		}
		return null;
	}
	
	private void setupPrefilledPieces(){
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				GOCell cell = mCells[x][y];
				// Any piece already on a model cell is passed through GOCell.setCurrentPiece,
				// which stores it on that same model cell.
				if(cell.getCell().getPiece() != null){
					cell.setCurrentPiece(cell.getCell().getPiece());
				}
			}
		}
	}
	
	public void draw(Canvas canvas){
		drawBackground(canvas);
	}
	
	/**
	 * Cells paint first so the grid lines stay visible over cell fills and piece bitmaps.
	 */
	public void draw2(Canvas canvas){
		drawCells(canvas);
		drawBoard(canvas);
	}
	
	private void drawCells(Canvas canvas){
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				mCells[x][y].draw(canvas, mSelectedCell);
			}
		}
	}
	
	private void drawBackground(Canvas canvas){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.FILL);
		paint.setColor(mLineColor);
		// Grey rounded rect with a white one inside; the grey band left showing is the board's
		// outer edge, since drawBoard strokes no outline.
		canvas.drawRoundRect(mBoardBitmapRect, 5, 5, paint);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(mBoardRect, 5, 5, paint);
	}
	
	private void drawBoard(Canvas canvas){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.STROKE);
		paint.setColor(mLineColor);
		paint.setStrokeWidth(mThinLineWidth);
		// Eight thin lines each way at multiples of the cell size; the board edges themselves come
		// from the background.
		for (int i = 1; i < 9; i++) {
			float startX = mBoardRect.left;
			float startY = mBoardRect.top + mCellSize * i;
			float stopX = startX + mBoardSize;
			float stopY = startY;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
		}
		for (int i = 1; i < 9; i++) {
			float startX = mBoardRect.left + mCellSize * i;
			float startY = mBoardRect.top;
			float stopX = startX;
			float stopY = startY + mBoardSize;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
		}
		
		// Thicker lines at 3 and 6 cells overlay the thin ones to mark the 3x3 boxes.
		paint.setStrokeWidth(mThickLineWidth);
		canvas.drawLine(mBoardRect.left, mBoardRect.top + mCellSize * 3, mBoardRect.left + mBoardSize, mBoardRect.top + mCellSize * 3, paint);
		canvas.drawLine(mBoardRect.left, mBoardRect.top + mCellSize * 6, mBoardRect.left + mBoardSize, mBoardRect.top + mCellSize * 6, paint);
		canvas.drawLine(mBoardRect.left + mCellSize * 3, mBoardRect.top, mBoardRect.left + mCellSize * 3, mBoardRect.top + mBoardSize, paint);
		canvas.drawLine(mBoardRect.left + mCellSize * 6, mBoardRect.top, mBoardRect.left + mCellSize * 6, mBoardRect.top + mBoardSize, paint);
	}
	
	/**
	 * Linear scan of all 81 rects; RectF.contains excludes the right and bottom edges, so a point
	 * on a shared edge maps to one cell only, and a point off the board gives null.
	 */
	public GOCell getCell(float x, float y){
		for (int i = 0; i < 9; i++) { 
			for (int j = 0; j < 9; j++) {
				if(mCells[j][i].getRect().contains(x,y))
					return mCells[j][i];
			}
		}
		return null;
	}
	
	public void setSelectedCell(GOCell c){
		mSelectedCell = c;
	}

	public GOCell getSelectedCell(){
		return mSelectedCell;
	}
}
