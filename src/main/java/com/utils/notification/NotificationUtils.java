/*
 * Posts one notification that opens a given activity when tapped. On Android 8.0 and later it
 * first makes sure the channel exists, because a notification there needs one. The icon, the tap
 * target and the notification id are all worked out inside the one show call.
 */
package com.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationUtils {

	/**
	 * 在channelId渠道上发一条通知，小图标按名字iconName在drawable中查找，点击打开activityClass。
	 */
	public static void show(Context context, Class<?> activityClass, String title, String text, long when,
			String channelId, String channelName, String iconName) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists does not fail; Android keeps the existing
			// channel and only updates its name.
			manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = new Intent(context, activityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Both the request code here and the id passed to notify are the low 32 bits of when. A
		// later call with the same when therefore replaces this notification, and
		// FLAG_UPDATE_CURRENT reuses the existing PendingIntent instead of adding one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) when, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The icon is found by name at run time, so iconName must match a drawable resource in the
		// app's own package.
		int icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
		builder.setContentTitle(title)
				.setContentText(text)
				.setWhen(when)
				.setSmallIcon(icon)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify((int) when, builder.build());
	}
}
