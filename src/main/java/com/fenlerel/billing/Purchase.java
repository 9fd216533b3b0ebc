package com.fenlerel.billing;

/**
 * A product the user owns: its item type and sku.
 */
public class Purchase {

	/**
	 * Both values are stored as given, and null is not checked.
	 */
	private final String itemType;
	private final String sku;

	public Purchase(String itemType, String sku) {
		this.itemType = itemType;
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getItemType() {
		return itemType;
	}
}
