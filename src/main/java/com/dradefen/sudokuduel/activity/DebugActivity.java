/*
 * Shows a debug screen built from LogUtil.getLogAsStringReverted(50). For test users it appends a
 * dump of every cell of the current game's 9x9 board, listing bonus points, placed piece and
 * solution. The dump ends with a separator line.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.model.BOCell;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOPiece;
import com.dradefen.sudokuduel.utilities.util.LogUtil;

public class DebugActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debuginfo);
		setupDebugInfo();
	}

	private void setupDebugInfo() {
		TextView tV_debugInfo = (TextView) findViewById(R.id.debuginfo);
		String debugText = LogUtil.getInstance().getLogAsStringReverted(50);
		// The board dump, which exposes solutions, is added only when DataController reports a
		// test user.
		if (DataController.getInstance().isTestUser()) {
			debugText += getGameInfo();
		}
		tV_debugInfo.setText(debugText);
	}

	/*
	 * DEBUG: Info about the gameboard
	 */
	private String getGameInfo() {
		String debugText = "";
		BOGame currentGame = GameController.getInstance().getCurrentGame();
		// With no current game, only the separator line is returned.
		if (currentGame != null) {
			debugText += "Board: " + currentGame.getId() + "\n";
			debugText += currentGame.getGameLevelAsString() + "\n";
			// Rows y are outer and columns x inner, so output runs row by row; one cell line reads
			// e.g. "3, 0 (+2) Piece not set Solution 5".
			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 9; x++) {
					BOCell cell = currentGame.getBoard().getCell(x, y);
					debugText += x + ", " + y + " (+" + cell.getBonusPoint() + ")";
					if (cell.getPiece() != null) {
						debugText += " Piece " + cell.getPiece().getNumber() + " " + cell.getPiece().getOwnerType();
					} else {
						debugText += " Piece not set";
					}
					BOPiece sol = cell.getSolution();
					// A missing solution is flagged in the text instead of being dereferenced.
					if (sol == null) {
						debugText += " SOLUTION MISSING";
					} else {
						debugText += " Solution " + sol.getNumber();
					}
					debugText += "\n";
				}
			}
		}
		debugText += "______________________________________";
		return debugText;
	}

}
