package com.fenlerel.msdict.viewer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlerel.msdict.viewer.manager.DictionaryManager;

/**
 * The application: its build settings (bools in res/values) and its preferences.
 */
public class MSDictApp extends Application
{
	/**
	 * Set in onCreate. Before that, getContext returns null, and isFullVersion, useAlternateUrls
	 * and getStorageRoot fail.
	 */
	private static MSDictApp instance;

	public static boolean billingInitialized = false;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	public static Context getContext()
	{
		return instance;
	}

	public static SharedPreferences getPreferences(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * These flags come from bool resources, so they are fixed by the build and not by the user.
	 */
	public static boolean isAdsEnabled(Context context)
	{
		return context.getResources().getBoolean(R.bool.ads_enabled);
	}

	public static boolean isFullVersion()
	{
		return instance.getResources().getBoolean(R.bool.full_version);
	}

	public static boolean isAnalyticsEnabled(Context context)
	{
		return context.getResources().getBoolean(R.bool.analytics_enabled);
	}

	public static boolean useAlternateUrls()
	{
		return instance.getResources().getBoolean(R.bool.alternate_urls);
	}

	/**
	 * The storage root the user chose, or null when none is set.
	 */
	public static String getStorageRoot()
	{
		return getPreferences(instance).getString("storage-root", null);
	}

	/**
	 * Only a purchase unlocks the app.
	 */
	public static boolean isUnlocked(Context context)
	{
		return DictionaryManager.getInstance(context).isPurchased();
	}
}
