/*
 * Sends a new comment DTO to the server and, only when the status code is 0, shows the server's
 * message in a long toast.
 */
package com.dradefen.sudokuduel.server;

import android.content.Context;
import android.widget.Toast;

import com.dradefen.sudokuduelmodel.dto.CommentsDTO;

public class CommentsServerController extends AsyncHttpController {

	private Context mContext;
	
	public CommentsServerController(Context context, CommentsDTO comments) {
		super("Comments", "CreateComment", comments);
		
		mContext = context;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (mStatus.getCode() == 0) {

			Toast toast = Toast.makeText(mContext, mStatus.getMessage(), Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
