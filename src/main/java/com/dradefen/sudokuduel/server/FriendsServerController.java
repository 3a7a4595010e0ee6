/*
 * Asks Friend/FindFriends for the current user's friends, deserialises the Friends array into
 * FriendDTO objects and passes them to DataController.setFriends before notifying the listener.
 */
package com.dradefen.sudokuduel.server;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduelmodel.dto.FriendDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FriendsServerController extends AsyncHttpController
{
	private ServerDataUpdatedListener mServerDataUpdatedListener;

	public FriendsServerController( ServerDataUpdatedListener serverDataUpdatedListener )
	{
		super("Friend", "FindFriends", null );
		mServerDataUpdatedListener = serverDataUpdatedListener;
	}
	
	@Override
	protected String getData( )
	{
		// getUser() is dereferenced here without a check, so a user must be loaded before this
		// controller runs; note the key is mUserId.
		return "{" + "mUserId:" + DataController.getInstance().getUser().getId() + "}";
	}

	@Override 
	protected void onPostExecute(Void result) 
	{
		// Only status code 0 leads to parsing; any other code leaves DataController untouched and
		// the listener is not called.
		if( mStatus.getCode() == 0 )
		{
			JsonArray jsonFriends = mResult.getAsJsonArray("Friends");
			Type friendsType =  new TypeToken<ArrayList<FriendDTO>>() {}.getType();
			ArrayList<FriendDTO> friends =  mGson.fromJson(jsonFriends, friendsType);
			DataController.getInstance().setFriends(friends);

	       	if( mServerDataUpdatedListener != null )
	    		mServerDataUpdatedListener.serverDataUpdated();
	    }
	}
}
