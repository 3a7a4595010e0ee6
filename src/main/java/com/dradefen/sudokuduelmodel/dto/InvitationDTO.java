/*
 * Describes an invitation to a game: who invites, at what level, whom they invite, and its status.
 * The opponent type and status are kept as ints while the nested enums list the named choices, and
 * the class itself never converts between them.
 */
package com.dradefen.sudokuduelmodel.dto;

public class InvitationDTO extends DTO
{
	public enum eOpponentType
	{
		Friend,
		Username,
		Email, 
		Random
	}
	
	public enum eInvitationStatus
	{
		Active,
		Fullfilled
	}

	private long mInviterId;
	private String mInviterName;
	private int mGameLevel;
	
	/**
	 * Any int is accepted; nothing here checks it against eOpponentType.
	 */
	private int mOpponentType;
	/**
	 * Free-text opponent, kept separate from the numeric mOpponentId.
	 */
	private String mOpponent;
	private long mOpponentId;
	/**
	 * Likewise not checked against eInvitationStatus.
	 */
	private int mStatus;

	public InvitationDTO()
	{
		super();
	}
	
	public long getInviterId()
	{
		return mInviterId;
	}

	public void setInviterId(final long inviterId)
	{
		this.mInviterId = inviterId;
	}
	
	public String getInviterName()
	{
		return mInviterName;
	}

	public void setInviterName(final String inviterName)
	{
		this.mInviterName = inviterName;
	}
	
	public int getGameLevel()
	{
		return mGameLevel;
	}

	public void setGameLevel(int gameLevel)
	{
		this.mGameLevel = gameLevel;
	}
	
	public int getOpponentType()
	{
		return mOpponentType;
	}

	public void setOpponentType(int opponentType)
	{
		this.mOpponentType = opponentType;
	}
	
	public String getOpponent()
	{
		return mOpponent;
	}

	public void setOpponent(String opponent)
	{
		this.mOpponent = opponent;
	}

	public long getOpponentId()
	{
		return mOpponentId;
	}

	public void setOpponentId(long opponentId)
	{
		this.mOpponentId = opponentId;
	}
	
	public int getStatus()
	{
		return mStatus;
	}

	public void setStatus(int status)
	{
		this.mStatus = status;
	}
}
