/*
 * Downloads one player's picture from Picture/GetPicture, parses the Picture object into a
 * PictureDTO and stores it in DataController under that player's id before notifying the listener.
 */
package com.dradefen.sudokuduel.server;

import com.google.gson.JsonObject;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.model.BOPlayer;
import com.dradefen.sudokuduelmodel.dto.PictureDTO;

public class PictureLoadServerController extends AsyncHttpController
{
	private ServerDataUpdatedListener mServerDataUpdatedListener;
	private BOPlayer mPlayer;
	
	public PictureLoadServerController( ServerDataUpdatedListener serverDataUpdatedListener, BOPlayer player )
	{
		// The extra true argument goes to the base class; among the controllers shown, only this
		// one and PictureSaveServerController pass it.
		super("Picture", "GetPicture", null, true );
		mPlayer = player;
		mServerDataUpdatedListener = serverDataUpdatedListener;
	}
	
	@Override
	protected String getData( )
	{
		return "{" + "mUserId:" + mPlayer.getId() + "}";
	}

	@Override 
	protected void onPostExecute(Void result) 
	{
		if( mStatus.getCode() == 0 )
		{
			JsonObject jsonPictures = mResult.getAsJsonObject("Picture");
			PictureDTO pictureDTO = mGson.fromJson(jsonPictures, PictureDTO.class);
			DataController.getInstance().addPicture( mPlayer.getId(), pictureDTO );

	       	if( mServerDataUpdatedListener != null )
	    		mServerDataUpdatedListener.serverDataUpdated();
	    }
	}
}
