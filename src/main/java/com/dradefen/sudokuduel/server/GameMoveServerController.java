/*
 * Sends a game move to Game/Move and shows the server's status message to the listener on the Game
 * channel.
 */
package com.dradefen.sudokuduel.server;

import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener.eInfoReciever;
import com.dradefen.sudokuduelmodel.dto.GameDTO;

public class GameMoveServerController extends AsyncHttpController
{
	private ServerDataUpdatedListener mServerDataUpdatedListener;
	
	public GameMoveServerController( ServerDataUpdatedListener serverDataUpdatedListener, GameDTO gameDTO )
	{
		super("Game", "Move", gameDTO );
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
			// Any nonzero status calls GameController.unplay() before showing the error text. The
			// listener is used without a null check, so it must be set.
			GameController.getInstance().unplay();
	       	mServerDataUpdatedListener.showInfoText( eInfoReciever.Game, "Error: " + mStatus.getMessage() );
		}
	}
}
