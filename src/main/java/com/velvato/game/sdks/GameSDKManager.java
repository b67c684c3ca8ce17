/*
 * Keeps one static SDK reference. createSDK replaces it with a new GameSDK on every call, and
 * getSDK returns null until createSDK has run.
 */
package com.velvato.game.sdks;

/**
 * 持有唯一的GameSDK；GameActivity创建时新建，Unity通过getSDK()调用它。
 */
public class GameSDKManager {

	/**
	 * 默认渠道号
	 */
	public static final String SDK_TYPE = "1";

	private static GameSDKInterface sdk;

	public static String getSDKType() {
		return SDK_TYPE;
	}

	/**
	 * GameSDK读取GameActivity.This，所以要在它设置之后调用。
	 */
	public static GameSDKInterface createSDK() {
		sdk = new GameSDK();
		return sdk;
	}

	public static GameSDKInterface getSDK() {
		return sdk;
	}
}
