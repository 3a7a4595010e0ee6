/*
 * Collects a username and password, sends them through AsyncUserController as a "Login" request,
 * and reacts to the result in the ServerDataUpdatedListener callbacks. A successful first login
 * opens GameListActivity marked as a new user. A successful login while a user was already logged
 * in clears the cached game data instead. A failure shows an error dialog.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.server.AsyncUserController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;
import com.dradefen.sudokuduel.utilities.util.ActivityUtil;
import com.dradefen.sudokuduel.utilities.util.DialogUtil;
import com.dradefen.sudokuduel.utilities.util.PictUtil;

public class LoginActivity extends Activity implements ServerDataUpdatedListener
{
    /**
     * Fetched once, when the activity is constructed; getInputData writes the typed credentials
     * into this object before it is sent.
     */
    private BOUser mUser = DataController.getInstance().getUser();
    /**
     * Records whether a user was already logged in when Login was pressed; serverDataUpdated uses
     * it to tell switching accounts apart from a first login.
     */
    private boolean mAllreadyLogedIn = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setupButtons();
        setInputData();
    }

    public void setupButtons()
    {
        Button button;

        button = (Button)findViewById(R.id.login);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Must be captured before the request starts, because the request may change the
                // login state.
                mAllreadyLogedIn = mUser.isUserLoggedIn();
                getInputData();
                AsyncUserController userController = new AsyncUserController(LoginActivity.this, "Login", mUser, LoginActivity.this);
                userController.execute();
            }
        });

        button = (Button)findViewById(R.id.createuser);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent myIntent = new Intent().setClass(LoginActivity.this, CreateUserActivity.class);
                LoginActivity.this.startActivity(myIntent);
                // Login screen is closed when moving on to account creation.
                finish();
            }
        });
    }

    private void setInputData()
    {
        TextView textView = (TextView)findViewById(R.id.header);
        textView.setTypeface(ResourceController.getInstance().getTypefaceRegular());

        ActivityUtil.useTypeface(this, R.id.welcometext);
        ActivityUtil.useTypeface(this, R.id.login);
        ActivityUtil.useTypeface(this, R.id.createusertext);
        ActivityUtil.useTypeface(this, R.id.createuser);

        BOUser user = DataController.getInstance().getUser();

        // The current typeface is switched to Typeface.DEFAULT around the two setText calls and
        // restored afterwards, so later ActivityUtil calls get the regular typeface again.
        ActivityUtil.setCurrentTypeface(Typeface.DEFAULT);
        ActivityUtil.setText(this, R.id.username, user.getUsername());
        ActivityUtil.setText(this, R.id.password, user.getPassword());
        ActivityUtil.setCurrentTypeface(ResourceController.getInstance().getTypefaceRegular());
    }

    private void getInputData()
    {
        mUser.setUsername(ActivityUtil.getValueAsText(this, R.id.username));
        mUser.setPassword(ActivityUtil.getValueAsText(this, R.id.password));
    }

    @Override
    public void serverDataUpdated()
    {
        BOUser user = DataController.getInstance().getUser();
        // If the user is not logged in, nothing happens here and the activity stays open;
        // showInfoText reports the error.
        if (user.isUserLoggedIn())
        {
            if (mAllreadyLogedIn)
            {
                // For an account switch, the previous user's cached game data is dropped and the
                // picture is reloaded from "<id>.jpg".
                DataController.getInstance().clearUserGameData();

                user.setPictureMe(PictUtil.loadFromFile(user.getId() + ".jpg"));
                // Resets the game list timestamp so the next game list read does not use the
                // previous account's time.
                GameListActivity.setLastReadDate(null);
            }
            else
            {
                Intent myIntent = new Intent().setClass(this, GameListActivity.class);
                // The "NewUser" extra tells GameListActivity the login came from a user who was
                // not yet logged in.
                myIntent.putExtra("NewUser", true);
                startActivity(myIntent);
            }
            finish();
        }
    }

    @Override
    public void showInfoText(ServerDataUpdatedListener.eInfoReciever reciever, String infotext)
    {
        boolean loggedin = DataController.getInstance().getUser().isUserLoggedIn();
        // Errors are shown only while no user is logged in.
        if (!loggedin)
        {
            String error = this.getResources().getString(R.string.ERRORLogin);
            final String errtxt = error + ": " + infotext;
            // The dialog is posted to the UI thread, so it is built there whichever thread calls
            // showInfoText.
            LoginActivity.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        DialogUtil.ShowDialog(LoginActivity.this, errtxt);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        }

    }
}
