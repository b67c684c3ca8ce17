/*
 * A foreground service that, once created, schedules a repeating wake-up alarm broadcasting
 * ACTION_PULL_ALARM to MyReceiver. The first alarm fires 3 s after creation and then every
 * TICK_TIME, which is 20 s. Each start command copies the device ID and pull URL from the intent
 * extras into the "data" preferences that MyReceiver reads when pulling.
 */
package com.velvato.game.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class PullService extends Service {	
	public Context ctx;
    private AlarmManager mAlarmMgr;
	@Override
	public IBinder onBind(Intent intent) {  
		return null;  
	} 
	
	@Override
	public void onCreate() {
		super.onCreate();  
		
		this.ctx = getApplicationContext();
		
		// Promotes the service to the foreground with notification id 1. stopForeground in
		// onDestroy removes it.
		startForeground(1, new Notification());
		
		mAlarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		Log.e("Unity", "service onCreate:"+System.currentTimeMillis());
		
		startRequestAlarm();
	}

	@Override
	public void onStart(Intent intent, int startId) { 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();  
		stopForeground(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {  

		if(intent != null) {
			String android_device_id = intent.getStringExtra(KJPushConfig.ANDROID_DEVICE_ID);
			String pull_data_url = intent.getStringExtra(KJPushConfig.PULL_DATA_URL);
			Log.e("Unity", "service onStartCommand:"+android_device_id+","+pull_data_url);
			// The URL is saved only together with a non-empty device ID. An empty or absent URL
			// leaves the previously stored one in place.
			if( android_device_id != null && !android_device_id.isEmpty()) {
	    		SharedPreferences sp = getSharedPreferences( "data", Context.MODE_PRIVATE);
	    		SharedPreferences.Editor et = sp.edit();
	    		
	    		et.putString(	KJPushConfig.ANDROID_DEVICE_ID, android_device_id);	    			
	    		
	    		if( pull_data_url != null && !pull_data_url.isEmpty()) {
	    			et.putString( KJPushConfig.PULL_DATA_URL, pull_data_url);
	    		}
	    		
	    		et.commit();
	    	}
		}
		return super.onStartCommand(intent, START_STICKY, startId);
	}	

	/*
	 * 开启定时器，请求数据
	 */
	private void startRequestAlarm() {
		// Cancelling first clears any alarm already registered with the same PendingIntent before
		// the new schedule is set.
		cancelRequestAlarm();
		mAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+3*1000, KJPushConfig.TICK_TIME,
		getOperationIntent());
	}
	
	/*
	 * 结束定时器，停止数据请求
	 */
	private void cancelRequestAlarm() {
		mAlarmMgr.cancel(getOperationIntent());

	}
	
	private PendingIntent getOperationIntent() {
		Intent intent = new Intent(this, MyReceiver.class);
		intent.setAction(KJPushConfig.ACTION_PULL_ALARM);
		// The same target, action and request code 0 yield a matching PendingIntent on every call.
		// This lets cancel and setRepeating refer to the same alarm.
		return PendingIntent.getBroadcast(this, 0, intent,	PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
}
