/*
 * Keeps one Sudoku duel on the device: the board, my rack of numbered pieces, nine note pieces,
 * the opponent, and the DeviceGameDTO the game was loaded from. setDeviceGame fills everything
 * from the DTO, and it must run before most other methods, because the opponent and device game
 * stay null until then. play, pass, swap and resign first snapshot state through copyPlayValues so
 * that unplay can restore it, then hand the turn over and stamp a server-relative play time. The
 * last-move text in mLastMove drives result detection, note clearing, opponent highlighting and
 * the display string, and getGameDTO and updateComputerGameDTO write the state back out.
 */
package com.dradefen.sudokuduel.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.controller.GameController;
import com.dradefen.sudokuduel.controller.ResourceController;
import com.dradefen.sudokuduel.model.BOPiece.eOwnerType;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;
import com.dradefen.sudokuduelmodel.dto.DeviceGameDTO;
import com.dradefen.sudokuduelmodel.dto.GameDTO;
import com.dradefen.sudokuduelmodel.dto.SudokuGameLogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * Inherits mId, which setDeviceGame sets to the device game id.
 */
public class BOGame extends BO implements Comparable<BOGame>{
	/**
	 * Declaration order matters: compareTo compares these by ordinal, so games waiting on me sort
	 * before games waiting on the opponent, then finished games, then deleted ones.
	 */
	public enum eGameState {MyTurn, TheirTurn, FinishedGame, DeletedGame};
	public enum eGameResult {IWin, Draw, ILoose};
	public enum eGameType {Solo, Phone, Opponent};
	private BOUser mUser;
	private DeviceGameDTO mDeviceGame;
	private BOPlayer mOpponnent;
	private BOPlayer mMe;
	private BOChat mChat;
	private eGameResult mGameResult;
	private eGameState mState;
	
	/**
	 * These keywords are the first space-separated word of a move string. Play moves carry a
	 * second token whose first three characters are x, y and the number, as in "Play 357". Other
	 * forms are "Fail -3", "Swap 2", "Pass" and "Resign <id>". A later ';' segment may hold "Score
	 * n".
	 */
	public static String _MovePlay = "Play";
	public static String _MovePass = "Pass";
	public static String _MoveResign = "Resign";
	public static String _MoveFail = "Fail";	
	public static String _MoveScore = "Score";	
	public static String _MoveSwap = "Swap";	
	
	/**
	 * Snapshot fields from here to mOldBonus are written only by copyPlayValues and read back by
	 * unplay.
	 */
	private eGameState mOldState;
	private eGameResult mOldGameResult;
	private BOPiece mOldPiece;
	private int mOldScore;	
	private String mOldLastMove;
	/**
	 * Bonus points of all 81 cells, indexed [x][y].
	 */
	private int[][]mOldBonus = new int [9][9];	
	/**
	 * The nine Note pieces, numbered 1 to 9, that setupNotePieces builds.
	 */
	private ArrayList<BOPiece> mNotePieces;	
	/**
	 * mLastSelectedCell and mLastSelectedPiece hold unsubmitted UI state that keepUnplayedValues
	 * records and setUnplayedValues carries into a new instance.
	 */
	private BOCell mLastSelectedCell;	
	private boolean mNotesMode;	
	private BOPiece mLastSelectedPiece;	
	private String mLastMove;	
	private Date mLastUpdated;	
	
	
	public BOUser getUser() {
		return mUser;
	}
	public BOChat getChat() {
		return mChat;
	}

	/**
	 * My rack; addPiece and setupMyPieces keep it sorted by BOPiece's natural order.
	 */
	private ArrayList<BOPiece> mPieces;
	private ArrayList<BOPiece> mOldPieces;	
	private BOBoard mBoard;	

	/**
	 * Board, my player, note pieces and chat are ready after construction; the opponent and device
	 * game are not.
	 */
	public BOGame(BOUser user){
		mUser = user;
		mPieces = new ArrayList<BOPiece>();
		mNotePieces = new ArrayList<BOPiece>();
		mBoard = new BOBoard();		
		mBoard.setupBoard();
		
		createMe();
		setupNotePieces();
		mChat = new BOChat(this);
	}
	
	private void createMe() {
		mMe = new BOPlayer();
		mMe.setId(mUser.getId());
		mMe.setName(mUser.getUsername());
	}
	public String getGameLevelAsString(){
		return ResourceUtil.getInstance().getStringArray(R.array.gamelevels, mDeviceGame.getGameLevel());			
	}
	public eGameState getState(){
		return mState;		
	}
	public void setState(eGameState state){
		mState = state;		
	}
	public BOPlayer getOpponnent(){
		return mOpponnent;
	}
	public void setOponnent(BOPlayer op){
		mOpponnent = op;
	}
	public boolean isComputerGame() {
		return mOpponnent.isComputer();
	}
	public boolean isPhoneGame() {
		return mOpponnent.getGameType() == eGameType.Phone;
	}
	public boolean isSoloGame() {
		return mOpponnent.getGameType() == eGameType.Solo;
	}
	public BOPlayer getMe(){
		return mMe;
	}
	
	public void setGameResult(eGameResult result){
		mGameResult = result;
	}
	public eGameResult getGameResult(){
		return mGameResult;
	}
		
	public BOBoard getBoard(){
		return mBoard;
	}

	public void setBoard(BOBoard b){
		mBoard = b;
	}
	
