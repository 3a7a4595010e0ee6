/*
 * Shows the player's lobby as one vertical list: a create-game button, then sent and received
 * invitations, then games grouped by state, each section shown only when it has rows. onResume
 * rebuilds the list, starts a 30-second local timer and a server poll timer, and requests data
 * newer than the static last-read date; onPause cancels both timers. Server results come back
 * through serverDataUpdated, which applies the auto-resign and auto-delete rules, rebuilds the
 * list and stamps the last-read date. Each row carries its model object as view tag, and the
 * shared click and long-click handlers act on that tag's type. A menu entry downloads a package,
 * which the download-complete receiver opens only if its signatures match this app's.
 */
package com.dradefen.sudokuduel.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dradefen.sudokuduel.GCMIntentService;
import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOGame.eGameState;
import com.dradefen.sudokuduel.server.CreateFriendServerController;
import com.dradefen.sudokuduel.server.GameListPollTimer;
import com.dradefen.sudokuduel.server.GamelistServerController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener.eInfoReciever;
import com.dradefen.sudokuduel.utilities.util.ActivityUtil;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;
import com.dradefen.sudokuduelmodel.dto.FriendDTO;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;
import com.dradefen.sudokuduelmodel.dto.SudokuGameLogic;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click, long-click and server-update listener for every row and request it creates,
 * so these callbacks all land in the methods below.
 */
