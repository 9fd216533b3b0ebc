/*
 * Answers questions about the device by querying its package manager.
 */
package com.fenlerel.msdict.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils
{
	/**
	 * True when the YouTube app is installed.
	 */
	public static boolean supportsYoutube(Context context)
	{
		try
		{
			// This throws NameNotFoundException when the package is absent, so reaching the next
			// line means it is installed.
			context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
