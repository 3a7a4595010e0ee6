/*
 * Holds process-wide log lines in one lazily created instance: log appends and drops the oldest
 * line once past the cap, and the two getters join a limited number of lines, oldest first or
 * newest first.
 */
package com.dradefen.sudokuduel.utilities.util;

import java.util.ArrayList;

public class LogUtil
{
	private static LogUtil _instance = null;
	
	private ArrayList<String> mLog = new ArrayList<String>();

	private int mMaxLogLines = 1000;

	private LogUtil() {}
	
	public static LogUtil getInstance()
	{
		if (_instance == null)
		{
			_instance = new LogUtil();
		}

		return _instance;
	}
	
	public void log(String line)
	{
		mLog.add(line);

		if (mLog.size() > mMaxLogLines)
		{
			mLog.remove(0);
		}
	}

	public String getLogAsString(final int lines)
	{
		String s = "";

		for (int i = 0; i < mLog.size(); i++)
		{
			s += mLog.get(i) + "\n";

			// Checked after appending, so a non-empty log yields at least one line even when lines
			// is 0.
			if (i + 1 >= lines)
			{
				break;
			}
		}

		return s;
	}

	public String getLogAsStringReverted(final int lines)
	{
		String s= "";

		for (int i = mLog.size() - 1; i >= 0; i--)
		{
			s += mLog.get(i) + "\n";
			
			if (mLog.size() - i >= lines)
			{
				break;
			}
		}

		return s;
	}
}
