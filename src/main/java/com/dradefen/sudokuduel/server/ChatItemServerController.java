/*
 * Fetches one chat entry by id and, on success, adds it to the locally held game with the given
 * id, then notifies the listener if one was given.
 */
package com.dradefen.sudokuduel.server;

import com.google.gson.JsonObject;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduelmodel.dto.ChatDTO;

public class ChatItemServerController extends AsyncHttpController {

	private ServerDataUpdatedListener mServerDataUpdatedListener;
	private long mGameId;
	private long mChatId;
	
	public ChatItemServerController(ServerDataUpdatedListener listener, long gameId, long chatId) {
		super("Chat", "GetChat", null);
		
		mServerDataUpdatedListener = listener;
		mGameId = gameId;
		mChatId = chatId;
	}
	
	protected String getData() {
		// Only the chat id goes to the server, as in {ChatId:42}; mGameId is used just to place
		// the result locally.
		String data = "{";
		data += "ChatId:" + mChatId;
		data += "}";
		
		return data;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		if (mStatus.getCode() == 0) {
			
			JsonObject jChat = mResult.getAsJsonObject("Chat");
			
			ChatDTO chat = mGson.fromJson(jChat, ChatDTO.class);
			
			DataController.getInstance().findGameAndAddChat(mGameId, chat);

			if (mServerDataUpdatedListener != null) {
				mServerDataUpdatedListener.serverDataUpdated();
			}
		}
	}
}
