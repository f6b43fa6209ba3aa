/*
 * Stand-in for Google's in-app billing helper (com.google.billing.util.Inventory): the purchases owned,
 * by product id, as IabHelper.queryInventoryAsync found them.
 */
package com.google.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
