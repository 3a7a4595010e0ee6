/*
 * Finds invitations for the current user through Invitation/FindInvitations, stores the parsed
 * InvitationDTO list with DataController.setInvitations and notifies the listener.
 */
package com.dradefen.sudokuduel.server;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class InvitationServerController extends AsyncHttpController
{
	private ServerDataUpdatedListener mServerDataUpdatedListener;

	public InvitationServerController( ServerDataUpdatedListener serverDataUpdatedListener )
	{
		super("Invitation", "FindInvitations", null );
		mServerDataUpdatedListener = serverDataUpdatedListener;
	}
	
	@Override
	protected String getData( )
	{
		BOUser user = DataController.getInstance().getUser();
		if( user != null )
		{
			// Here the user's id goes out under OpponentId, whereas MyInvitationServerController
			// sends it as UserId; with no user, 0 is sent.
			return "{" + "OpponentId:" + user.getId() + "}";
		}
		
		return "{" + "OpponentId:" + 0 + "}";
	}

	@Override 
	protected void onPostExecute(Void result) 
	{
		// Only a zero status parses the Invitations array; otherwise stored invitations and the
		// listener are left alone.
		if( mStatus.getCode() == 0 )
		{
			JsonArray jsonInvitations = mResult.getAsJsonArray("Invitations");
			Type invitationsType =  new TypeToken<ArrayList<InvitationDTO>>() {}.getType();
			ArrayList<InvitationDTO> invitations =  mGson.fromJson(jsonInvitations, invitationsType);
			DataController.getInstance().setInvitations(invitations);

	       	if( mServerDataUpdatedListener != null )
	    		mServerDataUpdatedListener.serverDataUpdated();
	    }
	}
}
