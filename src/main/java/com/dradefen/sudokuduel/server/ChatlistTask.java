/*
 * Runs the controller's chat list fetch for one game on a background thread, passing it the last
 * read date and the listener. Once that call returns, the listener is notified on the UI thread,
 * whatever the fetch did.
 */
package com.dradefen.sudokuduel.server;

import android.os.AsyncTask;

import com.dradefen.sudokuduel.controller.SudokuDuelController;

import java.util.Date;

public class ChatlistTask extends AsyncTask<Void, Void, Void> {

	private ServerDataUpdatedListener mServerDataUpdatedListener;
	private long mGameId;
	private Date mLastReadDate;
	
	public ChatlistTask(Date lastReadDate, ServerDataUpdatedListener listener, long gameId) {
		
		this.mLastReadDate = lastReadDate;
		mServerDataUpdatedListener = listener;
		this.mGameId = gameId;
	}

	
	@Override
	protected Void doInBackground(Void... params) {
		SudokuDuelController.getInstance().getServerChatList(this.mLastReadDate, mServerDataUpdatedListener, mGameId);
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {

		if (mServerDataUpdatedListener != null) {
			mServerDataUpdatedListener.serverDataUpdated();
		}
	}
}
