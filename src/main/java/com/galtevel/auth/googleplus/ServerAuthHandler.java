/*
 * Receives the server-auth callbacks of the client that GooglePlayController builds and passes
 * each id token it gets to that controller through setIdToken.
 */
package com.galtevel.auth.googleplus;

import android.util.Log;

import com.galtevel.core.common.CLog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class ServerAuthHandler implements GoogleApiClient.ServerAuthCodeCallbacks {
    private static final String TAG = ServerAuthHandler.class.getSimpleName();

    private GooglePlayController mController;

    public ServerAuthHandler(GooglePlayController controller) {
        this.mController = controller;
    }

    /**
     * Stores the token, then tells the client that no server auth code is needed, so it skips
     * fetching and uploading one.
     */
    @Override
    public GoogleApiClient.ServerAuthCodeCallbacks.CheckResult onCheckServerAuthorization(String idToken,
            Set<Scope> scopeSet) {
        Log.i(TAG, "Checking if server is authorized.");
        CLog.e("onCheckServerAuthorization","idToken " + (idToken != null ? "received" : "null"));
        mController.setIdToken(idToken);
        return GoogleApiClient.ServerAuthCodeCallbacks.CheckResult.newAuthNotRequiredResult();
    }

    /**
     * Returning true reports the upload as done; the auth code itself is only logged as present or
     * absent.
     */
    @Override
    public boolean onUploadServerAuthCode(String idToken, String serverAuthCode) {
    	mController.setIdToken(idToken);
    	CLog.e("onUploadServerAuthCode","idToken " + (idToken != null ? "received" : "null"));
    	CLog.e("onUploadServerAuthCode","serverAuthCode " + (serverAuthCode != null ? "received" : "null"));
        return true;
    }
}
