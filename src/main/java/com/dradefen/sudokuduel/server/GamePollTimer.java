/*
 * Polls the server for one game with a one-shot Timer whose delay steps through mTimeGaps. Each
 * tick runs DeviceGameServerController when the local read is older than the server's last action;
 * otherwise it reschedules at the next gap. That controller reports to serverDataUpdated here,
 * which halts polling while the local user is in turn and otherwise reschedules, then forwards to
 * the original listener.
 */
package com.dradefen.sudokuduel.server;

import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.utilities.util.DateUtil;
import com.dradefen.sudokuduelmodel.dto.ActionDTO;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GamePollTimer implements ServerDataUpdatedListener
{
	private DeviceGameServerController mGameController;
	private Timer mTimer;
	private ServerDataUpdatedListener mOriginalListener;
	/**
	 * Delays are in seconds. The first 0 polls at once, and the last -1 sets mFrequence to -1000,
	 * below the >= 0 check, so polling halts.
	 */
	private long[] mTimeGaps = { 0, 10, 20, 20, 40, 60, 120, 240, 240, -1 };
	private int mTimeGap;
	/**
	 * Public and static, so the current delay is shared by every instance and readable from
	 * outside.
	 */
	public static long mFrequence;
	private static Date mLastReadDate;
	private BOGame mGame;
	
	public GamePollTimer( ServerDataUpdatedListener originalListener, BOGame game, Date lastReadDate )
	{
		mOriginalListener = originalListener;
		mGame = game;
		mTimeGap = 0;
		mFrequence = mTimeGaps[mTimeGap] * 1000L;
		GamePollTimer.mLastReadDate = lastReadDate;
	}
	
	public void startTimer( int pollGap )
	{
		mTimeGap = pollGap;
		mFrequence = mTimeGaps[mTimeGap] * 1000L;
		createTimer();
	}

	public void cancelTimer( )
	{
		if( mTimer != null )
		{
			updateInfoText( eInfoReciever.Debug, "Cancel GameTimer " + mFrequence / 1000L );
			mTimer.cancel();
			mTimer.purge();
		}
	}

	private void setNextFrequence()
	{
		if( mTimeGap < mTimeGaps.length - 1 )
		{
			mTimeGap++;
		}
		
		mFrequence = mTimeGaps[ mTimeGap ] * 1000L;
	}

	@Override
	public void serverDataUpdated()
	{
		cancelTimer();
		
		// No polling while it is the local user's turn
		if( GameController.getInstance().getCurrentGame().getDeviceGame().getPlayerInTurn() == DataController.getInstance().getUser().getId() )
		{
			// Setting -1 without calling createTimer leaves no timer scheduled until startTimer is
			// called again.
			mFrequence = -1;
		}
		else
		{
			setNextFrequence();
			createTimer();
		}
		
		if( mOriginalListener != null )
			mOriginalListener.serverDataUpdated();
	}

	private void createTimer( )
	{
		updateInfoText( eInfoReciever.Debug, "Create GameTimer " + mFrequence / 1000L );
		// A new controller per scheduling gives each tick its own instance to execute.
		mGameController = new DeviceGameServerController( this, mGame.getId() );
		
		if( mFrequence >= 0 )
		{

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
						long secondsSinceLastServerAction = actionDTO.getSecondsSinceLastServerAction();
						long secondsSinceLocalLastServerAction = DateUtil.getSecondsDifference( new Date(), mLastReadDate );
						// Example: the server reports 30 seconds since its last action. A local
						// read 45 seconds ago gives 45 > 30, so the game is reread; a read 20
						// seconds ago backs off to the next gap instead.
						if( secondsSinceLocalLastServerAction > secondsSinceLastServerAction )
						{
							mGameController.execute();
							mLastReadDate = new Date();
							updateInfoText( eInfoReciever.Debug, "Reading data from server" );
						}
						else
						{
							cancelTimer();
							setNextFrequence();
							createTimer();
							updateInfoText( eInfoReciever.Debug, "Setting pollfrequence = " + mFrequence / 1000L );
						}

					}
					else
					{
						// No answer: try again at the next gap.
						cancelTimer();
						setNextFrequence();
						createTimer();
					}
				}
			}, mFrequence );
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