	public Date getLastUpdated() {
		return mLastUpdated;
	}
	
	public void setLastUpdated(Date date) {
		mLastUpdated = date;
	}
	
	/**
	 * Carries a tentatively placed piece and the notes from an older instance gameCopy onto this
	 * game. Cells are looked up again by coordinates so that every reference points into this
	 * game's board rather than the copy's. The piece is matched by number and score within this
	 * rack, taking the first match.
	 */
	public void setUnplayedValues(BOGame gameCopy){
		if(gameCopy != null){
			// Cell values
			BOCell cell = gameCopy.getLastSelectedCell();
			if(cell != null){
				cell = getBoard().getCell(cell.getX(), cell.getY());
				setLastSelectedCell(cell);
				
				// Piece values
				BOPiece secondPiece = gameCopy.getLastSelectedPiece();
				if(secondPiece != null){
					BOPiece piece = findPiece(secondPiece.getNumber(), secondPiece.getScore());
					if(piece != null){
						// This is the copy's cell; only its coordinates are used, to place this
						// game's matching piece.
						cell = secondPiece.getCell();
						if(cell != null){
							getBoard().getCell(cell.getX(), cell.getY()).setPiece(piece);
						}
						piece.setOwnerType(secondPiece.getOwnerType());
						piece.setSelected(secondPiece.isSelected());
					}
				}
			}
			// Board Values
			BOBoard secondBoard = gameCopy.getBoard();
			BOBoard board = getBoard();
			
			// Notes are added only to empty cells, so squares filled since the copy was taken gain
			// no notes; notes already present are kept and the copy's notes are added on top.
			for(int x=0; x<9; x++){
				for(int y=0;y<9;y++){
					ArrayList<Integer> notes = secondBoard.getCell(x, y).getNotes();
					cell = board.getCell(x,y);
					if(cell.getPiece() == null){
						for(Integer note : notes){
							cell.addNote(note);
						}
					}
				}
			}			
		}
	}		
	
	/**
	 * The piece is the first rack piece currently put on the board, or null if none is.
	 */
	public void keepUnplayedValues(BOCell cell){
		setLastSelectedCell(cell);
		setLastSelectedPiece(findPiece(eOwnerType.MePutOnBoard));
	}
	
	public BOCell getLastSelectedCell() {
		return mLastSelectedCell;
	}
	public void setLastSelectedCell(BOCell lastSelectedCell) {
		this.mLastSelectedCell = lastSelectedCell;
	}
	
	
	public BOPiece getLastSelectedPiece() {
		return mLastSelectedPiece;
	}
	public void setLastSelectedPiece(BOPiece lastSelectedPiece) {
		this.mLastSelectedPiece = lastSelectedPiece;
	}	
	
	/**
	 * Re-sorts after every add, so index positions in the rack change.
	 */
	public void addPiece(BOPiece piece){
		mPieces.add(piece);
		Collections.sort(mPieces);
	}

	public ArrayList<BOPiece> getPieces(){
		return mPieces;
	}
	
	public void removePiece(BOPiece piece){
		mPieces.remove(piece);
	}	
	
	/**
	 * Parses the player's pieces string "numbers;scores" with one digit per piece, position by
	 * position; for example "349;121" gives 3 with score 1, 4 with score 2 and 9 with score 1.
	 * getMyPiecesAsString writes the same format.
	 */
	private void setupMyPieces(){
		// Pieces
		String[] mypieces = mMe.getPieces().split(";");
		
		mPieces.clear();
		
		for(int ix=0; ix<mypieces[0].length(); ix++){
			int number = Integer.parseInt(mypieces[0].substring(ix, ix+1));
			BOPiece piece = new BOPiece(eOwnerType.Stack);
			piece.setNumber(number);
			int score =  Integer.parseInt(mypieces[1].substring(ix, ix+1));
			piece.setScore(score);
			mPieces.add(piece);
		}	
		
		Collections.sort(mPieces);		
	}

	/**
	 * Returns the first match in sorted rack order, or null.
	 */
	public BOPiece findPiece(int number, int score){
		BOPiece retval = null;
		
		Iterator<BOPiece> it = mPieces.iterator();
		
		while(it.hasNext()){
			BOPiece piece = it.next();
			if(piece.getNumber() == number && piece.getScore() == score){
				retval = piece;
				break;
			}
		}		
		return retval;
	}
	
	public BOPiece findPiece(eOwnerType ownerType){
		BOPiece retval = null;

		Iterator<BOPiece> it = mPieces.iterator();
		
		while(it.hasNext()){
			BOPiece piece = it.next();
			if(piece.getOwnerType() == ownerType){
				retval = piece;
				break;
			}
		}		
		return retval;
	}
	/**
	 * Only ';'-separated segments starting with 'N' are used, and they are read as notes; a string
	 * without ';' leaves the notes untouched.
	 */
	private void setupExtras(String extra){
		if(extra != null && extra.contains(";")){
			String[] extras = extra.split(";");
			for(String ex : extras){
				if(ex.charAt(0) == 'N'){
					setupMyNotes(ex);
				}
			}
		}
	}
	
