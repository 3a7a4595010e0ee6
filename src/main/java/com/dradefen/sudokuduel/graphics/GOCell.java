/*
 * Draws one board square and forwards piece and note edits to its model cell. setRect must be
 * called before draw, because the three text sizes come from the rect height. draw picks a
 * background by selection first and bonus value second, paints the piece either as a bitmap (the
 * player's own placed piece) or as centred text, and finally overlays the notes in a 3x3 layout by
 * digit. drawHighligted paints a separate pressed image reaching well beyond the cell.
 */
package com.dradefen.sudokuduel.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RectF;

import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.model.BOCell;
import com.dradefen.sudokuduel.model.BOPiece;
import com.dradefen.sudokuduel.model.BOPiece.eOwnerType;
import com.dradefen.sudokuduel.utilities.util.PaintUtil;

import java.util.ArrayList;

public class GOCell extends GO {
	
	public static int mNoteTextColor = Color.BLACK;
	public static int mPointTextColor = Color.WHITE;
	
	/**
	 * Bonus values 2 to 5 pair by position with mPointColor1 to 4 and with the labels chosen in
	 * getText.
	 */
	public static int mPointValue1 = 2;
	public static int mPointValue2 = 3;
	public static int mPointValue3 = 4;
	public static int mPointValue4 = 5;

	public static int mPointColor1 = Color.rgb(197, 226, 183);
	public static int mPointColor2 = Color.rgb(250, 200, 150);
	public static int mPointColor3 = Color.rgb(175, 205, 235);
	public static int mPointColor4 = Color.rgb(220, 170, 170);

	public static int mSelectBackColor = Color.rgb(233, 247, 177);
	public static int mSelectBackColor2 = Color.rgb(220, 220, 220);
	
	private BOCell mCell;
	private RectF mRect;
	
	private int mTextSize;
	private int mBonusTextSize;
	private int mNoteTextSize;
		
	public RectF getRect() { return mRect; }
	public void setRect(RectF rect) { 
		mRect = rect;
		// For a 49-pixel cell: piece text 34, bonus label 26 and note text 14, each truncated to
		// int.
		mTextSize = (int) (mRect.height() * 0.7);
		mBonusTextSize = (int) (mRect.height() * 0.55);
		mNoteTextSize = (int) (mRect.height() * 0.3);
	}

	public BOCell getCell() { return mCell; }
	public void setCell(BOCell cell) { mCell = cell; }

	public GOCell()
	{
		super();
	}
	
	/**
	 * Maps bonus 2, 3, 4, 5 to "x2", "x3", "+5", "+10"; zero or any other value gives an empty
	 * label.
	 */
	private String getText(){
		String text = "";
		if(mCell.getBonusPoint() > 0){
			if(mCell.getBonusPoint() == mPointValue1){
				text = "x" + mPointValue1;
			}
			else if(mCell.getBonusPoint() == mPointValue2){
				text = "x" + mPointValue2;
			}
			else if(mCell.getBonusPoint() == mPointValue3){
				text = "+5";
			}
			else if(mCell.getBonusPoint() == mPointValue4){
				text = "+10";
			}
		}
		return text;
	}
	
	public void draw(Canvas canvas, GOCell selectedCell){
		// Selection wins over bonus colouring, though the bonus label is still drawn on an empty
		// selected cell; a cell that is neither gets no fill, so the board's white shows. An
		// unknown bonus value fills white.
		if(selectedCell ==this){
			draw(canvas, mSelectBackColor);
		}
		else if(mCell.getBonusPoint() > 0){
			int color = Color.WHITE;
			if(mCell.getBonusPoint() == mPointValue1){
				color = mPointColor1;
			}
			else if(mCell.getBonusPoint() == mPointValue2){
				color = mPointColor2;
			}
			else if(mCell.getBonusPoint() == mPointValue3){
				color = mPointColor3;
			}
			else if(mCell.getBonusPoint() == mPointValue4){
				color = mPointColor4;
			}
			draw(canvas, color);
		}
		
		BOPiece p = mCell.getPiece();
		if(p!= null){
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The player's own placed piece is a number bitmap stretched to the cell rect; every
			// other owner type is drawn as text in the piece's colour.
			if (p.getOwnerType() == eOwnerType.MePutOnBoard) {
				canvas.drawBitmap(ResourceController.getInstance().getBoardPiece(p.getNumber()).getBitmap(), null, mRect, paint);
			}
			else{
				if(p.getOwnerType() == eOwnerType.OpponentNew){
					// An opponent's fresh piece gets a grey fill over any earlier background,
					// hiding selection and bonus colours.
					draw(canvas, mSelectBackColor2);
				}
				
				paint.setStyle(Style.FILL);
				paint.setTextSize(mTextSize);
				paint.setColor(p.getTextColor());
				String pText = p.getNumber()+"";
				Point textPoint = PaintUtil.getCenterTextPoint(paint, pText , mRect);
				paint.setTypeface(ResourceController.getInstance().getTypefaceBoard());
				canvas.drawText(pText, textPoint.x, textPoint.y, paint);
			}
		}
		// Notes are drawn last in every case, on top of any fill or piece.
		drawNotes(canvas);
	}
	
