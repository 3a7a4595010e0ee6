/*
 * Fetches the current user's device games from DeviceGame/GetUserGames, stores them through
 * DataController.addDeviceGames, notifies the listener and then requests each game opponent's
 * picture. getData supplies the request body, and onPostExecute reads the reply from the inherited
 * mStatus and mResult fields.
 */
package com.dradefen.sudokuduel.server;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduelmodel.dto.DeviceGameDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DeviceUserGamesServerController extends AsyncHttpController
{
	private ServerDataUpdatedListener mServerDataUpdatedListener;

	public DeviceUserGamesServerController( ServerDataUpdatedListener serverDataUpdatedListener )
	{
		super("DeviceGame", "GetUserGames", null );
		mServerDataUpdatedListener = serverDataUpdatedListener;
	}
	
	@Override
	protected String getData( )
	{
		BOUser user = DataController.getInstance().getUser();
		if( user != null )
		{
			return "{UserId:" + user.getId() + "}";
		}
		
		// With no user loaded, the request still goes out, with UserId 0.
		return "{UserId:" + 0 + "}";
	}

	@Override 
	protected void onPostExecute(Void result) 
	{
		if( mStatus.getCode() == 0 )
		{
			JsonArray jsonDeviceGames = mResult.getAsJsonArray("DeviceGames");
			// The TypeToken keeps the ArrayList element type that Java erasure would drop, so Gson
			// builds DeviceGameDTO items.
			Type deviceGamesType =  new TypeToken<ArrayList<DeviceGameDTO>>() {}.getType();
			ArrayList<DeviceGameDTO> deviceGames =  mGson.fromJson(jsonDeviceGames, deviceGamesType);
			DataController.getInstance().addDeviceGames(deviceGames);

	       	if( mServerDataUpdatedListener != null )
	    		mServerDataUpdatedListener.serverDataUpdated();

	    	// This loop covers every game DataController holds, not only those just added, and
	    	// passes on the same listener, which may be null.
	    	for( BOGame game : DataController.getInstance().getGames() )
	    		SudokuDuelController.getInstance().loadPicture(mServerDataUpdatedListener, game.getOpponnent());
	    }
	}
}
