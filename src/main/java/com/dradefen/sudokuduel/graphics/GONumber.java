/*
 * Number button that looks up its selected and unselected bitmaps by the whole piece rather than
 * by its number; the draw override only defers to GOPiece.draw.
 */
package com.dradefen.sudokuduel.graphics;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.model.BOPiece;

public class GONumber extends GOPiece {

	public GONumber(BOPiece piece) {
        super(piece);

		BitmapDrawable bitmapDrawable;

        bitmapDrawable = ResourceController.getInstance().getSelectedPiece(mPiece);
        if (bitmapDrawable != null) {
            mSelected = bitmapDrawable.getBitmap();
        }

        bitmapDrawable = ResourceController.getInstance().getUnselectedPiece(mPiece);
        if (bitmapDrawable != null) {
            mUnselected = bitmapDrawable.getBitmap();
        }
	}

    @Override
	public void draw(Canvas canvas) {

		super.draw(canvas);
	}
}
