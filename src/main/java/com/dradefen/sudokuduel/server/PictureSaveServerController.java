/*
 * Uploads a PictureDTO to Picture/CreatePicture. onPostExecute reads the status code but takes no
 * action on it, so callers get no completion callback.
 */
package com.dradefen.sudokuduel.server;

import com.dradefen.sudokuduelmodel.dto.PictureDTO;

public class PictureSaveServerController extends AsyncHttpController
{
	private ServerDataUpdatedListener mServerDataUpdatedListener;
	
	public PictureSaveServerController( ServerDataUpdatedListener serverDataUpdatedListener, PictureDTO pictureDTO )
	{
		super("Picture", "CreatePicture", pictureDTO, true );
		mServerDataUpdatedListener = serverDataUpdatedListener;
	}

	@Override 
	protected void onPostExecute(Void result) 
	{
		mStatus.getCode();
	}
}
