/*
 * Polls for the user's game list with a one-shot Timer whose delay steps through mTimeGaps. Each
 * tick asks ActionServerController for the seconds since the last server action and, if the local
 * read is older, runs DeviceUserGamesServerController. That controller calls serverDataUpdated
 * here, which moves to the next gap, reschedules and forwards to the original listener. Otherwise
 * the tick just reschedules at the next gap. startTimer begins the chain.
 */
package com.dradefen.sudokuduel.server;

import com.dradefen.sudokuduel.utilities.util.DateUtil;
import com.dradefen.sudokuduelmodel.dto.ActionDTO;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GameListPollTimer implements ServerDataUpdatedListener
{
	private DeviceUserGamesServerController mGameController;
	private Timer mTimer;
	private ServerDataUpdatedListener mOriginalListener;
	/**
	 * Seconds per step; the final -1 becomes -1000 ms, which fails the > -1 test in createTimer,
	 * so polling stops there.
	 */
	private long[] mTimeGaps = { 30, 10, 20, 20, 40, 60, 120, 240, 240, -1 };
	private int mTimeGap;
	private long mTimeInterval;
	/**
	 * Static, so every instance shares the last read time.
	 */
	private static Date mLastReadDate;
	
	public GameListPollTimer( ServerDataUpdatedListener serverDataUpdatedListener )
	{
		mOriginalListener = serverDataUpdatedListener;
	}
	
	public void startTimer( )
	{
		mTimeGap = 0;
		mTimeInterval = mTimeGaps[mTimeGap] * 1000L;
		createTimer();
	}
	
	public void cancelTimer( )
	{
		if( mTimer != null )
		{
			mTimer.cancel();
			mTimer.purge();
		}
	}

	private void setNextTimeInterval()
	{
		// The index sticks at the last entry, so from index 0 nine steps reach -1 and it stays
		// there.
		if( mTimeGap < mTimeGaps.length - 1 )
		{
			mTimeGap++;
		}
		
		mTimeInterval = mTimeGaps[mTimeGap] * 1000L;
	}

	@Override
	public void serverDataUpdated()
	{
		cancelTimer();
		setNextTimeInterval();
		createTimer();
		
		if( mOriginalListener != null )
			mOriginalListener.serverDataUpdated();
	}

	private void createTimer( )
	{
		mGameController = new DeviceUserGamesServerController( this );

		if( mTimeInterval > -1 )
		{
			// A new Timer is needed each time because a cancelled java.util.Timer cannot schedule
			// again.
			mTimer = new Timer();
			mTimer.schedule( new TimerTask()
			{
				@Override
				public void run( )
				{
					//Get the lastupdated date
					ActionDTO actionDTO = (new ActionServerController()).executeCommand();

					if( actionDTO != null )
					{
						long diff = DateUtil.getSecondsDifference( new Date(), mLastReadDate );
						if( mLastReadDate == null || diff > actionDTO.getSecondsSinceLastServerAction() )
						{
							mGameController.execute();
							mLastReadDate = new Date();
							updateInfoText( eInfoReciever.Debug, "Reading data from server" );
						}
						else
						{
							cancelTimer();
							setNextTimeInterval();
							createTimer();
							updateInfoText( eInfoReciever.Debug, "Setting pollfrequence = " + mTimeInterval / 1000 );
						}

					}
					else
					{
						// No answer: try again at the next gap.
						cancelTimer();
						setNextTimeInterval();
						createTimer();
					}
				}
			}, mTimeInterval );
		}
	}

	private void updateInfoText( eInfoReciever infoReciever, String text )
	{
		if( mOriginalListener != null )
			mOriginalListener.showInfoText( infoReciever, text );
	}

	@Override
	public void showInfoText( eInfoReciever infoReciever, String text )
	{
		updateInfoText( infoReciever, text );
	}
}
