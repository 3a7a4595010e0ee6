/*
 * Sends a mark-as-read request for the chats of one game on behalf of the given user. The data is
 * built by hand, for example {UserId:5,GameId:12}, and URL-encoded by the base class.
 */
package com.dradefen.sudokuduel.server;

public class ChatMarkAsReadServerController extends AsyncHttpController {

	private ServerDataUpdatedListener mServerDataUpdatedListener;
	private long mUserId;
	private long mGameId;
	
	public ChatMarkAsReadServerController(ServerDataUpdatedListener listener, long userId, long gameId) {
		super("Chat", "MarkChatAsRead", null);
		
		mServerDataUpdatedListener = listener;
		mUserId = userId;
		mGameId = gameId;
	}
	
	protected String getData() {
		String data = "{";
		data += "UserId:" + mUserId;
		data += ",GameId:" + mGameId;
		data += "}";
		
		return data;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		if (mStatus.getCode() == 0) {
			
		}
	}
}
