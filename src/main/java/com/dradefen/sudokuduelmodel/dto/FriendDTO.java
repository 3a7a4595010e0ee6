/*
 * Links a user id to a friend's id and name in a plain serializable holder; the fields stay at 0
 * and null until they are set.
 */
package com.dradefen.sudokuduelmodel.dto;

public class FriendDTO extends DTO
{
	private long mUserId;
	private long mFriendId;
	private String mFriendname;

	public FriendDTO()
	{
		super();
	}
	
	public long getFriendId()
	{
		return mFriendId;
	}

	public void setFriendId(final long friendId)
	{
		this.mFriendId = friendId;
	}

	public long getUserId()
	{
		return mUserId;
	}

	public void setUserId(final long userId)
	{
		this.mUserId = userId;
	}
	
	public String getFriendname()
	{
		return mFriendname;
	}

	public void setFriendname(String friendname)
	{
		this.mFriendname = friendname;
	}
}
