/*
 * Extends the auth callback with results for fetching a Google friend list and for posting to
 * Google.
 */
package com.galtevel.auth.network;

import com.galtevel.auth.GaltevelAuthListener;
import com.google.android.gms.plus.model.people.PersonBuffer;

public interface GaltevelAuthSocialListener extends GaltevelAuthListener {
	void onSuccessFriendListGoogle(PersonBuffer array);
	void onSuccessPostGoogle();
}
