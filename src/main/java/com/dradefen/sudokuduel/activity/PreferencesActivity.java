/*
 * Shows the preference screen with the user's profile picture and a version line, sends the user's
 * preferences to the server whenever one changes, and lets the user replace the profile picture
 * from the gallery. The preference listener is registered in onResume and removed in onPause, so
 * changes reach the server only while this screen is in front. Each change builds a fresh BOUser
 * from the stored preferences and sends it through AsyncUserController with "UpdateUser". A
 * picture pick runs findImage, then the gallery, then onActivityResult, which decodes the image,
 * saves it under the user's id, stores it on the user and refreshes the image view.
 */
package com.dradefen.sudokuduel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.server.AsyncUserController;
import com.dradefen.sudokuduel.server.ServerDataUpdatedListener;
import com.dradefen.sudokuduel.utilities.util.DialogUtil;
import com.dradefen.sudokuduel.utilities.util.PictUtil;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;

public class PreferencesActivity extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener, ServerDataUpdatedListener{

   /**
    * Uri returned by the last gallery pick, set in onActivityResult.
    */
   private Uri mImageCaptureUri;
   /**
    * Request code passed to startActivityForResult and matched in onActivityResult's switch.
    */
   private static final int PICK_FROM_FILE = 1;

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.preferences);
      // The custom layout must hold a ListView with id android.R.id.list, which PreferenceActivity
      // needs, and the picture and versionInfo views that setPicture and setVersion look up next.
      setContentView(R.layout.preferences);

      setPicture();

      setVersion();

      ListView listView = (ListView)findViewById (android.R.id.list);
      // A transparent cache hint keeps the list from painting a solid background over the layout
      // while it scrolls.
      listView.setCacheColorHint (Color.TRANSPARENT);

      // "ProfilePicture" must match a key in the preferences XML, or findPreference returns null;
      // returning true marks the click as handled.
      findPreference("ProfilePicture").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
         @Override
         public boolean onPreferenceClick(Preference preference) {
            findImage();
            return true;
         }
      });
   }

   @Override
   protected void onPause() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // Unregistering here pairs with the registration in onResume, so changes made while paused
      // send no update.
      prefs.unregisterOnSharedPreferenceChangeListener(this);
      super.onPause();
   }

   @Override
   protected void onResume() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      prefs.registerOnSharedPreferenceChangeListener(this);
      super.onResume();
   }

   /**
    * Leaves the image view as the layout set it when the user has no picture; called on create and
    * again after a new picture is stored.
    */
   private void setPicture(){
      BOUser user = DataController.getInstance().getUser();
      if(user.getPictureMe() != null){
         ImageView pictImage = (ImageView)findViewById(R.id.picture);   
         pictImage.setImageBitmap(user.getPictureMe());  
      }
   }
   
   private void setVersion(){
      String version = "";
      // Gives text such as "Version: <version string> build:<build number>".
      version = "Version: " + ResourceUtil.getInstance().getVersionString();
      version += " build:" + ResourceUtil.getInstance().getVersion();
      TextView versiontext = (TextView)findViewById(R.id.versionInfo);
      versiontext.setText(version);
   }
   
   /**
    * The last user built from preferences; replaced on every change and handed to the update task.
    */
   private BOUser mUpdatedUser;
   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Any key triggers this, and the update always carries every preference, not only the
      // changed one.
      mUpdatedUser = new BOUser();
      DataController.getInstance().loadPreferences(this, mUpdatedUser);
      new AsyncUserController(this, "UpdateUser", mUpdatedUser, this).execute();
   }

   private void findImage() {
      // Asks a gallery app to return the content Uri of one image from external storage.
      Intent intent = new Intent(Intent.ACTION_PICK,               
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

      startActivityForResult(intent, PICK_FROM_FILE);    
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      // A cancelled pick returns here and changes nothing.
      if (resultCode != RESULT_OK)
         return;      
      
      Bitmap bitmap = null;
      
      switch (requestCode) {        
      case PICK_FROM_FILE:
         mImageCaptureUri = intent.getData();
         // The MediaStore path is tried first; when the provider gives none, the Uri's own path is
         // used, which for a file Uri is the file path.
         String realPath = getRealPathFromURI( mImageCaptureUri);      
         if(realPath == null){
            realPath = mImageCaptureUri.getPath();
         }  
         try {
            if(realPath != null){
               bitmap = BitmapFactory.decodeFile(realPath);    
            }
         } catch (OutOfMemoryError e) {
            // On out of memory the dialog is shown and the switch is left with bitmap null, so
            // nothing is saved.
            DialogUtil.ShowDialog(this, getResources().getString(R.string.ERROROutOfMemoryPicture));
            break;
         }

         // Reached when there was no path or the file could not be decoded, for example a content
         // Uri without a readable file.
         if(bitmap == null){
            // Fall back to reading the picture through the content resolver
            try {
               bitmap = null;

               BitmapFactory.Options optionsNew = new BitmapFactory.Options();

               InputStream in = null;
               in = getContentResolver().openInputStream(intent.getData());

               // An IOException from opening or reading is swallowed, leaving bitmap null so the
               // save below is skipped.
               bitmap = BitmapFactory.decodeStream(in, null, optionsNew);
               in.close();
            } catch (OutOfMemoryError e) {
               DialogUtil.ShowDialog(this, getResources().getString(R.string.ERROROutOfMemoryPicture));
            } catch (IOException e) {
            } 

         }

         break;
      }       
      
      if(bitmap != null){
         BOUser user = DataController.getInstance().getUser();
         // The picture file is named by user id, e.g. user 42 gives "42.jpg", so a new pick
         // overwrites the old one.
         String fileName = user.getId() + ".jpg";
         PictUtil.saveToFile(fileName, bitmap);
         // Reloading from the file makes the user's picture the stored copy rather than the
         // decoded original.
         Bitmap picture = PictUtil.loadFromFile(fileName);
         DataController.getInstance().getUser().setPictureMe(picture);
         SudokuDuelController.getInstance().savePicture(null, picture);
         // Shows the new picture at once, since the user object now holds it.
         setPicture();
      }
   }

   /**
    * Returns the MediaStore DATA column of the first row, or null when the query gives no cursor or
    * no such column.
    * managedQuery ties the cursor to this activity's lifecycle.
    */
   public String getRealPathFromURI(Uri contentUri) {
      String [] proj  = { MediaStore.Images.Media.DATA };
      Cursor cursor = managedQuery( contentUri, proj, null, null,null);

      if (cursor == null) return null;

      int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
      // A provider without the file path column gives no path either.
      if (column_index < 0) return null;
      cursor.moveToFirst();

      return cursor.getString(column_index);
   }

   /**
    * The result of the "UpdateUser" request is not shown on this screen.
    */
   @Override
   public void serverDataUpdated() {
      
   }

   @Override
   public void showInfoText(eInfoReciever aReceiver, String aText) {
   }
}
