/*
 * Holds a 9 by 9 grid of BOCell objects indexed [x][y] and manages bonus-point cells, note
 * clean-up and string encodings of the board. createCells, reached through setupBoard, must run
 * before any other method, since every other method reads the cells it creates. Bonus cells travel
 * as a digit string: getBonus writes it, and setBonus reads it back through setupPointCells.
 * updateBonusFields tops the board up to four bonus cells, either at random or by ranking free
 * cells with the evaluateBonus helpers. getBoardSetting and getNotesSetting serialise the pieces
 * and the pencil notes.
 */
package com.dradefen.sudokuduel.model;

import java.util.ArrayList;
import java.util.Collections;

public class BOBoard extends BO {
  private BOCell[][] mCells;
  /**
   * Three-characters-per-cell bonus encoding last passed to setBonus, which setupPointCells
   * re-reads.
   */
  private String mBonus;
  /**
   * When true, updateBonusFields places bonus cells on random free cells; when false it uses the
   * free-space ranking.
   */
  private boolean mRandomBonus;
  
  public BOBoard() {
    mCells = new BOCell[9][9];
    mRandomBonus = true;
  }
  
  /**
   * Scans x outer and y inner, appending x, y and the points for each bonus cell, so a 3-point
   * bonus at x=2, y=5 adds "253". A board without bonus cells gives an empty string.
   */
  public String getBonus() {
    String bonus = "";
    int x, y;
    
    for (x = 0; x < 9; x++) {
      for (y = 0; y < 9; y++) {
        if (mCells[x][y].getBonusPoint() > 0) {
          bonus = bonus + x + y + (mCells[x][y].getBonusPoint());
        }
      }
    }
    
    return bonus;
  }
  /**
   * Replaces the encoding and reapplies it to the cells at once, so the cells must already exist.
   */
  public void setBonus(String bonus){
    mBonus = bonus;
    setupPointCells();
  }
  
  public void setupBoard(){
    createCells();
  }


  //#region Cells
  public void createCells(){
    int x, y;

    for (y = 0; y < 9; y++){
      for (x = 0; x < 9; x++){
        mCells[x][y] = new BOCell(x, y);
      }
    }
  }
  /**
   * First clears every bonus, so cells absent from the string lose old bonuses, then reads three
   * characters per entry: "253" gives cell (2,5) 3 points. A length that is not a multiple of
   * three makes charAt run past the end and throw.
   */
  public void setupPointCells(){
    int x, y, i, bonus;
    
    for (y = 0; y < 9; y++) {
      for (x = 0; x < 9; x++) {
        mCells[x][y].setBonusPoint(0);
      }
    }
    
    // Each bonus is encoded as three digits: x, y, bonus points
    for (i = 0; i < mBonus.length(); i = i + 3) {
      x = Integer.parseInt(mBonus.charAt(i) + "");
      y = Integer.parseInt(mBonus.charAt(i + 1) + "");
      bonus = Integer.parseInt(mBonus.charAt(i + 2) + "");
      mCells[x][y].setBonusPoint(bonus);
    }
  }
  //#endregion
   
  private boolean isRoomForBonus(int x, int y){
    if (mCells[x][y].getPiece() == null && mCells[x][y].getBonusPoint() == 0){
      return true;
    }
    
    return false;
  }
  
  /**
   * Counts cells that can take a bonus in the half-open ranges [xStart, xLast) by [yStart, yLast).
   */
  private int evaluateBonusSquare(int xStart, int xLast, int yStart, int yLast){
    int result = 0;
    int x, y;
    
    for (x = xStart; x < xLast; x++){
      for (y = yStart; y < yLast; y++){
        if (isRoomForBonus(x, y)){
          result += 1;
        }
      }
    }
    
    return result;
  }
  /**
   * Rounds each coordinate down to the start of its 3x3 box (x=7 gives 6) and counts the free
   * cells in that box.
   */
  private int evaluateBonusSquare(int x, int y){
    int xStart = 0;
    int yStart = 0;
    
    if (x < 3){
      xStart = 0;
    }else if (x < 6){
      xStart = 3;
    }else if (x < 9){
      xStart = 6;
    }
    
    if (y < 3){
      yStart = 0;
    }else if (y < 6){
      yStart = 3;
    }else if (y < 9){
      yStart = 6;
    }
    
    return evaluateBonusSquare(xStart, xStart + 3, yStart, yStart + 3);
  }
  
