/*
 * Tracks whether the user is premium, in static fields shared by all callers and in an "isPremium"
 * preference. initialize must run first. It creates the client, runs setup, queries inventory for
 * the product SKU and records its price. handleInventory then stores the premium flag, sets
 * MSDictApp.billingInitialized and calls the listener. The query methods read the in-memory flag,
 * loading the preference while that flag is false.
 */
package com.fenlerel.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenlerel.msdict.viewer.MSDictApp;
import com.fenlerel.msdict.viewer.manager.DeviceRegistration;
import com.fenlerel.msdict.viewer.manager.DictionaryManager;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

	/**
	 * Callback for initialize and purchase; within this class only onSuccess is ever called.
	 */
	public interface Listener {
		void onSuccess();

		void onFailure();
	}

	private static BillingClient client;
	private static String sku;
	private static boolean isPremium = false;
	private static boolean adsEnabled = false;
	/**
	 * Stays null until the detailed inventory query succeeds and returns details for the SKU.
	 */
	private static String price = null;
	private static boolean initialized = false;

	public static String getPrice() {
		return price;
	}

	/**
	 * Needs the client that initialize creates. A successful result marks the user premium and
	 * calls the listener. When finish is true the activity closes whether or not the purchase
	 * succeeded.
	 */
	public static void purchase(Activity activity, final boolean finish, final Listener listener) {
		client.endAsyncOperation();

		String sku = DictionaryManager.getInstance(activity).getNotificationText();

		String referrer = MSDictApp.getPreferences(activity).getString("referrer", null);
		// For a referrer containing "cliq", the last dot-separated part of the SKU is replaced, so
		// "x.y.full" becomes "x.y.cliq".
		if (referrer != null && referrer.contains("cliq")) {
			int indexOfLastDot = sku.lastIndexOf('.');
			sku = sku.substring(0, indexOfLastDot) + ".cliq";
		}

		final Activity context = activity;
		
		client.launchPurchaseFlow(activity, sku, 10001, new BillingClient.PurchaseListener() {
			
			@Override
			public void onPurchaseFinished(BillingResult result, Purchase purchase) {
				
				if (result.isSuccess()) {

					isPremium = true;

					// the listener is told that the purchase went through
					if (listener != null) {
						listener.onSuccess();
					}
				}

				if (finish) {
					context.finish();
				}
			}
		});
	}

	public static void initialize(final Context context, final Listener listener) {
		DictionaryManager dictionaryManager = DictionaryManager
				.getInstance(context);
		String licenseKey = dictionaryManager.getDownloadUrl();
		final String productSku = sku = dictionaryManager.getNotificationText();

		client = new BillingClient(context, licenseKey);
        client.enableDebugLogging(true);

        client.startSetup(new BillingClient.SetupListener() {
			
			@Override
			public void onSetupFinished(BillingResult result) {
				
				if (result.isSuccess()) {

					if (client == null)
						return;
					
					final List<String> params = new ArrayList<String>();

					// With no SKU configured no query runs, so handleInventory is never reached
					// and the listener is not called.
					if (productSku != null && !client.isDisposed() && client.setupDone)
					{
						params.add(productSku);
						
						client.queryInventory(true, params, new BillingClient.InventoryListener() {
							
							@Override
							public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

								if (client == null)
									return;

								if (result.isFailure() && !client.isDisposed() && client.setupDone) {
									// the query failed, so retry it without the product details
									client.queryInventory(false, params, new BillingClient.InventoryListener() {

										@Override
										public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

                                            if (!result.isFailure())
                                                handleInventory(context, inventory, listener);
										}
									});
								} else {
									// The price is captured only on this first, detailed query;
									// the retry path leaves it unchanged.
									if (inventory != null) {
										SkuDetails skuDetails = inventory.getSkuDetails(productSku);
										
										if (skuDetails != null)
											price = skuDetails.getPrice();
									}

                                    handleInventory(context, inventory, listener);
								}
								
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Once isPremium is true it is never re-read. Otherwise the stored flag is loaded, and the
	 * result is its inverse.
	 */
	public static boolean areAdsEnabled(Context context) {
		if (!isPremium && context != null)
		{
			SharedPreferences prefs = MSDictApp.getPreferences(context);		

			isPremium = prefs.getBoolean("isPremium", false);			
		}
		
		adsEnabled =  !isPremium;
		
		return adsEnabled;
	}
	
	public static BillingClient getClient() {
		return client;
	}
	
	/**
	 * Any purchase in the inventory makes the user premium. A null inventory keeps the current
	 * value, which is still written to preferences with commit.
	 */
	private static void handleInventory(Context context, Inventory inventory, Listener listener) {
		DictionaryManager dictionaryMgr = DictionaryManager.getInstance(context);
		
		if (inventory != null)
		{
			List<Purchase> purchases = inventory.getPurchases(); // user has purchased an item
			isPremium = (purchases.size() > 0);
		}
		
		SharedPreferences prefs = MSDictApp.getPreferences(context.getApplicationContext());
		prefs.edit().putBoolean("isPremium", isPremium).commit();

		if (dictionaryMgr.getNotificationText() != null)
			adsEnabled = !isPremiumUser(context);
		
		MSDictApp.billingInitialized = true;

		if (listener != null)
			listener.onSuccess();
	}

	/**
	 * Returns false until handleInventory has set billingInitialized, and also when the dictionary
	 * cannot download. Otherwise ads show if the license check fails for the version range, or if
	 * ads are enabled and the user is not premium.
	 */
	public static boolean shouldShowAds(Context context) {
		boolean showAds = false;
		if (MSDictApp.billingInitialized) {
			DictionaryManager dictionaryMgr = DictionaryManager
					.getInstance(context);
			if (dictionaryMgr.canDownload()) {
				DeviceRegistration deviceReg = DeviceRegistration
						.getInstance(context);
				boolean hasPaidForVersion = deviceReg.checkLicense(
						dictionaryMgr.getMinVersion(),
						dictionaryMgr.getMaxVersion());
				
				if (!hasPaidForVersion)
					showAds = true;

				if (MSDictApp.isAdsEnabled(context)
						&& !isPremiumUser(context))
					showAds = true;
			}
		}

		return showAds;
	}

	/**
	 * A full-version app always counts as premium. Otherwise this does the same as areAdsEnabled
	 * but returns the premium flag.
	 */
	public static boolean isPremiumUser(Context context) {

		if (!MSDictApp.isFullVersion()) {
			if (!isPremium && context != null)
			{
				SharedPreferences prefs = MSDictApp.getPreferences(context);		

				isPremium = prefs.getBoolean("isPremium", false);			
			}
			adsEnabled = !isPremium;
			return isPremium;
		}

		return true;
	}
	
}
