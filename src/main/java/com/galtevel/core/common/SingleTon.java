/*
 * Keeps one progress dialog for the process and counts nested show calls. A show while the dialog
 * is up only swaps its message and bumps progressCount; each dismiss lowers the count until it is
 * zero, then closes the dialog. For example, three shows in a row leave the count at 2, so the
 * third dismiss closes it. Every show restarts a 100-second timeout whose task posts message 0 to
 * timerHandler, which shows a toast and closes the dialog.
 */
package com.galtevel.core.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galtevel.core.text.Text;

import java.util.Timer;
import java.util.TimerTask;

public class SingleTon {

	private static SingleTon instance = new SingleTon();
	private SingleTon(){
	}
	
	public static SingleTon getInstance(){
		return instance;
	}
	
	private ProgressDialog mProgressDialog;
	private TimerTask timerTask = null;
	private Timer timer = null;
	private Context mContext;
	
	private static int progressCount = 0;
		
	public static Context sharingActivityContext;

	public void initProgressCount(){
		progressCount = 0;
	}
	
	/**
	 * Cancels the pending task before scheduling a new one, so each show pushes the timeout back
	 * to a full 100 seconds.
	 */
	private void startProgressTimer(){
		if(timerTask != null){
			timerTask.cancel();
		}
		
		timerTask = new TimerTask() {
			
			@Override
			public void run() {	
				timerHandler.sendEmptyMessage(0);
				timerTask.cancel();
				timerTask = null;
				timer = null;
			}
		};
		
		timer = new Timer();
		timer.schedule(timerTask, 100000);
	}
	
	/**
	 * The timer thread must not touch views, so it hands work off to this handler;
	 * dismissProgressDialog clears the timeout task once the dialog actually closes.
	 */
	public Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				Toast.makeText(mContext, Text.values[27], Toast.LENGTH_SHORT).show();
				// at the timeout the dialog closes, however many times it was shown
				progressCount = 0;
			}
			dismissProgressDialog();
		}
	};
	
	public void showProgressDialog(Context context, String text) {
		// -8989 means there are no window flags to clear.
		showProgressDialog(context, text, -8989);
	}
	
	public void showProgressDialog(Context context, String text, int FLAG) {
		
		mContext = context;
		
		// The timeout restarts even when the dialog is already showing.
		startProgressTimer();
		
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.setMessage(text);
			progressCount++;
			return;
		}
		
		try{
			// THEME_HOLO_LIGHT exists from API 11, so older releases use the default theme.
			if (Build.VERSION.SDK_INT > 10) {
				mProgressDialog = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_LIGHT);
			} else {
				mProgressDialog = new ProgressDialog(mContext);
			}
			mProgressDialog.setMessage(text);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(true);
			
			if(FLAG != -8989){
				mProgressDialog.getWindow().clearFlags(FLAG);
			}
			mProgressDialog.show();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				// Returning here leaves the timeout running, so a nested dialog that is never
				// fully dismissed still closes when the timer fires.
				if(progressCount > 0){
					progressCount--;
					return;
				}
				if(progressCount < 0){
					progressCount = 0;
				}
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
				mProgressDialog.dismiss();
				e.printStackTrace();
			}
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
			timer = null;
		}
	}
}