  /**
   * Scores a cell by the smallest free count among its column (x fixed), its row (y fixed) and its
   * box. A cell whose column has 5 free cells, row 8 and box 3 scores 3, so a high score means
   * free space on all three lines.
   */
  private int evaluateBonusFields(int x, int y){
    int resultX = 0;
    int resultY = 0;
    int i;
    
    for (i = 0; i < 9; i++){
      if (isRoomForBonus(x, i)){
        resultX += 1;
      }
      if (isRoomForBonus(i, y)){
        resultY += 1;
      }
    }
    int resultXY = evaluateBonusSquare(x, y);
        
    return Math.min(Math.min(resultX, resultY), resultXY);
  }
  
  /**
   * Pairs a free cell's coordinates with its score from evaluateBonusFields(x, y).
   */
  private class BonusField implements Comparable<BonusField> {
    public int mX, mY;
    public Integer mEmptyCount;
    
    // Sorts descending by empty count
    @Override
    public int compareTo(BonusField another){
      // Comparing another against this reverses the natural Integer order, so Collections.sort
      // puts the highest count first.
      return another.mEmptyCount.compareTo(mEmptyCount);
    }
  }
  /**
   * Builds one entry per cell that can take a bonus and sorts them highest score first; the list
   * is empty when no cell qualifies.
   */
  private ArrayList<BonusField> evaluateBonusFields(){
    ArrayList<BonusField> result = new ArrayList<BonusField>();
    int x, y;
    
    for (x = 0; x < 9; x++){
      for (y = 0; y < 9; y++){
        if (isRoomForBonus(x, y)){
          int fieldCount = evaluateBonusFields(x, y);
        
          BonusField orderedField = new BonusField();
          orderedField.mX = x;
          orderedField.mY = y;
          orderedField.mEmptyCount = fieldCount;
          result.add(orderedField);
        }
      }
    }
    
    Collections.sort(result);
    
    return result;
  }
  
  /**
   * Expects the list sorted highest first. It collects the leading run of entries that share the
   * top count and picks one uniformly at random, so ties among the best cells are broken randomly.
   */
  private BonusField getHighestRandomField(ArrayList<BonusField> ordered){
    ArrayList<BonusField> result = new ArrayList<BonusField>();
    
    int highest = ordered.get(0).mEmptyCount;
    int i;
    
    for (i = 0; i < ordered.size(); i++){
      BonusField current = ordered.get(i);
      if (current.mEmptyCount != highest){
        break;
      }
      
      result.add(current);
    }
    
    i = (int)(Math.random() * result.size());
    
    return result.get(i);
  }
  
  /**
   * Counts existing bonus cells and placed pieces, then adds bonus cells until the count reaches
   * four. As the board fills, the count is inflated so fewer cells are added: with 1 bonus cell
   * and 72 pieces the count becomes 3 and one cell is added. Above 78 pieces the count is set to 4
   * and none are added.
   */
  public void updateBonusFields(){
    int x, y;
    int bonusPieces = 0;
    int pieces = 0;
    
    for (x = 0; x < 9; x++){
      for (y = 0; y < 9; y++){
        if (mCells[x][y].getBonusPoint() > 0){
          bonusPieces += 1;
        }
        
        if (mCells[x][y].getPiece() != null){
          pieces += 1;
        }
      }
    }
    
    if (pieces > 78){
      bonusPieces = 4;
    }else if (pieces > 75){
      bonusPieces += 3;
    }else if (pieces > 70){
      bonusPieces += 2;
    }else if (pieces > 60){
      bonusPieces += 1;
    }

    if (mRandomBonus) {
      while (bonusPieces < 4){
        // Retries random coordinates until it hits an empty cell without a bonus; the points come
        // out as 2, 3 or 4.
        x = (int) (Math.random() * 9);
        y = (int) (Math.random() * 9);
  
        BOCell cell = mCells[x][y];
        if (cell.getPiece() == null && mCells[x][y].getBonusPoint() == 0){
          cell.setBonusPoint((int) (Math.random() * 3) + 2);
          bonusPieces += 1;
        }
      }
    }else{
      // Re-ranks on each pass, because each placement changes the free counts of its row, column
      // and box.
      while (bonusPieces < 4) {
        ArrayList<BonusField> ordered = evaluateBonusFields();
        
        BonusField best = getHighestRandomField(ordered);
        BOCell cell = mCells[best.mX][best.mY];
        if (cell.getPiece() == null) {
          cell.setBonusPoint((int) (Math.random() * 3) + 2);
        }
        bonusPieces += 1;
      }
    }
  }
   
