/*
 * Requests a random puzzle of a given level from Puzzle/FindRandomPuzzle and turns it into a solo
 * game of the chosen type through DataController.makeSoloGame.
 */
package com.dradefen.sudokuduel.server;

import com.google.gson.JsonObject;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduelmodel.dto.PuzzleDTO;

public class PuzzleServerController extends AsyncHttpController
{
	private int mGameLevel;
	private BOGame.eGameType mGameType;

	public PuzzleServerController( BOGame.eGameType gameType, int gameLevel )
	{
		super("Puzzle", "FindRandomPuzzle", null );
		mGameType = gameType;
		mGameLevel = gameLevel;
	}
	
	@Override
	protected String getData( )
	{
		// Only the level goes to the server; the game type stays local until the reply arrives.
		return "{" + "GameLevel:" + mGameLevel + "}";
	}

	@Override 
	protected void onPostExecute(Void result) 
	{
		if( mStatus.getCode() == 0 )
		{
			// The reply key carries the level, so level 3 reads the Puzzle3 object.
			JsonObject jsonPuzzle = mResult.getAsJsonObject( "Puzzle" + mGameLevel );
			PuzzleDTO puzzleDTO = mGson.fromJson(jsonPuzzle, PuzzleDTO.class);

			DataController.getInstance().makeSoloGame( mGameType, puzzleDTO );
	    }
	}
}
