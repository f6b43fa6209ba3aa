/*
 * Turns a received push intent into a promotion shown to the user. onMessage drops a call that
 * arrives within 5 seconds of the last accepted one, copies the intent extras into the instance
 * fields, then posts a notification: built with the Builder API on Android 4.1 and later, or with
 * the legacy constructor before that. If the payload asks for a front popup, it either wakes the
 * screen and shows a custom toast, or starts the notification activity with every parsed field as
 * an extra. Every method reads the shared instance fields, so getDataFromIntent must run before
 * the others.
 */
package com.galtevel.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.galtevel.core.common.CLog;
import com.galtevel.push.common.CustomToast;
import com.galtevel.push.common.PushCommon;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GCMUtils {

	
	/**
	 * Payload keys, matched case-insensitively in getDataFromIntent, so "icon" and "ICON" both
	 * fill icon.
	 */
	private final String	kICON = "Icon";
	private final String	kLINKURL = "LinkUrl";
	private final String	kISCUSTOMLINK = "IsCustomLink";
	private final String	kFCONTENT = "FContent";
	private final String	kIMAGE = "Image";
	private final String	kFROM = "from";
	private final String	kGAMENAME = "GameName";
	private final String	kISSHOWFRONTPOPUP = "IsShowFrontPopup";
	private final String	kPROMOTIONCOPY = "PromotionCopy";
	private final String	kCOLLAPSEKEY = "collapse_key";
	private final String	kUSEBIGPICTURE = "UseBigPicture";
	private final String	kFTITLE = "FTitle";
	
	/**
	 * Parsed payload values live on the instance, so a key missing from a later message keeps the
	 * value an earlier message on the same object gave it.
	 */
	private String	icon = "";
	private String	linkUrl = "";
	boolean	isCustomLink = false;
	private String 	fContent = "";
	private String 	image = "";
	private String 	from = "";
	private String 	gameName = "";
	private boolean 	isShowFrontPopup = false;
	private String 	promotionCopy = "";
	private String 	collapse_key = "";
	private boolean 	useBigPicture = false;
	private String 	fTitle = "";
	
	
	

	public void onMessage(Context context, Intent intent) {
		
		// 턱져서 두번 들어오는상황을 방지.
				long current = System.currentTimeMillis();
				// The stored time is compared before it is overwritten. With a stored time of
				// 10000 ms, a message at 14999 returns here and one at 15000 goes on and becomes
				// the new stored time; a dropped message never moves the time.
				if( current < PushCommon.getPromotionTime(context)+5000 )	return;
				PushCommon.setPromotionTime(context, current);
				
				// Must come first, because both notification builders, the toast and the popup
				// intent read the fields it fills.
				getDataFromIntent(context, intent);
	
				// Notification 호출.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){		// Android 4.1 이상
					makeNotificationJellyBean(context);
				}else{
					makeNotification(context);
				}
				
				isRunning(context);
				if(isShowFrontPopup){  // 앞단 팝업뛰우기 모드.
					
					// 화면이 켜져있거나 해당앱이 실행중일때 토스트 표시.
					if(isScreenOn(context) || isRunning(context)  ){

						Log.e("LSG", "showToast");
						wakeUp(context);
						// The icon is downloaded on the calling thread before the toast is posted,
						// so this call blocks on the network.
						showToast(context, getBitmapFromUrl(icon));
							
						
					}else{	// 아예 실행이 되지않는상황일때.
						Log.e("LSG", "showToast false");
						// The screen is off and no task of this package exists, so the parsed data
						// goes straight to the notification activity in place of a toast.
						Intent startIntent = getNotificationIntent(context);
						context.startActivity(startIntent);
					}
				}	
		
	}

	

	private void showToast(Context context, final Bitmap bitmap){
		
		// Posting to the main looper lets the caller be on any thread; gameName and promotionCopy
		// are read when the runnable runs, not when it is posted.
		Handler handler =  new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				CustomToast.makeText(context, gameName+"\n"+promotionCopy, bitmap);					
				
			}
		});
		
		
	}
	
	
	private void makeNotification(Context context){

				CLog.d("", "makeNotification()");
				
				// getIdentifier returns 0 when the package has no drawable named
				// notification_icon, and that 0 is used as the small icon unchanged.
				int smallIconId = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());

				try {
										
					// Notification에 사용될 인스턴스
					NotificationManager notificationmanager;
					Intent notificationintent;
					PendingIntent pendingintent;
					Notification notification;

					// Notification Manager 호출
					notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					// 전달할 Intent 생성

					if(isCustomLink){
						// A custom link opens the URL with ACTION_VIEW in whatever app handles it;
						// otherwise the app's own launch intent is reused, with flags that bring
						// an existing instance to the top.
						Uri uri = Uri.parse(linkUrl);
						notificationintent = new Intent(Intent.ACTION_VIEW, uri);
						notificationintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
					}else{
						notificationintent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
						notificationintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						
					}		
					
					
					
					pendingintent = PendingIntent.getActivity(context, 0, notificationintent, 0);

						// Notification 생성
						notification = new Notification(smallIconId, promotionCopy, System.currentTimeMillis());

						// Vibration is added to the defaults, and the notification clears itself
						// when tapped.
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
					
					// Sets title, text and tap intent; the notification is then posted under the
					// fixed id 9999, so a new message replaces the previous one instead of
					// stacking.
					notification.setLatestEventInfo(context, gameName, promotionCopy, pendingintent);
										
					// Notification Send
					notificationmanager.notify(9999, notification);						

				} catch (Exception e) {

					e.printStackTrace();

				}
		
	}
	
	
	@SuppressLint("NewApi")
	private void makeNotificationJellyBean(Context context){

		CLog.d("", "makeNotificationJellyBean()");
		
		// 작은 아이콘.
		int smallIconId = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());

		try {
				
								
				// Both images are fetched synchronously before a style is chosen: largeLeft feeds
				// the plain style's large icon and largeRight the big picture. A failed download
				// leaves null.
				Bitmap largeLeft = getBitmapFromUrl(icon);
				Bitmap largeRight = getBitmapFromUrl(image);

			
				// Notification에 사용될 인스턴스
				NotificationManager notificationmanager;
				Intent notificationintent;
				PendingIntent pendingintent;
				Notification notification;

				// Notification Manager 호출
				notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				// 전달할 Intent 생성
				if(isCustomLink){
					Uri uri = Uri.parse(linkUrl);
					notificationintent = new Intent(Intent.ACTION_VIEW, uri);
					notificationintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
				}else{
					notificationintent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
					notificationintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					
				}		
				
				// 전달할 값을 넣어주기
				pendingintent = PendingIntent.getActivity(context, 0, notificationintent, 0);

				// Notification 생성
					if(useBigPicture){		// 큰화면에 이미지 출력.						
						// Expanded style shows the downloaded Image as the big picture and repeats
						// gameName and promotionCopy as the expanded title and summary.
						notification = new Notification.BigPictureStyle(
										new Notification.Builder(context)
										.setContentTitle(gameName)
										.setContentText(promotionCopy)
										.setSmallIcon(smallIconId)
										.setTicker(promotionCopy))
										.bigPicture(largeRight) // 이미지 세팅
										.setBigContentTitle(gameName)
										.setSummaryText(promotionCopy)
										.build();	
					}else{
						
						notification = new Notification.Builder(context)
						.setContentTitle(gameName)
						.setContentText(promotionCopy)
						.setSmallIcon(smallIconId)
						.setLargeIcon(largeLeft)
						.setTicker(promotionCopy).build();
					}
							
					
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				
				// The tap intent is attached here, not on the Builder, and the result goes out
				// under the same id 9999 as the legacy path.
				notification.setLatestEventInfo(context, gameName, promotionCopy, pendingintent);
				
				// Send
				notificationmanager.notify(9999, notification);						

				

		} catch (Exception e) {

			e.printStackTrace();

		}

		
		
	
	}
	
	
	private boolean isScreenOn(Context context){
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
	
	
	/**
	 * True when any of up to 100 running tasks has its base activity in this package, so the app
	 * counts as running even in the background.
	 */
	private boolean isRunning(Context context){
		
		String packageName = context.getPackageName();
		
		try {
			// The package info is discarded; a missing package only prints a stack trace, and the
			// task scan runs regardless.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		
		for( ActivityManager.RunningTaskInfo taskInfo : tasks){
			
	    	// Matches on the task's base activity, not its top activity, whatever the variable
	    	// name says.
	    	ComponentName topActivity = taskInfo.baseActivity;
			
	        String toptaskName =topActivity.getPackageName(); 

			if( packageName.equals(toptaskName )){
				return true;
			}
		}
	
		return false;
	}
	/**
	 * Turns the screen on with a full wake lock and releases it from a one-shot Timer thread 3000
	 * ms later; ON_AFTER_RELEASE keeps the screen on briefly after release.
	 */
	private void wakeUp(Context context){
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock wake = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "LSG");	
		wake.acquire();
		
		final Timer t = new Timer();
		TimerTask tt = new TimerTask() {
			
			@Override
			public void run() {
				wake.release();
				t.cancel();
			}
		}; 
		t.schedule(tt, 3000);
	}

	private void getDataFromIntent(Context context, Intent intent){

		Bundle b = intent.getExtras();
		
    	for( String key : b.keySet()){
    		
    		Log.d("Push", "onMessage. "+key + ":" + b.get(key).toString());
    		
	    	if(kICON.equalsIgnoreCase(key))
	    	{
		    	icon = b.getString(key).toString();
	    	}
	    	
	        if(kLINKURL.equalsIgnoreCase(key))
	    	{
	    		linkUrl = b.getString(key).toString();
	    	}
	        
	        if(kISCUSTOMLINK.equalsIgnoreCase(key))
	    	{
	    		// A flag is true only for the string "true" in any letter case; "1" or "yes" give
	    		// false.
	    		isCustomLink = "true".equalsIgnoreCase( b.getString(key).toString());
	    	}
	        
	        
	        if(kFCONTENT.equalsIgnoreCase(key))
	    	{
	    		fContent =b.getString(key).toString();
	    	}
	        
	        
	        if(kIMAGE.equalsIgnoreCase(key))
	    	{
	    		image =b.getString(key).toString();
	    	}
	        
	        
	        if(kFROM.equalsIgnoreCase(key))
	    	{
	    		from =b.getString(key).toString();
	    	}
	        
	        
	        if(kGAMENAME.equalsIgnoreCase(key))
	    	{
	    		gameName =b.getString(key).toString();
	    	}
	        
	        
	        if(kISSHOWFRONTPOPUP.equalsIgnoreCase(key))
	    	{
	    		isShowFrontPopup ="true".equalsIgnoreCase( b.getString(key).toString());
	    	}
	        
	        
	        if(kPROMOTIONCOPY.equalsIgnoreCase(key))
	    	{
				promotionCopy =b.getString(key).toString();
	    	}
	        
	        
	        if(kCOLLAPSEKEY.equalsIgnoreCase(key))
	    	{
				collapse_key =b.getString(key).toString();
	    	}
	        
	        
	        if(kUSEBIGPICTURE.equalsIgnoreCase(key))
	    	{
				useBigPicture ="true".equalsIgnoreCase( b.getString(key).toString());
	    	}
	        
	        if(kFTITLE.equalsIgnoreCase(key))
	    	{
				fTitle =b.getString(key).toString();
	    	}
    	}
	   
		
		
	}
	
	
	  /**
	   * Downloads and decodes an image over a blocking URLConnection. Any exception, from a
	   * malformed URL to a network error, is printed and yields null, and decodeStream also
	   * returns null for data it cannot decode.
	   */
	  private Bitmap getBitmapFromUrl(String imgUrl) {

			try {
			    URL url = new URL(imgUrl);
			    URLConnection conn= url.openConnection();
			    conn.connect();
			    InputStream is = conn.getInputStream();
			    BufferedInputStream bis = new BufferedInputStream(is);
			    try {
			    	return BitmapFactory.decodeStream(bis);
			    } finally {
			    	bis.close();
			    	is.close();
			    }
			    
			} catch (Exception e) {
			    e.printStackTrace();
			}
			
		return null;
		}
	
	
	
	/**
	 * Puts every parsed field on the intent as an extra, under camel-case names rather than the
	 * payload keys, so the activity must read them under these names.
	 */
	private Intent getNotificationIntent(Context context) {
		Intent ai = new Intent(context, GaltevelNotiActivity.class);		

		ai.putExtra("icon", icon);
		ai.putExtra("linkUrl", linkUrl);
		ai.putExtra("isCustomLink", isCustomLink);
		ai.putExtra("fContent", fContent);
		ai.putExtra("image", image);
		ai.putExtra("from", from);
		ai.putExtra("gameName", gameName);		
		ai.putExtra("isShowFrontPopup", isShowFrontPopup);
		ai.putExtra("promotionCopy", promotionCopy);
		ai.putExtra("collapse_key", collapse_key);		
		ai.putExtra("useBigPicture", useBigPicture);
		ai.putExtra("fTitle", fTitle);
	
		// NEW_TASK is required because onMessage may start this intent from a Context that is not
		// an activity; CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity.
		ai.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		return ai;
	}

	
		
		
	}
