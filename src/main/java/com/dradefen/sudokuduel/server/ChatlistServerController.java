/*
 * Fetches the full chat list of one game, sorts it and replaces that game's chats in the local
 * data, then notifies the listener if one was given.
 */
package com.dradefen.sudokuduel.server;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduelmodel.dto.ChatDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ChatlistServerController extends AsyncHttpController {

	private ServerDataUpdatedListener mServerDataUpdatedListener;
	private long mGameId;
	
	public ChatlistServerController(ServerDataUpdatedListener listener, long gameId) {
		super("Chat", "GetGameChat", null);

		mServerDataUpdatedListener = listener;
		mGameId = gameId;
	}

	protected String getData() {
		String data = "{";
		data += "GameId:" + mGameId;
		data += "}";

		return data;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (mStatus.getCode() == 0) {

			JsonArray jChatList = mResult
					.getAsJsonArray("Chat");

			// A TypeToken keeps the element type that erasure drops, so Gson builds ChatDTO
			// objects rather than generic maps.
			Type chatListType = new TypeToken<ArrayList<ChatDTO>>() {
			}.getType();
			ArrayList<ChatDTO> chatList = mGson
					.fromJson(jChatList, chatListType);

			// Sorting uses ChatDTO's own ordering, so ChatDTO must implement Comparable.
			Collections.sort(chatList);

			DataController.getInstance().findGameAndSetChat(mGameId, chatList);

			if (mServerDataUpdatedListener != null) {
				mServerDataUpdatedListener.serverDataUpdated();
			}
		}
	}
}
