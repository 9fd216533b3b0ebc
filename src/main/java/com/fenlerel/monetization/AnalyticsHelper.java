/*
 * Sends Firebase Analytics events for searches, generic events, and notifications that are shown,
 * not shown or opened. Each event is sent only when MSDictApp reports analytics enabled for the
 * given context. The FirebaseAnalytics instance sits in a static field, filled by initialize or
 * lazily from the application context on first use. Notification event names are built by joining
 * a prefix, a category and a suffix.
 */
package com.fenlerel.monetization;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlerel.msdict.viewer.MSDictApp;

public class AnalyticsHelper {
    private static FirebaseAnalytics analytics;

    /**
     * Falls back to MSDictApp's context when initialize was not called, so logging works without
     * setup; later calls reuse the stored instance.
     */
    private static FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            initialize(MSDictApp.getContext());
        }
        return analytics;
    }

    public static void initialize(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(Context context, String event) {
        // Passes no item, so the event is sent with an empty bundle.
        logEventWithItem(context, event, null);
    }

    public static void logEventWithItem(Context context, String event, String itemId) {
        if (MSDictApp.isAnalyticsEnabled(context)) {
            Bundle bundle = new Bundle();
            if (itemId != null) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            }
            getAnalytics().logEvent(event, bundle);
        }
    }

    public static void logSearch(Context context, String term) {
        if (MSDictApp.isAnalyticsEnabled(context)) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, term);
            getAnalytics().logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        }
    }

    public static void logNotificationNotShown(Context context, String category, String reason) {
        if (MSDictApp.isAnalyticsEnabled(context)) {
            Bundle bundle = new Bundle();
            // The category and reason are joined into the name, so Trial with reason Disabled
            // gives Notification_Trial_Not_Shown_Disabled.
            getAnalytics().logEvent("Notification_" + category + "_Not_Shown_" + reason, bundle);
        }
    }

    public static void logNotificationOpen(Context context, String action) {
        if (MSDictApp.isAnalyticsEnabled(context)) {
            String category;
            // Maps a notification intent action to its category, so the AD action gives
            // Notification_AD_Open. An unknown action leaves the category empty, which gives
            // Notification__Open.
            switch (action) {
                case "com.fenlerel.msdict.intent.action.BUY":
                    category = "Trial";
                    break;
                case "com.fenlerel.msdict.intent.action.BULK_PROMO":
                    category = "Bulk";
                    break;
                case "com.fenlerel.msdict.intent.action.PERSONAL_PROMO":
                    category = "Personal";
                    break;
                case "com.fenlerel.msdict.intent.action.AD":
                    category = "AD";
                    break;
                case "com.fenlerel.msdict.intent.action.WOTD":
                    category = "WOTD";
                    break;
                default:
                    category = "";
            }
            Bundle bundle = new Bundle();
            getAnalytics().logEvent("Notification_" + category + "_Open", bundle);
        }
    }

    public static void logNotificationShown(Context context, String category) {
        if (MSDictApp.isAnalyticsEnabled(context)) {
            Bundle bundle = new Bundle();
            // Unlike logNotificationOpen, the category is used as passed, so WOTD gives
            // Notification_WOTD_Show.
            getAnalytics().logEvent("Notification_" + category + "_Show", bundle);
        }
    }
}
