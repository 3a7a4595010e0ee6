/*
 * Sends a create request with the current user's DTO. On success it copies the returned id and
 * email into that same user, saves preferences, calls registerGCM and marks the user logged in.
 * The listener is notified either way.
 */
package com.dradefen.sudokuduel.server;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.utilities.util.GsonWrapper;
import com.dradefen.sudokuduelmodel.dto.UserDTO;

public class CreateUserController extends AsyncHttpController {

	private ServerDataUpdatedListener mServerDataUpdatedListener;
	private Context mContext;
	
	public CreateUserController(Context context, ServerDataUpdatedListener listener) {
		
		// The DTO is read here, so DataController must already hold a user when this object is
		// built.
		super("User", "CreateUser", DataController.getInstance().getUser().getUserDTO());
		
		mContext = context;
		mServerDataUpdatedListener = listener;
	}
	
	@Override
	protected void onPostExecute(Void result) {

		if (mStatus.getCode() == 0) {
			handleLogin();
		}

		if (mServerDataUpdatedListener != null) {
			mServerDataUpdatedListener.serverDataUpdated();
		}
	}

	private void handleLogin() {
		BOUser user = DataController.getInstance().getUser();
		Gson gson = GsonWrapper.GetGson();
	
		JsonObject jUserDTO = mResult.getAsJsonObject("User");
		UserDTO userDTO = gson.fromJson(jUserDTO, UserDTO.class);
		
		user.setId(userDTO.getId());
		user.setEmail(userDTO.getEmail());
		
		DataController.getInstance().savePreferences(this.mContext, user);

		
		SudokuDuelController.getInstance().registerGCM(mContext);
		
		
		// The logged-in flag is set last, after preferences are saved and registerGCM is called.
		user.setUserLoggedIn(true);
	}

}
