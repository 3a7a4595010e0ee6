/*
 * Holds one chat message with its game and user ids, text, time and read flag, and orders messages
 * by time so that a sorted list runs from oldest to newest.
 */
package com.dradefen.sudokuduelmodel.dto;

import java.util.Date;

public class ChatDTO extends DTO implements Comparable<ChatDTO>
{
	private long mGameId;
	private long mUserId;
	private long mOpponentId;
	private String mChat;
	private Date mTime;
	private boolean mRead;

	public long getGameId()
	{
		return mGameId;
	}

	public void setGameId(final long gameId)
	{
		this.mGameId = gameId;
	}

	public long getUserId()
	{
		return mUserId;
	}

	public void setUserId(final long userId)
	{
		this.mUserId = userId;
	}

	public long getOpponentId()
	{
		return mOpponentId;
	}

	public void setOpponentId(final long opponentId)
	{
		this.mOpponentId = opponentId;
	}

	public String getChat()
	{
		return mChat;
	}

	public void setChat(final String chat)
	{
		this.mChat = chat;
	}

	public Date getTime()
	{
		return mTime;
	}

	public void setTime(final Date time)
	{
		this.mTime = time;
	}

	public boolean isRead()
	{
		return mRead;
	}

	public void setRead(final boolean read)
	{
		this.mRead = read;
	}

	@Override
	public int compareTo(final ChatDTO another)
	{
		// Both times must be set; a null mTime, or a null time on the other message, throws
		// NullPointerException.
		return mTime.compareTo(another.getTime());
	}
}
