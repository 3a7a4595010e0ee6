/*
 * Checks that the game list, the game screen and the commercial screen keep working when every ad
 * request fails with no fill. The test moves between screens by pausing and resuming activity
 * controllers, and it follows each failed load through the toast that reports it.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dradefen.sudokuduel.activity.CommercialActivity;
import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.activity.GameListActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends AppTestBase {

	@Test
	public void screensGoOnWithoutAds() throws Exception {
		String me = uniqueName("ads"), other = uniqueName("adsOther");
		createUser(me);
		createUser(other);
		startGameWith(me);
		ActivityController<GameListActivity> list = Robolectric.buildActivity(GameListActivity.class).setup();
		ViewGroup banner = list.get().findViewById(R.id.adView);
		// The banner reports its failure in a toast, but its AdView stays in the layout.
		waitFor(() -> "onAdFailedToLoad (No fill)".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(banner.getChildAt(0) instanceof AdView);

		list.pause();
		GameController.getInstance().setCurrentGame(DataController.getInstance().getGames().get(0));
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		waitFor(() -> "onAdFailedToLoad: No fill".equals(ShadowToast.getTextOfLatestToast()));
		// With no ad loaded, showCommercial returns false and the game goes on.
		assertFalse(game.get().showCommercial());
		game.pause();
		list.resume();
		waitFor(() -> "onAdFailedToLoad (No fill)".equals(ShadowToast.getTextOfLatestToast()));
		// Resuming loads the banner again without adding a second AdView.
		assertEquals(1, banner.getChildCount());
		assertEquals(3, ((ViewGroup) list.get().findViewById(R.id.gamelist)).getChildCount());

		int shown = ShadowToast.shownToastCount();
		ActivityController<CommercialActivity> commercial = Robolectric.buildActivity(CommercialActivity.class).setup();
		// The commercial screen reports its failed load in one new toast but stays open.
		waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
		assertFalse(commercial.get().isFinishing());
		commercial.pause().resume();
		// After a pause and a resume it closes itself.
		assertTrue(commercial.get().isFinishing());
	}
}
