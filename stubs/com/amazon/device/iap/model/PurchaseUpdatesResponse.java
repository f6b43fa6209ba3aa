/* Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.model.PurchaseUpdatesResponse): used only as a type. */
package com.amazon.device.iap.model;

public final class PurchaseUpdatesResponse {
}