	/**
	 * Format "N,yxd..,yxd..": the first field is the tag and is skipped, and each later field
	 * gives y, then x, then the note digits. For example "N,3415" puts notes 1 and 5 on x=4, y=3.
	 * All notes are cleared first, so the string replaces the board's notes.
	 */
	private void setupMyNotes(String notes){
		clearAllNotes();
		
		String [] fieldnotes =  notes.split(",");
		for(int ix=1; ix< fieldnotes.length; ix++){
			int y = Integer.parseInt( fieldnotes[ix].charAt(0) + "");
		    int x = Integer.parseInt( fieldnotes[ix].charAt(1) + "");
		    BOCell cell = getBoard().getCell(x, y);
		    cell.clearNotes();
		    for (int ix2 = 2; ix2 < fieldnotes[ix].length(); ix2++){
		    	int note = Integer.parseInt( fieldnotes[ix].charAt(ix2) + "");
		    	cell.addNote(note);
		    }
		}		
	}
	public void clearAllNotes(){
		for(int x=0; x<9; x++){
			for(int y=0;y<9;y++){
				getBoard().getCell(x, y).clearNotes();
			}
		}		
	}
	
	public ArrayList<BOPiece> getNotePieces(){
		return mNotePieces;
	}
	
	/**
	 * Appends without clearing, so each call adds another nine pieces.
	 */
	public void setupNotePieces(){
		for(int ix=1; ix<10; ix++){
			BOPiece piece = new BOPiece(eOwnerType.Note);
			piece.setNumber(ix);
			mNotePieces.add(piece);
		}
	}

	public boolean isNotesMode() {
		return mNotesMode;
	}

	public void setNotesMode(boolean notesMode) {
		this.mNotesMode = notesMode;
	}
	
	public boolean isMyTurn() {
		return mState == eGameState.MyTurn;
	}	
	/**
	 * A full board ends the game. For computer games the player in turn becomes 0, which
	 * setDeviceGame and the resign checks read as game over.
	 */
	public void checkForFinishedGame(){
		if(mBoard.getSquaresLeft() == 0){
			mState = eGameState.FinishedGame;
			updateGameResult();
			if(isComputerGame()){
				mDeviceGame.setPlayerInTurn(0);
			}
		}
	}

	/**
	 * Does nothing unless the game is finished. A resignation found in the last move decides the
	 * result before scores are compared; otherwise, for example, 40 against 35 gives IWin.
	 */
	public void updateGameResult() {
		if (mState == eGameState.FinishedGame) {
			if(gameResigned()){	
				if(iResigned()){
					mGameResult = eGameResult.ILoose;
				}else{
					mGameResult = eGameResult.IWin;
				}
			}else{
				if (mMe.getScore() > mOpponnent.getScore()) {
					mGameResult = eGameResult.IWin;
				} else if (mMe.getScore() == mOpponnent.getScore()) {
					mGameResult = eGameResult.Draw;
				}else if (mMe.getScore() < mOpponnent.getScore()) {
					mGameResult = eGameResult.ILoose;
				}
			}
		}
	}
	
	/**
	 * ArrayList.clone is shallow, so the saved rack shares its piece objects with the live one;
	 * unplay relies on mOldPiece.unplay to revert the placed piece itself.
	 */
	private void copyPlayValues() {
		mOldState = mState;
		mOldScore = mMe.getScore();
		mOldGameResult = mGameResult;
		mOldLastMove = mLastMove;
		mOldPieces = (ArrayList<BOPiece>) mPieces.clone();
		mOldPiece = getAlreadyPutPiece();
				
		for(int x=0; x<9; x++){
			for(int y=0;y<9;y++){
				mOldBonus[x][y] = mBoard.getCell(x, y).getBonusPoint();
			}
		}
	}
	
	/**
	 * The rack is restored only if a piece had been put on the board when the snapshot was taken.
	 * The turn always returns to me, including after resign, which had set the player in turn to
	 * 0. The opponent's score is not part of the snapshot.
	 */
	public void unplay(){
		mState  = mOldState;
		mGameResult = mOldGameResult;
		mLastMove = mOldLastMove;
		if(mOldPiece != null){
			mPieces = (ArrayList<BOPiece>) mOldPieces.clone();
			mOldPiece.unplay();
		}
		mMe.setScore(mOldScore);
	    setMyTurn();
		
		for(int x=0; x<9; x++){
			for(int y=0;y<9;y++){
			    mBoard.getCell(x, y).setBonusPoint(mOldBonus[x][y]);
			}
		}						
	}
	
	/**
	 * When no usable focus is given, fills the first empty cell found scanning x, then y; on a
	 * full board nothing happens. No snapshot is taken, so unplay cannot revert this.
	 */
	public void autoplay(BOCell focusedCell){
		if(focusedCell == null || focusedCell.getPiece() != null){
			// find a square to autoplay
			for(int x=0; x<9; x++){
				for(int y=0;y<9;y++){
					BOCell cell = mBoard.getCell(x, y);
					if(cell.getPiece() == null){
						_autoplay(cell);
						return;
					}
				}
			}			
		}else{
			_autoplay(focusedCell);
		}
	}
	
