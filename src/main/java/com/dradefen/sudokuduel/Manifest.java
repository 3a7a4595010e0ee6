/*
 * Holds the name of the app's cloud-to-device message permission as a string constant.
 */
package com.dradefen.sudokuduel;

public final class Manifest 
{
	public static final class permission 
	{
		public static final java.lang.String C2D_MESSAGE= "com.dradefen.sudokuduel.permission.C2D_MESSAGE"; 
	}
}
