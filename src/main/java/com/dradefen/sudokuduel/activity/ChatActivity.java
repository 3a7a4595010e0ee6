/*
 * Shows and sends the chat of the game that GameController holds as current. onResume registers
 * the activity as the push listener, restores the draft text and runs updateData. updateData
 * fetches chat newer than the last read date and marks the chat read on the server. Server
 * callbacks and chat pushes rebuild the list through setupChatList. Sent messages are added to the
 * adapter before the server call, so they show at once. The static last-read date and game ID
 * outlive single instances of the activity.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradefen.sudokuduel.GCMIntentService;
import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.server.ChatMarkAsReadServerController;
import com.dradefen.sudokuduel.server.ChatServerController;
import com.dradefen.sudokuduel.server.ChatlistTask;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;
import com.dradefen.sudokuduel.utilities.util.ActivityUtil;
import com.dradefen.sudokuduel.utilities.util.StringUtil;
import com.dradefen.sudokuduelmodel.dto.ChatDTO;

import java.util.ArrayList;
import java.util.Date;

public class ChatActivity extends Activity implements ServerDataUpdatedListener
{
	private ChatAdapter mChatAdapter;
	private static Date mLastReadDate = null;
	private static long mGameId = 0;
	
	private AdScrollUtil mAdScrollUtil = null;
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		// hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.chat);

        BOGame game = GameController.getInstance().getCurrentGame();
        
        // Calling finish in onCreate makes the system go straight to onDestroy, so onResume and
        // onPause, which use the chat views, do not run.
        if (game == null)
        {
        	finish();
        	return;
        }
        
        mAdScrollUtil = new AdScrollUtil(this, "YOUR_CHAT_BANNER_AD_UNIT_ID");
 		
		mAdScrollUtil.setupAdMob();

        setupChatList();
        
        setupButtons();
    }
    
	
	@Override
	protected void onPause() 
	{
		// Unregisters before pausing, so later pushes do not refresh a hidden screen.
		GCMIntentService.mActiveActivity = null;

		EditText EditChat = (EditText) findViewById(R.id.chat);
		// Keeps the unsent draft in GameController; onResume puts it back.
		GameController.getInstance().setLastChatText(EditChat.getText().toString());
		
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		GCMIntentService.mActiveActivity = this;
		
		EditText EditChat = (EditText) findViewById(R.id.chat);
		EditChat.setText(GameController.getInstance().getLastChatText());
		EditChat.requestFocus();
		
		updateData();
		super.onResume();
	}    
	
    public void setupButtons() {
        EditText textbox = (EditText) this.findViewById(R.id.chat);
        textbox.setTypeface(ResourceController.getInstance().getTypefaceRegular()); 

        Button button = (Button) this.findViewById(R.id.send);        
        button.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doChat();	
			}
		});
    }
    
    private void doChat()
    {
    	String textboxString = ActivityUtil.getValueAsText(this, R.id.chat);
    	    	
    	// Empty input is ignored; the text is not trimmed, so a lone space is sent.
    	if (textboxString.length() > 0)
    	{
        	ChatDTO chat = new ChatDTO();
        	
        	BOGame game = GameController.getInstance().getCurrentGame();
        	
        	chat.setGameId(game.getId());
        	chat.setUserId(game.getMe().getId());
        	chat.setOpponentId(game.getOpponnent().getId());
        	chat.setTime(new Date());
        	chat.setChat(textboxString);


        	// Adding to the adapter also adds to the game's chat list it wraps, and redraws the
        	// list before the server replies.
        	mChatAdapter.add(chat);
            
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            
            EditText editText = (EditText) this.findViewById(R.id.chat);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            
            editText.setText("");

            scrollToBottom();

            new ChatServerController(this, chat).execute();
    	}
    }
    
    private void scrollToBottom()
    {
        ListView listView = (ListView) this.findViewById(R.id.chatlist);

        if (mChatAdapter != null) 
        {
        	// On an empty list this selects -1.
        	listView.setSelection(mChatAdapter.getCount() - 1);
        }    	
    }
    
    private void updateData()
    {        
        BOGame game = GameController.getInstance().getCurrentGame();

        if (game != null)
        {
        	// The last read date belongs to one game: another game's chat is read from the start.
        	if (mGameId != game.getId())
        	{
        		mLastReadDate = null;
        	}
        	mGameId = game.getId();
        	
            ActivityUtil.setImageView(this, 
            		                  R.id.chatPicture, 
            		                  DataController.getInstance().getBitmap(game.getOpponnent().getId()));

              // The task gets the previous read date, where null means all messages; the date is
              // set to now only after the task has started.
              new ChatlistTask(mLastReadDate, this, mGameId).execute();
              mLastReadDate= new Date();

              new ChatMarkAsReadServerController(this, DataController.getInstance().getUser().getId(), mGameId).execute();
         }
    }
   	
    /**
     * Builds a new adapter on each call, over the game's own chat list, after marking every
     * message in it read locally.
     */
    public void setupChatList() 
    {
        TextView tv = (TextView) this.findViewById(R.id.header);
        tv.setTypeface(ResourceController.getInstance().getTypefaceRegular());
        
    	BOGame game = GameController.getInstance().getCurrentGame();
    	
    	if (game != null)
    	{
            ListView listView = (ListView) this.findViewById(R.id.chatlist);
            
            ArrayList<ChatDTO> chatList = game.getChat().getChatList();
            
            for (ChatDTO chat : chatList) {
            	chat.setRead(true);
			}
            
            // The resource ID is only used by ArrayAdapter's own getView, which ChatAdapter
            // overrides.
            mChatAdapter = new ChatAdapter(this, R.id.friendlist, chatList);
            listView.setAdapter(mChatAdapter);
            mChatAdapter.notifyDataSetChanged();
    	}
    	
		// The chat is now on screen, so the push notification is cleared.
		GCMIntentService.removeNotification(this);

        scrollToBottom();
    }    
    
	/**
	 * Push messages arrive off the UI thread, so the rebuild is posted to it.
	 */
	public void refreshChatList()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				setupChatList();
			}
		});
	}


    /**
     * Renders each message as a bubble aligned by sender.
     */
    private class ChatAdapter extends ArrayAdapter<ChatDTO> 
    {
        ArrayList<ChatDTO> data = null;
        
        public ChatAdapter(Context context, int resourceId, ArrayList<ChatDTO> cmEntries) 
        {
            super(context, resourceId, cmEntries);
            
            this.data = cmEntries;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)  
        {
        	ChatDTO chat = data.get(position);
        	
            BOUser user = DataController.getInstance().getUser();
        	
            LinearLayout row = null;
            // Null items get a fresh row so no old row is reused for them.
            if(convertView == null || chat == null) 
            {
            	LayoutInflater layoutInflater = LayoutInflater.from(ChatActivity.this);
      	        row = (LinearLayout)layoutInflater.inflate(R.layout.chatlistitem, null);
            }
            else
            {
            	row = (LinearLayout)convertView;
            }
            
            row.setTag(chat);

            LinearLayout chatBlock = (LinearLayout) row.findViewById(R.id.chatblock);
            LinearLayout innerChatBlock = (LinearLayout) row.findViewById(R.id.innerchatblock);
            
            TextView time = (TextView) row.findViewById(R.id.time);
            TextView chatText = (TextView) row.findViewById(R.id.comment);
    		
    		final float scale = getResources().getDisplayMetrics().density;
    		
    		// At density 1.5 this gives 10 px of border padding and a 60 px offset.
    		int padForBorderPX = (int) (7 * scale);
    		int offsetPX = (int) (40 * scale);
    		
    		if (chat != null)
    		{
        		ActivityUtil.setText(row, R.id.time, StringUtil.formatDateTime(chat.getTime()));
        		ActivityUtil.setText(row, R.id.comment, chat.getChat());
        		
        		// own messages on the left, the opponent's on the right
        		if (chat.getUserId() == user.getId())
        		{
            		ActivityUtil.setBacgroundImage(row, R.id.innerchatblock, R.drawable.chatplayer);
            		
            		chatBlock.setGravity(Gravity.LEFT);
            		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
            		
            		lp.gravity = Gravity.CENTER;
            		
            		time.setGravity(Gravity.LEFT);
            		chatText.setGravity(Gravity.LEFT);
            		
            		LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) innerChatBlock.getLayoutParams();
            	    margins.setMargins(padForBorderPX, padForBorderPX, offsetPX , padForBorderPX);
            	    
            	    innerChatBlock.setLayoutParams(margins);
        		}
        		else
        		{
        			ActivityUtil.setBacgroundImage(row, R.id.innerchatblock, R.drawable.chatopponent);
            		chatBlock.setGravity(Gravity.RIGHT);
            		time.setGravity(Gravity.RIGHT);
            		chatText.setGravity(Gravity.RIGHT);
            		
            		LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) innerChatBlock.getLayoutParams();
            	    margins.setMargins(offsetPX, padForBorderPX, padForBorderPX, padForBorderPX);
            	    innerChatBlock.setLayoutParams(margins);
        		}
        		
        		
    		}

            return row;
        }
    }
    
   	@Override
   	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item 2 is the refresh entry handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.RefreshData);
		return super.onCreateOptionsMenu(menu);
	}
    
 	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{        
		switch (item.getItemId())
		{
			case(2) :
			{
				// Fetches the full chat list for the last game shown; the reply calls
				// serverDataUpdated.
				SudokuDuelController.getInstance().getServerChatList(null, this, mGameId);
				
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void serverDataUpdated() 
	{
		// Every server reply rebuilds the whole list from the game's chat data.
		setupChatList();
	}
	
	@Override
	public void showInfoText(ServerDataUpdatedListener.eInfoReciever reciever, String textToShow) {
		
	}
	
	/**
	 * Needs mChatAdapter, which only exists once setupChatList has run with a current game.
	 */
	public void NotifyUpdate()
	{
		mChatAdapter.notifyDataSetChanged();
	}

}
