/*
 * Static text helpers for escaping and unescaping characters, rounding doubles, fixed-decimal
 * formatting, zero padding, and date and value conversions that tolerate null. The format
 * overloads build on each other: the base one rounds with roundCommon and cuts Double.toString
 * after the point, and the other overloads add hiding of small values or stripping of trailing
 * zeros.
 */
package com.dradefen.sudokuduel.utilities.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil
{
	public static String escapeCharacters(String s)
	{
		s = s.replace("\u00e6", "%c3%a6");
		s = s.replace("\u00f8", "%c3%b8");
		s = s.replace("\u00e5", "%c3%a5");
		s = s.replace("\u00c6", "%c3%86");
		s = s.replace("\u00d8", "%c3%98");
		s = s.replace("\u00c5", "%c3%85");
		// Replaces the pipe, which is the Tokenizer's default delimiter, and other punctuation
		// with caret codes, after several non-ASCII letters have become percent-encoded bytes.
		s = s.replace("|", "^100");
		s = s.replace("@", "^101");
		s = s.replace("\ufffd", "^102");
		s = s.replace("\"", "^103");
		s = s.replace("&", "^104");
		s = s.replace("\ufffd", "^105");
		s = s.replace("\ufffd", "^106");
		s = s.replace("\ufffd", "^107");
		s = s.replace("\ufffd", "^108");
		s = s.replace("\ufffd",  "^109");

		return s;
	}
	
	public static String unescapeString(String s)
	{
		s = s.replace("&#230;", "\u00e6");
		s = s.replace("&#248;", "\u00f8");
		s = s.replace("&#229;", "\u00e5");
		s = s.replace("&#198;", "\u00c6");
		s = s.replace("&#216;", "\u00d8");
		s = s.replace("&#197;", "\u00c5");
		s = s.replace("&#252;", "\u00fc");
		s = s.replace("&quot;", "\"");
		s = s.replace("&#164;", "\u00a4");
		s = s.replace("&#180;", "\u00b4");
		s = s.replace("&#163;", "\u00a3");
		s = s.replace("&#189;", "\u00bd");
		s = s.replace("&#167;", "\u00a7");
		s = s.replace("&#39;", "'");
		// Runs last so that text like &amp;#39; becomes &#39; and is not turned into an apostrophe
		// by the earlier step.
		s = s.replace("&amp;", "&");

		return s;
	}

	public static double roundCommon(final double value, final int decimals)
	{
		// Rounding the absolute value and then restoring the sign makes halves round away from
		// zero: 2.5 and -2.5 give 3 and -3.
		final int sign = value < 0 ? -1 : value > 0 ? 1 : 0;
		
		double p = 1.0;
		
		// For decimals of 1 or more, p becomes 10 to that power; for example, 1.25 with decimals 1
		// gives floor(12.5 + 0.5) / 10 = 1.3.
		if (decimals != 0)
		{
			p = 10.0;
			
			for (int i = 1; i < decimals; i++)
			{
				p *= 10.0;
			}
		}
		
		return sign * Math.floor(Math.abs(value) * p + 0.5) / p;
	}
	
	public static double roundNearestHalf(final double value)
	{
		// Scales to halves, rounds, and scales back: 1.3 becomes 2.6, rounds to 3, and returns
		// 1.5.
		return Math.round(value / 0.5) * 0.5;
	}

	public static String format(final double value, final int decimals)
	{
		final String s = Double.toString(roundCommon(value, decimals));
		final int pos = s.indexOf('.');
		
		if (decimals > 0)
		{
			// Double.toString adds no padding, so 3 with decimals 2 yields 3.0, not 3.00; with
			// decimals 0 only the part before the point is kept.
			return s.substring(0, Math.min(s.length(), pos + decimals + 1));
		}
		else
		{
			return s.substring(0, Math.min(s.length(), pos));
		}
	}
	
	public static String format(final double value, final int decimals, final double hideIfZero)
	{
		if (value <= hideIfZero)
		{
			return ""; // hide
		}
		else
		{
			return format(value, decimals);
		}
	}
	
	public static String format(final double value, final int decimals, final boolean removeFinalZeros)
	{
		String s = format(value, decimals);

		// Requiring a point stops a whole number such as 100 from losing its zeros, while 3.0
		// becomes 3.
		if (removeFinalZeros && s.indexOf('.') >= 0)
		{
			while (s.endsWith("0"))
			{
				s = s.substring(0, s.length() - 1);
			}

			while (s.endsWith("."))
			{
				s = s.substring(0, s.length() - 1);
			}
		}
		
		return s;
	}

	public static String format(final double value, final int decimals, final double hideIfZero, final boolean removeFinalZeros)
	{
		String s = format(value, decimals, hideIfZero);

		if (removeFinalZeros && s.indexOf('.') >= 0)
		{
			while (s.endsWith("0"))
			{
				s = s.substring(0, s.length() - 1);
			}

			while (s.endsWith("."))
			{
				s = s.substring(0, s.length() - 1);
			}
		}
		
		return s;
	}

	public static String zeroPad(final int value, final int digits)
	{
		String s = Integer.toString(value);

		while (s.length() < digits)
		{
			s = "0" + s;
		}

		return s;
	}
	
	public static String formatDateTime(final Date dateTime)
	{
		// A null date gives a single space.
		return formatDate(dateTime) + " " + formatTime(dateTime);
	}
	
	public static String formatDate(final Date date)
	{
		if (date != null)
		{
			return new SimpleDateFormat("dd MMM yyyy").format(date);
		}
		else
		{
			return "";
		}
	}

	public static String formatTime(final Date time)
	{
		if (time != null)
		{
			return new SimpleDateFormat("HH:mm").format(time);
		}
		else
		{
			return "";
		}
	}

	public static long getNullTime(Date date)
	{
		if (date == null)
		{
			return 0;
		}
		else
		{
			return date.getTime();
		}
	}

	public static String getNullString(String sValue)
	{
		if (sValue == null)
		{
			return "";
		}
		else
		{
			return sValue;
		}
	}
}
