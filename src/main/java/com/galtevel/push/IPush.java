/*
 * Contract for a push module: three overloads that start push for an account, handling of a
 * received message intent, and registration with a sender id.
 */
package com.galtevel.push;

import android.content.Context;
import android.content.Intent;

public interface IPush {
	
    // 푸시 시작
    void updateGaltevelPush(Context context, String accountId, String deviceId, boolean isSetProviderLive);
    void updateGaltevelPush(Context context, String accountId, boolean isSetProviderLive);
    void updateGaltevelPush(Context context, String accountId);
    
    void onMessage(Context context, Intent intent);
    
    void registerGCM(Context context, String senderId);
}
