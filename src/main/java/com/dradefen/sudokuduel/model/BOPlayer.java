/*
 * Holds a player's name, running score and latest increment, a pieces string that starts as
 * "123456789", and an extra string. The inherited mId decides the game type and whether the player
 * counts as a computer.
 */
package com.dradefen.sudokuduel.model;

public class BOPlayer extends BO{
  private String mName;
  private int mScore;
  private int mLastScore;
  private String mPieces;
  private String mExtra;
  
  public BOPlayer(){
    mPieces = "123456789";
  }

  public String getName(){
    return mName;
  }
  public void setName(String name){
    mName = name;
  }
  
  public int getLastScore(){
    return mLastScore;
  }
  public int getScore(){
    return mScore;
  }
  public void setScore(int score){
    mScore = score;
  }
  /**
   * Records the increment so getLastScore reports the most recent gain.
   */
  public void addToScore(int score){
    mScore += score;
    mLastScore = score;
  }

  public String getPieces(){
    return mPieces;
  }
  public void setPieces(String pieces){
    mPieces = pieces;
  }
  
  public String getExtra() {
    return mExtra;
  }
  public void setExtra(String extra) {
    mExtra = extra;
  }
  
  /**
   * An id of -2 maps to Solo and -1 to Phone; any other id counts as an opponent.
   */
  public BOGame.eGameType getGameType(){
    if (mId == -2){
      return BOGame.eGameType.Solo;
    }else if (mId == -1){
      return BOGame.eGameType.Phone;
    }else{
      return BOGame.eGameType.Opponent;
    }
  }
  
  /**
   * Both Solo and Phone players count as computer.
   */
  public boolean isComputer() {
    return (getGameType() != BOGame.eGameType.Opponent);
  }
  
  public boolean isHuman(){
    return !isComputer();
  }
}
