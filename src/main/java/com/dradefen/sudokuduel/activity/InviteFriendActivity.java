/*
 * Lists the user's friends as tappable rows and, after a confirmation dialog, sends a friend game
 * invitation at the level passed in by NewGameActivity. onCreate draws rows from whatever
 * DataController already holds. Each onResume starts a FriendlistServerController request with
 * this activity as its listener, and serverDataUpdated redraws the rows. Each row carries its
 * FriendDTO as its view tag, and onClick reads it back to build the InvitationDTO. Confirming
 * hands the invitation to SudokuDuelController, then returns to GameListActivity and closes this
 * screen.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.server.FriendlistServerController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;
import com.dradefen.sudokuduel.utilities.util.ActivityUtil;
import com.dradefen.sudokuduelmodel.dto.FriendDTO;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InviteFriendActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, ServerDataUpdatedListener
{
    /**
     * Static, so the value outlives this activity instance; it holds the time the previous friend
     * list request was started and is null until the first one.
     */
    private static Date mLastReadDate = null;
    /**
     * Level chosen on NewGameActivity; stays 0 when the intent carries no extras.
     */
    private int mGameLevel;
    private AdScrollUtil mAdScrollUtil;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.invitefriendlist);
        // Drawing the rows does not use the level, so the list can be built before the extras are
        // read.
        showFriendList();

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            mGameLevel = extras.getInt(NewGameActivity._GameLevel);
        }

        mAdScrollUtil = new AdScrollUtil(this, "YOUR_AD_UNIT_ID");
        mAdScrollUtil.setupAdMob();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the screen, not only on creation, so the list is requested again
        // each time the activity comes back to the front.
        updateData();
    }

    private void updateData()
    {
        // The controller receives the start time of the previous request, or null on the first
        // call in the process.
        FriendlistServerController ctrl = new FriendlistServerController(mLastReadDate, this);
        ctrl.execute();
        // The stamp moves to now only after execute has started, so the request on the next resume
        // gets this request's start time.
        mLastReadDate = new Date();
    }

    public void showFriendList()
    {
        TextView textView = (TextView)findViewById(R.id.header);
        textView.setTypeface(ResourceController.getInstance().getTypefaceRegular());

        LinearLayout menu = (LinearLayout)findViewById(R.id.friendlist);
        // Clearing first makes each redraw replace the rows instead of appending to them, since
        // this runs both at creation and after every server update.
        menu.removeAllViews();
        addListItem(menu);
    }

    private void setItemLayout(LinearLayout layout, int pos, List<FriendDTO> friendList)
    {
        // Delegates with the list size as the row count.
        setItemLayout(layout, pos, friendList.size());
    }

    private void setItemLayout(LinearLayout layout, int pos, int cnt)
    {
        // Picks a background by row position: with cnt 1, row 0 gets drawlistitem1; with cnt 3,
        // row 0 gets drawlistitem2, row 1 drawlistitem3 and row 2 drawlistitem4.
        if (pos == 0 && cnt <= 1)
        {
            layout.setBackgroundResource(R.drawable.drawlistitem1);
        }
        else if (pos == 0)
        {
            layout.setBackgroundResource(R.drawable.drawlistitem2);
        }
        else if (pos == cnt - 1)
        {
            layout.setBackgroundResource(R.drawable.drawlistitem4);
        }
        else
        {
            layout.setBackgroundResource(R.drawable.drawlistitem3);
        }
        setItemLayoutMargin(layout, pos, cnt);
    }

    private void setItemLayoutMargin(LinearLayout layout, int pos, int cnt)
    {
        // The same margins apply to every row, 20 left and right and none above or below, whatever
        // pos and cnt are.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);
        // These params are set in code because the row is inflated without a parent, so the root
        // attributes in the item layout produce no layout params.
        layout.setLayoutParams(layoutParams);
    }

    private void addListItem(LinearLayout menu)
    {
        ArrayList<FriendDTO> lst = DataController.getInstance().getFriends();
        // A null friend list leaves the container empty and raises no error.
        if (lst != null)
        {
            for (int i = 0; i < lst.size(); i++)
            {
                FriendDTO friend = lst.get(i);
                LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.friendlistitem, null);

                setItemLayout(layout, i, lst);

                // The tag links the row to its friend; onClick relies on it to know whom to
                // invite.
                layout.setTag(friend);
                ActivityUtil.setImageView(layout, R.id.picture, DataController.getInstance().getBitmap(friend.getFriendId()));
                ActivityUtil.setText(layout, R.id.line1, friend.getFriendname());

                menu.addView(layout);
                layout.setOnClickListener(this);
                layout.setOnLongClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        Object tag = v.getTag();
        // Views without a FriendDTO tag are ignored, so no dialog appears for them.
        if (tag instanceof FriendDTO)
        {
            final BOUser user = DataController.getInstance().getUser();
            final FriendDTO friend = (FriendDTO)tag;

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.app_name);
            String msg = getResources().getString(R.string.SureToInviteFriend) + " " + friend.getFriendname() + "?";
            // The level handed to the message text is one higher than the value stored in the
            // invitation; a stored level of 0 is passed as 1.
            msg = ResourceController.getInstance().getLevelString(msg, mGameLevel + 1, null);

            dialog.setMessage(msg);
            dialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    InvitationDTO dto = new InvitationDTO();
                    dto.setGameLevel(mGameLevel);
                    dto.setInviterId(user.getId());
                    dto.setOpponentType(InvitationDTO.eOpponentType.Friend.ordinal());
                    dto.setOpponent(friend.getFriendname());

                    SudokuDuelController.getInstance().inviteGame(InviteFriendActivity.this, dto);

                    Intent myIntent = new Intent(InviteFriendActivity.this, GameListActivity.class);
                    // If GameListActivity is already on the back stack, the activities above it
                    // are cleared and that instance is brought to the front.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);

                    // Closes this screen so back navigation does not return to the friend list
                    // after an invitation.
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

    @Override
    public boolean onLongClick(View v)
    {
        // Returning false leaves the long press unconsumed, so the normal click handling still
        // applies.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item id 2 must match the check in onOptionsItemSelected.
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.RefreshData);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == 2)
        {
            // Passes null instead of mLastReadDate, with this activity as the listener, and leaves
            // mLastReadDate unchanged.
            SudokuDuelController.getInstance().getServerFriendList(null, this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showInfoText(ServerDataUpdatedListener.eInfoReciever reciever, String infotext)
    {
    }

    @Override
    public void serverDataUpdated()
    {
        // Rebuilds all rows from DataController's current friend list.
        showFriendList();
    }

}
