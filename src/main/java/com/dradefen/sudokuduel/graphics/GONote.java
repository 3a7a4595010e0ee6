/*
 * Note button that loads its selected and unselected bitmaps by the piece's number; a null lookup
 * leaves that bitmap null and GOPiece.draw then skips it.
 */
package com.dradefen.sudokuduel.graphics;

import android.graphics.drawable.BitmapDrawable;

import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.model.BOPiece;

public class GONote extends GOPiece {

	public GONote(BOPiece piece) {
		super(piece);

		BitmapDrawable bitmapDrawable;

		bitmapDrawable = ResourceController.getInstance().getSelectedNote(mPiece.getNumber());
		if (bitmapDrawable != null) {
			mSelected = bitmapDrawable.getBitmap();
		}

		bitmapDrawable = ResourceController.getInstance().getUnselectedNote(mPiece.getNumber());
		if (bitmapDrawable != null) {
			mUnselected = bitmapDrawable.getBitmap();
		}
	}
}
