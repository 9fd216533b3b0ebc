package com.fenlerel.msdict.ads;

import android.content.Context;

import com.fenlerel.msdict.viewer.MSDictApp;

public class AdPrefs
{
    /**
     * The "google-ads" preference; Google ads are on unless it is set to false.
     */
    public static boolean isGoogleAdsEnabled(Context context)
    {
        // A missing preference reads as true, so ads stay on until the key is written as false.
        return MSDictApp.getPreferences(context).getBoolean("google-ads", true);
    }
}
