/*
 * Stand-in for the in-app billing service's inventory (see IabHelper): it holds no purchase.
 */
package com.fenbevan.android.translator.billing.android.util;

public class Inventory {
	public Purchase getPurchase(String sku) {
		// Always null, where the real Inventory returns the owned purchase.
		return null;
	}
}
