/*
 * Hosts the game and passes each lifecycle callback, new intent, activity result, focus change and
 * permission result to the one channel SDK object it creates in onCreate. Each forward runs after
 * the Activity's own super call, so the SDK always sees the Activity already in its new state.
 */
package com.velvato.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvato.game.sdks.GameSDKInterface;
import com.velvato.game.sdks.GameSDKManager;

/**
 * 游戏主Activity：创建渠道SDK并把各生命周期转给它。
 */
public class GameActivity extends Activity {

	/**
	 * Holds the instance that most recently passed through onCreate; every new onCreate replaces
	 * it.
	 */
	public static Activity This;

	private GameSDKInterface sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate and createSDK, so the SDK can read it while it is being
		// built.
		This = this;
		super.onCreate(savedInstanceState);
		// createSDK replaces the manager's shared SDK. A recreated Activity and Unity's getSDK()
		// then both reach the same new object.
		sdk = GameSDKManager.createSDK();
		sdk.create(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdk.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdk.stop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.restart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdk.destroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdk.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		sdk.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
