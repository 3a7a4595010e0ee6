/*
 * Sends a decline request for one invitation, for example {InvitationId:7}, and on success only
 * notifies the listener if one was given. Unlike the accept path, it leaves the local invitation
 * list unchanged.
 */
package com.dradefen.sudokuduel.server;

import com.dradefen.sudokuduelmodel.dto.InvitationDTO;

public class DeclineInvitationServerController extends AsyncHttpController {

	private ServerDataUpdatedListener mServerDataUpdatedListener;
	private InvitationDTO mInvitation;
	
	public DeclineInvitationServerController(ServerDataUpdatedListener listener, InvitationDTO invitation) {
		super("Invitation", "DeclineInvitation", null);
		
		mServerDataUpdatedListener = listener;
		mInvitation = invitation;
	}
	
	protected String getData() {
		String data = "{";
		data += "InvitationId:" + mInvitation.getId();
		data += "}";
		
		return data;
	}
	
	@Override
	protected void onPostExecute(Void result) {

        if (mStatus.getCode() == 0) {
        	
        	if (mServerDataUpdatedListener != null) {
        		mServerDataUpdatedListener.serverDataUpdated();
        	}
        }
	}
	
	
}
