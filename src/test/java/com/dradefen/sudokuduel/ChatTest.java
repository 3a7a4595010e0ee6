/*
 * Tests the chat screen between two accounts on the test server: sending a message, the opponent
 * seeing it and having it marked read, the refresh menu item, separate games' chats, and a draft
 * kept after leaving the screen. The tests switch between players' phones with loginAs, or with
 * phone and usePhone, and clear ChatActivity's static mLastReadDate so read state is judged
 * afresh.
 */
package com.dradefen.sudokuduel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradefen.sudokuduel.activity.ChatActivity;
import com.dradefen.sudokuduel.activity.GameActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.server.ChatServerController;
import com.dradefen.sudokuduel.server.DeviceUserGamesServerController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChatTest extends AppTestBase {

	@Test
	public void chatIsSentShownToOpponentMarkedReadAndRefreshed() throws Exception {
		String a = uniqueName("chatA"), b = uniqueName("chatB");
		// b is created first, so a is the logged-in user who invites b, and startGameWith leaves b
		// logged in: the chat below is sent from b's phone.
		createUser(b);
		createUser(a);
		startGameWith(b);
		BOGame game = DataController.getInstance().getGames().get(0);
		GameController.getInstance().setCurrentGame(game);
		GameActivity gameScreen = Robolectric.buildActivity(GameActivity.class).setup().get();
		gameScreen.findViewById(R.id.chat).performClick();
		// The chat button starts ChatActivity, and building the activity from that intent opens it
		// as the game screen would.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, waitForStarted(gameScreen)).setup().get();
		((EditText) chat.findViewById(R.id.chat)).setText("hello");
		chat.findViewById(R.id.send).performClick();
		// Sending empties the input field.
		assertEquals("", ((EditText) chat.findViewById(R.id.chat)).getText().toString());

		loginAs(a);
		setStatic(ChatActivity.class, "mLastReadDate", null);
		run(new DeviceUserGamesServerController(null));
		game = DataController.getInstance().findGame(game.getId());
		// Fetching a's games reports the new message as unread.
		assertFalse(game.isChatRead());
		GameController.getInstance().setCurrentGame(game);
		ChatActivity opponentChat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		ListView list = opponentChat.findViewById(R.id.chatlist);
		// The list fills in after the screen opens, so the test waits for its single entry.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("hello", shownText(list.getAdapter(), 0));

		long id = game.getId();
		// Once the chat screen has shown the message, a new fetch of the games reports the chat as
		// read.
		run(new DeviceUserGamesServerController(null));
		assertTrue(DataController.getInstance().findGame(id).isChatRead());
		// b's second message reaches the server; the menu item with id 2 makes the open chat fetch
		// it as the list's second entry.
		run(new ChatServerController(null, chat(game, "again")));
		shadowOf(opponentChat).clickMenuItem(2);
		waitFor(() -> DataController.getInstance().findGame(id).getChat().getChatList().size() == 2);
		assertEquals("again", DataController.getInstance().findGame(id).getChat().getChatList().get(1).getChat());
	}

	@Test
	public void anotherGamesChatIsReadFromTheStart() throws Exception {
		String me = uniqueName("chatMe"), b = uniqueName("chatB"), c = uniqueName("chatC");
		createUser(me);
		createUser(b);
		// The user created last invites me each time and startGameWith logs me in again, so both
		// games end up on me's phone, with the game against b first.
		startGameWith(me);
		createUser(c);
		startGameWith(me);
		BOGame withB = DataController.getInstance().getGames().get(0), withC = DataController.getInstance().getGames().get(1);
		// Keeps me's data, sends c's message from c's phone, then puts me's data back without a
		// new login.
		Object[] myPhone = phone();
		loginAs(c);
		run(new ChatServerController(null, chat(withC, "from c")));
		usePhone(myPhone);

		GameController.getInstance().setCurrentGame(withB);
		// mLastReadDate is static, so after b's chat has been opened, c's chat must still load the
		// message that was sent before.
		launch(ChatActivity.class, null);
		GameController.getInstance().setCurrentGame(withC);
		ListView list = launch(ChatActivity.class, null).get().findViewById(R.id.chatlist);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("from c", shownText(list.getAdapter(), 0));
	}

	@Test
	public void emptyTextIsNotSentAndDraftSurvivesLeaving() throws Exception {
		String a = uniqueName("draftA"), b = uniqueName("draftB");
		createUser(b);
		createUser(a);
		startGameWith(b);
		GameController.getInstance().setCurrentGame(DataController.getInstance().getGames().get(0));
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class).setup();
		ListView list = c.get().findViewById(R.id.chatlist);
		// The field is empty, so nothing is sent and the list stays empty.
		c.get().findViewById(R.id.send).performClick();
		assertEquals(0, list.getAdapter().getCount());
		((EditText) c.get().findViewById(R.id.chat)).setText("half a thought");
		// The unsent text survives destroying the screen and comes back in a new chat screen for
		// the same game.
		c.pause().stop().destroy();
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class).setup().get();
		assertEquals("half a thought", ((EditText) again.findViewById(R.id.chat)).getText().toString());
	}

	/** The text the chat list's row shows for the entry. */
	private static String shownText(ListAdapter adapter, int position) {
		// With no convertView and no parent, the adapter builds a new row for the entry.
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.comment)).getText().toString();
	}
}
