/*
 * Base on-screen button for one BOPiece, drawing one of two bitmaps in its rectangle. setRect must
 * be called before draw, since draw uses the rectangles made there.
 */
package com.dradefen.sudokuduel.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dradefen.sudokuduel.model.BOPiece;

public class GOPiece extends GO {
	protected int mOuterBorder = 2;

	protected Bitmap mUnselected;
	protected Bitmap mSelected;

	protected RectF mRect;
	protected RectF mUnselectedRect;
	protected RectF mSelectedRect;

	protected BOPiece mPiece;

    public static int mPieceBackColor = Color.WHITE;
	public static int mSelectBackColor = Color.rgb(182, 252, 203);

    public static int mPieceBorderColor = Color.BLACK;


    public GOPiece(BOPiece piece) {
		mPiece = piece;
	}

	public RectF getRect() {
		return mRect;
	}

	public void setRect(RectF rect) {
		mRect = rect;

        // Keeps the caller's rect for hit-testing and draws into separate copies, so later changes
        // to the copies leave getRect unchanged.
        mUnselectedRect = new RectF(mRect);
        mSelectedRect = new RectF(mRect);
	}

	public BOPiece getPiece() { return mPiece; }

	public void draw(Canvas canvas) {

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Either selected or preselected shows the selected bitmap; a state whose bitmap is null
		// draws nothing.
		if (mPiece.isSelected() || mPiece.isPreselected()) {

            if (mSelected != null) {
                canvas.drawBitmap(mSelected, null, mSelectedRect, p);
            }

        } else {

            if (mUnselected != null) {
                canvas.drawBitmap(mUnselected, null, mUnselectedRect, p);
            }
        }
	}
}
