/* Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.model.UserDataResponse): used only as a type. */
package com.amazon.device.iap.model;

public final class UserDataResponse {
}