	/**
	 * Places a new piece with the solution's number and a random score; the rack is not touched.
	 * In solo games the turn stays with me.
	 */
	private void _autoplay(BOCell focusedCell){
		BOPiece solutionPiece = focusedCell.getSolution();
		BOPiece piece = new BOPiece(eOwnerType.MePutOnBoard);
		piece.setNumber(solutionPiece.getNumber());
		piece.setScore(BOPiece.getRandomScore());
		focusedCell.setPiece(piece);
		
		mLastMove = piece.getMove();
		
		mMe.addToScore(piece.getTotalScore());
		
		piece.play();
		updateBonusFields(piece);
		if(!isSoloGame()){
			setTheirTurn();
		}
		checkForFinishedGame();
	}	
	/**
	 * Checks the tentatively placed piece against the cell's solution. A correct piece is scored,
	 * played, removed from the rack and replaced from the pool. A wrong piece costs its total
	 * score, for example "Fail -3" for a total of 3, and stays in the rack and on the board as
	 * MeError until removeErrorPieces. The turn passes even when no piece was placed.
	 */
	public void play(){
		copyPlayValues();
		BOPiece piece = getAlreadyPutPiece();
		if(piece != null){
			if(piece.getCell().getSolution().getNumber() == piece.getNumber()){
				mLastMove = piece.getMove();
				
				mMe.addToScore(piece.getTotalScore());				
				piece.play();				
				piece.getCell().clearNotes();
				removePiece(piece);
				updateBonusFields(piece);				
				// Then give the player a new piece
				piece = getNewPieceFromPool();
				addPiece(piece);
			}else{
				mLastMove = _MoveFail + " " + -piece.getTotalScore();
				mMe.addToScore(-piece.getTotalScore());				
				piece.setOwnerType(eOwnerType.MeError);
			}
		}
		setTheirTurn();		
		checkForFinishedGame();		
		setPlayTimeAsNow();
	}
		
	/**
	 * On a full board this returns any random number from 1 to 9. In solo games it returns the
	 * lowest number missing from my rack, with score 1.
	 */
	public BOPiece getNewPieceFromPool(){
		BOPiece	retval = null;
		int number = 1;
		
		if( mBoard.getSquaresLeft() == 0){
			retval = new BOPiece(eOwnerType.Stack);
			number += (int)(Math.random()*9);					
			retval.setNumber(number);
			retval.setScore(BOPiece.getRandomScore());
		}else{
			// Rack counts indexed by number, so index 0 is unused.
			int[] myPiecesCount = new int[10];
			Iterator<BOPiece> it = mPieces.iterator();
			while(it.hasNext()){
				myPiecesCount[it.next().getNumber()]+=1;
			}
			int[] boardPieces = mBoard.getPieces();
			if(isSoloGame()){
				// Find a number that is not among my pieces
				for(int ix=1; ix<10; ix++){						
					if(myPiecesCount[ix] == 0){
						number = ix;
						retval = new BOPiece(eOwnerType.Stack);
						retval.setNumber(number);
						retval.setScore(1);
						return retval;
					}
				}					
			}
			retval = new BOPiece(eOwnerType.Stack);
			number += (int)(Math.random()*9);					
		
			for(int ix=0; ix<9; ix++){
				int index = number+ix;
				if(index>9) index-=9;					
				if(boardPieces[index] < 9 && myPiecesCount[index] <2){
					number = index;
					break;
				}
			}						
			retval.setNumber(number);
			retval.setScore(BOPiece.getRandomScore());
		}
		return retval;
	}

	/**
	 * Solo games have no bonuses. The played cell's bonus is zeroed before the board recomputes
	 * the rest.
	 */
	private void updateBonusFields(BOPiece piece){
		if (!isSoloGame()) {
		    piece.getCell().setBonusPoint(0);				
			mBoard.updateBonusFields();	
		}
	}
	
	public void pass(){
		// Snapshot first so unplay can revert a pass or swap the server refuses.
		copyPlayValues();
		setTheirTurn();
		mLastMove = _MovePass;
		setPlayTimeAsNow();
	}
	
	/**
	 * All chosen pieces are removed before any are drawn, so the rack counts that
	 * getNewPieceFromPool uses exclude them. Swapping two pieces records "Swap 2".
	 */
	public void swap(ArrayList<BOPiece> pieces){
		copyPlayValues();
		for(int ix=0; ix<pieces.size(); ix++){
			removePiece(pieces.get(ix));
		}		
		for(int ix=0; ix<pieces.size(); ix++){			
			addPiece(getNewPieceFromPool());
		}		
		setTheirTurn();
		mLastMove = _MoveSwap + " " + pieces.size();
		setPlayTimeAsNow();
	}
	
	/**
	 * Shifts the device clock onto the server clock by the offset recorded in the DTO: now -
	 * clientNow + serverNow. For example, with clientNow 1000, serverNow 900 and now 1500, the
	 * play time is 1400.
	 */
	private void setPlayTimeAsNow(){
		long serverNowInLong = new Date().getTime() - mDeviceGame.getClientNow().getTime() + mDeviceGame.getServerNow().getTime();
		mDeviceGame.setPlayTime(new Date(serverNowInLong));		
	}
	
	/**
	 * The game ends at once without giving the turn to the opponent.
	 */
	public void resign(){
		copyPlayValues();
		mState =  eGameState.FinishedGame;
		mGameResult = eGameResult.ILoose;
		// gameResigned, iResigned and the last move text read this with the player in turn 0.
		mLastMove = _MoveResign + " " + mMe.getId();
		mDeviceGame.setPlayerInTurn(0);
	}

