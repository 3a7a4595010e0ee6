/*
 * Models a numbered piece with a base score, the cell it sits on and an owner type. The owner type
 * decides whether the piece counts toward the board encoding, whether the player can still pick it
 * up, and its text colour. play, unplay and removeFromBoard move a piece between owner types.
 * getTotalScore reads the bonus of the piece's cell, so it needs the piece placed on a cell, and
 * getMove includes the cell and score only when the piece has one.
 */
package com.dradefen.sudokuduel.model;

import android.graphics.Color;

public class BOPiece extends BO  implements Comparable<BOPiece>{
  private int mNumber;
  private int mScore;
  private BOCell mCell;
  private BOPiece.eOwnerType mOwnerType;
  private boolean mSelected;

  public BOPiece(eOwnerType ownerType){
    mOwnerType = ownerType;
  }

  /**
   * True for board, opponent, new opponent and played pieces. Pieces still being placed, errors,
   * notes, stack, preselected and solution pieces are excluded.
   */
  public boolean isBoardSetting(){
    if (mOwnerType == eOwnerType.Board){
      return true;
    }else if (mOwnerType == eOwnerType.MePlayed){
      return true;
    }else if (mOwnerType == eOwnerType.Opponent){
      return true;
    }else if (mOwnerType == eOwnerType.OpponentNew){
      return true;
    }
    
    return false;
  }
  
  public enum eOwnerType {
    Board, Opponent, OpponentNew, Note, Stack, MePutOnBoard, MePlayed, MePreselected, MeError, Solution
  }

  public void setOwnerType(eOwnerType ownerType){
    mOwnerType = ownerType;
  }
  public eOwnerType getOwnerType(){
    return mOwnerType;
  }
  
  public BOCell getCell(){
    return mCell;
  }
  public void setCell(BOCell cell){
    mCell = cell;
  }
    
  public int getNumber(){
    return mNumber;
  }
  public void setNumber(int number){
    mNumber = number;
  }

  public void setScore(int score){
    mScore = score; 
  }
  public int getScore(){
    return mScore;
  }
  
  /**
   * Applies the cell bonus. A bonus of 2 or 3 multiplies the score, so score 4 on a 3-point cell
   * gives 12; a bonus of 4 adds 5 and a bonus of 5 adds 10. Any other bonus, including 0, leaves
   * the score unchanged. Throws NullPointerException when the piece is not on a cell.
   */
  public int getTotalScore(){
    int totalScore = 0;
    
    int bonus = mCell.getBonusPoint();
    if (bonus >= 2 && bonus <= 3) {
      totalScore = bonus * mScore;
    }
    else if (bonus == 4) {
      totalScore = mScore + 5;
    }
    else if (bonus == 5) {
      totalScore = mScore + 10;
    }
    else {
      totalScore = mScore;
    }
    
    return totalScore;
  }
  
  public boolean isPreselected(){
    if (mOwnerType.equals(BOPiece.eOwnerType.MePreselected)){
      return true;
    }
    
    return false;
  }
  public boolean isSelected(){
    return mSelected;
  }
  public void setSelected(boolean selected){
    mSelected = selected;
  }
  
  /**
   * Only pieces the player has placed but not played, or that are marked wrong, can be picked up
   * again.
   */
  public boolean isSelectableOnBoard(){
    if (mOwnerType.equals(BOPiece.eOwnerType.MePutOnBoard) || mOwnerType.equals(BOPiece.eOwnerType.MeError)){
      return true;
    }
    
    return false;
  }
  
  /**
   * Clears the cell's side of the link first, then this side, and returns the piece to the stack.
   */
  public void removeFromBoard(){
    if (mCell != null){
      mCell.setPiece(null);
    }
    mCell = null;
    this.setOwnerType(eOwnerType.Stack);
  }
  /**
   * Only a piece on a cell changes state, so a stack piece is never marked as put on the board or
   * played.
   */
  public void unplay(){
    if (mCell != null){
      this.setOwnerType(eOwnerType.MePutOnBoard);
    }
  }
  public void play(){
    if (mCell != null){
      this.setOwnerType(eOwnerType.MePlayed);
    }
  }
  
  /**
   * Owner types not listed (Note, Stack, MePreselected, Solution) fall through to magenta.
   */
  public int getTextColor(){
    int grayColor = Color.rgb(66, 66, 66);
    
    if (mOwnerType == eOwnerType.Board){
      return grayColor;
    }else if (mOwnerType == eOwnerType.Opponent){
      return grayColor;
    }else if (mOwnerType == eOwnerType.MePlayed){
      return grayColor;
    }else if (mOwnerType == eOwnerType.MePutOnBoard){
      return Color.rgb(0, 20, 150);
    }else if (mOwnerType ==  eOwnerType.MeError){
      return Color.rgb(150, 0, 20);
    }else if (mOwnerType == eOwnerType.OpponentNew){
      return grayColor;
    }
    
    return Color.MAGENTA;
  }
  
  /**
   * Math.random() is in [0, 1), so this yields 1 to 9, and getRandomScore yields 1 to 5.
   */
  public static int getRandomNumber(){
    return 1 + (int)(Math.random() * 9);
  }
  public static int getRandomScore(){
    return 1 + (int)(Math.random() * 5);
  }
  
  /**
   * Orders by number, then by score, both ascending.
   */
  public int compareTo(BOPiece piece) {
    if (piece.mNumber == mNumber) {
      if (piece.mScore == mScore) {
        return 0; // equals
      }
      else if (piece.mScore > mScore) {
        return -1; // less
      }
      else {
        return 1; // more
      }
    }
    else if (piece.mNumber > mNumber) {
      return -1; // less
    }
    else {
      return 1; // more
    }
  }
    
  /**
   * Appends x, y and number as digits after the play prefix, then a semicolon, the score prefix
   * and the total score; number 7 at x=2, y=5 puts "257" after the play prefix. Without a cell,
   * only the play prefix and a space are returned.
   */
  public String getMove(){
    String move = BOGame._MovePlay + " ";
    if (mCell != null) {
      move += Integer.toString(mCell.getX()) + Integer.toString(mCell.getY()) + Integer.toString(mNumber);
      move += ";";
      move += BOGame._MoveScore + " " + getTotalScore();
    }
    
    return move;
  }
  
}
