/*
 * Plays the tutorial as a slideshow of drawables named bg_tutorial_play_1 to bg_tutorial_play_7.
 * playTutorial attaches a tap listener to the image view and starts a background thread that
 * decodes each frame, posts it to the view on the UI thread, waits 2 seconds and moves to the
 * next, wrapping after the seventh. The volatile flag is shared between that thread, the tap
 * listener and onDestroy; clearing it ends the loop, and the thread then finishes the activity.
 */
package com.dradefen.sudokuduel.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;

public class TutorialActivity extends Activity{
   
   private AnimationDrawable mFrameAnimation = null;
   /**
    * Cleared by a tap or when the screen is destroyed. The loop checks it once per frame, so
    * finishing can lag a tap by up to about 2 seconds.
    */
   private volatile boolean mContinueAnimation = true;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
      setContentView(R.layout.tutorialactivity);
      
      // onCreate runs on the UI thread, so runOnUiThread inside playTutorial runs its code at
      // once.
      playTutorial();
   }
   
   @Override
   protected void onDestroy() {
      // Leaving with back ends the frame loop as a tap does.
      mContinueAnimation = false;
      super.onDestroy();
   }
   
   private void playTutorial(){
      this.runOnUiThread(new Runnable() {
         public void run() {
            // Final so the frame thread and the posted runnables can use the same view.
            final ImageView splashView = (ImageView) findViewById(R.id.splash);
            splashView.setOnClickListener(new View.OnClickListener(){
               @Override
               public void onClick(View v) {
                  mContinueAnimation = false;
               }});
            new Thread(){
               @Override
               public void run(){
                  int i = 1;
                     while (mContinueAnimation) {
                       Resources res = getResources();
                       // Looks up the drawable by name in the DataController.APP_PACKAGENAME
                       // package, e.g. i=3 gives "bg_tutorial_play_3".
                       int resource = res.getIdentifier("bg_tutorial_play_"+i , "drawable", DataController.APP_PACKAGENAME);  
                   
                       // Decoding on this worker thread keeps the UI thread free; only setting the
                       // drawable is posted.
                       final Bitmap bmap = BitmapFactory.decodeResource(res,resource);                   
                       final BitmapDrawable bitmap = new BitmapDrawable(SudokuDuelApplication.getApp().getResources(), bmap);
                       try {
                         // Views may only be changed on the UI thread, so each frame is posted
                         // there.
                         TutorialActivity.this.runOnUiThread(new Runnable() {
                           public void run() {
                             splashView.setImageDrawable(bitmap);
                           }
                         });
                         // Each frame shows for 2 seconds; the flag is rechecked only after this
                         // sleep.
                         Thread.sleep(2000);
                       } catch (InterruptedException e) {
                         e.printStackTrace();
                       }
                       i++;
                       // Start over from the first frame until the user taps
                       if(i > 7) i = 1; 
                     }
                     // Finishing from this thread once the flag is cleared closes the tutorial
                     // after a tap.
                     finish();
               }
            }.start();            
         }
       });
   }
   
}
