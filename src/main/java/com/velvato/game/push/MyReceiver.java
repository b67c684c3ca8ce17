/*
 * Handles network, screen and alarm triggers by first showing due notifications from an in-memory
 * list and then possibly fetching new items from a server. The static pushItems list is shared
 * across broadcasts. doPullData fills it asynchronously, and notifyIcon consumes it from the head.
 * The "data" preferences hold the device ID, the pull URL, the last pull time and the last notify
 * time. The device ID and URL must already be stored there for any fetch to happen.
 */
package com.velvato.game.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.utils.notification.NotificationUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReceiver extends PushReceiver{
	
	private final Random random = new Random(System.currentTimeMillis());
	
    /**
     * This list is shared by every instance for the life of the process. It stays null until
     * doPullData gets past its interval and device-ID checks, and onPullData shows nothing while
     * it is null.
     */
    private static List<PushItem> pushItems = null;
	
    @Override
    public void onNetworkStateChange(Context context, Intent intent){
    	onPullData(context,intent);
    }
	
	@Override
	public void onScreenOff(Context context, Intent intent) {
		onPullData(context,intent);
	}
	@Override
	public void onScreenOn(Context context, Intent intent) {
		onPullData(context,intent);
	}

	/**
	 * Only the head item is examined. The method returns false when the list is empty or the head
	 * is not yet due, and true after removing a due head. An item whose time is not later than the
	 * stored last notify time is dropped without being shown. For example, with a stored time of
	 * 1000 and a due head at 900, the head is removed, nothing is shown, and true is returned.
	 */
	private boolean notifyIcon(Context context)
	{
		if(pushItems.isEmpty())
		{	
			HaoyueUtils.logUnity("推送消息列表为空");
			return false;
		}
		
		PushItem item = pushItems.get(0);
		
		long nowTime=System.currentTimeMillis();
		
		if( nowTime >= item.time)
		{
			SharedPreferences sp = context.getSharedPreferences( "data", Context.MODE_PRIVATE);
			
			long last_notify_time = sp.getLong( KJPushConfig.LAST_NOTIFY_TIME, 0);
			
			// The item is removed before the last-notify comparison, so a stale item is still
			// consumed.
			pushItems.remove(0);
			
			if( item.time > last_notify_time)
			{				
				// Full-width exclamation marks are stripped from the text before display.
				String text=item.content.replace("！", "");
				
				NotificationUtils.show(context,GameActivity.class,item.title,text,item.time,"2019","通知","app_icon"); 
						
				HaoyueUtils.logUnity("notify:"+item.Id+","+last_notify_time);
				
				SharedPreferences.Editor et = sp.edit();
				// Storing the shown item's time makes later items at or before that time be
				// skipped, even after a refetch brings them back.
				et.putLong( KJPushConfig.LAST_NOTIFY_TIME, item.time);
				et.commit();
			} 		
		}
		else
		{
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * An item whose Id is already in the list is skipped, so the same server entries fetched on
	 * each pull are not duplicated. The lookup is a linear scan.
	 */
	private void AddPushItem(PushItem item)
	{
		for(int i=0;i<pushItems.size();i++)
		{
			if (pushItems.get(i).Id == item.Id)
			{
				return;
			}
		}
		
		pushItems.add(item);
	}
	
	private String getDeviceId(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences( "data", Context.MODE_PRIVATE);
		String deviceId = sp.getString(KJPushConfig.ANDROID_DEVICE_ID, "");
		
		if(  deviceId.isEmpty())
		{
			String path=HaoyueUtils.getSDPath()+"/deviveid";
			deviceId = HaoyueUtils.readStringFromFile(path);
			HaoyueUtils.logUnity("deviceId file:"+deviceId);
			if( deviceId != null && !deviceId.isEmpty())
			{
				SharedPreferences.Editor et = sp.edit();
				et.putString(KJPushConfig.ANDROID_DEVICE_ID, deviceId);
				et.commit();
			}
		}
		
		if( deviceId == null )
		{
			deviceId = "";
		}
		
		return deviceId;
	}
	private void doPullData(Context context)
	{
    	SharedPreferences sp = context.getSharedPreferences( "data", Context.MODE_PRIVATE);
    	
    	// The default of 0 lets the first call through. With PULL_INTERNAL at 600000 ms and a last
    	// pull at T, any call before T+600000 returns early.
    	long last_pull_time = sp.getLong( KJPushConfig.LAST_PULL_TIME, 0);
    	
    	long nowTime=System.currentTimeMillis();
    	// At most one request per PULL_INTERNAL.
    	if( nowTime < (last_pull_time + KJPushConfig.PULL_INTERNAL))
    	{
    		return;
    	}
    	  		
		// The device ID is read only from preferences as stored by PullService. If it is empty,
		// the method returns before the list is created or a pull time is saved.
		final String deviceId = sp.getString(KJPushConfig.ANDROID_DEVICE_ID, "");
		HaoyueUtils.logUnity("deviceId:"+deviceId);
		
		final String pullUrl = sp.getString(KJPushConfig.PULL_DATA_URL, "");
		HaoyueUtils.logUnity("pullUrl:"+pullUrl);
		
		if( deviceId == null || deviceId.isEmpty())
		{
			HaoyueUtils.logUnity("deviceid为空");
			return ;
		}
		
		
		if(pushItems == null)
		{
			pushItems = new ArrayList<PushItem>();
		}
		
		// The pull time is saved before the request, so triggers arriving while the request is in
		// flight are held off by the interval check.
		SharedPreferences.Editor et = sp.edit();				    			
		et.putLong( KJPushConfig.LAST_PULL_TIME, nowTime);
		et.commit();
		
		RequestBody requestBody = new FormBody.Builder()
    			.add("imei", deviceId)
    			.build();   			
		
		ApiHttpClient.asyncPostRequest(pullUrl, requestBody, new Callback() {
		    
		    @Override
		    public void onFailure(Call call, IOException e) { 
		    	HaoyueUtils.logUnity("onFailure:");
		        e.printStackTrace();
		        
		        // Resetting the time to 0 lets the next trigger retry at once instead of waiting a
		        // full interval.
		        SharedPreferences.Editor et = sp.edit();				    			
				et.putLong( KJPushConfig.LAST_PULL_TIME, 0);
				et.commit();
		    }

		    @Override
		    public void onResponse(Call call, Response response) throws IOException {
		    	try
		    	{
		    		// The body must be a JSON array of objects with id, title, content and
		    		// startTime. Any missing field or parse error jumps to the catch, and items
		    		// added before the error stay in the list.
		    		JSONArray pushArray = new JSONArray(response.body().string());
		    		
		    			
		    		int iSize = pushArray.length();
		    		
		    		HaoyueUtils.logUnity("getsucc:"+iSize);
		    		
		    		for(int i =0; i < iSize; i ++)
		    		{
		    			JSONObject jsonObj= pushArray.getJSONObject(i);
		    			
		    			PushItem item = new PushItem();
		    			
		    			item.Id = Long.parseLong(jsonObj.get("id").toString());
		    			
		    			item.title = jsonObj.get("title").toString();
		    			
		    			item.content = jsonObj.get("content").toString();
		    			
		    			// startTime is in seconds.
		    			item.time = Long.parseLong(jsonObj.get("startTime").toString()) * 1000L;
		    			
		    			AddPushItem(item);
		    		}
		    		
		    		// Sorting after merging orders the list by PushItem's natural order, which is
		    		// the order notifyIcon's head-only check relies on.
		    		Collections.sort(pushItems);
		    		
		    	}
		    	catch(Exception ex)
		    	{
		    		HaoyueUtils.logUnity("push_exp1:"+ex.toString());
		    		ex.printStackTrace();
		    	}
		    }
		});
	}

	@Override
	public void onPullData(Context context, Intent intent) {
		
		HaoyueUtils.logUnity("onPullData:------------------");
		
		if( pushItems != null)
		{
			// At most 10 items are shown or dropped per trigger. The loop stops at the first empty
			// list or not-yet-due head.
			for(int n=0;n<10;n++)
			{
				if(!notifyIcon(context))
				{
					break;
				}
			}
		}

		// Fetching happens after notifying and is asynchronous, so newly fetched items can show on
		// a later trigger at the earliest.
		doPullData(context);

	}
	
	private String readFromFile(Context context)
	{
		String str = "";
		
		String status = Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED))
		{
			String foldername = Environment.getExternalStorageDirectory().getPath();
			File targetFile = new File(foldername + "/push.txt");
			
			try
			{
				str = "";
				
				if(targetFile.exists())
				{	
					InputStream in = new BufferedInputStream(new FileInputStream(targetFile));	
					
					BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
					
					while(true)
					{
						String tmp = br.readLine();
						if(tmp==null) break;
						str += tmp;
					}
					
					br.close();
					in.close();
				}
			}
			catch(Exception e)
			{
			  Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			  str = "";
			}		
		}
		else
		{
			Toast.makeText(context, "未发现SD卡！", Toast.LENGTH_LONG).show();
		}
		
		return str;
	}
}