	/**
	 * setTheirTurn and setMyTurn keep mState and the DTO's player in turn in step.
	 */
	private void setTheirTurn() {
		mState = eGameState.TheirTurn;
		mDeviceGame.setPlayerInTurn(getOpponnent().getId());
	}
	
	public void setMyTurn() {
		mState = eGameState.MyTurn;
		mDeviceGame.setPlayerInTurn(getMe().getId());
	}
		
	public boolean hasPiecesPlaced() {
		return getAlreadyPutPiece() != null;
	}

	/**
	 * Returns the first rack piece currently put on the board but not yet submitted, or null.
	 */
	public BOPiece getAlreadyPutPiece() {
		for(int ix=0; ix<mPieces.size(); ix++) { 
			BOPiece shadow = mPieces.get(ix);
			if(shadow.getOwnerType() == eOwnerType.MePutOnBoard){
				return shadow; 
			}
		}
		return null;
	}

	/**
	 * Failed pieces leave the board and go back to Stack ownership; they were never removed from
	 * the rack, so they return to play.
	 */
	public void removeErrorPieces() {
		for(int y=0; y<9; y++){
			for(int x=0; x<9; x++){
				BOCell cell = getBoard().getCell(x, y);
				BOPiece piece = cell.getPiece();
				if(piece != null){
					if(piece.getOwnerType() == eOwnerType.MeError){
						piece.setCell(null);
						piece.setOwnerType(eOwnerType.Stack);						
						cell.setPiece(null);
					}
				}
			}
		}
	}
	
	/**
	 * Clears the highlight from the opponent's previous move.
	 */
	public void markLastOpponentMoveAsNormal() {
		for(int y=0; y<9; y++){
			for(int x=0; x<9; x++){
				BOCell cell = getBoard().getCell(x, y);
				BOPiece piece = cell.getPiece();
				if(piece != null){
					if(piece.getOwnerType() == eOwnerType.OpponentNew){
						piece.setOwnerType(eOwnerType.Opponent);						
					}
				}
			}
		}
		
	}

	/**
	 * Clearing my failed pieces and the old highlight before placing keeps only this move shown as
	 * new. The piece's owner type is left as the caller set it.
	 */
	public void makeOpponentMove(BOCell cell, BOPiece piece) {
		removeErrorPieces();
		markLastOpponentMoveAsNormal();
		cell.setPiece(piece);
		cell.clearNotes();			
		mOpponnent.addToScore(piece.getTotalScore());
		mLastMove = piece.getMove();
		updateBonusFields(piece);
		setMyTurn();					
		checkForFinishedGame();				
	}

	public void clearRelatedNotes(BOCell cell) {
		BOPiece piece = cell != null ? cell.getPiece() : null;
		if(cell != null && piece != null){
			if(piece.getOwnerType() == eOwnerType.MePlayed){
				// Remove notes on related squares
				int x = cell.getX();
				int y = cell.getY();
				
				for(int ix=0; ix<9; ix++){
					mBoard.getCell(x, ix).removeNote(cell.getPiece().getNumber());
				}
				for(int ix=0; ix<9; ix++){
					mBoard.getCell(ix, y).removeNote(cell.getPiece().getNumber());
				}
			}
		}
	}

	public int getNotesCount() {
		int retval = 0;
		for(int y=0; y<9; y++){
			for(int x=0; x<9; x++){
				retval += getBoard().getCell(x, y).getNotesCount();
			}
		}
		return retval;
	}

	/**
	 * Orders by state ordinal, then by opponent name ignoring case; both games need an opponent
	 * set.
	 */
	public int compareTo(BOGame game) {
		int retval = mState.compareTo(game.mState);
		
		if(retval == 0){
			retval = mOpponnent.getName().compareToIgnoreCase(game.getOpponnent().getName());
		}		
		return retval;
	}

	/**
	 * For example, pieces 3 with score 1 and 4 with score 2 give "34;12", which setupMyPieces
	 * parses back.
	 */
	public String getMyPiecesAsString(){
		String retval = "";
		Iterator<BOPiece> pieces = mPieces.iterator();
		
		while(pieces.hasNext()){
			retval += Integer.toString(pieces.next().getNumber());
		}
		
		retval += ";";
		
		pieces = mPieces.iterator();
		while(pieces.hasNext()){
			retval += Integer.toString(pieces.next().getScore());
		}
		return retval;
		
	}
		
