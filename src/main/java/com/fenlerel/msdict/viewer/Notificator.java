/*
 * Tracks which notification is active through one string preference. The static checks read it,
 * and onNativeAdReady sets it to AD after posting an ad notification. AdHelper calls either
 * onNativeAdReady or onAdFailed, and both log their outcome through AnalyticsHelper.
 */
package com.fenlerel.msdict.viewer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fenlerel.monetization.AdActivityAdMob;
import com.fenlerel.monetization.AnalyticsHelper;
import com.fenlerel.msdict.ads.AdHelper;

/**
 * Posts the app's notifications and remembers which one is active (its key in the preferences).
 * As the AdHelper callback it turns a ready native ad into a notification that opens
 * AdActivityAdMob.
 */
public class Notificator implements AdHelper.NativeAdCallback
{
	private static final String PREF_ACTIVE_NOTIFICATION = "active-notification";
	private static final String AD_KEY = "AD";
	private static final String ACTION_AD = "com.fenlerel.msdict.intent.action.AD";
	private static final int AD_NOTIFICATION_ID = 100;

	/**
	 * True whenever any key is stored, whatever notification it names.
	 */
	public static boolean hasActiveNotification(Context context)
	{
		return getActiveKey(context) != null;
	}

	public static boolean isActiveNotification(Context context, String key)
	{
		String active = getActiveKey(context);
		// With no active key stored, nothing matches, not even a null key.
		return active != null && active.equals(key);
	}

	private static String getActiveKey(Context context)
	{
		return MSDictApp.getPreferences(context).getString(PREF_ACTIVE_NOTIFICATION, null);
	}

	@Override
	public void onNativeAdReady(Context context, String headline, String body, Bitmap thumb, int adType)
	{
		Intent intent = new Intent(context, AdActivityAdMob.class);
		intent.setAction(ACTION_AD);
		intent.putExtra("AD_NOTIFICATION_TYPE", adType);
		// FLAG_UPDATE_CURRENT makes a pending intent for the same target replace the extras of an
		// earlier one, so the ad type stays current. FLAG_IMMUTABLE keeps receivers from changing
		// the intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder nb = new Notification.Builder(context);
		nb.setSmallIcon(R.drawable.ic_launcher);
		nb.setContentTitle(headline);
		nb.setContentText(body);
		if (thumb != null)
			nb.setLargeIcon(thumb);
		nb.setAutoCancel(true);
		nb.setContentIntent(contentIntent);

		NotificationManager manager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 100 makes each new ad notification replace the previous one instead of
		// stacking.
		manager.notify(AD_NOTIFICATION_ID, nb.build());

		MSDictApp.getPreferences(context).edit().putString(PREF_ACTIVE_NOTIFICATION, AD_KEY).apply();
		AnalyticsHelper.logNotificationShown(context, AD_KEY);
	}

	@Override
	public void onAdFailed(Context context)
	{
		AnalyticsHelper.logNotificationNotShown(context, AD_KEY, "Failed");
	}
}
