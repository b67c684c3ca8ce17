/*
 * Works without assertions: the Activity launches under Robolectric, Unity's calls are made
 * directly on the SDK, and the push work uses the device.id and push.url system properties, or the
 * defaults here. The output is printed to standard out. The pull URL must answer POST with a JSON
 * array. If nothing listens there, the wait below ends as soon as an onFailure line is logged.
 */
package com.velvato.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velvato.game.push.KJPushManager;
import com.velvato.game.push.MyReceiver;
import com.velvato.game.push.PullService;
import com.velvato.game.sdks.GameSDKInterface;
import com.velvato.game.sdks.GameSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: launches GameActivity and plays the hosts' part, Android's (the started
 * PullService, its alarm fired twice) and Unity's (init, login, startWork), then prints what
 * reached Unity and the notifications posted.
 *   mvn test -Dtest=StartExample -Ddevice.id=... -Dpush.url=http://127.0.0.1:8089/
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		GameSDKInterface sdk = GameSDKManager.getSDK();
		sdk.init();
		sdk.login();
		KJPushManager.create().startWork(activity, MyReceiver.class,
				System.getProperty("device.id", "device-1"), System.getProperty("push.url", "http://127.0.0.1:8089/"));

		// startWork only asked Android to start PullService. The shadow records that intent, and
		// buildService runs it, so the values are stored and the alarm exists.
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildService(PullService.class, started).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < 2; i++) {
			// Sending the alarm's PendingIntent broadcasts it to the receiver, and idle() delivers
			// it on the main looper. The first alarm pulls, and the second is the one that shows
			// what was pulled and is due.
			shadowOf(alarms).peekNextScheduledAlarm().operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			// The pull finishes on OkHttp's own thread, so the loop checks the Unity log every 50
			// ms, at most 100 times (about 5 s), for a line starting with getsucc or onFailure.
			// The check runs over all logs, so after the first round finds such a line, the second
			// round does not wait at all.
			for (int wait = 0; wait < 100 && ShadowLog.getLogsForTag("Unity").stream().noneMatch(l -> l.msg.startsWith("getsucc") || l.msg.startsWith("onFailure")); wait++) {
				Thread.sleep(50);
			}
		}

		System.out.println("---- reached Unity ----");
		ShadowLog.getLogsForTag("UnityPlayer").forEach(l -> System.out.println(l.msg));
		System.out.println("---- notifications ----");
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			System.out.println("[" + n.getChannelId() + "] " + n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT) + " @" + n.when);
		}
	}
}
