/*
 * Carries a user's free-text comments together with a time and a system-info string, as a plain
 * serializable holder with getters and setters and no checks on the values.
 */
package com.dradefen.sudokuduelmodel.dto;

import java.util.Date;

public class CommentsDTO extends DTO
{

	private long mUserId;
	private Date mTime;
	private String mComments;
	private String mSystemInfo;

	public long getUserId()
	{
		return mUserId;
	}

	public void setUserId(final long userId)
	{
		this.mUserId = userId;
	}

	public Date getTime()
	{
		return mTime;
	}

	public void setTime(final Date time)
	{
		this.mTime = time;
	}

	public String getComments()
	{
		return mComments;
	}

	public void setComments(final String comments)
	{
		this.mComments = comments;
	}

	public String getSystemInfo()
	{
		return mSystemInfo;
	}

	public void setSystemInfo(final String systemInfo)
	{
		this.mSystemInfo = systemInfo;
	}
}
