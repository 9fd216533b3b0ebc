/*
 * Tests BillingManager against purchases recorded through BillingClient.recordPurchase, with
 * static state cleared by AppTestCase before each test. The listener appends one letter per
 * callback, so a heard value of "S" means exactly one success and no failure.
 */
package com.fenlerel.billing;

import android.content.Context;

import com.fenlerel.msdict.viewer.AppTestCase;
import com.fenlerel.msdict.viewer.MSDictApp;
import com.fenlerel.msdict.viewer.MainActivity;
import com.fenlerel.msdict.viewer.R;
import com.fenlerel.msdict.viewer.manager.DeviceRegistrationTest;
import com.fenlerel.msdict.viewer.manager.DictionaryManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BillingManagerTest extends AppTestCase
{
	private final StringBuilder heard = new StringBuilder();
	private final BillingManager.Listener listener = new BillingManager.Listener()
	{
		public void onSuccess() { heard.append("S"); }
		public void onFailure() { heard.append("F"); }
	};
	private final Context app = MSDictApp.getContext();
	private final String sku = "com.fenlerel.msdict.viewer.premium";

	@Test
	public void startSetsFreeStateAndInventoryPurchaseMakesPremium() throws Exception
	{
		// The assertions below expect building MainActivity to initialize billing and store an
		// isPremium preference for a free user.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(MSDictApp.billingInitialized);
		assertFalse(BillingManager.isPremiumUser(app));
		assertTrue(BillingManager.shouldShowAds(app));
		assertTrue(MSDictApp.getPreferences(app).contains("isPremium"));

		// A purchase recorded before initialize is expected to be found there, so the listener
		// succeeds and the stored preference turns true.
		BillingClient.recordPurchase(sku);
		BillingManager.initialize(app, listener);
		assertEquals("S", heard.toString());
		assertTrue(MSDictApp.getPreferences(app).getBoolean("isPremium", false));
		assertTrue(BillingManager.isPremiumUser(app));
		assertFalse(BillingManager.areAdsEnabled(app));
	}

	@Test
	public void buyAnswersUnpaidUntilAPurchaseIsRecorded() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DictionaryManager manager = DictionaryManager.getInstance(app);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_buy));
		assertFalse(BillingManager.isPremiumUser(app));
		assertTrue(BillingManager.areAdsEnabled(app));
		assertFalse(manager.isLicensed());

		BillingClient.recordPurchase(sku);
		// With the purchase recorded, the buy flow is expected to report success, finish the
		// activity and license DictionaryManager as well.
		BillingManager.purchase(activity, true, listener);
		assertEquals("S", heard.toString());
		assertTrue(activity.isFinishing());
		assertTrue(BillingManager.isPremiumUser(app));
		assertFalse(BillingManager.areAdsEnabled(app));
		assertTrue(manager.isLicensed());
	}

	@Test
	public void shouldShowAdsNeedsInitializedBillingAndSpareOnlyLicensedPremium() throws Exception
	{
		// Before any initialize no ads are shown, and after initializing with a recorded purchase
		// ads still show until a stored licence matches.
		assertFalse(BillingManager.shouldShowAds(app));
		BillingClient.recordPurchase(sku);
		BillingManager.initialize(app, null);
		assertTrue(BillingManager.shouldShowAds(app));
		String licence = "license." + sku + "=";
		// The licence line uses the "license." prefix plus the SKU that Registration reads:
		// version 2 falls outside [1, 1] and ads stay, while version 1 passes and ads stop.
		assertFalse(DeviceRegistrationTest.store(licence + 2).checkLicense(1, 1));
		assertTrue(BillingManager.shouldShowAds(app));
		assertTrue(DeviceRegistrationTest.store(licence + 1).checkLicense(1, 1));
		assertFalse(BillingManager.shouldShowAds(app));
	}
}
