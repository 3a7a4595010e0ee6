/*
 * Holds the shared state of a two-player game: per-player ids, scores, pieces and extras, plus
 * puzzle, level, turn, board, last move, bonus and three timestamps. The fields are protected, so
 * subclasses such as DeviceGameDTO can read them directly. Construction stamps both the client
 * time and the server time from the local clock, and setServerNow and setClientNow replace them
 * with given dates.
 */
package com.dradefen.sudokuduelmodel.dto;

import java.util.Date;

public class GameDTO extends DTO
{
	/**
	 * Fields ending in 1 and 2 are kept in pairs, one for each player slot.
	 */
	protected long mPlayer1Id;
	protected long mPlayer2Id;
	protected long mPuzzleId;
	/**
	 * Stored as a plain int; no range is enforced.
	 */
	protected int mGameLevel;
	/**
	 * Typed long like the player ids, but nothing here checks that it matches either of them.
	 */
	protected long mPlayerInTurn;
	protected String mCurrentBoard;
	protected String mLastMove;
	protected Date mPlayTime;
	protected String mPieces1;
	protected String mPieces2;
	protected String mExtras1;
	protected String mExtras2;
	protected String mBonus;
	protected int mScore1;
	protected int mScore2;
	protected Date mServerNow;
	protected Date mClientNow;
	
	public GameDTO()
	{
		super();
		
		// Both stamps come from the local clock at construction, so a fresh object has no null
		// times.
		updateClientNow();
		updateServerNow();
	}

	/**
	 * Copies every field, but the Date fields mPlayTime, mServerNow and mClientNow end up shared
	 * with other, so changing one of those Date objects affects both copies.
	 */
	public GameDTO(GameDTO other)
	{
		super(other);
		this.mPlayer1Id = other.mPlayer1Id;
		this.mScore1 = other.mScore1;
		this.mPlayer2Id = other.mPlayer2Id;
		this.mScore2 = other.mScore2;
		this.mPuzzleId = other.mPuzzleId;
		this.mGameLevel = other.mGameLevel;
		this.mPlayerInTurn = other.mPlayerInTurn;
		this.mCurrentBoard = other.mCurrentBoard;
		this.mLastMove = other.mLastMove;
		this.mPlayTime = other.mPlayTime;
		this.mPieces1 = other.mPieces1;
		this.mPieces2 = other.mPieces2;
		this.mExtras1 = other.mExtras1;
		this.mExtras2 = other.mExtras2;
		this.mBonus = other.mBonus;
		this.mServerNow = other.mServerNow;
		this.mClientNow = other.mClientNow;
	}

	public long getPlayer1Id()
	{
		return mPlayer1Id;
	}

	public void setPlayer1Id(long player1Id)
	{
		this.mPlayer1Id = player1Id;
	}

	public long getPlayer2Id()
	{
		return mPlayer2Id;
	}

	public void setPlayer2Id(long player2Id)
	{
		this.mPlayer2Id = player2Id;
	}

	public long getPuzzleId()
	{
		return mPuzzleId;
	}

	public void setPuzzleId(long puzzleId)
	{
		this.mPuzzleId = puzzleId;
	}

	public int getGameLevel()
	{
		return mGameLevel;
	}

	public void setGameLevel(int gameLevel)
	{
		this.mGameLevel = gameLevel;
	}

	public long getPlayerInTurn()
	{
		return mPlayerInTurn;
	}

	public void setPlayerInTurn(long playerInTurn)
	{
		this.mPlayerInTurn = playerInTurn;
	}

	public int getScore1()
	{
		return mScore1;
	}

	public void setScore1(int score1)
	{
		this.mScore1 = score1;
	}

	public int getScore2()
	{
		return mScore2;
	}

	public void setScore2(int score2)
	{
		this.mScore2 = score2;
	}

	public String getPieces1()
	{
		return mPieces1;
	}

	public void setPieces1(String pieces)
	{
		this.mPieces1 = pieces;
	}

	public String getPieces2()
	{
		return mPieces2;
	}

	public void setPieces2(String pieces)
	{
		this.mPieces2 = pieces;
	}

	public String getCurrentBoard()
	{
		return mCurrentBoard;
	}

	public void setCurrentBoard(String currentBoard)
	{
		this.mCurrentBoard = currentBoard;
	}

	public String getLastMove()
	{
		return mLastMove;
	}

	public void setLastMove(String lastMove)
	{
		this.mLastMove = lastMove;
	}

	public Date getPlayTime()
	{
		return mPlayTime;
	}

	/**
	 * Stored as given, so a later change to the passed Date is visible here too.
	 */
	public void setPlayTime(Date playTime)
	{
		this.mPlayTime = playTime;
	}

	public String getExtras1()
	{
		return mExtras1;
	}

	public void setExtras1(String extras)
	{
		this.mExtras1 = extras;
	}

	public String getExtras2()
	{
		return mExtras2;
	}

	public void setExtras2(String extras)
	{
		this.mExtras2 = extras;
	}
	
	public Date getServerNow()
	{
		return mServerNow;
	}

	public void updateClientNow()
	{
		this.mClientNow = new Date();
	}

	/**
	 * Uses the local clock, like updateClientNow; setServerNow takes an explicit date instead.
	 */
	public void updateServerNow()
	{
		this.mServerNow = new Date();
	}
	
	public void setServerNow(final Date serverNow)
	{
		this.mServerNow = serverNow;
	}

	public void setClientNow(final Date clientNow)
	{
		this.mClientNow = clientNow;
	}

	public Date getClientNow()
	{
		return mClientNow;
	}

	public String getBonus()
	{
		return mBonus;
	}

	public void setBonus(String bonus)
	{
		this.mBonus = bonus;
	}

}
