/*
 * Posts a PushInfoDTO to PushInfo/CreatePushInfo; the reply status is read but nothing follows
 * from it.
 */
package com.dradefen.sudokuduel.server;

import com.dradefen.sudokuduelmodel.dto.PushInfoDTO;

public class PushInfoServerController extends AsyncHttpController
{
	public PushInfoServerController( PushInfoDTO pushInfoDTO )
	{
		super("PushInfo", "CreatePushInfo", pushInfoDTO );
	}

	@Override 
	protected void onPostExecute(Void result) 
	{
		mStatus.getCode();
	}
}
