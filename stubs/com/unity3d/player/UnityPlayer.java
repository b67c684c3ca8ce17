package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer: only UnitySendMessage, which logs the object, the
 * method and the message under the tag "UnityPlayer" instead of calling into a game script.
 */
public class UnityPlayer {

	/**
	 * This stub only logs the call, unlike Unity, where UnitySendMessage calls the named method on
	 * the named GameObject in the scene.
	 */
	public static void UnitySendMessage(String obj, String method, String msg) {
		Log.i("UnityPlayer", obj + "." + method + "(" + msg + ")");
	}
}
