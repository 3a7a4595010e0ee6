/*
 * Uses notes mode on a solo game through touches on the screen: a note is toggled on a cell,
 * twenty notes at most are allowed with an alert on the next, removing one frees a place, and all
 * notes are cleared after confirmation. The note buttons lie where the hand's buttons are, so
 * tapNote(n) taps index n-1.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.model.BOCell;
import com.dradefen.sudokuduel.model.BOGame;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9: notes on the game screen. */
public class NotesTest extends GameTestBase {

	@Test
	public void notesArePutRemovedLimitedToTwentyAndCleared() throws Exception {
		BOGame game = computerGame(BOGame.eGameType.Solo);
		GameActivity screen = open(game);
		click(screen, R.id.notes);
		assertTrue(game.isNotesMode());
		// In notes mode the button's label turns to "Game".
		assertEquals(getString(R.string.Game), text(screen, R.id.notes));

		BOCell first = emptyCell(game, 0);
		tapCell(screen, first);
		tapNote(screen, 1);
		tapNote(screen, 2);
		// Tapping 1 again removes it, leaving only 2.
		tapNote(screen, 1);
		assertEquals(Arrays.asList(2), first.getNotes());
		// Two more cells get all nine notes: 1 + 9 + 9 = 19 notes.
		for (int i = 1; i <= 2; i++) {
			tapCell(screen, emptyCell(game, i));
			for (int note = 1; note <= 9; note++) {
				tapNote(screen, note);
			}
		}
		BOCell last = emptyCell(game, 3);
		tapCell(screen, last);
		// The 20th note reaches the limit.
		tapNote(screen, 1);
		assertEquals(20, game.getNotesCount());
		// A 21st note is refused with an alert and is not added.
		tapNote(screen, 2);
		assertEquals(getString(R.string.YouHaveUsedAllNotes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(Arrays.asList(1), last.getNotes());
		// Removing a note still works at the limit and brings the count back to 19.
		tapNote(screen, 1);
		assertEquals(19, game.getNotesCount());

		click(screen, R.id.clearnotes);
		yes();
		assertEquals(0, game.getNotesCount());
	}
}
