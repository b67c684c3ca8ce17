/*
 * Imitates the channel SDK's static entry points: every callback runs synchronously on the calling
 * thread before the method returns, login hands back a random numeric uid and session id and keeps
 * the listener so a test can fire onAccountLogout itself, and the getters return fixed strings.
 */
package com.dalan.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalan.union.dl_base.adapter.ActionListenerAdapter;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel SDK (sign-in and billing), not the channel's service: each call is
 * logged with its arguments under the tag "ChannelInterface", and each callback is answered at
 * once with the code the game expects for success (init 0, login 0, logout 22, exit 26), except
 * buy, which answers unpaid. Only a test's own call may change an answer through the fields below.
 */
public class ChannelInterface {

	public static int initCode = 0;
	public static int exitCode = 26;
	public static int buyCode = -1;
	public static JSONObject exitData = new JSONObject();
	public static String channelId = "";
	/** The account listener the game handed in with its last login. */
	public static ActionListenerAdapter accountListener;

	private static void log(String call, Object... args) {
		Log.i("ChannelInterface", call + Arrays.deepToString(args));
	}

	public static void onCreate(Activity activity) { log("onCreate", activity); }
	public static void onStart(Activity activity) { log("onStart", activity); }
	public static void onResume(Activity activity) { log("onResume", activity); }
	public static void onPause(Activity activity) { log("onPause", activity); }
	public static void onStop(Activity activity) { log("onStop", activity); }
	public static void onRestart(Activity activity) { log("onRestart", activity); }
	public static void onDestroy(Activity activity) { log("onDestroy", activity); }
	public static void onNewIntent(Activity activity, Intent intent) { log("onNewIntent", activity, intent); }

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		log("onActivityResult", activity, requestCode, resultCode, data);
	}

	public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		log("onWindowFocusChanged", activity, hasFocus);
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		log("onRequestPermissionsResult", activity, requestCode, permissions, grantResults);
	}

	public static void init(Activity activity, boolean debug, IDispatcherCb cb) {
		log("init", activity, debug);
		cb.onFinished(initCode, new JSONObject());
	}

	public static void login(Activity activity, IDispatcherCb cb, ActionListenerAdapter listener) {
		log("login", activity);
		accountListener = listener;
		JSONObject data = new JSONObject();
		try {
			data.put("uid", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L)));
			data.put("session_id", UUID.randomUUID().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		cb.onFinished(0, data);
	}

	public static void logout(Activity activity, IDispatcherCb cb) {
		log("logout", activity);
		cb.onFinished(22, new JSONObject());
	}

	public static void exit(Activity activity, IDispatcherCb cb) {
		log("exit", activity);
		cb.onFinished(exitCode, exitData);
	}

	public static void onLoginRsp(String result) { log("onLoginRsp", result); }

	public static void buy(Activity activity, String order, String roleId, String roleName, String roleLevel, String serverId,
			String serverName, String productName, String productId, String productDesc, int count, int price,
			String notifyUrl, String extParam, IDispatcherCb cb) {
		log("buy", order, roleId, roleName, roleLevel, serverId, serverName, productName, productId, productDesc, count, price, notifyUrl, extParam);
		cb.onFinished(buyCode, new JSONObject());
	}

	public static void uploadUserData(Activity activity, HashMap<String, Object> params) {
		log("uploadUserData", params);
	}

	public static String getChannelID() { return channelId; }
	public static String getGameId() { return "1"; }
	public static String getGameChannelId() { return "1"; }
	public static String getGameName() { return "game"; }
	public static String getGameVersion() { return "1.0"; }
}
