/*
 * Lets the user type a username or e-mail address and, after validation and a confirmation dialog,
 * sends a game invitation to that opponent at the level passed in by NewGameActivity. The
 * invitation is handed to SudokuDuelController, then the screen returns to GameListActivity and
 * closes itself.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.utilities.util.ActivityUtil;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;

public class InviteUsernameActivity extends Activity
{
    private int mGameLevel;
    /**
     * Filled from the "request_ids" extra; when it is present, only the button label changes and
     * the click still runs inviteUsername.
     */
    private String mRequestIds;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inviteusername);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // mGameLevel stays 0 when the intent has no extras.
            mGameLevel = extras.getInt(NewGameActivity._GameLevel);
            mRequestIds = extras.getString("request_ids");
        }

        setupButtons();
    }

    private void setupButtons()
    {
        TextView textView = (TextView)findViewById(R.id.header);
        textView.setTypeface(ResourceController.getInstance().getTypefaceRegular());

        Button but = (Button)findViewById(R.id.invite);
        if (mRequestIds != null)
        {
            but.setText(getResources().getString(R.string.Accept));
        }
        but.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        but.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                inviteUsername();
            }
        });
    }

    private void inviteUsername()
    {
        final String username = ActivityUtil.getValueAsText(this, R.id.username);

        // Empty input is rejected with a toast before any dialog is shown.
        if (username.length() == 0)
        {
            Toast.makeText(this, R.string.YouMustProvideAUsername, Toast.LENGTH_LONG).show();
            return;
        }

        BOUser user = DataController.getInstance().getUser();
        
        // Inviting yourself is blocked by comparing the input with both the stored username and
        // the stored e-mail.
        if (username.equals(user.getUsername()) || username.equals(user.getEmail()))
        {
            Toast.makeText(this, R.string.YouCannotInviteYourself, Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.app_name);
        String msg = getResources().getString(R.string.SureToInviteFriend) + " " + username + "?";
        // Shows the level one higher than the stored value, as the other invitation screens do.
        msg = ResourceController.getInstance().getLevelString(msg, mGameLevel + 1, null);

        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                InvitationDTO dto = new InvitationDTO();
                dto.setGameLevel(mGameLevel);
                // Any input containing "@" is sent as an e-mail opponent, and everything else as a
                // username; for example "anna@x" becomes Email and "anna" becomes Username.
                if (username.contains("@"))
                {
                    dto.setOpponentType(InvitationDTO.eOpponentType.Email.ordinal());
                }
                else
                {
                    dto.setOpponentType(InvitationDTO.eOpponentType.Username.ordinal());
                }
                dto.setOpponent(username);
                
                dto.setStatus(InvitationDTO.eInvitationStatus.Active.ordinal());
                
                SudokuDuelController.getInstance().inviteGame(InviteUsernameActivity.this, dto);

                Intent myIntent = new Intent(InviteUsernameActivity.this, GameListActivity.class);
                // Returns to an existing GameListActivity and clears the activities above it on
                // the back stack.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(myIntent);
                // Finished here, so back navigation does not reopen the input form.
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
}
