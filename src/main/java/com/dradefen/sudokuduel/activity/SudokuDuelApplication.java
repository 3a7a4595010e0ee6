/*
 * Application subclass that prepares the app's shared singletons before any activity runs. The
 * constructor stores the instance for getApp, which other classes use to reach app resources.
 * onCreate sets the picture folder and registers strings, a string array and drawables with
 * ResourceUtil, then initializes ResourceUtil, creates ResourceController, and loads the user data
 * and then the local data through DataController. onTerminate saves the local data through
 * DataController.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Application;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.utilities.util.PictUtil;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;

public class SudokuDuelApplication extends Application {

   /**
    * Set in the constructor, so getApp works from the moment the application object exists, before
    * onCreate.
    */
   private static SudokuDuelApplication mInstance; 

   public SudokuDuelApplication(){
      mInstance = this;
   }

   @Override
   public void onCreate(){
      super.onCreate();
      // Registration runs before ResourceUtil.initialize and before any DataController loading.
      initializeSystemResources();
      ResourceUtil.getInstance().initialize(this);
      // Called only to create the singleton now; the returned instance is not kept.
      ResourceController.getInstance();
      // User data is loaded before local data, the order both calls run in here.
      DataController.getInstance().loadInitialUserData(this);
      DataController.getInstance().loadLocalData(this);
   }

   private void initializeSystemResources(){
      // Folder segment PictUtil uses for picture files such as the profile picture saved by
      // PreferencesActivity.
      PictUtil.setProgramPath("/sudokuduel/");
      // Registers these resources with ResourceUtil by resource id; any other resource must be
      // added here as well.
      ResourceUtil.getInstance().addStringArray(this, R.array.gamelevels);
      ResourceUtil.getInstance().addString(this, R.string.You);
      ResourceUtil.getInstance().addString(this, R.string.Opp);
      ResourceUtil.getInstance().addString(this, R.string.played);
      ResourceUtil.getInstance().addString(this, R.string.scored);
      ResourceUtil.getInstance().addString(this, R.string.swapped);
      ResourceUtil.getInstance().addString(this, R.string.failed);
      ResourceUtil.getInstance().addString(this, R.string.passed);
      ResourceUtil.getInstance().addString(this, R.string.resigned);
      ResourceUtil.getInstance().addString(this, R.string.NewGame);
      ResourceUtil.getInstance().addString(this, R.string.pieces);
      ResourceUtil.getInstance().addString(this, R.string.points);
      ResourceUtil.getInstance().addString(this, R.string.Second);
      ResourceUtil.getInstance().addString(this, R.string.Seconds);
      ResourceUtil.getInstance().addString(this, R.string.Minute);
      ResourceUtil.getInstance().addString(this, R.string.Minutes);
      ResourceUtil.getInstance().addString(this, R.string.Hour);
      ResourceUtil.getInstance().addString(this, R.string.Hours);
      ResourceUtil.getInstance().addString(this, R.string.Day);
      ResourceUtil.getInstance().addString(this, R.string.Days);
      ResourceUtil.getInstance().addString(this, R.string.Telephone);
      ResourceUtil.getInstance().addString(this, R.string.Solo);
      
      ResourceUtil.getInstance().addString(this, R.string.ERRORRegistreringGCM);
      
      ResourceUtil.getInstance().addDrawable(this, R.drawable.resultwin);
      ResourceUtil.getInstance().addDrawable(this, R.drawable.resultdraw);
      ResourceUtil.getInstance().addDrawable(this, R.drawable.resultloose);
      ResourceUtil.getInstance().addDrawable(this, R.drawable.warninggreen);
      ResourceUtil.getInstance().addDrawable(this, R.drawable.warningorange);
      ResourceUtil.getInstance().addDrawable(this, R.drawable.warningred);
      ResourceUtil.getInstance().addDrawable(this, R.drawable.nopicture);
   }
   
   @Override
   public void onTerminate(){
      // Local data is saved before the framework's own termination step.
      DataController.getInstance().saveLocalData(this);
      super.onTerminate();
   }
   

   /**
    * Static access to the application for code without a Context, such as TutorialActivity's frame
    * thread.
    */
   public static SudokuDuelApplication getApp(){
      return mInstance;
   }
}
