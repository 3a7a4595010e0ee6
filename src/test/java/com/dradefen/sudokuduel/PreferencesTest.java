/*
 * Follows the preferences screen from the list's menu: settings items are toggled, a picture is
 * picked through an activity result, and the settings are read back from storage. The picture is
 * taken once from a file URI and once as a stream from the Gallery provider, and each time its
 * file must appear in external storage. After switching users, the opponent's list and chat must
 * show that same Bitmap object, which shown reads from an ImageView. Gallery stands for a gallery
 * app whose rows have no file path column.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradefen.sudokuduel.activity.ChatActivity;
import com.dradefen.sudokuduel.activity.GameListActivity;
import com.dradefen.sudokuduel.activity.PreferencesActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.model.BOUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PreferencesTest extends AppTestBase {

	@Test
	public void settingsAndPictureAreStoredSentAndShownToOpponent() throws Exception {
		String me = uniqueName("prefs"), other = uniqueName("viewer");
		createUser(me);
		createUser(other);
		startGameWith(me);
		long myId = DataController.getInstance().getUser().getId();
		GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.preferences);
		ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class,
				waitForStarted(list)).setup();
		PreferencesActivity prefs = screen.get();
		// The version text is built from the app's version name and code.
		assertEquals("Version: 1.0 build:1", ((TextView) prefs.findViewById(R.id.versionInfo)).getText().toString());
		// Item 2 turns vibration on and item 3 turns the commercials off, as the waits show.
		clickItem(prefs, 2);
		waitFor(() -> DataController.getInstance().getUser().isVibrate());
		clickItem(prefs, 3);
		waitFor(() -> !DataController.getInstance().getUser().isShowComercials());
		BOUser stored = new BOUser();
		// loadPreferences fills a new BOUser from stored preferences, so this checks the stored
		// values and not the ones in memory.
		DataController.getInstance().loadPreferences(prefs, stored);
		assertTrue(stored.isVibrate() && !stored.isShowComercials());

		// Item 0 asks for a picture with ACTION_PICK, and the answer comes back as an activity
		// result.
		clickItem(prefs, 0);
		Intent pick = shadowOf(prefs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(prefs.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A real 8x8 JPEG is written so that decoding succeeds.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(prefs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The picture is saved as sudokuduel/<user id>.jpg under external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "sudokuduel/" + myId + ".jpg");
		assertTrue(saved.exists());
		Bitmap mine = DataController.getInstance().getUser().getPictureMe();
		assertNotNull(mine);
		// The screen shows the very Bitmap that is stored on the user.
		assertSame(mine, shown(prefs.findViewById(R.id.picture)));
		// A gallery whose provider has no file path column hands the picture over as a stream.
		Robolectric.setupContentProvider(Gallery.class, "gallery.example");
		clickItem(prefs, 0);
		// The file is deleted first, so its return proves the stream path wrote it again.
		saved.delete();
		shadowOf(prefs).receiveResult(shadowOf(prefs).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.example/picked")));
		assertTrue(saved.exists());
		screen.pause();

		loginAs(me);
		assertFalse(DataController.getInstance().getUser().isShowComercials());
		// Deleting the file means the picture the opponent gets cannot come from this file on
		// disk.
		saved.delete();
		loginAs(other);
		GameListActivity otherList = Robolectric.buildActivity(GameListActivity.class).setup().get();
		waitFor(() -> DataController.getInstance().getPicture(myId) != null);
		Bitmap received = DataController.getInstance().getPicture(myId).getBitmap();
		assertNotNull(received);
		LinearLayout rows = otherList.findViewById(R.id.gamelist);
		// Row 2 is the game row, after the create-game row and the turn header.
		waitFor(() -> shown(rows.getChildAt(2).findViewById(R.id.picture)) == received);
		GameController.getInstance().setCurrentGame(DataController.getInstance().getGames().get(0));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		assertSame(received, shown(chat.findViewById(R.id.chatPicture)));
	}

	/** A gallery app's provider: a row without the file path column, and the picture as a stream. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// There is only a display name column, with no file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_display_name" });
			cursor.addRow(new Object[] { "picked.jpg" });
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the same cache file the test wrote earlier.
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "picked.jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the settings list's item at the position, as the user does. */
	private static void clickItem(PreferencesActivity prefs, int position) {
		// The position also serves as the item id; no row view is given.
		prefs.getListView().performItemClick(null, position, position);
	}

	private static Bitmap shown(View image) {
		// The image must hold a BitmapDrawable, or the cast fails.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}
}
