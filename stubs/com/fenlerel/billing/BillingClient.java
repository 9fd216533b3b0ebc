package com.fenlerel.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the store's billing service client: no store answers here. Setup succeeds at once;
 * the inventory lists no purchase and a purchase flow answers unpaid (USER_CANCELED), unless a
 * test has recorded a purchase with recordPurchase. No product details (prices) are known.
 */
public class BillingClient {

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	private static final String ITEM_TYPE_INAPP = "inapp";

	private static final Set<String> recordedPurchases = new HashSet<String>();

	public boolean setupDone = false;

	public BillingClient(Context context, String key) {
	}

	/**
	 * For tests only: the store now holds a purchase of sku.
	 */
	public static void recordPurchase(String sku) {
		recordedPurchases.add(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(SetupListener listener) {
		setupDone = true;
		listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
	}

	public boolean isDisposed() {
		return false;
	}

	public void queryInventory(boolean querySkuDetails, List<String> skus, InventoryListener listener) {
		Inventory inventory = new Inventory();
		for (String sku : skus) {
			if (recordedPurchases.contains(sku)) {
				inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, sku));
			}
		}
		listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
		if (recordedPurchases.contains(sku)) {
			listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Success"), new Purchase(ITEM_TYPE_INAPP, sku));
		} else {
			listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "User canceled."), null);
		}
	}

	public void endAsyncOperation() {
	}
}
