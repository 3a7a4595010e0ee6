/*
 * Splash screen that decides where the app goes at launch. onCreate records the start time and
 * runs startFirstActivity on an AsyncTask worker thread. A user who is not logged in but has a
 * stored username is logged in through AsyncUserController, whose result comes back in
 * serverDataUpdated; one without a username goes to LoginActivity. Once past login, startActivity
 * keeps the splash up for at least one second, then startActivityPart2 either forces an update
 * through the store when the server reports a newer build, or opens the invite screen for a link
 * or the game list, possibly pointed at a game from a notification.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.dradefen.sudokuduel.GCMIntentService;
import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.server.AsyncUserController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;
import com.dradefen.sudokuduel.utilities.util.DialogUtil;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;

import java.util.Date;

public class StartActivity extends Activity implements ServerDataUpdatedListener{
   /**
    * Set in onCreate and read by startActivity to keep the splash visible at least 1000 ms.
    */
   private Date mStartTime;
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.startactivity);   
      mStartTime = new Date();
      new  StartActivityAsync().execute();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }   
   
   /**
    * doInBackground runs on a worker thread, so the splash wait in startActivity does not block
    * the UI thread on this path.
    */
   public class StartActivityAsync extends AsyncTask<Void, Void, Void> {

      @Override
      protected Void doInBackground(Void... params) {
         startFirstActivity();
         return null;
      }      
   }

   private void startFirstActivity(){   
      //If not logged in, log in with the stored username or send the user to the LoginActivity
      if(DataController.getInstance().getUser().isUserLoggedIn() == false){
         if(DataController.getInstance().getUser().getUsername() != null){
            // This activity is the listener, so serverDataUpdated continues the start once the
            // login request answers.
            new AsyncUserController(this, "Login", DataController.getInstance().getUser(), this).execute();
         }
         else{
            startActivity(new Intent().setClass(this, LoginActivity.class));         
            // Finishing removes the splash, so back from LoginActivity does not return to it.
            this.finish();
         }
      }
      else{
         startActivity();
      }
   }
   
   private void startCommandActivity(){
      // A non-null Uri means the app was opened from a link rather than the launcher or a
      // notification.
      Uri uri = getIntent().getData();
      if(uri != null){    
         //The app was started from a link
         Intent intent = new Intent().setClass(this, InviteUsernameActivity.class);
         // getQueryParameter gives null when the link has no request_ids, and that null is passed
         // on.
         intent.putExtra("request_ids", uri.getQueryParameter("request_ids"));
         intent.putExtra(NewGameActivity._GameLevel, 2);
         // CLEAR_TOP drops activities above an existing instance of the target, so the target is
         // not stacked twice.
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(intent);
      }
      else{  
         Intent intent = new Intent().setClass(this, GameListActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("NewUser", false);
         // A tapped notification carries its payload (userId|action|gameId|userName[|...]) in
         // "Command": a move, resignation or chat opens that game from the list, a chat on its chat.
         String command = getIntent().getStringExtra("Command");
         if(command != null){
            // split takes a regex, so the pipe is escaped; "5|<move action>|42|bob" gives infos[1]
            // the action and infos[2] "42", so the list opens game 42 with Chat false.
            String[] infos = command.split("\\|");
            if(GCMIntentService.GCM_GAME_MOVE.equals(infos[1]) || GCMIntentService.GCM_GAME_RESIGN.equals(infos[1]) || GCMIntentService.GCM_CHAT.equals(infos[1])){
               intent.putExtra("Game", true);
               intent.putExtra("GameId", Long.parseLong(infos[2]));
               intent.putExtra("Chat", GCMIntentService.GCM_CHAT.equals(infos[1]));
            }
         }
         startActivity(intent);
      }
   }
   
   /**
    * Pads the splash to one second: 300 ms after onCreate it sleeps 700 ms, after 1200 ms the
    * delay is -200 and it goes on at once; an interrupt cuts the wait short.
    */
   private void startActivity(){
      try {
         Date stopTime = new Date();
         long timeSpent = stopTime.getTime() - mStartTime.getTime();
         long delay = 1000 - timeSpent;
         if(delay > 0){
            Thread.sleep(delay);
         }
      } catch (InterruptedException e) {
      }
      startActivityPart2();
   }
   
   private void startActivityPart2(){
      if(DataController.getInstance().getUser().isUserLoggedIn() == true){   
         // Installed build older than the server's forces an update; this branch does not finish,
         // and UpdateAppTask finishes after opening the store.
         if(ResourceUtil.getInstance().getVersion() < SudokuDuelController.getInstance().getServerAppBuildNumber()){
            DialogUtil.ShowDialog(this, R.string.YouMustUpdateApp);
            new UpdateAppTask().execute("");
         }
         else{
            startCommandActivity();
            this.finish();
         }

      }
      else{
         // Reached after a failed login from serverDataUpdated, since the login flag is checked
         // again here.
         startActivity(new Intent().setClass(this, LoginActivity.class)); 
         this.finish();
      }
   }
   

   /**
    * Waits 3 seconds on a worker thread, then on the UI thread opens the app's store page in the
    * market app, or the web page when no app handles the market Uri, and finishes.
    */
   private class UpdateAppTask extends AsyncTask<String, Void, String> {
      @Override
      protected void onPreExecute() {
      }
      @Override
      protected String doInBackground(String... params) {
         // Give the user time to read the update message
         try {
            Thread.sleep(3000);
         } catch (InterruptedException e) {
         }
         return "Executed";
      }
      @Override
      protected void onProgressUpdate(Void... values) {
      }
      @Override
      protected void onPostExecute(String result) {
         try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("market://details?id=" + getPackageName())));
         } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
         }
         finish();
      }
   }


   
   @Override
   public void serverDataUpdated() {
      // Called with the result of the "Login" request; either way startActivity runs, and
      // startActivityPart2 sends a failed login to LoginActivity.
      if(DataController.getInstance().getUser().isUserLoggedIn() == true){
         Toast.makeText(this, (getResources().getText(R.string.LoggedIn)), Toast.LENGTH_LONG).show();
      }
      else{
         Toast.makeText(this, (getResources().getText(R.string.LoginFailed)), Toast.LENGTH_LONG).show();
      }
      startActivity();
      
   }
   @Override
   public void showInfoText(eInfoReciever aReceiver, String aText) {
      
   }   
}
