/*
 * Handles push messages for the game and reports them to the user. onMessage splits the payload,
 * loads local data when none is loaded yet, and asks SudokuDuelController or DataController to
 * refresh the data the event touches, passing the static mActiveActivity as the listener. It then
 * posts one shared notification, with sound and vibration as the user's settings allow.
 * mActiveActivity is set and cleared by activities (ChatActivity does this in onResume and
 * onPause). onRegistered sends the new registration ID to the server together with the current
 * user.
 */
package com.dradefen.sudokuduel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.dradefen.sudokuduel.activity.ChatActivity;
import com.dradefen.sudokuduel.activity.StartActivity;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.server.PushInfoServerController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;
import com.dradefen.sudokuduelmodel.dto.PushInfoDTO;

import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends GCMBaseIntentService {
       
	/**
	 * Action codes, found in the second field of the payload; any other code still gives a
	 * notification, but with empty text and no data refresh.
	 */
	public static final String GCM_INVITATION_RECIEVED = "Inv";
	public static final String GCM_INVITATION_ACCEPTED = "Acc";
	public static final String GCM_INVITATION_DECLINED = "Dec";
	public static final String GCM_GAME_MOVE = "Mov";
	public static final String GCM_GAME_RESIGN = "Res";
	public static final String GCM_CHAT = "Cha";
	public final static String GCM_PAYLOAD = "payload";
	
	public static final int GCM_NOTIFICATION_ID = 1;

	  // SENDER_ID is a project number you got
	  // during the registration
	  public static final String GCM_SENDER = "YOUR_GCM_SENDER_ID";
	  
	  /**
	   * Listener that gets server refresh callbacks for pushed events; null while no activity has
	   * registered itself.
	   */
	  public static ServerDataUpdatedListener mActiveActivity = null;

	  public GCMIntentService() {
	    super(GCM_SENDER);
	  }
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		
		// The payload is a single extra string; when it is absent, the else branch only shows a
		// toast.
		String payload = intent.getExtras().getString(GCM_PAYLOAD);
		
		if (null != payload)
		{
			// payload format: userId|action|gameId|userName[|chatId[|chatText]]
			String[] ifInfos = payload.split("\\|");
			
			// Payloads with fewer than four fields are ignored without a notification.
			if (ifInfos.length > 3)
			{
				// load the local data if nothing has been loaded yet
				boolean needDataLoad = (DataController.getInstance().getGames().size() == 0);
				
				if (needDataLoad)
				{
					Toast.makeText(context, getResources().getString(R.string.Loadinglocaldata), Toast.LENGTH_LONG).show();
					DataController.getInstance().loadInitialUserData(context);
				}
				
				Long.parseLong(ifInfos[0]);
				String eventAction = ifInfos[1];
				// Example: "7|Mov|345|name" gives action Mov and gameId 345, and the notification
				// reads the name followed by the "played" text.
				long gameId = Long.parseLong(ifInfos[2]);
				String userName = ifInfos[3];
				String msg = "";
				
				if (GCM_INVITATION_RECIEVED.equals(eventAction))
				{
					msg = getResources().getString(R.string.Youhavebeeninvitedby) + " " + userName;
					SudokuDuelController.getInstance().getServerInvitationList(mActiveActivity);
				}
				else if (GCM_INVITATION_ACCEPTED.equals(eventAction))
				{
					msg = userName + " " + getResources().getString(R.string.acceptedinvitation);
					SudokuDuelController.getInstance().getServerListData(null, mActiveActivity);
				}
				else if (GCM_INVITATION_DECLINED.equals(eventAction))
				{
					msg= userName + " " + getResources().getString(R.string.declinedinvitation);
					SudokuDuelController.getInstance().getServerMyInvitationList(mActiveActivity);
				}
				else if (GCM_GAME_MOVE.equals(eventAction))
				{
					msg = userName + " " + getResources().getString(R.string.played);
					SudokuDuelController.getInstance().updateGameFromServer(mActiveActivity, gameId);
				}
				else if (GCM_GAME_RESIGN.equals(eventAction))
				{
					SudokuDuelController.getInstance().updateGameFromServer(mActiveActivity, gameId);
					msg = userName + " " + getResources().getString(R.string.resigned);
				}
				else if (GCM_CHAT.equals(eventAction))
				{
					// With six or more fields the chat text arrives in the push and is added
					// locally without a server call; with five only the chat ID is known and that
					// item is fetched; with four the whole chat list of the game is fetched.
					if (ifInfos.length > 5)
					{
						// Only field 5 is used, so chat text that itself holds a bar is cut at the
						// first bar.
						String chatText = ifInfos[5];
					    long chatId = Long.parseLong(ifInfos[4]);

						DataController.getInstance().findGameAndAddChat(
								gameId,
								chatId,
								chatText);
						
						msg = userName + " " + getResources().getString(R.string.chatted);
						
						// Only an open chat screen is redrawn here; refreshChatList moves the work
						// onto the UI thread.
						if (mActiveActivity instanceof ChatActivity)
						{
							((ChatActivity) mActiveActivity).refreshChatList();
						}
					}
					else if (ifInfos.length > 4)
					{
					    long chatId = Long.parseLong(ifInfos[4]);

					    SudokuDuelController.getInstance().getServerChatItem(mActiveActivity, gameId, chatId);
						msg = userName + " " + getResources().getString(R.string.chatted);
					}
					else
					{
						SudokuDuelController.getInstance().getServerChatList(null, mActiveActivity, gameId);
						msg = userName + " " + getResources().getString(R.string.chatted);
					}
					
				}
				
				notifyMessage(context, payload, msg);
				
				// Data loaded by this call is saved back after the event has been applied, so the
				// added chat is stored locally.
				if (needDataLoad)
				{
					DataController.getInstance().saveLocalChatData(context);
				}
			}
		}
		else
		{
			Toast.makeText(context, getResources().getString(R.string.Nullmessagereceived), Toast.LENGTH_LONG).show();
	}
	      
	}
	  
	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Needs the user to be loaded in DataController, because user is dereferenced without a
		// check.
		BOUser user = DataController.getInstance().getUser();
		
		PushInfoDTO pushInfoDTO = new PushInfoDTO();
		pushInfoDTO.setUserId(user.getId());
		pushInfoDTO.setUsername(user.getUsername());
		pushInfoDTO.setGCMId(registrationId);
		
		new PushInfoServerController(pushInfoDTO).execute();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
	
	/**
	 * Posts the notification under the fixed ID, so a newer message replaces the one already
	 * shown. The raw payload goes with the intent as the "Command" extra. With request code 0 and
	 * FLAG_UPDATE_CURRENT there is one pending intent, and it carries the latest extras.
	 */
	public static void notifyMessage(Context context, String pushMessageText, String contentText) {
		NotificationManager notifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notifyIntent = new Intent(context, StartActivity.class);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		notifyIntent.putExtra("Command", pushMessageText);
		
		PendingIntent pi = PendingIntent.getActivity(context, 0, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// settings of notification
		Notification notify = new Notification.Builder(context)
				.setContentIntent(pi)
				.setSmallIcon(R.drawable.iconnotification).setDefaults(
						Notification.DEFAULT_LIGHTS)
						.setAutoCancel(true)
						.setContentTitle("SudokuDuel").setContentText(contentText).build();

		// show notification
		notifyMgr.notify(GCM_NOTIFICATION_ID, notify);

		// Sound and vibration follow the user's own settings and are applied after the
		// notification is posted.
		BOUser user = DataController.getInstance().getUser();

		if (user.isPlaySound()) {
			playSound(context);
		}

		if (user.isVibrate()) {
			vibrate(context);
		}
	}

	private static void vibrate(Context context) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		// Vibrate for 500 milliseconds
		v.vibrate(500);
	}
	
	/**
	 * Makes a new MediaPlayer for each call; the completion listener releases it once playback
	 * ends.
	 */
	private static void playSound(Context context)
	{
		try
		{
			MediaPlayer player = new MediaPlayer();

			AssetFileDescriptor fileDescriptor = context.getAssets().openFd(
					"donk.mp3");

			player.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(),
					fileDescriptor.getLength());

			/* free up the media resources */
			fileDescriptor.close();

			// The notification stream is set before prepare, so the notification volume applies.
			player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			player.prepare();

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer player)
				{
					player.release();
				}
			});

			player.start();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Cancels the notification at once and then again every 5000 ms on a Timer thread, for as long
	 * as that timer runs.
	 */
	protected void removeNotification(final Context aContext, int notID){
	    Timer timer = new Timer();
	    TimerTask removeTask = new TimerTask() {
	        @Override
	        public void run() {
	            removeNotification(aContext);
	        }
	    };
	    timer.schedule(removeTask, 0, 5000);
	}

	/**
	 * Cancels by the fixed ID, so it clears whichever push notification is showing.
	 */
	public static void removeNotification(Context aContext){
	    // Removing the notification with the ID = 1
	    ((NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(GCM_NOTIFICATION_ID);
	}
}
