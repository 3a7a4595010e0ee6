/*
 * Runs the game screen of a Sudoku duel. onCreate takes the current game from GameController,
 * finishing at once if there is none, wires the bottom buttons, and fills the board view, scores
 * and info line. Player actions (play, pass, swap, autoplay, resign) go through GameController.
 * After each one, playIfComputer either lets the controller move for a computer or phone opponent
 * or starts a GamePollTimer for a network opponent. Server results return through the
 * ServerDataUpdatedListener callbacks, which restore the selected cell, refresh the screen and
 * clear mIsSendingToServer, the flag that blocks Back while a move is being sent. The poll timer,
 * wake lock and GCMIntentService.mActiveActivity are set in onResume and cleared in onPause, and
 * interstitial ads are loaded on resume and shown after moves.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dradefen.sudokuduel.GCMIntentService;
import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.graphics.GOCell;
import com.dradefen.sudokuduel.graphics.GameView;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOPiece;
import com.dradefen.sudokuduel.server.GamePollTimer;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;
import com.dradefen.sudokuduel.utilities.util.ActivityUtil;
import com.dradefen.sudokuduel.utilities.util.DialogUtil;
import com.dradefen.sudokuduel.utilities.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;

public class GameActivity extends Activity implements ServerDataUpdatedListener {
    /**
     * Ad unit given to the interstitial in onCreate; every load request made by loadInterstitial
     * goes to this unit.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Time the screen was filled in onCreate; onResume compares it with the game's last update to
     * decide whether to redraw. Nothing else in this class changes it.
     */
    private Date mScreenLastUpdated;
    private GameView mGameView;
    private BOGame mCurrentGame;
    private PowerManager.WakeLock mWakeLock;
    /**
     * True once an interstitial has loaded and has not been shown yet; onResume starts a new load
     * only while it is false, and showCommercial needs it true.
     */
    private boolean mCommercialLoaded;
    /**
     * Set when a play or pass starts; while it is true, onBackPressed ignores Back. It is cleared
     * by showInfoText, by the No button of the pass dialog, by the update menu item, and right
     * away for computer games.
     */
    private boolean mIsSendingToServer;
    /**
     * A new timer is built on each onResume from the game's last update time and cancelled in
     * onPause, so polling only runs while this screen is in front.
     */
    private GamePollTimer mPollTimer;

    private Button mPlayPassButton;
    private Button mSwapButton;
    private Button mNoteButton;
    private Button mChatButton;
    private Button mClearNotesButton;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.game);

        mGameView = (GameView)findViewById(R.id.gameview);
        mGameView.setGameActivity(this);
        mCurrentGame = GameController.getInstance().getCurrentGame();
        // No current game, nothing to show
        if( mCurrentGame==null ) {
            // After finish() in onCreate, Android skips onStart, onResume and onPause and goes to
            // onDestroy, so the other lifecycle methods can use mCurrentGame without a null check.
            // The return keeps the setup below from running on a null game.
            finish();
            return;
        }

        GameController.getInstance().setGameActivity(this);
        setupButtons();
        updateButtonsState();
        updatePlayerData();
        updateSquaresLeft();
        updateChatImage();
        mScreenLastUpdated = new Date();

        checkParameters();

        // Show information about last move on this screen
        showInfo(mCurrentGame.getLastMoveAsDisplayString(true));

        //----------------------------------------
        // Commercials
        //----------------------------------------
        mCommercialLoaded = false;

        // Prepare an interstitial ad  unit
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);

        // The listener only flips mCommercialLoaded; the ad is shown later by showCommercial,
        // after a move.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Loading finished, show the add after game move !
                mCommercialLoaded = true;
            }

            // The flag stays false, so the next onResume tries another load.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Loading failed. No add will be shown. Inform
                Toast.makeText(GameActivity.this, "onAdFailedToLoad: " + getErrorReason(errorCode), Toast.LENGTH_LONG).show();
                mCommercialLoaded = false;
            }
        });
    }

    /** Called when loading an interstitial */
    public void loadInterstitial(View view) {
        // Load an interstitial ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // All emulators
                .build();

        // Loading is asynchronous; the outcome arrives through the AdListener set in onCreate.
        interstitialAd.loadAd(adRequest);
    }

    /** Called when showing an interstitial */
    public void showInterstitial(View view) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else
            Toast.makeText(this, "Not showing add - its NOT Loaded", Toast.LENGTH_LONG).show();
        // Reset even when nothing was shown, so the next onResume requests a fresh ad rather than
        // relying on one already used.
        mCommercialLoaded = false;
    }

    private void checkParameters() {
        // Check if we should open the chat window from notification
        final Bundle extras = getIntent().getExtras();
        // Only an explicit true under the key Chat opens chat; Bundle.getBoolean reads a missing
        // key as false.
        if( extras!=null ) {
            if( extras.getBoolean("Chat")==true ) {
                Intent intent = new Intent(this, ChatActivity.class);
                // SINGLE_TOP reuses the chat screen instead of stacking a second one when it is
                // already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent);
            }
        }
    }

    //--------------------------------
    // onResume
    //--------------------------------
    @Override
    protected void onResume() {
        // Built before playIfComputer below, which may start this timer.
        mPollTimer = new GamePollTimer(this, mCurrentGame, mCurrentGame.getLastUpdated());
        // Load commercials
        if( !mCommercialLoaded )
            loadInterstitial(null); // no param used

        // Let the computer play if it is not my turn
        if( mCurrentGame.isMyTurn()==false ) {
            // Resuming on the opponent's turn lets a computer or phone opponent move now, or
            // starts the poll timer with 0, where moves made on this screen pass 1.
            playIfComputer(0);
        }
        GCMIntentService.mActiveActivity = this; // Set before we check for new updates
        // If the game has changed after we last updated the screen
        updateChatImage();
        // The board and info line are redrawn only when the game changed after onCreate filled the
        // screen.
        if( mScreenLastUpdated.before(mCurrentGame.getLastUpdated()) ) {
            updateGameView();
            showInfo(mCurrentGame.getLastMoveAsDisplayString(true));
        }

        // The wake lock is only created when the user setting asks to keep the screen on.
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen at full brightness while held, and onPause
        // releases it under the same setting.
        if( DataController.getInstance().getUser().isKeepScreenAlive() ) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Sudoku Duel");
            mWakeLock.acquire();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unplayed values are stored before the timer stops and before saveLocalData runs, so they
        // are in place when the data is saved.
        keepUnplayedValues();
        mPollTimer.cancelTimer();
        // Cleared here to match onResume, so the reference is only set while this screen is
        // resumed.
        GCMIntentService.mActiveActivity = null;

        // Save data locally
        DataController.getInstance().saveLocalData(this);

        if( DataController.getInstance().getUser().isKeepScreenAlive() )
            mWakeLock.release();

        super.onPause();
    }

    public GameView getGameView() {
        return mGameView;
    }

    //--------------------------------------------------------------
    // Keep unplayed values on cells to be able to show when we re-enter game
    //--------------------------------------------------------------
    private void keepUnplayedValues() {
        // Passes the board cell behind the selected graphic cell, or null when nothing is
        // selected, so the game can bring back the entered values when the screen is opened again.
        GOCell theCell = mGameView.getGame().getSelectedCell();
        if( theCell!=null )
            mCurrentGame.keepUnplayedValues(theCell.getCell());
        else
            mCurrentGame.keepUnplayedValues(null);
    }

    /**
     * Records the selection before the game is refreshed from the server; serverDataUpdated later
     * calls selectedLastSelectedCell to restore it.
     */
    private void setLastSelectedCellAndPiece() {
        GOCell theCell = mGameView.getGame().getSelectedCell();
        if( theCell!=null )
            mCurrentGame.setLastSelectedCell(theCell.getCell());
        else
            mCurrentGame.setLastSelectedCell(null);

        // Check if there is a piece currently placed on board
        BOPiece theSelectedPiece = mCurrentGame.findPiece(BOPiece.eOwnerType.MePutOnBoard);
        mCurrentGame.setLastSelectedPiece(theSelectedPiece);
    }

    /**
     * Math.random() returns a value in [0, 1), so with 1.0 the draw always passes and only
     * mCommercialLoaded decides. With 0.15, about 15 of 100 loaded-ad moves in a computer game
     * show an ad. Returns whether one was shown.
     */
    public boolean showCommercial() {
        // Show commercial 15% when this is a computer game and always when it is a network game
		double theProbability = 1.0;
        if( mCurrentGame.isComputerGame() )
        	theProbability = 0.15;

    	if( Math.random()<theProbability && mCommercialLoaded ) {
    		showInterstitial(null); // no param used
	    	return true;
    	}
    	return false;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning child activity, whatever its request and result code, only triggers the
        // waiting-for-opponent toast.
        Toast.makeText(this, R.string.WaitingForOpponent, Toast.LENGTH_LONG).show();
    }
    

    /**
     * Called with 1 after each of my moves on this screen and with 0 from onResume.
     */
    private void playIfComputer( int aPollGap  ) {
       	// Network games poll for the opponent's move, aPollGap being the first gap's index. Phone
       	// and solo games use different controller calls.
       	if( mGameView.getGame().getGame().isComputerGame() ) {
         	if( mGameView.getGame().getGame().isPhoneGame() ) 
         		playPhonesTurn();
           	else
           		playSoloTurn();
        }
       	else
       		mPollTimer.startTimer(aPollGap);
    }

    //--------------------------------
    // Update player data
    //--------------------------------
    private int mTextColor = Color.parseColor("#ffffff");
    /**
     * Both colours parse to white, so the current player is marked only by which slot they occupy.
     */
    private int mTextHighLigtColor = Color.parseColor("#ffffff");
    /**
     * Slot 1 always holds the player whose turn it is, in the highlight colour. For example, on
     * the opponent's turn in a duel, the opponent's name and score go to the player1 views and
     * mine to the player2 views. In a solo game only my name and score show, and slot 2 is
     * blanked.
     */
    public void updatePlayerData() {
        // Player 1
     	if( mCurrentGame.isSoloGame() ) {
            ActivityUtil.setText(this, R.id.player1name, mCurrentGame.getMe().getName(), mTextHighLigtColor);
            ActivityUtil.setText(this, R.id.player1score, ""+mCurrentGame.getMe().getScore(), mTextHighLigtColor);
            ActivityUtil.setText(this, R.id.player2name, "", mTextColor);
            ActivityUtil.setText(this, R.id.player2score, "", mTextColor);
    	}
    	else {
        	if( mCurrentGame.isMyTurn() ) {
                ActivityUtil.setText(this, R.id.player2name, mCurrentGame.getOpponnent().getName(), mTextColor);
                ActivityUtil.setText(this, R.id.player1name, mCurrentGame.getMe().getName(), mTextHighLigtColor);
                ActivityUtil.setText(this, R.id.player2score, ""+mCurrentGame.getOpponnent().getScore(), mTextColor);
                ActivityUtil.setText(this, R.id.player1score, ""+mCurrentGame.getMe().getScore(), mTextHighLigtColor);
        	}
        	else {
                ActivityUtil.setText(this, R.id.player1name, mCurrentGame.getOpponnent().getName(), mTextHighLigtColor);
                ActivityUtil.setText(this, R.id.player2name, mCurrentGame.getMe().getName(), mTextColor);
                ActivityUtil.setText(this, R.id.player1score, ""+mCurrentGame.getOpponnent().getScore(), mTextHighLigtColor);
                ActivityUtil.setText(this, R.id.player2score, ""+mCurrentGame.getMe().getScore(), mTextColor);
        	}
    	}
    }

    //=================================================
    // Setup buttons
    //= ================================================
	public void setupButtons() {
        //-------------------------------------------
        // Open Chat window
        //-------------------------------------------
        mChatButton = (Button)findViewById(R.id.chat);
		// Computer games get no chat listener, so tapping the button does nothing there; the
		// button still gets its font below.
		if( !mCurrentGame.isComputerGame() ) {
            mChatButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(GameActivity.this, ChatActivity.class);
                    GameActivity.this.startActivity(intent);
                }
            });
        }

        //-------------------------------------------
        // More menu
        //-------------------------------------------
        Button theButton = (Button)findViewById(R.id.moremenu);
        // Goes through the overridden openOptionsMenu, which handles extra-large screens.
        theButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	openOptionsMenu();
            }
        });

        //-------------------------------------------
        // Play
        //-------------------------------------------
        mPlayPassButton = (Button)findViewById(R.id.play);
        mPlayPassButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before anything is sent so Back is blocked while the move is in flight; see
                // the reset at the end of this handler.
                mIsSendingToServer = true;
            	// Placed pieces mean play and no pieces mean pass, matching the label
            	// updateButtonsState gives this button.
            	if( mCurrentGame.hasPiecesPlaced() ) {
                    GameController.getInstance().play(GameActivity.this);
                    // Clears notes tied to the selected cell, removes the piece graphic, rebuilds
                    // the piece rack from the game and leaves notes mode; updateGameView then
                    // draws the move before any computer reply.
                    mGameView.getGame().clearSelectedCellRelatedNotes();
                    mGameView.getGame().clearPiece();
                    mGameView.setupPieces();
                    mCurrentGame.setNotesMode(false);
                    updateGameView(); // Update before computer has played
     				// Check if we should show commercial when this is a solo game
     				if( mCurrentGame.isSoloGame() ) {
     		            showInfo(mCurrentGame.getLastMoveAsDisplayString(true));
                    	showCommercial();
     				}
     				else
     					mGameView.showScoreAnimation();
     				
     				// Hands the turn over. For computer and phone games the controller moves at
     				// once, so the info line set right after reports that reply.
     				playIfComputer(1);
    		        // Show information about last move on this screen
    		        showInfo(mCurrentGame.getLastMoveAsDisplayString(true));
        	    	GCMIntentService.removeNotification(GameActivity.this);
            	}
            	else {
                    // Passing always asks for confirmation; the pass itself, the opponent's turn
                    // and the ad chance only run in the Yes handler.
                    AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.SureToPass);
                    builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            GameController.getInstance().pass(GameActivity.this);
                            mGameView.clearSelectedGO();
                            updateGameView();
             				playIfComputer(1);

                        	showCommercial();
	    	            	GCMIntentService.removeNotification(GameActivity.this);
               			}
                    });
                    builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the pass clears the flag set at the top, since nothing is
                            // sent.
                            mIsSendingToServer = false;
                        }
                    });
                    builder.show();
            	}
            	
            	// builder.show() returns at once, so for computer games this runs even before the
            	// pass dialog is answered, and Back is never blocked for them.
            	if( mCurrentGame.isComputerGame() )
                    mIsSendingToServer = false;
            }
        });
        
        //-------------------------------------------
        // Swap
        //-------------------------------------------
        mSwapButton = (Button)findViewById(R.id.swap);
        mSwapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Dialog.show() does not block. updateGameView() runs as soon as the dialog opens.
            	// The swap and its follow-up (the computer's answer) happen in the dialog's OK
            	// handler.
            	showSwapDialog();
                updateGameView();
           }
        });

        //-------------------------------------------
        // Note
        //-------------------------------------------
        mNoteButton = (Button)findViewById(R.id.notes);
        mNoteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Toggles notes mode; updateButtonsState swaps the icon and label, and invalidate
            	// redraws the board in the new mode.
            	boolean theNoteMode = !mCurrentGame.isNotesMode();
            	mCurrentGame.setNotesMode(theNoteMode);
                updateButtonsState();
                mGameView.invalidate();
           }
        });


        //-------------------------------------------
        // Clear all notes
        //-------------------------------------------
        mClearNotesButton = (Button)findViewById(R.id.clearnotes);
        mClearNotesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.SureToClearAllNotes);
                builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after Yes; No leaves every note in place.
                        mCurrentGame.clearAllNotes();
                        mGameView.invalidate();
                    }
                });
                builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                builder.show();
           }
        });
        
        //-------------------------------------------
        // Setup button fonts
        //-------------------------------------------
        mChatButton.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        mPlayPassButton.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        mSwapButton.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        mNoteButton.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        mClearNotesButton.setTypeface(ResourceController.getInstance().getTypefaceRegular());
	}

	@Override
	public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        // SCREENLAYOUT_SIZE_MASK keeps only the size bits, so this is true only for sizes above
        // LARGE. There the layout is reported as LARGE just while the menu opens and then put
        // back, so the rest of the app still sees the real configuration.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)> Configuration.SCREENLAYOUT_SIZE_LARGE) {
               int originalScreenLayout = config.screenLayout;
               config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
               super.openOptionsMenu();
               config.screenLayout = originalScreenLayout;
          } else {
               super.openOptionsMenu();
          }
	}

	private void playPhonesTurn() {
		// The controller makes the phone-side move, then the screen is redrawn from the updated
		// game.
		GameController.getInstance().phonePlay();
		updateGameView();
	}
	
	private void playSoloTurn() {
		// The controller makes the solo move, then the screen is redrawn from the updated game.
		GameController.getInstance().soloPlay();
		updateGameView();
	}

	/**
	 * Refreshes the texts and buttons from the game first, then invalidate asks the board view to
	 * redraw.
	 */
	public void updateGameView() {
        updateSquaresLeft();
        updateButtonsState();
        updatePlayerData();
        mGameView.invalidate();
	}
	
	/**
	 * Builds a dialog where each of my pieces is matched by position to a button named btn1, btn2
	 * and so on in the swapdialog layout. The OK handler uses the same mapping to collect the
	 * tapped pieces.
	 */
	private void showSwapDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.swapdialog);
        dialog.setTitle(getResources().getString(R.string.Swappieces));
        dialog.setCancelable(true);
        
        // Setup image on each button.
    	final ArrayList<BOPiece> pieces = mCurrentGame.getPieces();
    	int theButtonIndex = 0;
        for(int theIndex=0;theIndex<pieces.size();theIndex++) {
        	BOPiece thePiece = pieces.get(theIndex);
     		// The pre-increment makes piece index 0 map to btn1.
     		String theButtonName = "btn"+(++theButtonIndex);
     		Button theButton = (Button)dialog.findViewById(getResources().getIdentifier(theButtonName, "id", DataController.APP_PACKAGENAME));
        	// A piece with no matching button in the layout is skipped, so it cannot be chosen for
        	// the swap.
        	if( theButton!=null ) {
        		// Set icons for release, press and select
        		String theDrawableName = "swap"+thePiece.getNumber()+"button";
        		theButton.setBackgroundResource(getResources().getIdentifier(theDrawableName, "drawable", DataController.APP_PACKAGENAME));
        		
        		// Setup selection 
        		StateListDrawable states = new StateListDrawable();  
        		// A state list uses the first entry that matches, so the selected drawable must
        		// come before the empty state set, which matches every state.
        		states.addState(new int[] {android.R.attr.state_selected},  
        		    ResourceController.getInstance().getSelectedPiece(thePiece));  
        		states.addState(new int[] {  }, 
        	    	ResourceController.getInstance().getUnselectedPiece(thePiece));  
        		theButton.setBackgroundDrawable(states);
        		
        		// Toggle selection on click
                theButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	Button theButton = (Button)v;
                    	// Selection is the only state kept per button; nothing is swapped until
                    	// OK.
                    	theButton.setSelected(!theButton.isSelected());
                    }
                });
        	}
        }
        
        Button theButton = (Button)dialog.findViewById(R.id.ok);
        theButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Build ArrayList with all selected pieces
            	ArrayList<BOPiece> theSwappingPieces = new ArrayList<BOPiece>();
            	int theButtonIndex = 0;
                // Walks the same captured pieces list with the same btn numbering, so each
                // selected button maps back to the piece it was set up for.
                for(int theIndex=0;theIndex<pieces.size();theIndex++) {
                	String theButtonName = "btn" + (++theButtonIndex);
                	int theButtonId = getResources().getIdentifier(theButtonName, "id", DataController.APP_PACKAGENAME);
                	Button theSwapButton = (Button) dialog.findViewById(theButtonId);
                	// When no button is selected, an empty list is passed on to swap.
                	if( theSwapButton!=null && theSwapButton.isSelected() ) {
                		theSwappingPieces.add(pieces.get(theIndex));
                	}
                }
            	// The selection and piece graphic are cleared before the swap, and the rack is
            	// rebuilt from the game after it.
            	mGameView.clearSelectedGO();
            	mGameView.clearPiece();
                GameController.getInstance().swap(GameActivity.this, theSwappingPieces);
                mGameView.setupPieces();
                updateGameView();
 				dialog.dismiss();
 				// The dialog closes first, then the opponent gets its turn with 1, as after play
 				// and pass.
 				playIfComputer(1);        		
 				showCommercial();
            	GCMIntentService.removeNotification(GameActivity.this);
        	}
        });
        
        theButton = (Button)dialog.findViewById(R.id.cancel);
        theButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialog.dismiss();
        	}
        });
        
        dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Test users get the gametest menu instead of the normal one.
        if( DataController.getInstance().isTestUser())
            inflater.inflate(R.menu.gametest, menu);
        else
            inflater.inflate(R.menu.game, menu);

        // Disable the first menu item on finished games
        if( mCurrentGame.getState().equals(BOGame.eGameState.FinishedGame) ) {
        	// The first item of either menu is disabled in a finished game; getItem works by
        	// position, so the order of items in both menus matters.
        	MenuItem theItem = menu.getItem(0);
        	if( theItem!=null )
        		theItem.setEnabled(false);
        }
    	return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every case ends at the super call, whose result is returned.
	    switch (item.getItemId()) {
	    case R.id.resign:
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.app_name);
	        builder.setMessage(R.string.SureToResign);
	        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                // Resignation only happens on Yes.
	                GameController.getInstance().resign(GameActivity.this);
	       		}
	        });
	        builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Do nothing
	            }
	        });
	        builder.show();
	        break;
	    case R.id.autoplay:
	    	// Autoplay uses the selected board cell when there is one, otherwise null. Afterwards
	    	// the rack is rebuilt and notes mode ends, as after a normal play.
	    	if( mGameView.getGame().getSelectedCell()!=null ) 
	    		GameController.getInstance().autoplay(this, mGameView.getGame().getSelectedCell().getCell());
	    	else
	    		GameController.getInstance().autoplay(this,  null);
            mGameView.setupPieces();
            mCurrentGame.setNotesMode(false);
	    	updateGameView();
	        break;
	    case R.id.update:
	    	// The selection is saved first so serverDataUpdated can restore it after the refresh.
	    	// The flag is cleared because this request is not a move.
	    	setLastSelectedCellAndPiece();
	    	SudokuDuelController.getInstance().updateGameFromServer(this, mCurrentGame.getId());
            mIsSendingToServer = false;
	        break;
	    case R.id.debuginfo:
	        Intent intent = new Intent(this, DebugActivity.class);
	        startActivity(intent);
	    }
	    
	    return super.onOptionsItemSelected(item);
	}

	//------------------------------------
	// UpdateButtonsState
	//------------------------------------
    public void updateButtonsState() {
    	// Logs and returns when no game is set, rather than touching the buttons.
    	if( mCurrentGame==null ) {
            LogUtil.getInstance().log("mCurrentGame is NULL");
            return;
    	}

    	// Setup Notes button
        if( mCurrentGame.isNotesMode() ) {
        	mNoteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.notesoff), null, null);
                mNoteButton.setText(R.string.Game);
        }
        else {
        	mNoteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.notes), null, null);
                mNoteButton.setText(R.string.Notes);
        }
        
        // Setup Play/Pass button
		mPlayPassButton.setEnabled(mCurrentGame.isMyTurn());
       	
		// Cases: pieces placed on my turn give an enabled Play with the active icon, and on the
		// opponent's turn a disabled Play with playoff. With no pieces, my turn in a duel gives an
		// enabled Pass; a solo game or the opponent's turn gives a disabled Pass with passoff.
		if( mCurrentGame.hasPiecesPlaced() ) {
    		mPlayPassButton.setText(R.string.Play);
        	if( mCurrentGame.isMyTurn() )
        		mPlayPassButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.play), null, null);
       		else
        		mPlayPassButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.playoff), null, null);
		}
    	else {
    		mPlayPassButton.setText(R.string.Pass);
    		if( mCurrentGame.isMyTurn() && !mCurrentGame.isSoloGame() )
        		mPlayPassButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pass), null, null);
    		else {
    			mPlayPassButton.setEnabled(false); 
        		mPlayPassButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.passoff), null, null);
    		}
		}
    	
    	// Setup Swap button
       	if( mCurrentGame.isMyTurn() && !mCurrentGame.isSoloGame() ) {
	        mSwapButton.setEnabled(true);
           	mSwapButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.swap), null, null);
       	}
    	else {
	        mSwapButton.setEnabled(false);
       		mSwapButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.swapoff), null, null);
    	}
	}


    //----------------------------------------------------
    // ServerDataUpdatedListener
    //----------------------------------------------------
	@Override
	public void serverDataUpdated() {
    	// The selection is stored before the refresh and restored after it, so a server update
    	// keeps the cell the player was on.
    	setLastSelectedCellAndPiece();
        updateButtonsState();
        updatePlayerData();
        updateSquaresLeft();
        
        // Restore the last selected cell
        mGameView.getGame().selectedLastSelectedCell();
        
        mGameView.invalidate();
        
        // Show information about last move on this screen
        String theInfoText = mCurrentGame.getLastMoveAsDisplayString(true);
       	updateChatImage();
        // The info line is replaced only when the game returns a last-move text.
        if( theInfoText!=null )
        	showInfo(theInfoText);
	}

	
	public void updateSquaresLeft() {
	}

	//------------------------------------
	// Back has been pressed
	//------------------------------------
	@Override
	public void onBackPressed() {
		// Backpressed not allowed as long as we are communicating with server
		if( !mIsSendingToServer )
			super.onBackPressed();
	}
	
	//------------------------------------
	// View status of chat
	//------------------------------------
	private void updateChatImage() {
		// Looks the chat button up by id; the chatnew drawable marks unread chat.
		Button theButton = (Button)findViewById(R.id.chat);
		if( mGameView.getGame().getGame().isChatRead() )
			theButton.setBackgroundResource(R.drawable.chat);
		else
			theButton.setBackgroundResource(R.drawable.chatnew);
	}
	
	
	//------------------------------------
	// getGameHeight
	//------------------------------------
	public int getGameHeight() {
		// Calculate Top and Bottombar height
		int theTopBarHeight = (int)getResources().getDimension(R.dimen.TopViewHeight);
		int theBottomBarHeight = (int)getResources().getDimension(R.dimen.BottomViewHeight);
		int theActionBarAndBottomBar = theTopBarHeight + theBottomBarHeight;
		
		// Calculate Size of full window
		Rect theRect = new Rect();
		Window window = getWindow();  
	    // getWindowVisibleDisplayFrame gives the part of the window not covered by system
	    // decorations such as the status bar.
	    window.getDecorView().getWindowVisibleDisplayFrame(theRect);
	    
	    // Calculate new height;
	    int theAvailableHeight = theRect.height() - theActionBarAndBottomBar;
	    
	    return theAvailableHeight;
	}
	
	public int getStatusBarHeight() { 
		int theResult = 0;
	    // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
	    // when it is missing, and then 0 is returned.
	    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        theResult = getResources().getDimensionPixelSize(resourceId);
	    }
	    return theResult;
	} 
	
	public int getActionBarHeight() {
	    // Resolves actionBarSize from the current theme; 0 is the fallback when the theme does not
	    // define it.
	    final TypedArray styledAttributes = getTheme().obtainStyledAttributes(
	            new int[] { android.R.attr.actionBarSize });
	    return (int) styledAttributes.getDimension(0, 0);
	}
	
	public int getNavigationBarHeight() {
		int result = 0;
		// Same lookup as getStatusBarHeight, for navigation_bar_height, giving 0 when the platform
		// has none.
		int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
	        result = getResources().getDimensionPixelSize(resourceId);
	    }		
	    return result;
	}

	//------------------------------------
	// ShowInfo
	//------------------------------------
	private void showInfo(String aText) {
        ActivityUtil.setText(this, R.id.infoline, aText);
	}


	//=======================================
	// showInfoText
	//=======================================
	@Override
	public void showInfoText(ServerDataUpdatedListener.eInfoReciever aReciever, final String aInfoText) {
         // Cleared on the calling thread before posting, so Back works again as soon as the server
         // answers.
         mIsSendingToServer = false;
    	 // Views may only be changed on the UI thread; runOnUiThread posts the work there, or runs
    	 // it at once when already on it.
    	 runOnUiThread(new Runnable(){
    		public void run(){
    			// The info line always shows the game's last move; aInfoText only decides whether
    			// an error dialog opens, which happens when it starts with Error.
    			showInfo(mCurrentGame.getLastMoveAsDisplayString(true));
        		
    			if( aInfoText.startsWith("Error") )
		    		DialogUtil.ShowDialog(GameActivity.this, aInfoText);
    		}
    	 });
	}

    //-------------------------------------------
    // getErrorReason
    //-------------------------------------------
    private String getErrorReason(int errorCode) {
        // Codes other than these four leave the reason empty.
        String errorReason = "";

        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }
}
