/*
 * Sends a resignation to Game/Resign and shows the returned status message on the listener's Game
 * channel.
 */
package com.dradefen.sudokuduel.server;

import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener.eInfoReciever;
import com.dradefen.sudokuduelmodel.dto.GameDTO;

public class GameResignServerController extends AsyncHttpController
{
	private ServerDataUpdatedListener mServerDataUpdatedListener;
	
	public GameResignServerController( ServerDataUpdatedListener serverDataUpdatedListener, GameDTO gameDTO )
	{
		super("Game", "Resign", gameDTO );
		mServerDataUpdatedListener = serverDataUpdatedListener;
	}

	@Override 
	protected void onPostExecute(Void result) 
	{
		if( mStatus.getCode() == 0 )
		{
	       	mServerDataUpdatedListener.showInfoText( eInfoReciever.Game, mStatus.getMessage() );
	    }
		else
		{
			// A nonzero status calls GameController.unplay() and prefixes the message with
			// "Error:". The listener is dereferenced unchecked, so it must not be null.
			GameController.getInstance().unplay();
	       	mServerDataUpdatedListener.showInfoText( eInfoReciever.Game, "Error: " + mStatus.getMessage() );
		}
	}
}
