/*
 * Models one board square: its fixed coordinates, the piece on it, the solution piece, its bonus
 * points and a list of pencil-mark notes. setPiece links the piece back to this cell. Notes added
 * through addNote or addOrRemoveNote never hold the same number twice.
 */
package com.dradefen.sudokuduel.model;

import java.util.ArrayList;

public class BOCell extends BO {
  private int mX;
  private int mY;
  
  private ArrayList<Integer> mNotes;
  private BOPiece mPiece;
  private BOPiece mSolution;
  private int mBonusPoint;

  public BOCell(int X, int Y){
    mNotes  = new ArrayList<Integer>();
    mX = X;
    mY = Y;
  }
    
  public int getX() {
    return mX;
  }
  public int getY() {
    return mY;
  }

  public BOPiece getPiece() {
    return mPiece;
  }
  /**
   * Links a non-null piece back to this cell; setting null leaves the old piece's cell reference
   * untouched.
   */
  public void setPiece(BOPiece piece) {
    mPiece = piece;
    
    if (mPiece != null) {
      mPiece.setCell(this);
    }
  }
  
  public BOPiece getSolution() {
    return mSolution;
  }
  public void setSolution(BOPiece solution) {
    mSolution = solution;
  }

  public int getBonusPoint(){
    return mBonusPoint;
  }
  public void setBonusPoint(int bonusPoint){
    mBonusPoint = bonusPoint;
  }

  public ArrayList<Integer> getNotes() {
    return mNotes;
  }
  public void clearNotes() {
    mNotes.clear();
  }
  /**
   * The Integer unboxes for ==, so values are compared, and only the first match is removed.
   */
  public void removeNote(int pNumber) {
    int i;

    for (i = 0; i < mNotes.size(); i++) {
      if (mNotes.get(i) == pNumber) {
        mNotes.remove(i);
        break;
      }
    }
  }
  public boolean hasNote(int pNumber) {
    int i;

    for (i = 0; i < mNotes.size(); i++) {
      if (mNotes.get(i) == pNumber) {
        return true;
      }
    }

    return false;
  }
  public int getNotesCount() {
    return mNotes.size();
  }
  /**
   * An empty cell is selectable; otherwise the piece decides.
   */
  public boolean isSelectableOnBoard(){
    if (mPiece != null){
      return mPiece.isSelectableOnBoard();
    }
    
    return true;
  }

  /**
   * Toggles the note and returns true when it was added.
   */
  public boolean addOrRemoveNote(int pNumber) {
    if (hasNote(pNumber)) {
      removeNote(pNumber);
      return false;
    }
    else {
      mNotes.add(pNumber);
      return true;
    }
  }
  /**
   * Removing first moves an existing note to the end instead of adding it twice.
   */
  public void addNote(int pNumber) {
    removeNote(pNumber);
    mNotes.add(pNumber);
  }
}
