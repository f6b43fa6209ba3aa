package com.galtevel.push;

import android.content.Context;
import android.content.Intent;

public interface IPush {
	
    // 푸시 시작
    void updateGaltevelPush(Context context, String promotionCode, String Deviceid, boolean isUse);
    void updateGaltevelPush(Context context, String promotionCode, boolean isUse);
    void updateGaltevelPush(Context context, String promotionCode);
    
    void onMessage(Context context, Intent intent);
    
    void registerGCM(Context context, String senderId);
}
