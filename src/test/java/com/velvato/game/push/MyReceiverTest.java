/*
 * Uses a MockWebServer as the pull URL. The private startWork runs PullService so that the alarm
 * exists, and each trigger fires that alarm and waits until OkHttp has no running call. The tests
 * then read the server's request log and the posted notifications. Push times in the JSON are in
 * seconds, while a notification's when is in milliseconds. Only notifications on channel 2019
 * count as pushes.
 */
package com.velvato.game.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velvato.game.GameActivity;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pulling pushes and showing the due ones, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final MockWebServer server = new MockWebServer();
	/**
	 * Kept in seconds to match startTime: now - 20 is already due, and now + 3600 lies an hour
	 * ahead.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	@After
	public void stopServerAndEmptyTheQueue() throws Exception {
		server.shutdown();
		// pushItems is a static field, so queued items outlive a receiver and a test. Clearing it
		// by reflection keeps one test's leftovers out of the next test.
		Field queue = MyReceiver.class.getDeclaredField("pushItems");
		queue.setAccessible(true);
		queue.set(null, null);
	}

	private void startWork(String deviceId, String url) {
		KJPushManager.create().startWork(app, MyReceiver.class, deviceId, url);
		// Runs the service start that startWork queued, so the id and URL are stored and the alarm
		// exists before trigger() looks for it.
		Robolectric.buildService(PullService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Fires PullService's alarm and waits for the pull it may start. */
	private void trigger() throws Exception {
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		awaitPull();
	}

	private static void awaitPull() throws Exception {
		// Polls the shared client's dispatcher until no call is running. A call enqueued after the
		// loop ends would be missed, which is why this runs only after the main looper has
		// delivered the broadcast.
		while (ApiHttpClient.client.dispatcher().runningCallsCount() > 0) {
			Thread.sleep(10);
		}
	}

	private static String push(long id, String title, long startTime) {
		// Builds one entry with startTime in seconds and the same content for every entry.
		return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"content\":\"来了！\",\"startTime\":" + startTime + "}";
	}

	/** Pulls the given JSON array, then triggers once more to show what is due. */
	private List<Notification> pullAndShow(String json) throws Exception {
		server.enqueue(new MockResponse().setBody(json));
		startWork("dev1", server.url("/pull").toString());
		trigger();
		trigger();
		return shown();
	}

	private List<Notification> shown() {
		List<Notification> pushes = new ArrayList<>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if ("2019".equals(n.getChannelId())) {
				pushes.add(n);
			}
		}
		// Sorted by when, so index 0 is the earliest push shown, whatever order the shadow keeps.
		pushes.sort((x, y) -> Long.compare(x.when, y.when));
		return pushes;
	}

	private static String title(Notification n) {
		return n.extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void pullPostsTheDeviceIdOnceWithinTheInterval() throws Exception {
		server.enqueue(new MockResponse().setBody("[]"));
		startWork("dev1", server.url("/pull").toString());
		trigger();
		// The body is a form with the device id under imei. takeRequest returns the first recorded
		// request.
		assertEquals("imei=dev1", server.takeRequest().getBody().readUtf8());
		// A second alarm and a screen-on soon after the first pull must not pull again, so the
		// server still counts one request.
		trigger();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void noRequestWithoutDeviceId() throws Exception {
		startWork("", server.url("/pull").toString());
		trigger();
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void failedPullIsRetriedOnTheNextTrigger() throws Exception {
		int port;
		// Takes a port that was free a moment ago and closes it, so the first pull fails with a
		// refused connection. The server then starts on that same port in time for the second
		// trigger.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		startWork("dev1", "http://127.0.0.1:" + port + "/pull");
		trigger();
		server.enqueue(new MockResponse().setBody("[]"));
		server.start(port);
		trigger();
		// The failed attempt never reached the server, so one request means the retry happened on
		// the next trigger.
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void dueItemsAreShownEarliestFirstOnALaterTrigger() throws Exception {
		// queued earliest first: had "b" been shown first, "a" would be dropped as not newer
		List<Notification> shown = pullAndShow("[" + push(2, "b", now - 10) + "," + push(1, "a", now - 20) + "," + push(3, "later", now + 3600) + "]");

		// The item an hour ahead is not due yet, so two of the three are shown.
		assertEquals(2, shown.size());
		Notification first = shown.get(0);
		assertEquals("a", title(first));
		// The shown text is expected to be the pushed content without its last character.
		assertEquals("来了", first.extras.getString(Notification.EXTRA_TEXT));
		// when is startTime times 1000, and NotificationUtils also derives the notification id and
		// request code from it.
		assertEquals((now - 20) * 1000, first.when);
		// The icon is looked up under the name app_icon, and tapping opens GameActivity.
		assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), first.getSmallIcon().getResId());
		assertEquals(GameActivity.class.getName(), shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("b", title(shown.get(1)));
	}

	@Test
	public void pushesQueuedByOneReceiverAreShownByTheNext() throws Exception {
		// Android makes a new receiver for each broadcast
		server.enqueue(new MockResponse().setBody("[" + push(1, "a", now - 20) + "]"));
		startWork("dev1", server.url("/pull").toString());
		// Reads the intent that the alarm would broadcast, so that onReceive can be called
		// directly on two separate new receivers.
		Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation).getSavedIntent();
		new MyReceiver().onReceive(app, alarm);
		awaitPull();
		// The second receiver shows the item the first receiver queued, which works only because
		// the queue is static.
		new MyReceiver().onReceive(app, alarm);
		assertEquals(1, shown().size());
	}

	@Test
	public void duplicateIdsAndItemsNotNewerThanTheLastShownAreDropped() throws Exception {
		// a (now - 20) is shown. "again" repeats id 1 and is dropped. "same time" has the same
		// time as a, now - 20, so it is not newer and is dropped. c (now - 5) is newer and is
		// shown.
		List<Notification> shown = pullAndShow("[" + push(1, "a", now - 20) + "," + push(1, "again", now - 10) + ","
				+ push(2, "same time", now - 20) + "," + push(3, "c", now - 5) + "]");
		assertEquals(2, shown.size());
		assertEquals("a", title(shown.get(0)));
		assertEquals("c", title(shown.get(1)));
	}

	@Test
	public void aBadEntryStopsTheRestOfTheBatch() throws Exception {
		// The entry {"id":2} lacks the other fields. a before it is still queued, but c after it
		// is expected never to be queued.
		List<Notification> shown = pullAndShow("[" + push(1, "a", now - 20) + ",{\"id\":2}," + push(3, "c", now - 5) + "]");
		assertEquals(1, shown.size());
		assertEquals("a", title(shown.get(0)));
	}

	@Test
	public void atMostTenAreShownPerTrigger() throws Exception {
		StringBuilder json = new StringBuilder("[");
		for (int i = 1; i <= 12; i++) {
			// Builds twelve due items with times now - 99 up to now - 88 seconds, in rising order.
			json.append(i > 1 ? "," : "").append(push(i, "p" + i, now - 100 + i));
		}
		// The second trigger shows only ten. A third trigger shows the remaining two, for twelve
		// in all.
		assertEquals(10, pullAndShow(json.append("]").toString()).size());
		trigger();
		assertEquals(12, shown().size());
	}
}