public class GameListActivity extends Activity implements OnClickListener,
		OnLongClickListener, ServerDataUpdatedListener {

	/**
	 * Static, so it outlives any one instance; updateAllData sends it with each list request, and
	 * it stays null until serverDataUpdated or setLastReadDate sets it.
	 */
	private static Date mLastReadDate;
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so createLocalTimer builds a new one
	 * on every resume and onPause cancels it.
	 */
	private Timer mLocalTimer;
	/**
	 * Replaced on each resume and cancelled on pause, so the poll timer runs only while the
	 * activity is in the foreground.
	 */
	private GameListPollTimer mPollTimer;
	/**
	 * Its setupAdMob is called on the UI thread at every local-timer tick, so it must exist before
	 * the first resume.
	 */
	private AdScrollUtil mAdScrollUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This needs to be set before the view is created.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// showGameList finds R.id.gamelist in this layout, so the content view must be set before
		// it runs.
		setContentView(R.layout.gamelist);

		// Fills the list at once from the controllers' cached data; onResume rebuilds it again.
		showGameList();

		setupButtons();

		mAdScrollUtil = new AdScrollUtil(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Registered for the whole life of the activity, including while paused; onDestroy
		// unregisters it.
		registerReceiver(onComplete, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// Show tutorial
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing NewUser key reads as false, so only an intent that sets it to true opens
			// the tutorial above the list.
			if (extras.getBoolean("NewUser")) {

				Intent intent = new Intent()
						.setClass(this, TutorialActivity.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * When the intent has Game set to true, looks up GameId through DataController, makes that
	 * game current and starts GameActivity; Chat set to true is passed on to the game screen.
	 */
	private void checkParameters() {
		// Call game if intended
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getBoolean("Game")) {
				// A missing GameId reads as 0 and is looked up like any other id.
				long gameId = extras.getLong("GameId");
				// Opened once: coming back from the game shows the list.
				getIntent().removeExtra("Game");
				BOGame game = DataController.getInstance().findGame(gameId);
				GameController.getInstance().setCurrentGame(game);
				Intent intent = new Intent(this, GameActivity.class);
				// SINGLE_TOP reuses a GameActivity already at the top of the task instead of
				// stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (extras.getBoolean("Chat")) {
					intent.putExtra("Chat", true);
				}

				startActivity(intent);
			}
		}
	}

	@Override
	protected void onPause() {
		// Both timers stop whenever the activity leaves the foreground; onResume creates new ones.
		mLocalTimer.cancel();
		mPollTimer.cancelTimer();
		// Cleared here and set again in onResume, so the shared field names this activity only
		// while it is resumed.
		GCMIntentService.mActiveActivity = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		GCMIntentService.mActiveActivity = this;
		// Rebuilds from local data first, so current rows show before the server replies.
		showGameList();
		createLocalTimer();
		mPollTimer = new GameListPollTimer(this);
		mPollTimer.startTimer();
		// Sends mLastReadDate, which serverDataUpdated moves forward after each completed update.
		updateAllData();
		super.onResume();
		// Runs on every resume, after super.onResume, and opens the game named by the "Game" and
		// "GameId" extras the first time.
		checkParameters();
	}

	/** Called when the activity is becoming visible to the user. */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/** Called when the activity is no longer visible to the user. */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/** Called just before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Local data is saved on destroy, not on pause.
		DataController.getInstance().saveLocalData(this);
		unregisterReceiver(onComplete);
	}

	public static Date getLastReadDate() {
		return mLastReadDate;
	}

	/**
	 * Writes the static date that updateAllData sends with each request.
	 */
	public static void setLastReadDate(Date mLastReadDate) {
		GameListActivity.mLastReadDate = mLastReadDate;
	}

	private void updateAllData() {

		// Passes this activity as the ServerDataUpdatedListener for the request.
		new GamelistServerController(mLastReadDate, this).execute();

	}

	/**
	 * Set up the buttons for the menu, comments, rating and rules.
	 */
	public void setupButtons() {

		// Goes through the openOptionsMenu override below, so the screen-size handling applies to
		// this button too.
		Button moreMenuButton = (Button) findViewById(R.id.moremenu);
		moreMenuButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openOptionsMenu();

			}
		});

		ImageButton commentButton = (ImageButton) findViewById(R.id.btnComment);
		commentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(GameListActivity.this,
						CommentsActivity.class);
				startActivity(intent);
			}
		});

		ImageButton rateButton = (ImageButton) findViewById(R.id.btnRate);
		rateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the market details URI from this app's own package name; with no app to
				// handle it, the catch shows a short toast instead of failing.
				Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(rateIntent);

				} catch (ActivityNotFoundException e) {
					Toast.makeText(GameListActivity.this,
							" Sorry, Not able to open!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		ImageButton faqButton = (ImageButton) findViewById(R.id.btnFAQ);
		faqButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameListActivity.this,
						RulesActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * On screens larger than "large" the screen layout is temporarily set to
	 * "large" while the options menu is opened.
	 */
	@Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		// Example: on an xlarge screen the size bits exceed LARGE, so screenLayout is set to LARGE
		// only for the super call and restored right after; the assignment also clears the
		// non-size bits until then.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}

	/**
	 * Rebuilds the whole list: the new-game button and invitations first, then the my-turn,
	 * waiting and finished sections. Use it whenever rows may have been added or removed.
	 */
	public void showGameList() {
		LinearLayout gamelist = (LinearLayout) findViewById(R.id.gamelist);
		gamelist.removeAllViews();

		addInvitations(gamelist);
		addListItem(gamelist, R.string.MyTurn, BOGame.eGameState.MyTurn);
		addListItem(gamelist, R.string.WaitingForOpponent,
				BOGame.eGameState.TheirTurn);
		addListItem(gamelist, R.string.FinishedGames,
				BOGame.eGameState.FinishedGame);
	}

	/**
	 * Keeps the existing rows and only redraws the icon and elapsed-time text of game rows; button
	 * and invitation rows, whose tags are not BOGame, are skipped.
	 */
	public void updateGameList() {
		LinearLayout gamelist = (LinearLayout) findViewById(R.id.gamelist);

		for (int i = 0; i < gamelist.getChildCount(); i++) {
			View view = gamelist.getChildAt(i);
			if (view.getTag() instanceof BOGame) {
				BOGame game = (BOGame) view.getTag();
				drawWarningIcon(view, game);
				ActivityUtil.setText(view, R.id.timeleft,
						game.getTimeSinceLastPlayAsString());
			}
		}
	}

	private void addHeaderLine(LinearLayout gamelist, int aTextResource) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Margins are in pixels (20 left, 15 top, 5 bottom); setTextSize below takes scaled units.
		params.setMargins(20, 15, 0, 5);
		TextView textView = new TextView(this);
		textView.setTypeface(ResourceController.getInstance()
				.getTypefaceRegular());
		textView.setTextSize(18);
		textView.setLayoutParams(params);
		textView.setTextColor(Color.BLACK);
		textView.setText(aTextResource);

		gamelist.addView(textView);
	}

	private void setItemLayout(LinearLayout aItemView, int aPos,
			List<BOGame> aList) {

		// Uses the list's size as the group size.
		setItemLayout(aItemView, aPos, aList.size());
	}

	private void setItemLayout(LinearLayout aItemView, int aPos, int aSize) {

		// Checked first so a lone row gets the one-piece background, not the first-row one.
		// Example with size 3: positions 0, 1 and 2 get drawlistitem2, drawlistitem3 and
		// drawlistitem4.
		if (aPos == 0 && aSize <= 1) {
			aItemView.setBackgroundResource(R.drawable.drawlistitem1);
		} else if (aPos == 0) {
			aItemView.setBackgroundResource(R.drawable.drawlistitem2);
		} else if (aPos == aSize - 1) {
			aItemView.setBackgroundResource(R.drawable.drawlistitem4);
		} else {
			aItemView.setBackgroundResource(R.drawable.drawlistitem3);
		}

		setItemLayoutMargin(aItemView, aPos, aSize);
	}

	private void setItemLayoutMargin(LinearLayout aItemView, int aPos, int aSize) {

		// Every row gets full width and 20-pixel side margins; position and size do not change the
		// result.
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 20, 0);
		aItemView.setLayoutParams(params);
	}

	private void drawWarningIcon(View aView, BOGame aGame) {
		// Finished games show their result drawable in the warning slot; all other states show the
		// warning drawable, which updateGameList redraws on each timer tick.
		if (aGame.getState().equals(eGameState.FinishedGame)) {
			ActivityUtil.setImageView(aView, R.id.warning,
					aGame.getGameResultDrawable());
		} else {
			ActivityUtil.setImageView(aView, R.id.warning,
					aGame.getWarningDrawable());
		}
	}

	private void addListItem(LinearLayout aGamelist, int aTextResource,
			eGameState aState) {

		// An empty list adds nothing, not even the header. Rows keep the order GameController
		// returns.
		ArrayList<BOGame> gameList = GameController.getInstance().getGames(
				aState);
		if (gameList.size() > 0) {
			addHeaderLine(aGamelist, aTextResource);
			for (int i = 0; i < gameList.size(); i++) {

				BOGame game = gameList.get(i);
				// Inflated with no parent, so setItemLayout supplies the row's layout params.
				LinearLayout newGameItem = (LinearLayout) LayoutInflater.from(
						this).inflate(R.layout.gamelistitem, null);
				setItemLayout(newGameItem, i, gameList);
				// The tag lets the shared click handlers and updateGameList recover the game from
				// the view.
				newGameItem.setTag(game);

				ActivityUtil.setImageView(newGameItem, R.id.picture,
										  DataController.getInstance().getBitmap(game.getOpponnent().getId()));

				if (!game.isChatRead()) {
					ActivityUtil.setImageView(newGameItem, R.id.newChat,
							R.drawable.chatpictureframe);
				}

				ActivityUtil.setText(newGameItem, R.id.gamelevel,
						game.getGameLevelAsString());
				ActivityUtil.setText(newGameItem, R.id.line1,
						game.getOpponnent().getName());
				ActivityUtil.setText(newGameItem, R.id.line2,
						game.getLastMoveAsDisplayString(false));

				// Solo games leave the score line empty; other games show the getScoreString text.
				if (game.isSoloGame()) {
					ActivityUtil.setText(newGameItem, R.id.line3, "");
				} else {
					ActivityUtil.setText(newGameItem, R.id.line3,
							getScoreString(game));
				}

				drawWarningIcon(newGameItem, game);
				ActivityUtil.setText(newGameItem, R.id.timeleft,
						game.getTimeSinceLastPlayAsString());

				aGamelist.addView(newGameItem);

				newGameItem.setOnClickListener(this);
				newGameItem.setLongClickable(true);
				newGameItem.setOnLongClickListener(this);

			}
		}
	}

	/**
	 * Picks a lost/losing, won/winning or even text by comparing scores, using the finished form
	 * only for finished games, then appends my score and the opponent's. Example: me 9, opponent
	 * 12 in a running game gives the YouAreLoosing text followed by " 9 : 12".
	 */
	private String getScoreString(BOGame aGame) {
		String scoreString;

		if (aGame.getOpponnent().getScore() > aGame.getMe().getScore()) {
			if (aGame.getState().equals(BOGame.eGameState.FinishedGame)) {
				scoreString = getResources().getText(R.string.YouLost)
						.toString();
			} else {
				scoreString = getResources().getText(R.string.YouAreLoosing)
						.toString();
			}
		} else if (aGame.getOpponnent().getScore() < aGame.getMe().getScore()) {
			if (aGame.getState().equals(BOGame.eGameState.FinishedGame)) {
				scoreString = getResources().getText(R.string.YouWon)
						.toString();
			} else {
				scoreString = getResources().getText(R.string.YouAreWinning)
						.toString();
			}
		} else {
			if (aGame.getState().equals(BOGame.eGameState.FinishedGame)) {
				scoreString = getResources().getText(R.string.YouWereEven)
						.toString();
			} else {
				scoreString = getResources().getText(R.string.YouAreEven)
						.toString();
			}
		}

		scoreString += " " + aGame.getMe().getScore() + " : "
				+ aGame.getOpponnent().getScore();

		return scoreString;
	}

	private void addInvitations(final LinearLayout aGamelist) {

		ArrayList<InvitationDTO> myInvitations = DataController.getInstance()
				.getMyInvitations();
		ArrayList<InvitationDTO> invitations = DataController.getInstance()
				.getInvitations();

		int invitationCount = myInvitations.size() + invitations.size();

		LinearLayout invitationItem = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.gamebuttonlistitem, null);
		invitationItem.setTag(1);
		// With no invitations the button gets the stand-alone background; otherwise the one that
		// joins the invitation rows below.
		if (invitationCount == 0) {
			invitationItem
					.setBackgroundResource(R.drawable.drawlistcommandbutton1);
		} else {
			invitationItem
					.setBackgroundResource(R.drawable.drawlistcommandbutton2);
		}

		// Only the fixed margins come from this call; the button's background was chosen above.
		setItemLayoutMargin(invitationItem, 0, invitations.size() + 1);

		ActivityUtil.setText(invitationItem, R.id.line1,
				R.string.CreateNewGame);

		aGamelist.addView(invitationItem);
		invitationItem.setOnClickListener(this);

		// Sent invitations get no click listener, only a long-click one, which offers to delete
		// them.
		for (int i = 0; i < myInvitations.size(); i++) {

			InvitationDTO invitation = myInvitations.get(i);
			invitationItem = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.gamelistitem, null);
			invitationItem.setTag(invitation);
			setItemLayout(invitationItem, i + 1, invitationCount + 1);

			String opponnentName = invitation.getOpponent();

			ActivityUtil.setImageView(invitationItem, R.id.picture,
					DataController.getInstance().getBitmap(invitation.getInviterId()));

			ActivityUtil.setText(invitationItem, R.id.line1,
					opponnentName);
			ActivityUtil.setText(invitationItem, R.id.gamelevel, "");
			// The opponent type is compared by ordinal: an invitation to a random opponent shows
			// AwaitsOpponent, any other type shows wasinvitedbyyou.
			if (invitation.getOpponentType() == InvitationDTO.eOpponentType.Random
					.ordinal()) {
				ActivityUtil.setText(invitationItem, R.id.line2,
						getResources().getText(R.string.AwaitsOpponent)
								.toString());
			} else {
				ActivityUtil.setText(invitationItem, R.id.line2,
						getResources().getText(R.string.wasinvitedbyyou)
								.toString());
			}

			// The invitation's game level is an index into the gamelevels string array.
			ActivityUtil.setText(
					invitationItem,
					R.id.line3,
					ResourceUtil.getInstance().getStringArray(R.array.gamelevels,
							invitation.getGameLevel()));

			ActivityUtil.setText(invitationItem, R.id.timeleft,
					getResources().getText(R.string.Invitation).toString());

			aGamelist.addView(invitationItem);
			
			invitationItem.setLongClickable(true);
			invitationItem.setOnLongClickListener(this);

		}

		// Received invitations offer accepting on a tap and declining on a long press.
		for (int i = 0; i < invitations.size(); i++) {

			final InvitationDTO invitation = invitations.get(i);
			invitationItem = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.gamelistitem, null);
			invitationItem.setTag(invitation);
			setItemLayout(invitationItem, i + myInvitations.size() + 1,
					invitationCount + 1);

			String opponnentName = invitation.getInviterName();

			ActivityUtil.setImageView(invitationItem, R.id.picture,
					DataController.getInstance().getBitmap(invitation.getInviterId()));

			ActivityUtil.setText(invitationItem, R.id.line1,
					opponnentName);
			ActivityUtil.setText(invitationItem, R.id.gamelevel, "");
			ActivityUtil.setText(invitationItem, R.id.line2,
					getResources().getText(R.string.hasinvitedyou).toString());

			ActivityUtil.setText(
					invitationItem,
					R.id.line3,
					ResourceUtil.getInstance().getStringArray(R.array.gamelevels,
							invitation.getGameLevel()));

			ActivityUtil.setText(invitationItem, R.id.timeleft,
					getResources().getText(R.string.Invitation).toString());

			aGamelist.addView(invitationItem);
			
			invitationItem.setOnClickListener(this);
			invitationItem.setLongClickable(true);
			invitationItem.setOnLongClickListener(this);

		}
	}

	@Override
	public void onClick(View view) {
		// Acts on the tag's type: a game becomes current and opens GameActivity, an invitation
		// asks before accepting, and the Integer-tagged button opens NewGameActivity. Any other
		// tag is ignored.
		if (view.getTag() instanceof BOGame) {
			BOGame game = (BOGame) view.getTag();
			GameController.getInstance().setCurrentGame(game);
			startActivity(new Intent(this, GameActivity.class));
		} else if (view.getTag() instanceof InvitationDTO) {
			final InvitationDTO invitation = (InvitationDTO) view.getTag();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(getResources()
					.getText(R.string.SureToAcceptInvitationFrom).toString()
					+ " " + invitation.getInviterName() + "?");

			// Only the positive button acts; the empty negative listener just lets the dialog
			// close.
			builder.setPositiveButton(R.string.Yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							SudokuDuelController.getInstance().acceptInvitation(
									GameListActivity.this, invitation);
						}
					});
			builder.setNegativeButton(R.string.No,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.show();
		} else if (view.getTag() instanceof Integer) {
			startActivity(new Intent().setClass(this, NewGameActivity.class));
		}
	}

	private void addFriend(final BOGame aGame) {

		// Asks first; on Yes it sends a FriendDTO with my id, the opponent's id and the opponent's
		// name through CreateFriendServerController. On No nothing is sent.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getResources().getText(R.string.SureToAddFriend)
				.toString()
				+ " "
				+ aGame.getOpponnent().getName()
				+ "?");

		builder.setPositiveButton(R.string.Yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						FriendDTO dto = new FriendDTO();
						dto.setUserId(aGame.getMe().getId());
						dto.setFriendId(aGame.getOpponnent().getId());
						dto.setFriendname(aGame.getOpponnent().getName());
						new CreateFriendServerController(GameListActivity.this,
								dto).execute();

					}
				});
		builder.setNegativeButton(R.string.No,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();
	}

	private void declineInvitation(final InvitationDTO aInvitation) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		// Ownership is found by comparing the inviter id with the user id DataController holds; it
		// picks which question is asked and whose name is shown.
		boolean invitationIsYours = aInvitation.getInviterId() == DataController
				.getInstance().getUser().getId();
		String questionString;
		if (invitationIsYours) {

			questionString = getResources()
					.getText(R.string.SureToDeleteInvitationOf).toString()
					+ " "
					+ aInvitation.getOpponent()
					+ "?";

		} else {
			questionString = getResources()
					.getText(R.string.SureToDeclineInvitationFrom).toString()
					+ " "
					+ aInvitation.getInviterName()
					+ "?";

		}

		builder.setMessage(questionString);

		builder.setPositiveButton(R.string.Yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						SudokuDuelController.getInstance().declineInvitation(
								GameListActivity.this, aInvitation);
						// Rebuilt right after the call, so the list shows any local change the
						// decline made without waiting for the next server update.
						showGameList();
					}
				});
		builder.setNegativeButton(R.string.No,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();

	}

	@Override
	public boolean onLongClick(View view) {
		// On a game row, only a human opponent leads to the add-friend dialog; other opponents do
		// nothing. Invitations lead to decline or delete, and the button acts like a tap.
		if (view.getTag() instanceof BOGame) {
			BOGame game = (BOGame) view.getTag();
			if (game.getOpponnent().isHuman()) {
				addFriend(game);
			}
		} else if (view.getTag() instanceof InvitationDTO) {
			declineInvitation((InvitationDTO) view.getTag());
		} else if (view.getTag() instanceof Integer) {
			startActivity(new Intent().setClass(this, NewGameActivity.class));
		}
		// Consumed, so the tap's click does not follow the long click.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Test users get a separate menu resource.
		if (DataController.getInstance().isTestUser()) {
			inflater.inflate(R.menu.gamelisttest, menu);
		} else {
			inflater.inflate(R.menu.gamelist, menu);
		}
		return true;
	}

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Unlisted items fall through to the superclass, which is also called after each handled
		// item.
		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, PreferencesActivity.class));
			break;
		case R.id.debuginfo:
			startActivity(new Intent(this, DebugActivity.class));
			break;
		case R.id.update:
			SudokuDuelController.getInstance().getServerListData(null, this);
			break;
		case R.id.getapp:
			// The id returned by enqueue goes into mFileNameId so the completion receiver can find
			// this download's file; starting a second download replaces it.
			mFileNameId = ((DownloadManager)getSystemService(
				    DOWNLOAD_SERVICE)).enqueue(
				        new DownloadManager.Request(
				                Uri.parse("http://downloads.example/app.apk")));
			break;		
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void serverDataUpdated() {
		// Rules run before the rebuild, so auto-deleted games are already out of the list; the
		// date is stamped afterwards and sent with the next request.
		updateClientState();
		showGameList();
		mLastReadDate = new Date();
	}

	@Override
	public void showInfoText(eInfoReciever aInfoReciever, final String aInfoText) {

		// Posted through runOnUiThread because the caller's thread is not fixed. Only test users
		// see it; minutes are not zero-padded, so 9:05 shows as "9:5".
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				if (DataController.getInstance().isTestUser()) {
					Date d = new Date();
					String time = d.getHours() + ":" + d.getMinutes();
					ActivityUtil.setText(GameListActivity.this, R.id.infoline,
							time + " " + aInfoText);
				}
			}
		});

	}

	/**
	 * Check if a players time for turn has run out.
	 */
	private boolean updateClientState() {

		// Returns true when rows may have changed: the new-invitation flag was set, or a game was
		// auto-resigned or marked deleted. The flag is cleared afterwards, so one new invitation
		// leads to one rebuild. Called from the timer thread and from serverDataUpdated.
		boolean recreateListsNeeded = GameController.getInstance()
				.isNewInvitationMet();

		ArrayList<BOGame> gameList = GameController.getInstance().getGames();
		for (BOGame game : gameList) {

			if (SudokuGameLogic.doAutoResign(game.getDeviceGame())) {
				recreateListsNeeded = true;
			}

			// Time to delete the game.
			if (SudokuGameLogic.doAutoDelete(game.getDeviceGame())) {
				// The game is marked DeletedGame, not removed; showGameList shows only the MyTurn,
				// TheirTurn and FinishedGame states, so it drops off the list.
				game.setState(eGameState.DeletedGame);
				recreateListsNeeded = true;
			}
		}
		GameController.getInstance().setNewInvitationMet(false);

		return recreateListsNeeded;
	}

	/**
	 * Check if a players time for turn has run out.
	 */
	private void updateAndShowClientState() {

		// Runs on the timer's thread, so the rules are applied there and only view work is posted
		// to the UI thread. A full rebuild happens only when updateClientState reports a change;
		// otherwise just the icons and time texts are refreshed.
		final boolean recreateListsNeeded = updateClientState();

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mAdScrollUtil.setupAdMob();
				if (recreateListsNeeded) {
					showGameList();
				} else {
					updateGameList();
				}
			}
		});
	}

	private void createLocalTimer() {

		mLocalTimer = new Timer();

		// First run is immediate (delay 0), then every 30 * 1000 ms = 30 seconds, on the Timer's
		// own background thread.
		mLocalTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				updateAndShowClientState();
			}
		}, 0, 30 * 1000);
	}

	/**
	 * Download id from DownloadManager.enqueue; it stays 0 until the menu starts a download, and
	 * the receiver filters its query by it.
	 */
	private long mFileNameId;

	/**
	 * Checks that the package archive is signed with the same certificates as
	 * this app.
	 */
	private boolean hasOwnSignature(String aArchivePath) {
		// Returns false if the archive can't be parsed, has no signatures, or this app's own
		// package info can't be read. Both signature arrays are compared as sets: order doesn't
		// matter, but they must hold the same certificates.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(aArchivePath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& new HashSet<Signature>(Arrays.asList(own.signatures))
							.equals(new HashSet<Signature>(Arrays
									.asList(archive.signatures)));
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the downloaded app package for installation. */
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		// Gets every download-complete broadcast; querying by mFileNameId picks the download
		// started from the menu. The check above FROYO keeps DownloadManager use to levels where
		// the class exists.
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		public void onReceive(Context ctxt, Intent intent) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				DownloadManager dm = (DownloadManager) ctxt
						.getSystemService(DOWNLOAD_SERVICE);

				Query query = new Query();
				query.setFilterById(mFileNameId);
				Cursor c = dm.query(query);
				// An id that matches no download gives an empty cursor, and nothing is opened.
				if (c.moveToFirst()) {
					String filename = c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

					// The installer view starts only when the local file name is known and its
					// signatures match this app's.
					if (filename != null && hasOwnSignature(filename)) {
						File u = new File(filename);

						Intent viewFile = new Intent(Intent.ACTION_VIEW);

						viewFile.setDataAndType(Uri.fromFile(u),
								"application/vnd.android.package-archive");
						startActivity(viewFile);
					}

				}
				// The cursor is closed whether or not a row was found.
				c.close();
			}
		}
	};

}
