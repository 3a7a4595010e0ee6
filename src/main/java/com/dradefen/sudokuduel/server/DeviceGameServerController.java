package com.dradefen.sudokuduel.server;

import com.google.gson.JsonObject;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduelmodel.dto.DeviceGameDTO;

/**
 * Fetches one game for the current user and stores it in the data controller.
 */
public class DeviceGameServerController extends AsyncHttpController {

	private ServerDataUpdatedListener mServerDataUpdatedListener;
	private long mGameId;
	private DeviceGameDTO mDeviceGame;
	
	public DeviceGameServerController(ServerDataUpdatedListener listener, long gameId) {
		super("DeviceGame", "GetGame", null);
		
		mServerDataUpdatedListener = listener;
		mGameId = gameId;
	}
	
	protected String getData() {
		String data = "{";
		data += "UserId:" + DataController.getInstance().getUser().getId();
		data += ",GameId:" + mGameId;
		data += "}";
		
		return data;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if (mStatus.getCode() == 0) {
			
			JsonObject jDeviceGame = mResult.getAsJsonObject("DeviceGame");
			mDeviceGame = mGson.fromJson(jDeviceGame, DeviceGameDTO.class);
			mDeviceGame.updateClientNow();
			
			// is it really necessary to put the game into the arraylists?
			// we are using this game right away, so is it a good idea to put it into the lists at all?
			DataController.getInstance().updateGame(mDeviceGame);

			if (mServerDataUpdatedListener != null) {
				mServerDataUpdatedListener.serverDataUpdated();
			}
		}
	}
	
	/**
	 * Null until a successful response has been handled in onPostExecute, and it stays null if the
	 * call failed.
	 */
	public DeviceGameDTO getDeviceGame() {
		return mDeviceGame; 
	}
}
