/*
 * Routes a broadcast to one of four abstract handlers according to its action. Any other action is
 * ignored, including a null one. Subclasses decide what each event does.
 */
package com.velvato.game.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 按广播的action分给定时拉取、网络变化和亮屏/灭屏。
 */
public abstract class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The constants are compared first, so a null action gives false instead of throwing.
		if (KJPushConfig.ACTION_PULL_ALARM.equals(action)) {
			onPullData(context, intent);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			onNetworkStateChange(context, intent);
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			onScreenOff(context, intent);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			onScreenOn(context, intent);
		}
	}

	public abstract void onPullData(Context context, Intent intent);

	public abstract void onNetworkStateChange(Context context, Intent intent);

	public abstract void onScreenOff(Context context, Intent intent);

	public abstract void onScreenOn(Context context, Intent intent);
}
