/*
 * Gives the Unity side some helpers: logging under the tag Unity, finding the external storage
 * root, reading a whole file as text, and sending login data to Unity as one JSON message.
 */
package com.velvato.game;

import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class HaoyueUtils {

	public static void logUnity(String msg) {
		Log.d("Unity", msg);
	}

	//SD卡路径
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 读取文件内容，文件不存在或读取失败时返回""
	 */
	public static String readStringFromFile(String path) {
		try (Scanner scanner = new Scanner(new FileInputStream(path), "UTF-8")) {
			// The \\A delimiter matches only at the start of the input, so next() returns the
			// whole file as one token. An empty file has no token and gives "".
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		} catch (Exception e) {
			logUnity("readStringFromFile:" + e);
			return "";
		}
	}

	//把登录信息一次发给Unity
	public static void unitySendLoginInfo(String userId, String token, String uid, String gameId, String gameChannelId,
			String channelId, String gameName, String gameVer) {
		// If an argument is null, its key is left out, because org.json's put with a null value
		// removes the key.
		JSONObject info = new JSONObject();
		try {
			info.put("userId", userId);
			info.put("token", token);
			info.put("uid", uid);
			info.put("gameId", gameId);
			info.put("gameChannelId", gameChannelId);
			info.put("channelId", channelId);
			info.put("gameName", gameName);
			info.put("gameVer", gameVer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The message goes to the object driver, method SDKKitOnResponse. The 2_ prefix marks it
		// as login data; the tests show the init result arriving as 1_success.
		UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse", "2_" + info.toString());
	}
}
