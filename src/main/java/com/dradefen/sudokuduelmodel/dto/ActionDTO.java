/*
 * Records the last server and client action times, and each setter call also stamps ST with the
 * local clock. The elapsed getters measure from those action times up to ST, not up to the moment
 * they are called.
 */
package com.dradefen.sudokuduelmodel.dto;

import java.util.Date;

public class ActionDTO extends DTO
{
	private static final long	serialVersionUID	= -4104840826879612616L;

	// Short field names are part of the serialized form
	private Date S;
	private Date C;
	private Date ST;
	
	public ActionDTO()
	{
		super();
	}

	public Date getLastServerAction()
	{
		return this.S;
	}
	
	public void setLastServerAction(Date serverAction)
	{
		this.S = serverAction;
		this.ST   = new Date();
	}

	public Date getLastClientAction()
	{
		return this.C;
	}
	
	public void setLastClientAction(Date clientAction)
	{
		this.C = clientAction;
		this.ST   = new Date();
	}
	
	public Date getServerTime()
	{
		return this.ST;
	}

	public long getMinuttesSinceLastClientAction()
	{
		// A missing stamp or action time yields 0 rather than an exception.
		if ((ST == null) || (C == null))
		{
			return 0;
		}
		
		// Integer division truncates, so 150000 ms gives 2 minutes.
		return (ST.getTime() - C.getTime()) / (60 * 1000);
	}

	public long getMinuttesSinceLastServerAction()
	{
		if ((ST == null) || (S == null))
		{
			return 0;
		}
		
		return (ST.getTime() - S.getTime()) / (60 * 1000);
	}

	public long getSecondsSinceLastClientAction()
	{
		if ((ST == null) || (C == null))
		{
			return 0;
		}
		
		return (ST.getTime() - C.getTime()) / (1000);
	}

	public long getSecondsSinceLastServerAction()
	{
		if ((ST == null) || (S == null))
		{
			return 0;
		}
		
		return (ST.getTime() - S.getTime()) / (1000);
	}
}
