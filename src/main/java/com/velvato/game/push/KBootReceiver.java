/*
 * Starts push work through KJPushManager with MyReceiver as the target whenever the device
 * finishes booting or the screen turns off or on. It does the same again on any received broadcast
 * while an active network is available. The three action checks are independent ifs, so one
 * broadcast can start the work twice.
 */
package com.velvato.game.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class KBootReceiver extends BroadcastReceiver{

	  @Override
	  public void onReceive(Context context, Intent intent) { 
	    //开机启动
	    String action = intent.getAction(); 
	    if(action.equals("android.intent.action.BOOT_COMPLETED")) { 
	    	Log.i("---Unity---", "onReceive-ACTION_BOOT_COMPLETED"); 
	    	KJPushManager.create().startWork(context,MyReceiver.class,"","");
	    }
	    
	    if(action.equals("android.intent.action.SCREEN_OFF"))
	    {
	    	Log.i("---Unity---", "onReceive-ACTION_SCREEN_OFF"); 
	    	KJPushManager.create().startWork(context,MyReceiver.class,"","");
	    } 
	    
	    if(action.equals("android.intent.action.SCREEN_ON"))
	    {
	    	Log.i("---Unity---", "onReceive-ACTION_SCREEN_ON"); 
	    	KJPushManager.create().startWork(context,MyReceiver.class,"","");
	    } 
	    
	    // This check runs after the action checks for every broadcast, not only network ones. A
	    // screen-on event with the network up therefore calls startWork twice.
	    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

	    if (networkInfo != null && networkInfo.isAvailable()) { 
	    	Log.i("---Unity---", "onReceive-NETWORK"); 
	    	KJPushManager.create().startWork(context,MyReceiver.class,"","");
	    }
	  }  

}
