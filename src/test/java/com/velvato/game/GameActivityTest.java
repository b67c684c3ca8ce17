/*
 * Runs under Robolectric and reads every result from ShadowLog messages under the tags
 * ChannelInterface and UnityPlayer. Each expected string must therefore match the logged text
 * exactly, including the Activity's toString. The channel's initCode is static and shared between
 * tests, so it is set back to 0 (success) before each test, since the failure test sets it to 1.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.velvato.game.sdks.GameSDKInterface;
import com.velvato.game.sdks.GameSDKManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The init handshake and the lifecycle that GameActivity hands to the channel SDK. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * The failing init path must show this exact text, both in the exit dialog and in the toast.
	 */
	private static final String FAILED = "初始化失败，请尝试退出游戏，重新进入";

	@Before
	public void channelInitSucceeds() {
		ChannelInterface.initCode = 0;
	}

	static List<String> logs(String tag) {
		// Returns only the message texts of one tag, in the order they were logged.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void launchAndUnityInitSendOneSuccess() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// setup() runs create, start and resume, so by now the channel has seen onCreate and an
		// init call with the Activity and true.
		assertTrue(logs("ChannelInterface").containsAll(List.of("onCreate[" + activity + "]", "init[" + activity + ", true]")));

		// Unity's init arrives after the channel has already answered, and exactly one success
		// message must reach Unity.
		GameSDKManager.getSDK().init();
		assertEquals(List.of("driver.SDKKitOnResponse(1_success)"), logs("UnityPlayer"));
	}

	@Test
	public void unityInitBeforeTheChannelAnswerSendsOneSuccess() {
		Robolectric.buildActivity(GameActivity.class).setup();
		// A second createSDK gives a fresh SDK whose create has not run yet. The logs from the
		// launch are then cleared, so only this SDK's messages count.
		GameSDKInterface sdk = GameSDKManager.createSDK();
		ShadowLog.clear();
		sdk.init();
		// init alone sends nothing while the channel's answer is pending. The success is held back
		// until create lets the channel answer, and is then sent once.
		assertEquals(List.of(), logs("UnityPlayer"));
		sdk.create(null);
		assertEquals(List.of("driver.SDKKitOnResponse(1_success)"), logs("UnityPlayer"));
	}

	@Test
	public void failedInitShowsTheExitDialogAndSoDoesLogin() {
		// A value of 1 makes the channel's init fail for this launch.
		ChannelInterface.initCode = 1;
		Robolectric.buildActivity(GameActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(FAILED, shadowOf(dialog).getMessage());
		// The negative button is expected to raise the failure toast. Idling the main looper runs
		// what the click posted.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

		GameSDKManager.getSDK().init();
		GameSDKManager.getSDK().login();
		// After a failed init, login shows a new dialog with the same message instead of logging
		// in. Nothing reaches Unity, not even from init, and the channel never sees a login call.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(FAILED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(List.of(), logs("UnityPlayer"));
		assertTrue(logs("ChannelInterface").stream().noneMatch(m -> m.startsWith("login")));
	}

	@Test
	public void eachLifecycleCallbackReachesTheChannelOnce() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();
		ShadowLog.clear();
		Intent intent = new Intent("next");
		// Each event is driven through the controller or the Activity, so the real callbacks run
		// and must pass it on.
		controller.newIntent(intent).windowFocusChanged(false);
		Intent request = new Intent(activity, GameActivity.class);
		activity.startActivityForResult(request, 3);
		shadowOf(activity).receiveResult(request, 5, intent);
		activity.onRequestPermissionsResult(4, new String[] {"p"}, new int[] {0});
		// restart() also runs onStart, and resume() runs onResume, which is why the expected list
		// has onRestart, onStart, onResume in that order.
		controller.pause().stop().restart().resume().destroy();

		// The log, cleared after setup, must hold exactly these entries in this order. A missing
		// or doubled forward changes the list.
		assertEquals(List.of("onNewIntent[" + activity + ", " + intent + "]",
				"onWindowFocusChanged[" + activity + ", false]",
				"onActivityResult[" + activity + ", 3, 5, " + intent + "]",
				"onRequestPermissionsResult[" + activity + ", 4, [p], [0]]",
				"onPause[" + activity + "]", "onStop[" + activity + "]", "onRestart[" + activity + "]",
				"onStart[" + activity + "]", "onResume[" + activity + "]", "onDestroy[" + activity + "]"),
				logs("ChannelInterface"));
	}
}
