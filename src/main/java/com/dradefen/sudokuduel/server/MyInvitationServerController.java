/*
 * Fetches the current user's own invitations from Invitation/FindMyInvitations, stores them
 * through DataController.setMyInvitations and then notifies the listener.
 */
package com.dradefen.sudokuduel.server;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyInvitationServerController extends AsyncHttpController
{
	private ServerDataUpdatedListener mServerDataUpdatedListener;

	public MyInvitationServerController( ServerDataUpdatedListener serverDataUpdatedListener )
	{
		super("Invitation", "FindMyInvitations", null );
		mServerDataUpdatedListener = serverDataUpdatedListener;
	}
	
	@Override
	protected String getData( )
	{
		BOUser user = DataController.getInstance().getUser();
		if( user != null )
		{
			return "{" + "UserId:" + user.getId() + "}";
		}
		
		// With no user loaded, UserId 0 is sent.
		return "{" + "UserId:" + 0 + "}";
	}

	@Override 
	protected void onPostExecute(Void result) 
	{
		if( mStatus.getCode() == 0 )
		{
			try
			{
				JsonArray jsonInvitations = mResult.getAsJsonArray("Invitations");
				Type invitationsType =  new TypeToken<ArrayList<InvitationDTO>>() {}.getType();
				ArrayList<InvitationDTO> myinvitations =  mGson.fromJson(jsonInvitations, invitationsType);
				DataController.getInstance().setMyInvitations(myinvitations);
			} catch( ClassCastException e )
			{
			}

	       	// The listener is notified after any zero status, including when parsing failed.
	       	if( mServerDataUpdatedListener != null )
	    		mServerDataUpdatedListener.serverDataUpdated();
	    }
	}
}
