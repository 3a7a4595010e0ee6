/*
 * Runs SudokuDuelController.getServerFriendList on an AsyncTask worker thread with the given
 * last-read date, then notifies the listener on the main thread once that call returns.
 */
package com.dradefen.sudokuduel.server;

import android.os.AsyncTask;

import com.dradefen.sudokuduel.controller.SudokuDuelController;

import java.util.Date;

public class FriendlistServerController extends AsyncTask<Void, Void, Void>
{
	private Date mLastReadDate;
	private ServerDataUpdatedListener mServerDataUpdatedListener;
	
	public FriendlistServerController( Date lastReadDate, ServerDataUpdatedListener serverDataUpdatedListener )
	{
		mServerDataUpdatedListener = serverDataUpdatedListener;
		mLastReadDate = lastReadDate;
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		SudokuDuelController.getInstance().getServerFriendList(mLastReadDate, mServerDataUpdatedListener);
		return null;
	}
	
	@Override 
	protected void onPostExecute(Void result) 
	{
       	// This notification comes only after the background call has finished, and a null listener
       	// is skipped.
       	if( mServerDataUpdatedListener != null )
    		mServerDataUpdatedListener.serverDataUpdated();
	}
}
