/*
 * Sends a User-domain login, create or update request carrying the given user's DTO, then applies
 * the reply to the app's current user and preferences according to the command. A successful login
 * triggers GCM re-registration, and a successful create triggers GCM registration. The listener,
 * if any, is told of the update and shown the status message whatever the outcome.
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

public class AsyncUserController extends AsyncHttpController {

	public static final String _Login = "Login";
	public static final String _UpdateUser = "UpdateUser";
	public static final String _CreateUser = "CreateUser";
	
	private BOUser mUser;
	/**
	 * Holds the same command string that is passed to the superclass.
	 */
	private String mCommand;
	private Context mContext;
	private ServerDataUpdatedListener mServerDataUpdatedListener;
	
	public AsyncUserController(Context context, String command, BOUser user, ServerDataUpdatedListener listener) {
		super("User", command, user.getUserDTO());
		
		mUser = user;
		mCommand = command;
		mContext = context;
		mServerDataUpdatedListener = listener;
	}

	protected void onPostExecute(Void result) {
		
		if (mStatus.getCode() == 0) {
			
			if (_Login.equals(mCommand)) {
				handleLogin();
				SudokuDuelController.getInstance().reregisterGCM(mContext);
			} else if (_CreateUser.equals(mCommand)) {
				handleCreate();
				SudokuDuelController.getInstance().registerGCM(mContext);
			} else if (_UpdateUser.equals(mCommand)) {
				DataController.getInstance().savePreferences(this.mContext, this.mUser);
				DataController.getInstance().setUser(this.mUser);
			}
		} else {
			// A failed update saves the user already held by DataController rather than the
			// submitted one.
			if (_UpdateUser.equals(mCommand)) {
				DataController.getInstance().savePreferences(this.mContext, DataController.getInstance().getUser());
			}
		}

		if (mServerDataUpdatedListener != null) {
			mServerDataUpdatedListener.serverDataUpdated();
			mServerDataUpdatedListener.showInfoText(ServerDataUpdatedListener.eInfoReciever.All, mStatus.getMessage());
		}
	}
	
	/**
	 * Updates the current user in place, so one must already be set. The id, email, commercials
	 * flag and test flag come from the User object in the reply, and preferences are saved before
	 * the user is marked logged in.
	 */
	private void handleLogin() {
		BOUser user = DataController.getInstance().getUser();
		Gson gson = GsonWrapper.GetGson();
	
		JsonObject jUserDTO = mResult.getAsJsonObject("User");
		UserDTO userDTO = gson.fromJson(jUserDTO, UserDTO.class);
		
		user.setId(userDTO.getId());
		user.setEmail(userDTO.getEmail());
		user.setShowComercials(userDTO.isShowCommercials());
		user.setTestUser(userDTO.isTestUser());
		
		DataController.getInstance().savePreferences(this.mContext, user);

		user.setUserLoggedIn(true);
		
		SudokuDuelController.getInstance().setServerAppBuildNumber(userDTO.getAppBuildNumber());
	}
	
	/**
	 * Builds a fresh user from the reply, but the password and both flags come from the submitted
	 * user. Preferences are cleared before saving, so only the new user's values remain.
	 */
	private void handleCreate() {
		Gson gson = GsonWrapper.GetGson();
		
		JsonObject jUserDTO = mResult.getAsJsonObject("User");
		UserDTO userDTO = gson.fromJson(jUserDTO, UserDTO.class);
		
		BOUser user = new BOUser();
		
		user.setId(userDTO.getId());
		user.setUsername(userDTO.getUsername());
		user.setPassword(mUser.getPassword());
		user.setEmail(userDTO.getEmail());
		
		user.setShowComercials(mUser.isShowComercials());
		user.setTestUser(mUser.isTestUser());
		
		user.setUserLoggedIn(true);
		
		DataController.getInstance().setUser(user);
		DataController.getInstance().clearPreferences(mContext);
		DataController.getInstance().savePreferences(this.mContext, user);
	}
}