	/**
	 * My data goes into slot 1 when my id equals player1Id and into slot 2 otherwise. The player
	 * in turn is always set to the opponent, and my extras carry the board's notes setting.
	 */
	public GameDTO getGameDTO(){
		GameDTO retval = new GameDTO();
		retval.setId(mDeviceGame.getId());
		retval.setPlayer1Id(mDeviceGame.getPlayer1Id());
		retval.setPlayer2Id(mDeviceGame.getPlayer2Id());
		
		if(mUser.getId() == mDeviceGame.getPlayer1Id()){
			retval.setPieces1(getMyPiecesAsString());
			retval.setPieces2(mOpponnent.getPieces());
			retval.setScore1(mMe.getScore());
			retval.setScore2(mOpponnent.getScore());
			retval.setExtras1(getExtras());
			retval.setExtras2(mOpponnent.getExtra());
		}else{
			retval.setPieces1(mOpponnent.getPieces());
			retval.setPieces2(getMyPiecesAsString());
			retval.setScore1(mOpponnent.getScore());
			retval.setScore2(mMe.getScore());
			retval.setExtras1(mOpponnent.getExtra());
			retval.setExtras2(getExtras());
		}
		retval.setGameLevel(mDeviceGame.getGameLevel());
		retval.setPuzzleId(mDeviceGame.getPuzzleId());
		retval.setCurrentBoard(mBoard.getBoardSetting());
		retval.setLastMove(mLastMove);
		retval.setPlayerInTurn(mOpponnent.getId());
		retval.setBonus(mBoard.getBonus());
		return retval;
	}
	public void updateComputerGameDTO(){
		if(mUser.getId() == mDeviceGame.getPlayer1Id() && isComputerGame()){			
				mDeviceGame.setPieces1(getMyPiecesAsString());
				mDeviceGame.setPieces2(mOpponnent.getPieces());
				mDeviceGame.setScore1(mMe.getScore());
				mDeviceGame.setScore2(mOpponnent.getScore());
				mDeviceGame.setExtras1(getExtras());
				mDeviceGame.setExtras2(mOpponnent.getExtra());
				mDeviceGame.setCurrentBoard(mBoard.getBoardSetting());
				mDeviceGame.setLastMove(mLastMove);
				mDeviceGame.setBonus(mBoard.getBonus());
		}
	}
	
	private String getExtras(){
		return mBoard.getNotesSetting();
	}

	public DeviceGameDTO getDeviceGame(){
		return mDeviceGame;
	}
	
	/**
	 * Any result other than IWin or Draw, including no result yet, gives the loss image;
	 * getGameResultBitmap follows the same rule.
	 */
	public Drawable getGameResultDrawable(){
		Drawable result = null;
		
    	if(getGameResult() == eGameResult.IWin){			    		
    		result = ResourceUtil.getInstance().getDrawable(R.drawable.resultwin);			    		
    	}else if(getGameResult() == eGameResult.Draw){
			result = ResourceUtil.getInstance().getDrawable(R.drawable.resultdraw);
    	}else {			    		
    		result = ResourceUtil.getInstance().getDrawable(R.drawable.resultloose);
    	}	
		
		return result;
	}
	
	public Bitmap getGameResultBitmap(){
		Bitmap result = null;
		
    	if(getGameResult() == eGameResult.IWin){			    		
    		result = ResourceController.getInstance().getIWin();			    		
    	}else if(getGameResult() == eGameResult.Draw){
			result = ResourceController.getInstance().getDraw();
    	}else {			    		
    		result = ResourceController.getInstance().getILoose();
    	}	
		
		return result;
	}
	
	/**
	 * Runs only on my turn. A first segment such as "Play 357" marks the piece at x=3, y=5 as the
	 * opponent's newest move.
	 */
	public void markLastMove() {
		if(mUser.getId() == mDeviceGame.getPlayerInTurn()){
			// Its our turn, so find the pieces that have been played and mark it as opponent's move
			String [] moves = mLastMove.split(";");
			if(moves.length > 0){
				String [] moveInfo= moves[0].split(" ");			
				if(moveInfo.length == 2 && moveInfo[0].equals(_MovePlay)){
					int x = Integer.parseInt(moveInfo[1].substring(0, 1));
					int y = Integer.parseInt(moveInfo[1].substring(1, 2));
					BOCell cell = mBoard.getCell(x, y); 
					BOPiece piece = cell.getPiece();
					if(piece != null){			    					
						piece.setOwnerType(eOwnerType.OpponentNew);				    		
					}
				}
			}
		}		
	}
	/**
	 * Elapsed time is measured on the server clock in whole minutes. Less than 60 minutes left
	 * before auto-resign gives red, less than 240 gives orange, and more time gives green; for
	 * example, 100 minutes left shows orange.
	 */
	public Drawable getWarningDrawable(){
		Drawable retval = null;
		long elapsedMinutes = (mDeviceGame.getServerNow().getTime() -  mDeviceGame.getPlayTime().getTime())/60000;
		
        long remaining = SudokuGameLogic._AutoResignTimeMinutes - elapsedMinutes;
        
        if(remaining < 60){
        	retval = ResourceUtil.getInstance().getDrawable(R.drawable.warningred);				        	
        } else if(remaining < 240){
        	retval = ResourceUtil.getInstance().getDrawable(R.drawable.warningorange);				        	
        } else {
        	retval = ResourceUtil.getInstance().getDrawable(R.drawable.warninggreen);				        	
        }
		return retval;
	}
    /**
     * Computer games compare the device clock directly with the play time; other games first shift
     * the device clock onto the server clock, as setPlayTimeAsNow does.
     */
    public long getTimeSinceLastPlayInSeconds(){
    	long retval = 0;
    	Date now = new Date();
    	if(isComputerGame()){
			retval = (now.getTime() - mDeviceGame.getPlayTime().getTime())/1000;
    	}else{
    		retval = ((now.getTime() - mDeviceGame.getClientNow().getTime()) + mDeviceGame.getServerNow().getTime() - mDeviceGame.getPlayTime().getTime())/1000;
    	}
    	return retval;
    }
    /**
     * Integer division truncates at each step. For example, 150 minutes shows 2 hours and 3000
     * minutes shows 2 days, because 50 hours is 48 or more. Zero minutes uses the plural word.
     */
    public String getTimeSinceLastPlayAsString(){
    	String retval = "";
		long elapsed = getTimeSinceLastPlayInSeconds();
		elapsed = elapsed / 60; //Minutes
		if(elapsed == 1){
			retval = elapsed + " " +  ResourceUtil.getInstance().getString(R.string.Minute);
		}else if(elapsed < 60){
			retval = elapsed + " " + ResourceUtil.getInstance().getString(R.string.Minutes);
		}else{
			elapsed = elapsed / 60; //Hours
			if(elapsed  == 1){
				retval = elapsed + " " + ResourceUtil.getInstance().getString(R.string.Hour);
			}else if(elapsed < 48){
				retval = elapsed + " " + ResourceUtil.getInstance().getString(R.string.Hours);
			}else{
				elapsed = elapsed / 24; //Days
				retval = elapsed + " " + ResourceUtil.getInstance().getString(R.string.Days);				
			}
		}
      return retval;
    }
    
