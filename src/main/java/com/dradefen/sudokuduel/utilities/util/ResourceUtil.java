/*
 * Caches strings, string arrays and drawables by resource id in one lazily created instance, along
 * with the app's version code and name. Callers must add a resource with a Context before its
 * getter can find it, because the getters only read the maps and never load anything. initialize
 * reads the package info and should run before the version getters, which otherwise return 0 and
 * null.
 */
package com.dradefen.sudokuduel.utilities.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class ResourceUtil
{
	private static ResourceUtil _instance = null;

	private int mVersion;
	private String mVersionString;
	
	private HashMap<Integer, String> mStrings = new HashMap<Integer, String>();
	private HashMap<Integer, String[]> mStringArrays = new HashMap<Integer, String[]>();
	private HashMap<Integer, Drawable> mDrawables = new HashMap<Integer, Drawable>();

	private ResourceUtil() {}

	public static ResourceUtil getInstance()
	{
		if (_instance == null)
		{
			_instance = new ResourceUtil();
		}

		return _instance;
	}

	public void initialize(final Application app)
	{
		setVersion(app);
		setVersionString(app);
	}
	
	public String getVersionString()
	{
		return mVersionString;
	}

	public int getVersion()
	{
		return mVersion;
	}
	
	private void setVersionString(final Application app)
	{
		// If the package can't be found, the field keeps its old value, which is null on a fresh
		// instance; setVersion below does the same and leaves 0.
		try
		{
			mVersionString = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e){}
	}
	private void setVersion(final Application app)
	{
		try
		{
			mVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e){}
	}

	public String getStringArray(final int stringArrayId, final int index)
	{
		String[] stringArray = mStringArrays.get(stringArrayId);

		if (stringArray == null)
		{
			return "";
		}

		// An index outside the cached array throws ArrayIndexOutOfBoundsException; only an
		// uncached id gets the empty string.
		return stringArray[index];
	}
	
	public void addStringArray(final Context context, final int stringArrayId)
	{
		// Adding the same id again replaces the earlier entry.
		mStringArrays.put(new Integer(stringArrayId), context.getResources().getStringArray(stringArrayId));
	}

	public String getString(final int stringId)
	{
		final String s = mStrings.get(stringId);

		if (s == null)
		{
			return "String not found in ResourceUtil";
		}
		else
		{
			return s;
		}
	}
	public void addString(final Context context, final int stringId)
	{
		mStrings.put(new Integer(stringId), context.getResources().getString(stringId));
	}

	public Drawable getDrawable(final int drawableId)
	{
		// Returns null for an id that was never added.
		return mDrawables.get(drawableId);
	}
	
	public void addDrawable(final Context context, final int drawableId)
	{
		mDrawables.put(new Integer(drawableId), context.getResources().getDrawable(drawableId));
	}
}
