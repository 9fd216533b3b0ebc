package com.fenlerel.analytics.tracking;

import android.content.Context;

import com.fenlerel.monetization.AnalyticsHelper;

/**
 * Sends one analytics event for each call and holds no state of its own.
 */
public class UsageTracker
{
	public UsageTracker()
	{
	}

	/**
	 * Records one use of the app as the analytics event "Usage".
	 */
	public void track(Context context)
	{
		AnalyticsHelper.logEvent(context, "Usage");
	}
}
