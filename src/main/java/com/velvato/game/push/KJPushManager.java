/*
 * Starts PullService with an intent that carries the device id and the pull URL. The tests show
 * that the service, when run, stores these values and sets the alarm, so startWork itself only
 * queues a service start.
 */
package com.velvato.game.push;

import android.content.Context;
import android.content.Intent;

/**
 * 启动推送：把设备ID和PULL地址交给PullService。
 */
public class KJPushManager {

	public static KJPushManager create() {
		return new KJPushManager();
	}

	/**
	 * receiverClass是接收定时广播的PushReceiver（PullService的闹钟直接发给MyReceiver）；
	 * 空的deviceId不保存任何值，空的pullUrl保留已存的地址。
	 */
	public void startWork(Context context, Class<?> receiverClass, String deviceId, String pullUrl) {
		Intent intent = new Intent(context, PullService.class);
		intent.setAction(KJPushConfig.ACTION_PULL_SERVICE);
		intent.putExtra(KJPushConfig.ANDROID_DEVICE_ID, deviceId);
		intent.putExtra(KJPushConfig.PULL_DATA_URL, pullUrl);
		context.startService(intent);
	}
}
