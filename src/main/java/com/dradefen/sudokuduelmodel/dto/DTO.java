/*
 * Serializable base for the data holders that gives each one a long id, which the copy constructor
 * carries over.
 */
package com.dradefen.sudokuduelmodel.dto;

import java.io.Serializable;

public class DTO implements Serializable
{
	protected long mId;

	public DTO()
	{
		super();
	}
	
	public DTO(DTO other)
	{
		this();
		this.mId = other.mId;
	}

	public void setId(final long id)
	{
		this.mId = id;
	}

	public long getId()
	{
		return mId;
	}
}
