/*
 * Covers what PullService keeps and schedules: the values stored in the data preferences, the
 * repeating alarm that targets MyReceiver, the foreground notification, and which system
 * broadcasts start the service again. Starts are only recorded by the shadow application until
 * runStartedServices runs and counts them.
 */
package com.velvato.game.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Starting and restarting the push work. */
@RunWith(RobolectricTestRunner.class)
public class PushWorkTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file named data, where the service stores the device id and URL under the
	 * KJPushConfig keys.
	 */
	private final SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);

	/** Runs each service start that was asked for, as Android would. */
	private int runStartedServices() {
		int count = 0;
		// Drains the recorded starts in order, checks that each one targets PullService, and runs
		// it through create and startCommand. A count of 0 means nothing asked for a start.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; count++) {
			assertEquals(PullService.class.getName(), intent.getComponent().getClassName());
			Robolectric.buildService(PullService.class, intent).create().startCommand(0, 1);
		}
		return count;
	}

	@Test
	public void startWorkStoresIdAndUrlAndSetsTheAlarm() {
		long before = System.currentTimeMillis();
		KJPushManager.create().startWork(app, MyReceiver.class, "dev1", "http://127.0.0.1:1/pull");
		// One startWork call queues exactly one service start.
		assertEquals(1, runStartedServices());

		assertEquals("dev1", data.getString(KJPushConfig.ANDROID_DEVICE_ID, null));
		assertEquals("http://127.0.0.1:1/pull", data.getString(KJPushConfig.PULL_DATA_URL, null));
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		// The expected alarm is RTC_WAKEUP, repeats every 20000 ms, and first fires about 3 s
		// after the call, that is 3000 ± 1000 ms after before.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(20000L, alarm.interval);
		assertEquals(3000, alarm.triggerAtTime - before, 1000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyReceiver.class.getName(), fired.getComponent().getClassName());
		// The fired intent names MyReceiver and carries ACTION_PULL_ALARM, the action PushReceiver
		// routes to onPullData.
		assertEquals(KJPushConfig.ACTION_PULL_ALARM, fired.getAction());

		// an empty URL keeps the stored one; an empty id stores nothing
		KJPushManager.create().startWork(app, MyReceiver.class, "dev2", "");
		KJPushManager.create().startWork(app, MyReceiver.class, "", "http://127.0.0.1:2/other");
		runStartedServices();
		// The URL from the second call is not stored either, because that call's id is empty.
		assertEquals("dev2", data.getString(KJPushConfig.ANDROID_DEVICE_ID, null));
		assertEquals("http://127.0.0.1:1/pull", data.getString(KJPushConfig.PULL_DATA_URL, null));
	}

	@Test
	public void serviceRunsInTheForeground() {
		// Android ignores startForeground with id 0
		PullService service = Robolectric.buildService(PullService.class).create().get();
		assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
	}

	@Test
	public void bootScreenAndNetworkRestartTheWorkKeepingStoredValues() {
		KJPushManager.create().startWork(app, MyReceiver.class, "dev1", "http://127.0.0.1:1/pull");
		runStartedServices();

		// boot with a network up starts the work twice, each with empty values
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// The empty values from these starts must not overwrite the stored ones, as the next two
		// checks confirm.
		assertEquals(2, runStartedServices());
		assertEquals("dev1", data.getString(KJPushConfig.ANDROID_DEVICE_ID, null));
		assertEquals("http://127.0.0.1:1/pull", data.getString(KJPushConfig.PULL_DATA_URL, null));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// A screen-on while the network is still up is also expected to give two starts.
		assertEquals(2, runStartedServices());

		// without a network only the screen event starts it
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// setActiveNetworkInfo(null) makes the device look offline, which leaves only the one
		// start from screen-off.
		assertEquals(1, runStartedServices());
	}
}
