/*
 * Acknowledges one repush entry by sending its id to RepushInfo/Acknowledge; the reply status is
 * read but not acted on.
 */
package com.dradefen.sudokuduel.server;

public class RepushInfoServerController extends AsyncHttpController
{
	long mRepushInfoId;
	
	public RepushInfoServerController( long repushInfoId )
	{
		super("RepushInfo", "Acknowledge", null );
		mRepushInfoId = repushInfoId;
	}

	@Override
	protected String getData( )
	{
		return "{" + "Id:" + mRepushInfoId + "}";
	}

	@Override 
	protected void onPostExecute(Void result) 
	{
		mStatus.getCode();
	}
}
