/*
 * Drives the app's push service under Robolectric. Each test builds a fresh GCMIntentService,
 * hands it intents through onStartCommand, and polls for the effects of its worker thread: the
 * server's stored push info, the posted notification, a toast, or refreshed controller data.
 * Payloads are pipe-separated: sender id, kind, game id (0 when there is none), sender name, and,
 * for chats, further fields. The long scenario switches between two accounts on the server shared
 * by the tests, so its steps must run in order, because each push refreshes data that an earlier
 * step created.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dradefen.sudokuduel.activity.ChatActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.server.AcceptInvitationServerController;
import com.dradefen.sudokuduel.server.ChatServerController;
import com.dradefen.sudokuduel.server.DeclineInvitationServerController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;
import com.dradefen.sudokuduelmodel.dto.ChatDTO;
import com.dradefen.sudokuduelmodel.dto.PushInfoDTO;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PushTest extends AppTestBase {
	private ServiceController<GCMIntentService> mService;
	private final List<String> mInfo = new ArrayList<>();
	/**
	 * serverDataUpdated is ignored. Each info text is collected in mInfo, which opponentPlays
	 * counts to tell when a server call has finished.
	 */
	private final ServerDataUpdatedListener mListener = new ServerDataUpdatedListener() {
		public void serverDataUpdated() {
		}

		public void showInfoText(eInfoReciever reciever, String text) {
			mInfo.add(text);
		}
	};

	/**
	 * A new service per test, destroyed after it, so no queued intent or service state carries
	 * over between tests.
	 */
	@Before
	public void createService() {
		mService = Robolectric.buildService(GCMIntentService.class).create();
	}

	@After
	public void destroyService() {
		mService.destroy();
	}

	@Test
	public void registrationSendsPushInfo() throws Exception {
		BOUser user = createUser(uniqueName("reg"));
		// The intent that registration started is taken from the application's record of started
		// services and handed over by hand. The service's worker thread then reports the
		// registration id to the server.
		mService.get().onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
		// The push info stays null until that report reaches the server.
		waitFor(() -> pushInfo(user.getId()) != null);
		assertEquals(GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()),
				pushInfo(user.getId()).getGCMId());
		assertEquals(user.getUsername(), pushInfo(user.getId()).getUsername());
	}

	@Test
	public void eachPayloadKindNotifiesAndRefreshesItsData() throws Exception {
		String a = uniqueName("pushA"), b = uniqueName("pushB");
		long bId = createUser(b).getId();
		long aId = createUser(a).getId();
		invite(b);
		loginAs(b);
		// Each push first needs data on the server to refresh: here, the invitation made while
		// logged in as the inviter.
		assertEquals("You have been invited by " + a, push(aId + "|Inv|0|" + a));
		waitFor(() -> DataController.getInstance().getInvitations().size() == 1);
		// Accepting on the invitee's phone gives the server the game that the following Acc push
		// makes appear in the inviter's game list.
		run(new AcceptInvitationServerController(null, DataController.getInstance().getInvitations().get(0)));

		loginAs(a);
		assertEquals(b + " accepted your invitation", push(bId + "|Acc|0|" + b));
		waitFor(() -> DataController.getInstance().getGames().size() == 1);
		// A second invitation is declined through the server before the Dec push, so the refresh
		// leaves the inviter with no open invitations.
		invite(b);
		waitFor(() -> DataController.getInstance().getMyInvitations().size() == 1);
		run(new DeclineInvitationServerController(null, DataController.getInstance().getMyInvitations().get(0)));
		assertEquals(b + " declined your invitation", push(bId + "|Dec|0|" + b));
		waitFor(() -> DataController.getInstance().getMyInvitations().isEmpty());

		BOGame game = DataController.getInstance().getGames().get(0);
		GameController.getInstance().setCurrentGame(game);
		// Passing here hands the turn to the opponent, whose own pass is what the Mov push
		// reports. Afterwards the game must read as this player's turn again.
		GameController.getInstance().pass(mListener);
		opponentPlays(b, false);
		assertEquals(b + " played", push(bId + "|Mov|" + game.getId() + "|" + b));
		waitFor(() -> game.isMyTurn());

		run(new ChatServerController(null, chat(game, "first")));
		String chatted = b + " sent you a message";
		assertEquals(chatted, push(bId + "|Cha|" + game.getId() + "|" + b));
		waitFor(() -> game.getChat().getChatList().size() == 1);
		ChatDTO first = game.getChat().getChatList().get(0);
		// A fifth field naming a message already received still adds an entry with that same id,
		// so the list grows from 1 to 2.
		assertEquals(chatted, push(bId + "|Cha|" + game.getId() + "|" + b + "|" + first.getId()));
		waitFor(() -> game.getChat().getChatList().size() == 2);
		assertEquals(first.getId(), game.getChat().getChatList().get(1).getId());
		GameController.getInstance().setCurrentGame(game);
		ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class).setup();
		ListView list = chatScreen.get().findViewById(R.id.chatlist);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// deliver is used rather than push because only the open chat screen's list is checked.
		// The sixth field's text becomes the new row.
		deliver(bId + "|Cha|" + game.getId() + "|" + b + "|99|hi there");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("hi there", ((ChatDTO) list.getAdapter().getItem(1)).getChat());
		chatScreen.pause();

		opponentPlays(b, true);
		assertEquals(b + " resigned", push(bId + "|Res|" + game.getId() + "|" + b));
		waitFor(() -> game.getState() == BOGame.eGameState.FinishedGame);
	}

	@Test
	public void shortOrMissingPayloadPostsNothing() throws Exception {
		createUser(uniqueName("short"));
		// The payload has three fields and so no sender name. The service handles intents one at a
		// time in order, so once the null payload's toast shows, this one has been handled too,
		// and the check for no notification covers both.
		deliver("7|Inv|3");
		deliver(null);
		waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.Nullmessagereceived)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(notifications()).getNotification(GCMIntentService.GCM_NOTIFICATION_ID));
	}

	/** Hands the payload to the push service and returns the text of the notification it posts. */
	private String push(String payload) throws Exception {
		// Cancelling first means a count of one can only be this payload's notification.
		notifications().cancelAll();
		deliver(payload);
		waitFor(() -> shadowOf(notifications()).size() == 1);
		Notification posted = shadowOf(notifications()).getNotification(GCMIntentService.GCM_NOTIFICATION_ID);
		return String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private void deliver(String payload) {
		// This action is the one the service's base class hands to onMessage; the payload rides in
		// the GCM_PAYLOAD extra.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		mService.get().onStartCommand(intent.putExtra(GCMIntentService.GCM_PAYLOAD, payload), 0, 1);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The opponent passes or resigns on the opponent's own phone; this phone's data stays as it was. */
	private void opponentPlays(String opponent, boolean resign) throws Exception {
		Object[] mine = phone();
		BOGame theirs = gameOf(opponent);
		GameController.getInstance().setCurrentGame(theirs);
		// Cleared so that the count reaches one only with this move's info text, which marks the
		// server call as finished.
		mInfo.clear();
		if (resign) {
			GameController.getInstance().resign(mListener);
		} else {
			GameController.getInstance().pass(mListener);
		}
		waitFor(() -> mInfo.size() == 1);
		// Restoring the saved phone leaves the following push as the only thing that can refresh
		// this phone's game.
		usePhone(mine);
	}

	private static PushInfoDTO pushInfo(long userId) {
		// Taken under sServer's lock because the service's worker thread can write the server's
		// private map at the same time. The result is null for a user with no registration yet.
		synchronized (sServer) {
			return ReflectionHelpers.<Map<Long, PushInfoDTO>>getField(sServer, "mPushInfos").get(userId);
		}
	}
}