  public BOCell getCell(int x, int y) {
    return mCells[x][y];
  }
  
  /**
   * Counts the cells with no piece, from 0 to 81.
   */
  public int getSquaresLeft(){
    int found = 0;
    int x, y;
    
    for (x = 0; x < 9; x++){
      for (y = 0; y < 9; y++){
        BOCell cell = getCell(x, y);
        if (cell.getPiece() == null){
          found++;
        }
      }
    }
    
    return found;
  }
  
  /**
   * Counts pieces by number into slots 0 to 9; a number outside that range would throw.
   */
  public int[] getPieces(){
    int[] result = new int[10];
    int x, y;
    
    for (x = 0; x < 9; x++){
      for (y = 0; y < 9; y++){
        BOCell cell = getCell(x, y);
        BOPiece piece = cell.getPiece();
        
        if (piece != null){
          result[piece.getNumber()]++;
        }
      }
    }
    
    return result;
  }
  
  /**
   * Ignores a null cell, an empty cell and a piece marked MeError, so a wrong entry does not clear
   * notes; otherwise it delegates with the piece's position and number.
   */
  public void removeRelatedNotes(BOCell fromCell){
    BOPiece piece = fromCell != null ? fromCell.getPiece() : null;
    
    if (fromCell == null || piece == null || piece.getOwnerType() == BOPiece.eOwnerType.MeError){
      return;
    }
    
    removeRelatedNotes(fromCell.getX(), fromCell.getY(), fromCell.getPiece().getNumber());
  }
  /**
   * Removes the note for number from every cell in the row y=pY, the column x=pX and the enclosing
   * 3x3 box. Cells that lie in more than one of these get the removal again, which does nothing
   * once the note is gone.
   */
  public void removeRelatedNotes(int pX, int pY, int number){
    BOCell relatedCell;
    int x, y;
    int startingPointX, startingPointY;
    
    // Row
    for (x = 0; x < 9; x++){
      relatedCell = getCell(x, pY);
      relatedCell.removeNote(number);
    }
    
    // Column
    for (y = 0; y < 9; y++){
      relatedCell = getCell(pX, y);
      relatedCell.removeNote(number);
    }
    
    // pX - pX % 3 rounds down to the box start, so 7 gives 6.
    startingPointX = (pX - (pX % 3));
    if (startingPointX < 0) {
      startingPointX = 0;
    }
    // Square
    startingPointY = (pY - (pY % 3));
    if (startingPointY < 0) {
      startingPointY = 0;
    }
    
    for (x = startingPointX; x < startingPointX + 3; x++){
      for (y = startingPointY; y < startingPointY + 3; y++) {
        relatedCell = getCell(x, y);
        relatedCell.removeNote(number);
      }
    }
  }
  
  
  //#region Serialisation
  public String getBoardSetting(){
    String result = "";
    int x, y;
    BOCell c;
    BOPiece p;
    
    for (y = 0; y < 9; y++){
      for (x = 0; x < 9; x++){
        c = this.getCell(x, y);
        p = c.getPiece();
        if (p != null && p.isBoardSetting()){
          BOPiece solution = this.getCell(x, y).getSolution();
          if (p.getNumber() == solution.getNumber()) {
            result += p.getNumber();
          }
          else {
            result += "0";
          }
        }
        else{
          result += "0";
        }
      }
    }
    
    return result;
  }
  /**
   * Writes "N," and then, for each cell with notes in row order, y, x and the cell's notes
   * followed by a comma; the last character is then swapped for ";". Notes 2 and 7 at x=3, y=1
   * give "N,1327;", and a board with no notes gives "N;".
   */
  public String getNotesSetting(){
    String result = "N,";
    int x, y;
    BOCell c;
    String row;
    ArrayList<Integer> notes;
    
    for (y = 0; y < 9; y++){
      for (x = 0; x < 9; x++){
        c = this.getCell(x, y);
        notes = c.getNotes();
        if (notes.size() > 0){
          row = result + y + x;
          for (Integer note : notes){
            row += note.toString();
          }
          result = row + ",";
        }
      }
    }
    
    result = result.substring(0, result.length() - 1) + ";";
    
    return result;
  }
  //#endregion
}
