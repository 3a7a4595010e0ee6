/*
 * Keeps the app's in-memory data as one shared instance: the signed-in user, the list of games
 * with separate slots for the local solo and phone games, invitations, friends and a cache of user
 * pictures. User settings go to and come from the default shared preferences. Games, invitations
 * and chat are written to and read from three local files through FileUtil callbacks, and each
 * reader must consume fields in the same order its writer produced them. Fresh server game lists
 * go through addDeviceGames, which rebuilds the game list and keeps the solo and phone games in
 * it.
 */
package com.dradefen.sudokuduel.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.activity.SudokuDuelApplication;
import com.dradefen.sudokuduel.model.BOChat;
import com.dradefen.sudokuduel.model.BOGame;
import com.dradefen.sudokuduel.model.BOGame.eGameState;
import com.dradefen.sudokuduel.model.BOGame.eGameType;
import com.dradefen.sudokuduel.model.BOPicture;
import com.dradefen.sudokuduel.model.BOPiece;
import com.dradefen.sudokuduel.model.BOPiece.eOwnerType;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.utilities.util.ActivityUtil;
import com.dradefen.sudokuduel.utilities.util.FileUtil;
import com.dradefen.sudokuduel.utilities.util.InputStreamProcessor;
import com.dradefen.sudokuduel.utilities.util.OutputStreamProcessor;
import com.dradefen.sudokuduel.utilities.util.PictUtil;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;
import com.dradefen.sudokuduel.utilities.util.StringUtil;
import com.dradefen.sudokuduelmodel.dto.ChatDTO;
import com.dradefen.sudokuduelmodel.dto.DeviceGameDTO;
import com.dradefen.sudokuduelmodel.dto.FriendDTO;
import com.dradefen.sudokuduelmodel.dto.GameDTO;
import com.dradefen.sudokuduelmodel.dto.InvitationDTO;
import com.dradefen.sudokuduelmodel.dto.PictureDTO;
import com.dradefen.sudokuduelmodel.dto.PuzzleDTO;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class DataController {

	/** application name */
	public static String APP_PACKAGENAME = "com.dradefen.sudokuduel";	

	/** local saved data file name */
	public static String SUDOKUDATA_FILENAME = "SudokuDuelData";
	
	/** local saved data file name */
	public static String SUDOKUCHAT_FILENAME = "SudokuDuelChat";
	
	/** local saved data file name */
	public static String SUDOKUINVITATIONS_FILENAME = "SudokuDuelInvitations";
	
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static DataController _instance = null;

	private DataController(){

	}

	public static DataController getInstance(){
		if (_instance==null){
			_instance = new DataController();
		}
		return _instance;
	}



	/**
	 * Goes through getUser, so the user is loaded from preferences first if none is set.
	 */
	public boolean isTestUser(){
		return getUser().isTestUser();
	}


	/**
	 * Replaces any current user with a new one filled from shared preferences.
	 */
	public BOUser loadInitialUserData(Context aContext) {

		mUser = new BOUser();
		loadPreferences(aContext, mUser);

		return mUser;

	}


	/**
	 * loads user from Application shared preferences
	 * @param aContext
	 * @param aUser
	 */
	public void loadPreferences(Context aContext, BOUser aUser)
	{
		
		// Any exception leaves aUser with whatever fields were set before it, and no error reaches
		// the caller.
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aContext);
	
			// With no saved id the default 0 is used, so the picture lookup below reads the file
			// "0.jpg".
			aUser.setId(prefs.getLong("id", 0));
			aUser.setUsername(prefs.getString("username", null));
			aUser.setPassword(prefs.getString("password", null));
			// Only preferences saved before the hash was kept hold the password itself.
			if (aUser.getPassword() == null){
				aUser.setEncryptedPassword(prefs.getString("encryptedPassword", null));
			}
			aUser.setEmail(prefs.getString("email", null));
			// Reads the same id+".jpg" file that addPicture writes.
			aUser.setPictureMe(PictUtil.loadFromFile(aUser.getId()+".jpg"));
			aUser.setPlaySound(prefs.getBoolean("notificationSound", true));
			aUser.setVibrate(prefs.getBoolean("notificationVibrate", false));
			aUser.setShowComercials(prefs.getBoolean("showComercials", true));
			aUser.setKeepScreenAlive(prefs.getBoolean("keepscreenalive", true));
			
		} catch (Exception e){
			// unable to retrieve preferences - ignore 
		}
		
	}

	/**
	 * saves user info in shared preferences
	 * @param aContext
	 */
	public void savePreferences(Context aContext, BOUser aUser)
	{
		// commit writes synchronously, so the values are on disk when this method returns.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aContext);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("id", aUser.getId());
		editor.putString("username", aUser.getUsername());
		// Removing "password" means that after one save only the encrypted form stays in
		// preferences.
		editor.remove("password");
		editor.putString("encryptedPassword", aUser.getEncryptedPassword());
		editor.putString("email", aUser.getEmail());
		editor.putBoolean("notificationSound", aUser.isPlaySound());
		editor.putBoolean("notificationVibrate", aUser.isVibrate());
		editor.putBoolean("showComercials", aUser.isShowComercials());
		editor.putBoolean("keepscreenalive", aUser.isKeepScreenAlive());

		editor.commit();
	}


	/**
	 * clears all shared preferences
	 * @param aContext
	 */
	public void clearPreferences(Context aContext)
	{
		// Removes every key in the default preferences, not only the ones savePreferences writes.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aContext);

		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}



	public void setUser(BOUser aUser) {
		this.mUser = aUser;
	}

	/**
	 * Loads the user lazily from the application context when none is set, so callers never see
	 * null from here.
	 */
	public BOUser getUser() {
		if (mUser == null){
			loadInitialUserData(SudokuDuelApplication.getApp());
		}
		return mUser;
	}

	/**
	 * Builds a standalone game with fixed board and solution and placeholder players with id -1.
	 * It is bound to its own "EditorUser" and is not added to mGames.
	 */
	public BOGame makeEditorGame(){

		DeviceGameDTO aDeviceGame = new DeviceGameDTO();
		aDeviceGame.setPlayTime(new Date());
		aDeviceGame.setPlayer1Id(-1L);
		aDeviceGame.setPlayerName1("Me");
		aDeviceGame.setPlayer2Id(-1L);
		aDeviceGame.setPlayerName2("You");
		aDeviceGame.setPlayerInTurn(-1L);
		aDeviceGame.setCurrentBoard("402000005097008402000400010200500600008060500004003001020001000306700180500000704");
		aDeviceGame.setSolution("432179865197658432865432917273514698918267543654983271729841356346725189581396724");
		aDeviceGame.setGameLevel(2);
		aDeviceGame.setLastMove("");

		aDeviceGame.setPieces1(getRandomPieces(true));
		aDeviceGame.setPieces2(getRandomPieces(true));
		aDeviceGame.setBonus("");

		BOUser aUser = new BOUser();
		aUser.setUsername("EditorUser");
		
		BOGame aGame = new BOGame(aUser);
		aGame.setDeviceGame(aDeviceGame, false);
		aGame.getBoard().updateBonusFields();

		return aGame;

	}
	
	
	/**
	 * Uses the puzzle id as the game id. addSoloGame reads mUser directly, so the user must
	 * already be loaded.
	 */
	public void makeSoloGame(eGameType gameType, PuzzleDTO puzzle) {

		addSoloGame(puzzle.getId(), gameType, puzzle.getLevel(), eGameState.MyTurn, puzzle.getPuzzle(), puzzle.getSolution());
		
	}

	
	/**
	 * Gives the digits 1 to 9, a semicolon, then one score per digit. With random false the result
	 * is "123456789;111111111". With random true each of the nine scores comes from
	 * BOPiece.getRandomScore.
	 */
	private String getRandomPieces(boolean random){
		String aPieces = "123456789"+";";
		
		if (random){
			for (int i=0;i<9;i++){
				aPieces += BOPiece.getRandomScore();
			}
		} else {
			aPieces += "111111111";
		}
		
		return aPieces;
		
	}


	/**
	 * Phone games get random piece scores and player 2 id -1. Solo games get all-1 scores and
	 * player 2 id -2. The new game replaces the previous game of the same kind, both in its slot
	 * and in mGames. For any other type no pieces or second player are set and the game is not
	 * stored.
	 */
	private BOGame addSoloGame(long id, eGameType aType, int aLevel, eGameState aGameState,
			String aCurrentBoard, String aSolution) {

		DeviceGameDTO aGameDTO;
		Date aNow;
		aNow = new Date();

		aGameDTO = new DeviceGameDTO();

		aGameDTO.setId(id);
		aGameDTO.setPlayTime(aNow);
		aGameDTO.setPlayer1Id(mUser.getId());
		aGameDTO.setPlayerName1(mUser.getUsername());
		aGameDTO.setPlayerInTurn(mUser.getId());
		aGameDTO.setCurrentBoard(aCurrentBoard);
		aGameDTO.setSolution(aSolution);
		aGameDTO.setGameLevel(aLevel);

		aGameDTO.setLastMove("");
		aGameDTO.setBonus("");

		if (aType == eGameType.Phone){

			aGameDTO.setPieces1(getRandomPieces(true));
			aGameDTO.setPieces2(getRandomPieces(true));
			
			aGameDTO.setPlayer2Id(-1L);
			aGameDTO.setPlayerName2(ResourceUtil.getInstance().getString(R.string.Telephone));

		} else if (aType == eGameType.Solo){

			aGameDTO.setPieces1(getRandomPieces(false));
			aGameDTO.setPieces2(getRandomPieces(false));
			
			aGameDTO.setPlayer2Id(-2L);
			aGameDTO.setPlayerName2(ResourceUtil.getInstance().getString(R.string.Solo));

		}

		// Binds the game to mUser.
		BOGame aGame = makeGame(aGameDTO);
		
		if (aType == eGameType.Phone){

			aGame.getBoard().updateBonusFields();
			// Removing the old slot game before adding keeps just one phone game in the list.
			mGames.remove(mPhoneGame);
			mPhoneGame = aGame;
			mGames.add(mPhoneGame);

		} else if (aType == eGameType.Solo){

			mGames.remove(mSoloGame);
			mSoloGame = aGame;
			mGames.add(mSoloGame);

		}

		return aGame;

	}


	private BOGame makeGame(DeviceGameDTO aDeviceGame) {

		BOGame aGame = null;

		aGame = new BOGame(mUser);
		aGame.setDeviceGame(aDeviceGame, false);

		return aGame;

	}

	
	/**
	 * Replaces the whole game list with the given DTOs. Old games are looked up by id only to
	 * carry over their unplayed values.
	 */
	public void addDeviceGames(ArrayList<DeviceGameDTO> aDevices) {


		// remember the old games, then clear them
		HashMap<Long, BOGame> aOldGames = new HashMap<Long, BOGame> ();
		for (int i=0;i<mGames.size();i++){
			aOldGames.put(mGames.get(i).getId(), mGames.get(i));
		}
		mGames = new ArrayList<BOGame>();

		for (int i=0;i<aDevices.size();i++){

			BOGame aGame;

			DeviceGameDTO aDeviceGame = aDevices.get(i);
			// Sets the client's current time on each DTO before the game is built from it.
			aDeviceGame.updateClientNow();

			aGame = makeGame(aDeviceGame);

			// drop finished computer games older than one day
			if (
					aGame != null && 
					(
							!aGame.isComputerGame()
							|| 
							aGame.getState() != eGameState.FinishedGame 
							|| 
							aGame.getTimeSinceLastPlayInSeconds() <= 60*60*24)
					){

				// keep old game unplayed values:
				aGame.setUnplayedValues(aOldGames.get(aGame.getId()));
				
				mGames.add(aGame);
				if (aGame.isPhoneGame()){
					mPhoneGame = aGame;
				} else if (aGame.isSoloGame()){
					mSoloGame = aGame;
				}

			}

		}

		
		// The slot games are added again even when this list did not contain them, so local solo
		// and phone games survive a server refresh. Removing first avoids a duplicate when they
		// were already added above.
		if (mSoloGame != null){
			mGames.remove(mSoloGame);
			mGames.add(mSoloGame);
		}

		if (mPhoneGame != null){
			mGames.remove(mPhoneGame);
			mGames.add(mPhoneGame);
		}

		// Sorts by BOGame's natural ordering, whatever its compareTo defines.
		Collections.sort(mGames);

	}



	/**
	 * Linear search that returns the first game with this id, or null.
	 */
	public BOGame findGame(long id) {

		for (BOGame aGame:mGames) {
			if (aGame.getId() == id) {
				return aGame;
			}
		}

		return null;
	}
	
	public void removeGame(BOGame aGame){
		mGames.remove(aGame);
	}

	/**
	 * Ignores DTOs whose game is not in the list. Existing games are updated in place with the
	 * flag set to true.
	 */
	public void updateGame(DeviceGameDTO aDTO) {

		BOGame aGame = findGame(aDTO.getId());
		if (aGame != null) {
			aGame.setDeviceGame(aDTO,true);
		}
		
	}

	/**
	 * Leaves the solo and phone slots, friends and pictures as they are. A later addDeviceGames
	 * therefore puts the slot games back.
	 */
	public void clearUserGameData() {
		
		mGames = new ArrayList<BOGame>();
		mMyInvitations = new ArrayList<InvitationDTO>();
		mInvitations = new ArrayList<InvitationDTO>();
		
	}


	/**
	 * Returns the live list, so caller changes affect this controller's state.
	 */
	public ArrayList<BOGame> getGames() {
		return mGames;
	}

	/**
	 * Returns a new list of the games whose state equals aState, in list order.
	 */
	public ArrayList<BOGame> getGames(eGameState aState) {
		
		ArrayList<BOGame> aGames = new ArrayList<BOGame>();
		
		for (int i=0;i<mGames.size();i++){
			if (mGames.get(i).getState().equals(aState)){
				aGames.add(mGames.get(i));
			}
		}
		
		return aGames;
		
	}
	
	/**
	 * Makes a piece of the given number owned by the new opponent with a random score.
	 */
	public BOPiece getNewOpponentPiece(int aPiece){
		BOPiece aOpponentPiece = new BOPiece(eOwnerType.OpponentNew);
		aOpponentPiece.setNumber(aPiece);
		aOpponentPiece.setScore(BOPiece.getRandomScore());
		return aOpponentPiece;
	}
	
	public ArrayList<InvitationDTO> getInvitations() {
		return mInvitations;
	}

	public void setInvitations(ArrayList<InvitationDTO> aInvitations) {
		this.mInvitations = aInvitations;
	}

	public ArrayList<InvitationDTO> getMyInvitations() {
		return mMyInvitations;
	}

	public void setMyInvitations(ArrayList<InvitationDTO> aMyInvitations) {
		this.mMyInvitations = aMyInvitations;
	}

	public ArrayList<FriendDTO> getFriends() {
		return mFriends;
	}

	public void setFriends(ArrayList<FriendDTO> aFriends) {
		this.mFriends = aFriends;
	}

	/**
	 * Replaces any cached picture for the user and writes its bitmap to id+".jpg", the file
	 * getBitmap and loadPreferences fall back to.
	 */
	public void addPicture(long aUserId, PictureDTO aPicture) {
		
		mPictures.remove(aUserId);
		
		BOPicture aBOPicture = new BOPicture();
		aBOPicture.setPicture(aPicture);
		mPictures.put(aUserId, aBOPicture);
		
		PictUtil.saveToFile(aUserId+".jpg", aBOPicture.getBitmap());

	}


	/**
	 * Replaces the game's whole chat list. Chat for an id not in mGames is dropped and null is
	 * returned.
	 */
	public BOGame findGameAndSetChat(long aGameId, ArrayList<ChatDTO> aChat) {
		
		BOGame aGame = findGame(aGameId);
		
		if (aGame != null){
			aGame.getChat().setChatList(aChat);
		}
		
		return aGame;

	}


	public BOGame findGameAndAddChat(long aGameId, ChatDTO aChat) {
		
		BOGame aGame = findGame(aGameId);
		
		if (aGame != null){
			aGame.getChat().addChat(aChat);
		}
		
		return aGame;

	}

	/**
	 * Builds an unread message as sent by the opponent: the user id is the opponent's, the
	 * opponent id is this game's own user, and the time is now.
	 */
	public BOGame findGameAndAddChat(long aGameId, long aId, String aChat) {
		
		BOGame aGame = findGame(aGameId);
		
		if (aGame != null){
			ChatDTO aChatDTO = new ChatDTO();
			aChatDTO.setId(aId);
			aChatDTO.setGameId(aGameId);
			aChatDTO.setOpponentId(aGame.getUser().getId());
			aChatDTO.setRead(false);
			aChatDTO.setUserId(aGame.getOpponnent().getId());
			aChatDTO.setChat(aChat);
			aChatDTO.setTime(new Date());
			aGame.getChat().addChat(aChatDTO);
		}
		
		return aGame;

	}


	public BOPicture getPicture(long aUserId) {
		return mPictures.get(aUserId);
	}

	/**
	 * Tries the cached picture, then the id+".jpg" file, then the bundled "nopicture" drawable,
	 * and returns null only if all three fail. A bitmap read from file is not put into the cache.
	 */
	public Bitmap getBitmap(long aUserId){
		BOPicture aPict = mPictures.get(aUserId);
		
		if (aPict != null){
			return aPict.getBitmap();
		}
		
		Bitmap aBitmap = PictUtil.loadFromFile(aUserId+".jpg");
		if (aBitmap != null){
			return aBitmap;
		}

		BitmapDrawable aDrawable = (BitmapDrawable)ResourceUtil.getInstance().getDrawable(R.drawable.nopicture);
		
		if (aDrawable != null){
			return aDrawable.getBitmap();
		}
		
		return null;

	}
	

	
	/**
	 * Writes the three files one after another. Each file is written through its own
	 * FileUtil.saveFileSafe call.
	 */
	public void saveLocalData(final Context aContext){
		
		saveLocalInvitationData(aContext);
		saveLocalGameData(aContext);
		saveLocalChatData(aContext);
		
	}
	
	/**
	 * saves the game objects to file 
	 */
	public void saveLocalGameData(final Context aContext)
	{

		// Each file starts with the app version code and name. The loaders read both values and
		// then discard them.
		FileUtil.saveFileSafe(aContext, SUDOKUDATA_FILENAME, new OutputStreamProcessor() {
			
			@Override
			public void process(DataOutputStream aStream) throws IOException {

				// Refreshes the solo and phone games' DTOs first so the stored board is the
				// current one.
				if (mSoloGame != null){
					mSoloGame.updateComputerGameDTO();
				}
				if (mPhoneGame != null){
					mPhoneGame.updateComputerGameDTO();
				}
				
				aStream.writeInt(ActivityUtil.getVersionCode(aContext));
				aStream.writeUTF(ActivityUtil.getVersionName(aContext));

				// array list of games
				aStream.writeInt(mGames.size());
				// The order of writes here must match the order of reads in loadLocalGameData
				// exactly. Nullable strings pass through getNullString and dates through
				// getNullTime.
				for(BOGame aGame:mGames)
				{
					DeviceGameDTO aGameDTO = aGame.getDeviceGame();

					aStream.writeLong(aGameDTO.getId());
					aStream.writeBoolean(aGame.isChatRead());
					
					aStream.writeUTF(StringUtil.getNullString(aGameDTO.getBonus()));
					aStream.writeUTF(StringUtil.getNullString(aGameDTO.getCurrentBoard()));
					aStream.writeUTF(StringUtil.getNullString(aGameDTO.getSolution()));
					aStream.writeUTF(StringUtil.getNullString(aGameDTO.getPieces1()));
					aStream.writeUTF(StringUtil.getNullString(aGameDTO.getPieces2()));

					// The extras come from the game's GameDTO, not the device DTO, and the loader
					// puts them back on the device DTO.
					GameDTO aOldGameDTO = aGame.getGameDTO();
					
					aStream.writeUTF(StringUtil.getNullString(aOldGameDTO.getExtras1()));
					aStream.writeUTF(StringUtil.getNullString(aOldGameDTO.getExtras2()));

					aStream.writeLong(aGameDTO.getPlayer1Id());
					aStream.writeLong(aGameDTO.getPlayer2Id());
					
					aStream.writeUTF(aGameDTO.getPlayerName1());
					aStream.writeUTF(aGameDTO.getPlayerName2());
					
					aStream.writeInt(aGameDTO.getGameLevel());
					
					aStream.writeUTF(aGameDTO.getLastMove());
					
					aStream.writeLong(aGameDTO.getPlayerInTurn());
					
					aStream.writeInt(aGameDTO.getScore1());
					aStream.writeInt(aGameDTO.getScore2());
					aStream.writeLong(aGameDTO.getPuzzleId());
					
					aStream.writeLong(StringUtil.getNullTime(aGameDTO.getPlayTime()));
					aStream.writeLong(StringUtil.getNullTime(aGameDTO.getClientNow()));
					aStream.writeLong(StringUtil.getNullTime(aGameDTO.getServerNow()));
					
				}
			}
		});

	}
	
	/**
	 * saves the invitation objects to file 
	 */
	public void saveLocalInvitationData(final Context aContext)
	{

		// Stores only received invitations (mInvitations). mMyInvitations is not written.
		FileUtil.saveFileSafe(aContext, SUDOKUINVITATIONS_FILENAME, new OutputStreamProcessor() {
			
			@Override
			public void process(DataOutputStream aStream) throws IOException {
		
				aStream.writeInt(ActivityUtil.getVersionCode(aContext));
				aStream.writeUTF(ActivityUtil.getVersionName(aContext));

				// array list of invitations
				aStream.writeInt(mInvitations.size());
				for(InvitationDTO aInvitation:mInvitations)
				{

					aStream.writeLong(aInvitation.getId());
					aStream.writeInt(aInvitation.getGameLevel());
					aStream.writeInt(aInvitation.getOpponentType());
					aStream.writeLong(aInvitation.getInviterId());
					aStream.writeUTF(aInvitation.getInviterName());
					aStream.writeLong(aInvitation.getOpponentId());
					aStream.writeUTF(aInvitation.getOpponent());
					aStream.writeInt(aInvitation.getStatus());

				}
			}
		});

	}
	
	/**
	 * saves the chat of each game to file 
	 */
	public void saveLocalChatData(final Context aContext)
	{

		FileUtil.saveFileSafe(aContext, SUDOKUCHAT_FILENAME, new OutputStreamProcessor() {
			
			@Override
			public void process(DataOutputStream aStream) throws IOException {

				aStream.writeInt(ActivityUtil.getVersionCode(aContext));
				aStream.writeUTF(ActivityUtil.getVersionName(aContext));

				// array list of games
				aStream.writeInt(mGames.size());
				// Per game the message count is written before the game id, and loadLocalChatData
				// reads them in that order.
				for(BOGame aGame:mGames)
				{
					BOChat aChat = aGame.getChat();
					
					aStream.writeInt(aChat.getChatList().size());
					aStream.writeLong(aGame.getId());

					for (ChatDTO aChatDTO:aChat.getChatList()){
						
						aStream.writeLong(aChatDTO.getId());
						aStream.writeLong(aChatDTO.getUserId());
						aStream.writeLong(aChatDTO.getOpponentId());
						aStream.writeLong(aChatDTO.getTime().getTime());
						// writeUTF stores the text with a length prefix and cannot encode strings
						// longer than 65535 bytes.
						aStream.writeUTF(StringUtil.getNullString(aChatDTO.getChat()));

					}
				}
			}
		});

	}
	
	/**
	 * loads the invitation, game and chat objects from file
	 */
	public void loadLocalData(Context aContext)
	{
		
		// Chat must load after games, because findGameAndSetChat attaches chat only to games
		// already in mGames.
		loadLocalInvitationsData(aContext);
		loadLocalGameData(aContext);
		loadLocalChatData(aContext);
		
	}

	/**
	 * loads the game objects from file
	 */
	public void loadLocalGameData(Context aContext)
	{
		FileUtil.loadFileSafe(aContext, SUDOKUDATA_FILENAME, new InputStreamProcessor() {

			@Override
			public void process(DataInputStream aStream) throws IOException {

				ArrayList<DeviceGameDTO> aGameList = new ArrayList<DeviceGameDTO>();

				// version code and name are read but not used
				aStream.readInt();
				aStream.readUTF();


				DeviceGameDTO aGameDTO = null;
				// The count tells the loop how many records to read, and each field is read in the
				// writer's order.
				int aGamesCount = aStream.readInt();
				for (int i=0;i<aGamesCount;i++)
				{
					aGameDTO = new DeviceGameDTO();
					
					aGameDTO.setId(aStream.readLong());
					aGameDTO.setChatRead(aStream.readBoolean());
					
					aGameDTO.setBonus(aStream.readUTF());
					aGameDTO.setCurrentBoard(aStream.readUTF());
					aGameDTO.setSolution(aStream.readUTF());
					aGameDTO.setPieces1(aStream.readUTF());
					aGameDTO.setPieces2(aStream.readUTF());
					
					aGameDTO.setExtras1(aStream.readUTF());
					aGameDTO.setExtras2(aStream.readUTF());

					aGameDTO.setPlayer1Id(aStream.readLong());
					aGameDTO.setPlayer2Id(aStream.readLong());

					aGameDTO.setPlayerName1(aStream.readUTF());
					aGameDTO.setPlayerName2(aStream.readUTF());
					
					aGameDTO.setGameLevel(aStream.readInt());

					aGameDTO.setLastMove(aStream.readUTF());

					aGameDTO.setPlayerInTurn(aStream.readLong());

					aGameDTO.setScore1(aStream.readInt());
					aGameDTO.setScore2(aStream.readInt());

					aGameDTO.setPuzzleId(aStream.readLong());

					// Dates are rebuilt from the stored millisecond values.
					aGameDTO.setPlayTime(new Date(aStream.readLong()));
					aGameDTO.setClientNow(new Date(aStream.readLong()));
					aGameDTO.setServerNow(new Date(aStream.readLong()));
					
					aGameList.add(aGameDTO);
					
				}

				// A failure while adding the games is ignored, so the earlier game list may
				// already have been replaced.
				try {
					addDeviceGames(aGameList);
				} catch (Exception e) {
					// ignore, no data
				}

			}
		});

	}


	/**
	 * loads the user chat objects from file
	 */

	public void loadLocalChatData(Context aContext)
	{
		FileUtil.loadFileSafe(aContext, SUDOKUCHAT_FILENAME, new InputStreamProcessor() {

			@Override
			public void process(DataInputStream aStream) throws IOException {

				// version code and name are read but not used
				aStream.readInt();
				aStream.readUTF();

				int aGamesCount = aStream.readInt();
				for (int i=0;i<aGamesCount;i++)
				{
					ArrayList<ChatDTO> aChatList = new ArrayList<ChatDTO> ();
					
					int aChatCount = aStream.readInt();
					long aGameId = aStream.readLong();
					for (int k=0;k<aChatCount;k++){

						ChatDTO aChatDTO = new ChatDTO();
						aChatDTO.setGameId(aGameId);

						aChatDTO.setId(aStream.readLong());
						aChatDTO.setUserId(aStream.readLong());
						aChatDTO.setOpponentId(aStream.readLong());
						aChatDTO.setTime(new Date(aStream.readLong()));
						aChatDTO.setChat(aStream.readUTF());
						
						aChatList.add(aChatDTO);
						
					}

					// Messages for ids with no matching game are read so the stream stays aligned,
					// then discarded.
					findGameAndSetChat(aGameId, aChatList);
					
				}

			}
		});

	}
	
	/**
	 * loads the invitation objects from file
	 */
	public void loadLocalInvitationsData(Context aContext)
	{
		FileUtil.loadFileSafe(aContext, SUDOKUINVITATIONS_FILENAME, new InputStreamProcessor() {

			@Override
			public void process(DataInputStream aStream) throws IOException {

				ArrayList<InvitationDTO> aInvitationList = new ArrayList<InvitationDTO>();

				// version code and name are read but not used
				aStream.readInt();
				aStream.readUTF();


				int aInvitationCount = aStream.readInt();
				for (int i=0;i<aInvitationCount;i++)
				{
					InvitationDTO aInvitationDTO = new InvitationDTO();
					
					aInvitationDTO.setId(aStream.readLong());
					aInvitationDTO.setGameLevel(aStream.readInt());
					aInvitationDTO.setOpponentType(aStream.readInt());
					aInvitationDTO.setInviterId(aStream.readLong());
					aInvitationDTO.setInviterName(aStream.readUTF());
					aInvitationDTO.setOpponentId(aStream.readLong());
					aInvitationDTO.setOpponent(aStream.readUTF());
					aInvitationDTO.setStatus(aStream.readInt());
					
					aInvitationList.add(aInvitationDTO);
					
				}

				// Replaces the current invitation list as a whole.
				setInvitations(aInvitationList);

			}
		});

	}


	/** dataset */
	private ArrayList<BOGame> mGames = new ArrayList<BOGame>();

	/**
	 * The game kept in the list as the phone game, replaced by addSoloGame and addDeviceGames.
	 */
	private BOGame mPhoneGame;

	/**
	 * The local solo game, handled the same way as the phone game.
	 */
	private BOGame mSoloGame;

	/**
	 * Null until loadInitialUserData or setUser runs. Most methods read it directly rather than
	 * through getUser.
	 */
	private BOUser mUser;

	private ArrayList<InvitationDTO> mMyInvitations = new ArrayList<InvitationDTO>();
	private ArrayList<InvitationDTO> mInvitations = new ArrayList<InvitationDTO>();
	
	/**
	 * Null until setFriends is called.
	 */
	private ArrayList<FriendDTO> mFriends;
	
	/**
	 * Pictures cached by user id, filled only by addPicture.
	 */
	private HashMap<Long, BOPicture> mPictures = new HashMap<Long, BOPicture>();


	/**
	 * A system property overrides the built-in default address.
	 */
	public String getBaseUrl() {
		return System.getProperty("sudokuduel.baseurl", "http://game-server.example/sudokuduelserver?");
	}

}
