/*
 * Sends a new invitation DTO. Whatever the status, it then refreshes the server list data with
 * GCMIntentService's active activity as listener, sets the new-invitation flag in GameController
 * and toasts the status message.
 */
package com.dradefen.sudokuduel.server;

import android.content.Context;
import android.widget.Toast;

import com.dradefen.sudokuduel.GCMIntentService;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;

public class CreateInvitationServerController extends AsyncHttpController {

	private Context mContext;
	
	public CreateInvitationServerController(Context context, InvitationDTO invitation) {
		super("Invitation", "CreateInvitation", invitation);
		
		mContext = context;
	}
	
	@Override
	protected void onPostExecute(Void result) {

		SudokuDuelController.getInstance().getServerListData(null, GCMIntentService.mActiveActivity);
		
		GameController.getInstance().setNewInvitationMet(true);

		Toast toast = Toast.makeText(mContext, mStatus.getMessage(), Toast.LENGTH_LONG);
		toast.show();
	}
}
