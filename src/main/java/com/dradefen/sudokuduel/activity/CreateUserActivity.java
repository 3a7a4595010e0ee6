/*
 * Lets a person create an account. onCreate builds one empty BOUser and wires the create button.
 * Each click copies the username, password and email fields into that BOUser and, if username and
 * password are non-empty, starts an AsyncUserController request with "CreateUser".
 * serverDataUpdated then opens the game list, flagged as a new user, or shows an error dialog.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.content.Intent;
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

public class CreateUserActivity extends Activity implements ServerDataUpdatedListener {

	private BOUser mNewUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createuser);

		// The same BOUser is reused for every attempt, and each click overwrites its fields before
		// sending.
		mNewUser = new BOUser();

		setupButtons();
	}

	public void setupButtons() {
		TextView tV_header = (TextView) findViewById(R.id.header);
		tV_header.setTypeface(ResourceController.getInstance().getTypefaceRegular());
		ActivityUtil.useTypeface(this, R.id.welcometext);
		ActivityUtil.useTypeface(this, R.id.createuser);

		Button b_createUser = (Button) findViewById(R.id.createuser);

		b_createUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getInputData()){
					new AsyncUserController(CreateUserActivity.this, "CreateUser", mNewUser, CreateUserActivity.this).execute();
				} else {
					DialogUtil.ShowDialog(CreateUserActivity.this, R.string.ERRORUsernameAndPassword);
				}
			}
		});

	}

	private boolean getInputData() {
		mNewUser.setUsername(ActivityUtil.getValueAsText(this, R.id.username));
		mNewUser.setPassword(ActivityUtil.getValueAsText(this, R.id.password));
		mNewUser.setEmail(ActivityUtil.getValueAsText(this, R.id.email));
		// Only username and password must be non-empty, and email may stay blank; e.g. username
		// "anna" with an empty password returns false and shows the error dialog.
		if(mNewUser.getUsername().length() > 0 && mNewUser.getPassword().length() > 0){
			return true;
		}
		return false;
	}

	@Override
	public void serverDataUpdated() {
		// Success is judged by whether DataController's user is now logged in, not by anything
		// passed to this callback.
		if (DataController.getInstance().getUser().isUserLoggedIn()) {
			Intent goToGameList = new Intent().setClass(this, GameListActivity.class);
			goToGameList.putExtra("NewUser", true);
			startActivity(goToGameList);
			// Finishing removes the form, so Back from the game list does not return here.
			finish();
		} else {
			DialogUtil.ShowDialog(CreateUserActivity.this, R.string.ERRORCreateUser);
		}
	}

	@Override
	public void showInfoText(eInfoReciever eInfo, String log) {
	}
}