    /**
     * The whole last-move text is split on spaces, so a resignation is found only when the game is
     * over (player in turn 0) and the first word is "Resign" followed by at least one more token.
     */
    private boolean gameResigned(){
		boolean retval = false;
		String [] moveInfo= mLastMove.split(" ");
		
		if(mDeviceGame.getPlayerInTurn() == 0 && moveInfo.length > 1){
			if(_MoveResign.equals(moveInfo[0])){
				retval = true;
			}
		}
		return retval;
	}
	
	/**
	 * Parses the second token as a player id, so it is only meaningful after gameResigned is true,
	 * which is the order updateGameResult uses.
	 */
	private boolean iResigned() {
		boolean retval = false;
		String [] moveInfo= mLastMove.split(" ");
		
		if(mDeviceGame.getPlayerInTurn() == 0 && moveInfo.length > 1){
			long loosercode = Long.parseLong(moveInfo[1]);
			if(mUser.getId() == loosercode){
				retval = true;
			}
		}
		return retval;
	}
	/**
	 * When the game is over and the move has a second token, returns "You" if that token is my id,
	 * otherwise an empty string. On my turn in a non-solo game, the move was the opponent's, so
	 * returns their name or nothing. Every other case returns "You".
	 */
	private String getPlayerAsDisplayString(boolean withName, String[] moveInfo){
		String retval = "";
		long playerCode = mDeviceGame.getPlayerInTurn();
		
		if(mDeviceGame.getPlayerInTurn() == 0 && moveInfo.length > 1){
			long playerCode2 = Long.parseLong(moveInfo[1]);
			if(mUser.getId() == playerCode2){
				retval = ResourceUtil.getInstance().getString(R.string.You);
			}
		}else if(mUser.getId() == playerCode && !isSoloGame()){
			if(withName){
			    retval = mOpponnent.getName();
			}
		} else {
		    retval = ResourceUtil.getInstance().getString(R.string.You);
		}
		return retval;
	}
	/**
	 * Only the first ';' segment names the move. For Play, the digit shown is the third character
	 * of the second token, and a following "Score n" segment adds the score. An unknown keyword
	 * returns the new-game text.
	 */
	public String getLastMoveAsDisplayString(boolean withName){
		String retval = "";
		String [] turninfo = null;
		
		if(mLastMove.contains(";")){
			turninfo = mLastMove.split(";");
			retval = turninfo[0];
		}else{
			retval = mLastMove;
		}
		String [] moveInfo= retval.split(" ");
		
		retval = getPlayerAsDisplayString(withName, moveInfo);
		
		if(retval.length() > 0){
			retval += " ";
		}
		if(moveInfo.length > 0){
			if(moveInfo[0].equals(_MovePlay)){
				retval += ResourceUtil.getInstance().getString(R.string.played);				
				retval += " " + moveInfo[1].charAt(2);
				
				if(turninfo != null && turninfo.length > 1){
					// Check if score is in the opponent's move
					String [] moveInfo2= turninfo[1].split(" ");
					if(moveInfo2.length == 2 && moveInfo2[0].equals(_MoveScore)){
					    retval += " " + ResourceUtil.getInstance().getString(R.string.scored);				    	
					    retval += " " + moveInfo2[1];
					}
				}				
				
			}else if(moveInfo[0].equals(_MoveSwap)){
				retval += ResourceUtil.getInstance().getString(R.string.swapped);			
				retval += " " + moveInfo[1] + " " +   ResourceUtil.getInstance().getString(R.string.pieces);			
			}else if(moveInfo[0].equals(_MoveFail)){
				retval += ResourceUtil.getInstance().getString(R.string.failed);			
				retval += " " + moveInfo[1] + " " +   ResourceUtil.getInstance().getString(R.string.points);
			}else if(moveInfo[0].equals(_MovePass)){
				retval += ResourceUtil.getInstance().getString(R.string.passed);		
			}else if(moveInfo[0].equals(_MoveResign)){
				retval += ResourceUtil.getInstance().getString(R.string.resigned);		
			}else{
				return ResourceUtil.getInstance().getString(R.string.NewGame);
			}
			return retval;
		}
		
		return ResourceUtil.getInstance().getString(R.string.NewGame);
	}
	/**
	 * The steps run in order. Players and scores come first, so that mMe's pieces and extras
	 * exist. Solution and board pieces come next. Without the cache, my rack and notes come from
	 * the server strings; with it, the rack is kept and notes are re-read from the board's own
	 * notes setting. Notes cleanup and highlighting need the board and last move in place.
	 */
	public void setDeviceGame(DeviceGameDTO deviceGame, boolean readCache){
		mDeviceGame = deviceGame; // Keep for later updates		
		mBoard.setBonus(mDeviceGame.getBonus());
		
		mId = mDeviceGame.getId();
		mLastMove = mDeviceGame.getLastMove();
		
		setupOpponentAndScore();

		setupSolutionPieces();		
		setupCurrentBoardPieces();
		
		if(!readCache)
		{
		    setupMyPieces();
		    setupExtras(mMe.getExtra());
		}else{
		    setupExtras(getExtras());
		}
		clearPlayedNotes();
		markLastMove();

		// A player in turn of 0 means the game is finished.
		if(deviceGame.getPlayerInTurn() == 0){
			setState(BOGame.eGameState.FinishedGame);
			updateGameResult();
		}else if(deviceGame.getPlayerInTurn() == mUser.getId()){
			setState(BOGame.eGameState.MyTurn);
		}else{
			setState(BOGame.eGameState.TheirTurn);
		}	
		
		setLastUpdated(new Date());
		mLastUpdated = new Date();
	}
	/**
	 * Once chat messages are loaded, their read state overrides the DTO flag.
	 */
	public boolean isChatRead() {
		if(mChat.getChatList().size() > 0){
			return mChat.isChatRead();
		}else{
		    return mDeviceGame.isChatRead();
		}
	}
	
