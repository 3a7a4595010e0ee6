/*
 * Reads typed values one after another from a delimited line, using the pipe by default, and keeps
 * the read position between calls. Each getter consumes one token; past the end getNextToken
 * returns an empty string, which getNextInt and getNextBoolean turn into 0 and false.
 */
package com.dradefen.sudokuduel.utilities.util;

public class Tokenizer
{
	private String m_Line;
	private String m_delimitter = "|";
	private int m_FromPos = 0;
	
	public Tokenizer(String Line)
	{
		m_Line = Line;
	}

	public Tokenizer(String Line, String delimitter)
	{
		m_Line = Line;
		m_delimitter = delimitter;
	}
	
	public String getNextToken()
	{
		if (m_FromPos == -1) return "";
		
		int ToPos = m_Line.indexOf(m_delimitter, m_FromPos);
		String value;
		
		if (ToPos != -1)
		{
			value = m_Line.substring(m_FromPos, ToPos);
			// Steps one character past the delimiter, so "a||b" yields "a", then an empty token,
			// then "b".
			m_FromPos = ToPos + 1;
		}
		else
		{
			value = m_Line.substring(m_FromPos);
			m_FromPos = m_Line.length();
		}
		
		return value;
	}
	
	public boolean hasMoreTokens()
	{
		return m_FromPos < m_Line.length();
	}
	
	public double getNextDouble()
	{
		return Double.parseDouble(this.getNextToken().replace(",", "."));
	}
	
	public int getNextInt()
	{
		String value = this.getNextToken();
		
		if (value.length() == 0)
		{
			return 0;
		}
		else
		{
			return Integer.parseInt(value);
		}
	}
	
	public boolean getNextBoolean()
	{
		String value = this.getNextToken();
		
		if (value.length() == 0)
		{
			return false;
		}
		else
		{
			return Boolean.parseBoolean(value);
		}
	}
	
	public long getNextLong()
	{
		return Long.parseLong(getNextToken());
	}
}
