package com.velvato.game.push;

/**
 * Broadcast actions and SharedPreferences keys shared by the service, the receivers and the pull
 * logic. The keys are read from the "data" preferences file.
 */
public class KJPushConfig {
	
	public static final String ACTION_PULL_SERVICE = "com.velvato.game.push.service.pull_service";    
	
	/**
	 * Action of the repeating alarm that PullService sends to MyReceiver.
	 */
	public static final String ACTION_PULL_ALARM = "com.velvato.game.push.receiver.pull";
	/**
	 * 设备ID PREF KEY
	 */
	public static final String ANDROID_DEVICE_ID = "android_device_id";
	
	/**
	 * 最后一次PULL TIME PREF KEY
	 */
	public static final String LAST_PULL_TIME = "last_pull_time";
	
	/**
	 * 最后一次 通知 时间 PREF KEY
	 */
	public static final String LAST_NOTIFY_TIME = "last_notify_time";
	
	/**
	 * PULL DATA 地址 PREF KEY
	 */
	public static final String PULL_DATA_URL = "pull_data_url";
	
	
	/**
	 * 轮训间隔
	 */
	public static int TICK_TIME = 20 * 1000; 
	
	/**
	 * 真正轮训间隔
	 */
	public static int PULL_INTERNAL = 10 * 60 * 1000; 
	
}