	/**
	 * After a load, removes the last played number from related notes and clears the played cell's
	 * notes. For "Play 357", note 7 is removed around x=3, y=5.
	 */
	private void clearPlayedNotes() {
		String [] moves = mLastMove.split(";");
		
		if(moves.length > 0){
			String [] moveInfo= moves[0].split(" ");			
			if(moveInfo.length == 2 && moveInfo[0].equals(_MovePlay)){
				int x = Integer.parseInt(moveInfo[1].substring(0, 1));
				int y = Integer.parseInt(moveInfo[1].substring(1, 2));
				int number = Integer.parseInt(moveInfo[1].substring(2, 3));
			    mBoard.removeRelatedNotes(x, y, number);
			    mBoard.getCell(x, y).clearNotes();
			}	
		}		
	}
	
	/**
	 * The board string has one digit per cell in row-major order: index 20 maps to x=2, y=2. Zero
	 * digits leave a cell as it is. My unsubmitted piece on a cell that is now filled is taken
	 * off, and the view's selection is cleared.
	 */
	private void setupCurrentBoardPieces()
	{
		for(int ix =0; ix<mDeviceGame.getCurrentBoard().length(); ix++){
			int number = Integer.parseInt(mDeviceGame.getCurrentBoard().substring(ix, ix+1));
			
			if(number > 0){
				BOPiece boardPiece = new BOPiece(eOwnerType.Board);
				boardPiece.setNumber(number);
				int x = ix%9;
				int y = ix / 9;
				
				BOPiece oldPiece = getBoard().getCell(x,y).getPiece(); 
				if(oldPiece != null && oldPiece.getOwnerType().equals(eOwnerType.MePutOnBoard)){
				    // An older piece was not played yet, so remove it
					oldPiece.removeFromBoard();
					GameController.getInstance().getGameActivity().getGameView().clearSelectedGO();
					setLastSelectedCell(null);
				}
				getBoard().getCell(x, y).setPiece(boardPiece);
			}
		}
	}
	
	/**
	 * Uses the same row-major, one-digit-per-cell layout as the board string.
	 */
	private void setupSolutionPieces() {
		String solution  = mDeviceGame.getSolution();
		for(int ix=0; ix<solution.length(); ix++){
			int number = Integer.parseInt(solution.substring(ix, ix+1));
			if(number>0){
				BOPiece piece = new BOPiece(eOwnerType.Solution);
				piece.setNumber(number);
				int x = ix%9;
				int y = ix / 9;
				getBoard().getCell(x, y).setSolution(piece);
			}
		}
	}
	
	/**
	 * If my id matches neither player, the opponent keeps a default player and mMe is not updated.
	 */
	private void setupOpponentAndScore() {
		BOPlayer opponent = new BOPlayer();
		this.setOponnent(opponent);
		if(mDeviceGame.getPlayer1Id() == mUser.getId()){			
			opponent.setId(mDeviceGame.getPlayer2Id());
			opponent.setName(mDeviceGame.getPlayerName2());
			opponent.setScore(mDeviceGame.getScore2());
			opponent.setPieces(mDeviceGame.getPieces2());
			opponent.setExtra(mDeviceGame.getExtras2());
			mMe.setScore(mDeviceGame.getScore1());	
			mMe.setPieces(mDeviceGame.getPieces1());	
			mMe.setExtra(mDeviceGame.getExtras1());
		}else if(mDeviceGame.getPlayer2Id() == mUser.getId()){
			opponent.setId(mDeviceGame.getPlayer1Id());
			opponent.setName(mDeviceGame.getPlayerName1());
			opponent.setScore(mDeviceGame.getScore1());
			opponent.setPieces(mDeviceGame.getPieces1());
			opponent.setExtra(mDeviceGame.getExtras1());
			mMe.setScore(mDeviceGame.getScore2());
			mMe.setPieces(mDeviceGame.getPieces2());	
			mMe.setExtra(mDeviceGame.getExtras2());
		}
	}
}
