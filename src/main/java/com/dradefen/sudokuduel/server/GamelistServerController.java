/*
 * Runs SudokuDuelController.getServerListData on an AsyncTask worker thread with the last-read
 * date, then notifies the listener on the main thread.
 */
package com.dradefen.sudokuduel.server;

import android.os.AsyncTask;

import com.dradefen.sudokuduel.controller.SudokuDuelController;

import java.util.Date;

public class GamelistServerController extends AsyncTask<Void, Void, Void>
{
	private Date mLastReadDate;
	private ServerDataUpdatedListener mServerDataUpdatedListener;
	
	public GamelistServerController( Date lastReadDate, ServerDataUpdatedListener serverDataUpdatedListener )
	{
		mServerDataUpdatedListener = serverDataUpdatedListener;
		mLastReadDate = lastReadDate;
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		SudokuDuelController.getInstance().getServerListData(mLastReadDate, mServerDataUpdatedListener);
		return null;
	}
	
	@Override 
	protected void onPostExecute(Void result) 
	{
       	// This notification comes after the background call finishes; a null listener is skipped.
       	if( mServerDataUpdatedListener != null )
    		mServerDataUpdatedListener.serverDataUpdated();
	}
}
