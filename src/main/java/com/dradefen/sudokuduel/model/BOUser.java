/*
 * Holds the user's account and settings: name, email, password and its hash, picture, and flags
 * for sound, vibration, commercials, screen wake, login and test status. setPassword keeps the
 * hash in step with the plain password through the controller singleton. getUserDTO copies the
 * account fields into a UserDTO.
 */
package com.dradefen.sudokuduel.model;

import android.graphics.Bitmap;

import com.dradefen.sudokuduel.controller.SudokuDuelController;
import com.dradefen.sudokuduelmodel.dto.UserDTO;

public class BOUser extends BO {
  private Bitmap mPictureMe;
  private String mUsername;
  private String mPassword;
  private String mEmail;
  private String mEncryptedPassword;
  private boolean mPlaySound;
  private boolean mVibrate;
  private boolean mShowComercials;
  private boolean mKeepScreenAlive;
  private boolean mUserLoggedIn;
  private boolean mTestUser;
  
  /**
   * Starts with id -1, commercials shown and the screen kept alive; the sound, vibration, login
   * and test flags default to false.
   */
  public BOUser(){
    mId = -1;
    mShowComercials = true;
    mKeepScreenAlive = true;
  }
  
  public String getUsername(){
    return mUsername;
  }
  public void setUsername(String username){
    mUsername = username;
  }

  public String getPassword(){
    return mPassword;
  }
  /**
   * Hashes through SudokuDuelController.getInstance(), so the controller must be available
   * whenever a password is set.
   */
  public void setPassword(String password){
    mPassword = password;
    mEncryptedPassword = SudokuDuelController.getInstance().hashString(mPassword);
  }
  public String getEncryptedPassword(){
    return mEncryptedPassword;
  }
  /**
   * Sets the hash alone and leaves the plain password as it was.
   */
  public void setEncryptedPassword(String encryptedPassword){
    mEncryptedPassword = encryptedPassword;
  }
  
  public String getEmail(){
    return mEmail;
  }
  public void setEmail(String email){
    mEmail = email;
  }
  
  public boolean isUserLoggedIn(){
    return mUserLoggedIn;
  }
  public void setUserLoggedIn(boolean loggedIn) {
    mUserLoggedIn = loggedIn;
  }
  
  public Bitmap getPictureMe(){
    return mPictureMe;
  }
  public void setPictureMe(Bitmap me){
    mPictureMe = me;
  }

  public boolean isPlaySound(){
   return mPlaySound;
  }
  public void setPlaySound(boolean playSound){
    mPlaySound = playSound;
  }
  
  public boolean isVibrate(){
    return mVibrate;
  }
  public void setVibrate(boolean vibrate){
    mVibrate = vibrate;
  }

  public boolean isShowComercials(){
    return mShowComercials;
  }
  public void setShowComercials(boolean showComercials){
    mShowComercials = showComercials;
  }

  public boolean isKeepScreenAlive(){
    return mKeepScreenAlive;
  }
  public void setKeepScreenAlive(boolean keepScreenAlive){
    mKeepScreenAlive = keepScreenAlive;
  }
  
  public boolean isTestUser(){
    return mTestUser;
  }
  public void setTestUser(boolean testUser){
    mTestUser = testUser;
  }
  
  /**
   * Puts the hash, not the plain password, into the password field. The picture, sound, vibration,
   * screen-wake and login settings are not copied.
   */
  public UserDTO getUserDTO(){
    UserDTO result = new UserDTO();
    
    result.setId(mId);
    result.setUsername(mUsername);
    result.setPassword(mEncryptedPassword);
    result.setEmail(mEmail);
    result.setShowCommercials(mShowComercials);
    result.setTestUser(mTestUser);
    
    return result;
  }
}
