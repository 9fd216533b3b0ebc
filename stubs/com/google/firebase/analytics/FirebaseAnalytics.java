package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase's FirebaseAnalytics: no analytics server here; each event is written to
 * the log (tag "FirebaseAnalytics": the event name, then its parameters).
 */
public class FirebaseAnalytics
{
	private static FirebaseAnalytics instance;

	public static class Param
	{
		public static final String ITEM_ID = "item_id";
		public static final String SEARCH_TERM = "search_term";
	}

	public static class Event
	{
		public static final String SEARCH = "search";
	}

	private FirebaseAnalytics()
	{
	}

	/**
	 * The context goes unused here, unlike Firebase, which needs it.
	 */
	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	public void logEvent(String name, Bundle params)
	{
		Log.i("FirebaseAnalytics", name + " " + params);
	}
}
