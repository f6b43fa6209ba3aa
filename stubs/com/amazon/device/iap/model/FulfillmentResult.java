/* Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.model.FulfillmentResult). */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	/**
	 * Lacks Amazon's UNAVAILABLE.
	 */
	FULFILLED
}
