/*
 * Sends an accept request for one invitation on behalf of the current user. On success it removes
 * that invitation from the locally held list and asks for a fresh server list, passing the same
 * listener along.
 */
package com.dradefen.sudokuduel.server;

import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;

public class AcceptInvitationServerController extends AsyncHttpController {

	private ServerDataUpdatedListener mServerDataUpdatedListener;
	private InvitationDTO mInvitation;
	
	public AcceptInvitationServerController(ServerDataUpdatedListener listener, InvitationDTO invitation) {
		super("Invitation", "AcceptInvitation", null);
		
		mServerDataUpdatedListener = listener;
		mInvitation = invitation;
	}
	
	protected String getData() {
		// Builds a brace list such as {UserId:5,InvitationId:9}. The base class URL-encodes it
		// because this class uses the encoding constructor.
		String data = "{";
		data += "UserId:" + DataController.getInstance().getUser().getId();
		data += ",InvitationId:" + mInvitation.getId();
		data += "}";
		
		return data;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		if (mStatus.getCode() == 0) {
			DataController.getInstance().getInvitations().remove(mInvitation);
			
			SudokuDuelController.getInstance().getServerListData(null, mServerDataUpdatedListener);
		}
	}
}
