package com.fenlerel.msdict.viewer;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class ErrorReporter
{
	/**
	 * Logs the error, and tells the user when an activity is given.
	 */
	public static void report(Activity activity, Throwable error)
	{
		Log.e("MSDICT", "Error", error);
		if (activity != null)
		{
			// String.valueOf keeps a null message from failing, and the toast then reads "null".
			Toast.makeText(activity, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
		}
	}
}
