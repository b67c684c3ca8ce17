/*
 * Defines the channel contract that GameActivity and Unity use. The abstract calls serve Unity:
 * init, login, pay, role reports and others, most of them with a string payload. The concrete
 * hooks receive what GameActivity forwards after its super call. The tests show that init may
 * arrive before or after create, so a subclass must answer init once in either order.
 */
package com.velvato.game.sdks;

import android.content.Intent;
import android.os.Bundle;

/**
 * 渠道SDK接口：GameActivity和Unity通过它调用当前渠道的GameSDK。
 * 生命周期方法默认不做任何事，子类在调用super之后转给渠道SDK。
 */
public abstract class GameSDKInterface {

	public abstract void init();
	public abstract void create(Bundle savedInstanceState);
	public abstract String getSdkType();
	public abstract void setUid(String uid);
	public abstract void extFunc(String type, String data);
	public abstract void login();
	public abstract void logout();
	public abstract void quitGame(String data);
	public abstract void pay(String data);
	public abstract void createRole(String data);
	public abstract void enterScene(String data);
	public abstract void roleUpgrade(String data);

	public void start() {}
	public void resume() {}
	public void pause() {}
	public void stop() {}
	public void restart() {}
	public void destroy() {}
	public void onNewIntent(Intent intent) {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onWindowFocusChanged(boolean hasFocus) {}
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
