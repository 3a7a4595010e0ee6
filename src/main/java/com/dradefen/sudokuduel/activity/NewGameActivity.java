/*
 * Lets the player pick a difficulty with a radio group and then start one of five kinds of game.
 * Two buttons open the friend or username invitation screens, passing the level under the
 * _GameLevel extra key. Random opponent, phone game and solo game each ask for confirmation first.
 * Random sends an invitation through SudokuDuelController, while phone and solo create a local
 * game with makeSoloGame, and each of these three then closes this screen. The level is read from
 * the radio group at the moment it is needed, never cached.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;

public class NewGameActivity extends Activity
{
    /**
     * Extra key used to pass the level to InviteFriendActivity and InviteUsernameActivity, which
     * read it with getInt.
     */
    public static String _GameLevel = "GAMELEVEL";

    boolean mPickFriendsWhenSessionOpened;

    private AdScrollUtil mAdScrollUtil;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.newgameactivity);
        setupButtons();

        mAdScrollUtil = new AdScrollUtil(this, "YOUR_AD_UNIT_ID");
        mAdScrollUtil.setupAdMob();
    }

    /**
     * Reads the checked radio button's tag and parses it as an int.
     */
    private int getGameLevel()
    {
        RadioGroup rg = (RadioGroup)findViewById(R.id.gamelevel);
        RadioButton gamelevel = (RadioButton)findViewById(rg.getCheckedRadioButtonId());

        // This requires a checked button whose tag is a numeric string; with nothing checked,
        // findViewById gets -1 and returns null, and a non-numeric tag makes parseInt throw.
        return Integer.parseInt((String)gamelevel.getTag());
    }

    private void setupButtons()
    {
        final TextView textView = (TextView)findViewById(R.id.header);
        textView.setTypeface(ResourceController.getInstance().getTypefaceRegular());

        final TextView level = (TextView)findViewById(R.id.gameleveltext);
        level.setTypeface(ResourceController.getInstance().getTypefaceRegular());

        Button but = (Button)findViewById(R.id.invitefriend);
        but.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent myIntent = new Intent().setClass(NewGameActivity.this, InviteFriendActivity.class);
                // This screen stays open, so backing out of the friend list returns here.
                myIntent.putExtra(_GameLevel, getGameLevel());

                NewGameActivity.this.startActivity(myIntent);
            }
        });

        but = (Button)findViewById(R.id.inviteusername);
        but.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent myIntent = new Intent().setClass(NewGameActivity.this, InviteUsernameActivity.class);
                myIntent.putExtra(_GameLevel, getGameLevel());
                NewGameActivity.this.startActivity(myIntent);
            }
        });

        but = (Button)findViewById(R.id.inviterandom);
        but.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(NewGameActivity.this);
                dialog.setTitle(R.string.app_name);

                String msg = getResources().getString(R.string.SureToInviteRandom);
                // Level shown is one higher than the value sent with the game.
                msg = ResourceController.getInstance().getLevelString(msg, getGameLevel() + 1, null);
                
                dialog.setMessage(msg);
                dialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        
                        InvitationDTO dto = new InvitationDTO();
                        // The level is read again at confirmation time, not taken from when the
                        // dialog opened.
                        dto.setGameLevel(getGameLevel());
                        dto.setOpponentType(InvitationDTO.eOpponentType.Random.ordinal());
                        // A Random invitation names no real opponent; the type field marks it, and
                        // "Random" fills the opponent text.
                        dto.setOpponent("Random");
                        dto.setStatus(InvitationDTO.eInvitationStatus.Active.ordinal());

                        SudokuDuelController.getInstance().inviteGame(NewGameActivity.this, dto);
                        
                        // Unlike the friend and username paths, this one does not open
                        // GameListActivity; it only closes this screen.
                        finish();
                    }
                });
                dialog.setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                });
                dialog.show();
            }
        });

        but = (Button)findViewById(R.id.playphone);
        but.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(NewGameActivity.this);
                dialog.setTitle(R.string.app_name);
                
                String msg = getResources().getString(R.string.SureToPlayPhone);
                msg = ResourceController.getInstance().getLevelString(msg, getGameLevel() + 1, null);
                
                dialog.setMessage(msg);
                dialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Phone and solo games are both made through makeSoloGame and differ only
                        // in the game type passed.
                        SudokuDuelController.getInstance().makeSoloGame(BOGame.eGameType.Phone, getGameLevel());
                        finish();
                    }
                });
                dialog.setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                });
                dialog.show();
            }
        });

        but = (Button)findViewById(R.id.playsolo);
        but.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(NewGameActivity.this);
                dialog.setTitle(R.string.app_name);

                String msg = getResources().getString(R.string.SureToPlaySolo);
                msg = ResourceController.getInstance().getLevelString(msg, getGameLevel() + 1, null);
                
                dialog.setMessage(msg);
                dialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        SudokuDuelController.getInstance().makeSoloGame(BOGame.eGameType.Solo, getGameLevel());
                        // Closes the level picker once the solo game is created.
                        finish();
                    }
                });
                dialog.setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                });
                dialog.show();
            }
        });

    }
}
