/*
 * Extends the game record with both players' names, a solution string and a chat-read flag, and
 * its copy constructor copies these after the inherited fields.
 */
package com.dradefen.sudokuduelmodel.dto;

public class DeviceGameDTO extends GameDTO
{
	private String mPlayerName1;
	private String mPlayerName2;
	private String mSolution;
	private boolean mChatRead;

	public DeviceGameDTO()
	{
		super();
		// A new game starts with its chat marked as read.
		mChatRead = true;
	}

	public DeviceGameDTO(final DeviceGameDTO other)
	{
		super(other);

		// The strings are copied by reference, which is enough because strings are immutable.
		this.mPlayerName1 = other.mPlayerName1;
		this.mPlayerName2 = other.mPlayerName2;
		this.mSolution = other.mSolution;
		this.mChatRead = other.mChatRead;
	}

	public String getPlayerName1()
	{
		return mPlayerName1;
	}

	public void setPlayerName1(final String playerName1)
	{
		this.mPlayerName1 = playerName1;
	}

	public String getPlayerName2()
	{
		return mPlayerName2;
	}

	public void setPlayerName2(final String playerName2)
	{
		this.mPlayerName2 = playerName2;
	}

	public String getSolution()
	{
		return mSolution;
	}

	public void setSolution(final String solution)
	{
		this.mSolution = solution;
	}

	public boolean isChatRead()
	{
		return mChatRead;
	}

	public void setChatRead(final boolean chatRead)
	{
		this.mChatRead = chatRead;
	}
}