	@Override
	public void drawSelected(Canvas canvas) {
		draw(canvas, mSelectBackColor);
	}
	
	@Override
	public void drawHighligted(Canvas canvas){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF larger = new RectF(mRect);
		// The pressed image covers the cell plus 80 pixels on each side, so it spreads over
		// neighbouring cells; the error image is used when the model says the cell cannot be
		// selected.
		larger.left -= 80;
		larger.right += 80;
		larger.top -= 80;
		larger.bottom += 80;
		if(mCell.isSelectableOnBoard()){
			canvas.drawBitmap(ResourceController.getInstance().getPressed(), null, larger, paint);
		}
		else{
			canvas.drawBitmap(ResourceController.getInstance().getPressedError(), null, larger, paint);
		}
	}
	
	private void draw(Canvas canvas, int color){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.FILL);
		
		paint.setTextSize(mBonusTextSize);
		paint.setColor(color);
		canvas.drawRect(mRect, paint);
		
		// The bonus label appears only on an empty cell; with a piece present this method only
		// fills the colour.
		if(mCell.getPiece() == null){
			paint.setColor(mPointTextColor);
			String text = getText();
			Point textPoint = PaintUtil.getCenterTextPoint(paint, text, mRect);
			canvas.drawText(text, textPoint.x, textPoint.y, paint);		
		}
	}
	
	private void drawNotes(Canvas canvas){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Style.FILL);
		paint.setColor(mNoteTextColor);
		
		paint.setTextSize(mNoteTextSize);	
		ArrayList<Integer> notes = mCell.getNotes();
		for (int i = 0; i < notes.size(); i++) {
			RectF r = new RectF(mRect);
			// Row from the digit: 1-3 top third, 4-6 middle, 7-9 bottom; any other value keeps the
			// full cell height.
			switch (notes.get(i)) {
			case 1:
			case 2:
			case 3:
				r.bottom = r.top + r.height() * 1 / 3f;
				break;
			case 4:
			case 5:
			case 6:
				r.bottom = r.top + r.height() * 2 / 3f;
				r.top += mRect.height() * 1 / 3f;
				break;
			case 7:
			case 8:
			case 9:
				r.top = r.top + mRect.height() * 2 / 3f;
				r.bottom = r.top + mRect.height() * 1 / 3f;
				break;
			default:
				break;
			}

			switch (notes.get(i)) {
			case 1:
				// Case 1 falls through into 4 and 7, so note 1 is shifted 5 pixels while 4 and 7
				// are shifted 3.
				r.left += 2;
			case 4:
			case 7:
				r.left += 3;
				r.right = r.left + r.width() * 1 / 3f;
				break;
			case 2:
			case 5:
			case 8:
				r.left += 6;
				// Each step uses the width of r as already narrowed, so these are not exact
				// thirds: in a cell from x 0 to 49, note 5 gets left 6 + 43/3 = 20.3 and right
				// 20.3 + 28.7/3 = 29.9.
				r.left += r.width() * 1 / 3f;
				r.right = r.left + r.width() * 1 / 3f;
				break;
			case 3:
			case 6:
			case 9:
				// The right column keeps the cell's right edge and moves left by 9 plus two thirds
				// of what remains.
				r.left += 9;
				r.left += r.width() * 2 / 3f;
				break;
			default:
				break;
			}
			
			String text = "" + notes.get(i);
			Point textPoint = PaintUtil.getCenterTextPoint(paint, text, r);
			canvas.drawText(text, textPoint.x, textPoint.y, paint);
		}
	}
	
	public void setCurrentPiece(BOPiece piece){
		mCell.setPiece(piece);
	}
	
	public boolean addNotePiece(BOPiece piece){
		// Passes only the piece's number to the model and returns its result unchanged.
		return mCell.addOrRemoveNote(piece.getNumber());
	}
	
	public void removeNote(int number){
		mCell.removeNote(number);
	}
	
	public void clearNotes(){
		mCell.clearNotes();
	}
}
