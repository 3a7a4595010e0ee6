/*
 * Posts a chat entry by serializing the given ChatDTO through the base class's default getData, so
 * the DTO must not be null.
 */
package com.dradefen.sudokuduel.server;

import com.dradefen.sudokuduelmodel.dto.ChatDTO;

public class ChatServerController extends AsyncHttpController {

	private ServerDataUpdatedListener mServerDataUpdatedListener;
	
	public ChatServerController(ServerDataUpdatedListener listener, ChatDTO dto) {
		super("Chat", "Chat", dto);
		
		mServerDataUpdatedListener = listener;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		if (mStatus.getCode() == 0) {
			
		}
	}
}
