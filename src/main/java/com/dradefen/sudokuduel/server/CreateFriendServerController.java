/*
 * Sends a friend DTO to the server and always shows the status message in a long toast, so a
 * failure shows the error text instead.
 */
package com.dradefen.sudokuduel.server;

import android.content.Context;
import android.widget.Toast;

import com.dradefen.sudokuduelmodel.dto.FriendDTO;

public class CreateFriendServerController extends AsyncHttpController {

	private Context mContext;
	
	public CreateFriendServerController(Context context, FriendDTO friend) {
		super("Friend", "CreateFriend", friend);
		
		mContext = context;
	}
	
	@Override
	protected void onPostExecute(Void result) {

		Toast toast = Toast.makeText(mContext, mStatus.getMessage(), Toast.LENGTH_LONG);
		toast.show();
	}
}
