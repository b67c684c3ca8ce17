/*
 * Connects the Unity game to a channel SDK reached through ChannelInterface, and sends results
 * back to the Unity object "driver" with UnityPlayer.UnitySendMessage. The init handshake uses
 * flags shared under this object's lock: whichever comes second, Unity's init call or the SDK's
 * success callback, sends "1_success". Login runs only after a successful SDK init. createRole,
 * enterScene and roleUpgrade store role fields, which uploadUserData then reports. Activity
 * lifecycle and result hooks call super and then forward to ChannelInterface with the same
 * activity.
 */
package com.velvato.game.sdks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dalan.union.dl_base.adapter.ActionListenerAdapter;
import com.dalan.union.dl_base.channelapi.ChannelInterface;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;
import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most SDK calls and Unity messages run inside runOnUiThread or SDK callbacks, so their results
 * reach Unity or the channel later, not as return values.
 */
public class GameSDK extends GameSDKInterface {

	private String TAG = "Unity";
	/**
	 * Read once, when the instance is built. Every dialog, toast and channel call later uses this
	 * same activity.
	 */
	private Activity activity = GameActivity.This;
	/**
	 * True after SDK init succeeds, until the success message has gone to Unity.
	 */
	private boolean isInit = false;
	/**
	 * True after Unity calls init, until a success message is sent from init.
	 */
	private boolean isUnityInit = false;
	/**
	 * Set only by the SDK init callback. Unlike isInit it stays true after the message is sent,
	 * and login checks it.
	 */
	private boolean isSDKInit = false;
	/**
	 * Turns showLog output on or off. Direct Log calls are not affected.
	 */
	private boolean isDebug = true;
	//用户信息
	private String user_id = "";
	/**
	 * Filled by extFunc("DLAuth") and sent back to the channel with user_id.
	 */
	private String access_token = "";
	//玩家信息
	private String roleId = "";//角色id
	private String roleName = "";//角色名称
	private String roleLevel = "";//角色等级
	private String serverId = "";//区服id
	private String serverName = "";//区服名称
	private String diamond = "";//钻石数量
	private String guildName = "";//帮派名称
	private String vipLevel = "";//VIP等级
	/**
	 * All nine role fields are overwritten together by createRole, enterScene and roleUpgrade, and
	 * uploadUserData reads them.
	 */
	private String regTime = "";//创角时间

	//初始化函数的回调信息
	@Override
	public synchronized void init(){	
		
		// synchronized matches the synchronized(GameSDK.this) block in the init callback, so the
		// two flag checks cannot interleave. Trace: Unity calls first, so isUnityInit becomes true
		// and nothing is sent; the callback then sets isInit, sees isUnityInit and sends. In the
		// reverse order the callback sends nothing and this call sends.
		showLog("---init---");

		isUnityInit = true;
		if (isInit){
			 Log.d(TAG, "init to Unity");
			 UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse", "1_success");
			 //unity回调了就置为false，以确保unity不会因为逻辑处理，而多回调一遍
			 this.isUnityInit = false;
		}		
	}
	
	@Override
	public void create(Bundle savedInstanceState){	
		showLog("---OnCreate---");
		// ChannelInterface.onCreate runs before ChannelInterface.init on the UI thread, in that
		// order.
		this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {            	
            	//ChannelInterface初始化Activity
            	ChannelInterface.onCreate(activity);
            	Log.d(TAG, "SDK start init");
            	//ChannelInterface初始化sdk
            	ChannelInterface.init(activity, true,new IDispatcherCb() {
            		@Override
            		public void onFinished(int retCode, JSONObject data) {
            			// retCode 0 means success. Any other code goes to the failure branch.
            			if(0 == retCode){
            				Log.d(TAG, "SDK init success");
            				synchronized (GameSDK.this) {
            				isSDKInit = true;
            				isInit = true;
            				// isUnityInit is true only if Unity already called init. Clearing isInit
            				// after sending keeps a later init call from sending the message
            				// again.
            				if (isUnityInit){
           					 Log.d(TAG, "SDK initOk to Unity");
           					 UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse", "1_success");
           					 //unity回调了就置为false，以确保unity不会因为逻辑处理，而多回调一遍
           					 isInit = false;
           				 }            				
            				}
            			}else{
            				// Both flags are cleared, so Unity gets no init message and a later
            				// login shows the failure dialog.
            				Log.d(TAG, "SDK init fail");
            				isInit = false;
            				isSDKInit = false;
            				// "退出" finishes the activity and ends the process. "取消" only shows a
            				// toast and leaves the game running without an initialised SDK.
            				new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            				.setMessage("初始化失败，请尝试退出游戏，重新进入")
            				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            					public void onClick(DialogInterface dialog, int which) {
            						dialog.cancel();
            						activity.finish();
            						System.exit(0);
            					}
            				})
            				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            					public void onClick(DialogInterface dialog, int which) {
            						dialog.cancel();
            						Toast.makeText(  
            								activity,
            								"初始化失败，请尝试退出游戏，重新进入" , 
            								Toast.LENGTH_LONG  
            								).show();
            					}
            				}).show();
            			}
            		}
            	});
            }
		});

	}
	
	//获取当前渠道号
	@Override
	public String getSdkType()
	{
		//hyconfig中为渠道ChannelId配置了渠道号时以配置为准，否则使用默认渠道号
		String hychannel = GameSDKManager.getSDKType();
		String ChannelId = ChannelInterface.getChannelID();
		showLog("配置前hychannel:"+hychannel+",ChannelId:"+ChannelId);
		if (ChannelId == null || ChannelId.isEmpty()) {
			showLog("ChannelId空，默认hychannel--:"+hychannel);
			return hychannel;
		} else {
			// If the asset cannot be read, getHyConfig returns an empty Properties, so the lookup
			// gives null and the default is used.
			Properties prop = getHyConfig();
			String configChannel= prop.getProperty(ChannelId);
			if(configChannel != null && !configChannel.isEmpty()){
				showLog("子包配置channel:"+configChannel);
				hychannel = configChannel;
			}else {
				showLog("hyconfig未配置,默认hychannel:"+hychannel);
			}
		}
		return hychannel;
	}
	
	// 设置用户uid
	@Override
	public void setUid(final String uid) {
		showLog("---setUid---uid="+uid);
		// Stored only for the token reply in extFunc. It stays "" until Unity calls this.
		user_id = uid;
	}
	
	@Override
	public void extFunc(final String type, final String data){
		
		showLog("---extFunc---type="+type);
		activity.runOnUiThread(new Runnable() { 
       		@Override
            public void run() {
        		try {
					// Only "DLAuth" is handled, and any other type does nothing. data needs a
					// "DLToken" key; otherwise a JSONException is printed and the channel gets no
					// login response.
					if(type.equals("DLAuth")){
						JSONObject obj = new JSONObject(data);
						access_token = obj.getString("DLToken");	
						JSONObject result = new JSONObject();
				        JSONObject loginInfo = new JSONObject();
				        loginInfo.put("uid", user_id);
				        loginInfo.put("token", access_token);
				        // The channel receives
				        // {"code":0,"loginInfo":{"uid":user_id,"token":access_token}}, using
				        // whatever uid setUid last stored.
				        result.put("code", 0);
				        result.put("loginInfo", loginInfo);	
				        
				        //通知渠道登录结果
				        ChannelInterface.onLoginRsp(result.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	      	
    		}
		});	
	}
	
	@Override
	public void login() {
		showLog("---login---");
		try {
			
		
		// isSDKInit is set only by a successful init callback in create. Login before that, or
		// after a failed init, shows the exit dialog instead of logging in.
		if (isSDKInit) {
			Log.d(TAG, "SDK start login");
			// The data callback handles the login result. The listener reports a logout started
			// from the channel side.
			ChannelInterface.login(this.activity, new IDispatcherCb() {				
				@Override
				public void onFinished(int retCode, JSONObject data) {
					showLog("login"+retCode);
					if(0 == retCode){
						// optString yields "" for missing keys, so an incomplete result still
						// reaches Unity with empty values.
						String uid = data.optString("uid");
						String session_id = data.optString("session_id");
						String GameId = ChannelInterface.getGameId();
						String GameChannelId = ChannelInterface.getGameChannelId();
						String ChannelId = ChannelInterface.getChannelID();
						
						String GameName = ChannelInterface.getGameName();
						String GameVer = ChannelInterface.getGameVersion();
						
						// uid fills both the first and third arguments. The rest are read from
						// ChannelInterface when the callback runs.
						HaoyueUtils.unitySendLoginInfo(uid, session_id,uid,GameId,GameChannelId,ChannelId,GameName,GameVer);
					}else{
						Log.d(TAG, "SDK login fail");
					}
				}
			},new ActionListenerAdapter() {
			    //用户登出回调
				@Override
				public void onAccountLogout() {
					Log.d(TAG, "11-SDK logout success");
					// A logout from the channel side tells Unity to show the login view again.
					UnityPlayer.UnitySendMessage("driver", "ShowTencentLoginView", "true");
				}
			});
		} else {	
			Log.d(TAG, "please call init method first");
			new AlertDialog.Builder(this.activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setMessage("初始化失败，请尝试退出游戏，重新进入")
			.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					activity.finish();
					System.exit(0);
				}
			})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					Toast.makeText(  
							activity,
							"初始化失败，请尝试退出游戏，重新进入" , 
							Toast.LENGTH_LONG  
							).show();
				}
			}).show();
		}
		}catch (Exception e) {
			// Only exceptions thrown while this method runs are caught here. Errors inside the
			// later callbacks are not.
			Log.e("Unity", "LoginError" + e.getLocalizedMessage());
			Log.e("Unity", "LoginError" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public void logout() {
		showLog("---logout---");
		Log.d(TAG, "22-SDK start logout");
		try {
		ChannelInterface.logout(this.activity, new IDispatcherCb() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				// Here success is code 22, whereas init and login use 0. Any other code is only
				// logged.
				if(22 == retCode){
					Log.d(TAG, "22-SDK logout success");
					UnityPlayer.UnitySendMessage("driver", "ShowTencentLoginView", "true");
				}else {
					Log.d(TAG, "SDK logout fail");
				}
				
			}
		});
		}catch (Exception e) {
			Log.e("Unity", "LogoutError" + e.getLocalizedMessage());
			Log.e("Unity", "LogoutError" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void quitGame(String data) {
		showLog("---quitGame---");
		Log.d(TAG, "SDK start exit");
		ChannelInterface.exit(activity,new IDispatcherCb() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				// Code 25 means the channel showed its own exit dialog. Code 26 means it has none
				// and the game must ask.
				switch (retCode) {
				case 25:
					// 渠道有退出界面，根据用户选择决定是否退出游戏
					Log.d(TAG, "channel has exit ui");
					
					// A missing "content" counts as 33. Example: {"content":33} or {} keeps
					// playing, and any other number finishes and exits.
					int result=data.optInt("content",33);
					if (result==33) {//不退出
						Log.d(TAG, "continue game");
					}else {
						Log.d(TAG, "quit game");
						activity.finish();
			            System.exit(0);
					}
					break;
				case 26:
					// 渠道没有退出界面，则调用游戏的自定义退出
					Log.d(TAG, "channel has not exit ui");					
					// Unity shows its own quit confirmation. This class does not exit the process
					// itself.
					UnityPlayer.UnitySendMessage("driver", "ShowQuitView", "");
					break;
					
				// Any other code is ignored, so the game keeps running.
				default:
					break;
				}
				
			}
		});
	}

	@Override
	public void pay(final String data){

		showLog("---pay---");
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
	    			// getString and getInt need every key to be present. A missing one throws
	    			// JSONException, which is logged at the end, and no purchase starts.
	    			JSONObject json = new JSONObject(data);
	    			String productId = json.getString("goodsCode");
	    			String order = json.getString("orderId");
	    			int amount = json.getInt("amount");
	    			String productNum =  json.getString("productNum");
	    			String productName =  json.getString("productName");
	    			String roleId = json.getString("roleId");
	    			String roleName = json.getString("roleName");
	    			String roleLevel = json.getString("roleLevel");
	    			String serverId = json.getString("serverId");
	    			String serverName = json.getString("serverName");
	    			int itemType = json.getInt("itemType");
	    			// extParam joins the SDK type and the item type with an underscore.
	    			String extParam = GameSDKManager.getSDKType() + "_" + itemType;
	    			
	    			// An empty goodsCode stops with a toast before anything is logged or bought.
	    			// Example of extParam: SDK type "abc" with itemType 2 gives "abc_2".
	    			if(productId.isEmpty()){
    					Toast.makeText(activity,  
        						"商品编码为空" , 
        						Toast.LENGTH_SHORT  
        						).show();
    					return;
    				}
	    		
					// Any product name containing either word is replaced by "彩贝" before it is
					// sent.
					if (productName.contains("彩贝") || productName.contains("钻石")) {
						productName = "彩贝";
					}
	    			Log.e("Unity", "支付参数->productId:" + productId + ",order:" + order + ",amount:" + amount + ",productNum:" + productNum + ",productName:" + productName + ",roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel + ",serverId:" + serverId+ ",serverName:" + serverName + ",extParam:" + extParam );
	    			
	    			Log.d(TAG, "SDK start buy");
	    			
			        // notifyUrl goes to buy unchanged. Example of the price: an amount of 6 is
			        // sent as 600.
			        String notifyUrl = "http://gateway.example/api/pay/pay_notify.php";
					// The price goes out as amount * 100.
					// productName fills two argument positions, and productNum is parsed from its
					// string form.
					ChannelInterface.buy(activity, order, roleId, roleName, roleLevel, serverId, serverName, productName, productId, productName,
							Integer.parseInt(productNum), (amount * 100), notifyUrl, extParam, new IDispatcherCb() {

						@Override
						public void onFinished(int retCode, JSONObject data) {
							// The buy result is only logged. Unity gets no message for success or
							// failure.
							if(0 == retCode){
								Log.d(TAG, "SDK buy success");
							}else{
								Log.d(TAG, "SDK buy fail");
							}
						}
					});
	    			  
    			} catch (JSONException e) {
			    	// The raw payload is logged so that a malformed purchase request can be
			    	// traced.
			    	Log.e("Unity", "支付数据解析异常->data:" + data);
			        e.printStackTrace();
        	}
    		}
       	});	 
	}
	
	//上传用户信息，进入游戏，创建角色，角色升级
	public void uploadUserData(int  action){
		

        // Sends the role fields cached by the last createRole, enterScene or roleUpgrade; before
        // any of them has run, all of them are "". An empty guild name is sent as "unknown".
        // role_update_time is in seconds.
        HashMap<String, Object> params = new HashMap<String, Object>();
        /**
         * 1 进入游戏
           2 创建角色
           3 角色升级
        */
        params.put("action",action);
        // 区服信息
        params.put("serverID",serverId);
        // Server and role values are sent as the strings they were stored as, with no conversion.
        params.put("serverName",serverName);
        // 角色信息
        params.put("roleID", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        // vipLevel and diamond are the raw strings from the last role payload.
        params.put("vipLevel", vipLevel);
        //   角色余额
        params.put("balance", diamond);
        //   角色所属帮派/家族/公司/部落
        params.put("partyName", guildName.equals("")?"unknown":guildName);
        //角色创建时间
        params.put("role_create_time",regTime);
        //角色更新时间(秒)
	    params.put("role_update_time",System.currentTimeMillis()/1000);

	    // HashMap.toString prints the params in no fixed order.
	    Log.d(TAG, "uploadUserInfo params: " + params);
		// Runs on whatever thread calls it. The three role handlers call it from the UI thread.
		ChannelInterface.uploadUserData(activity,params);
	}
	
	//创建角色
	@Override
	public void createRole(final String data) {
		// The JSON is parsed on the UI thread. The fields are shared with enterScene and
		// roleUpgrade, so the last handler to run decides what is uploaded.
		showLog("---createRole---");		
		activity.runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				try {	      	
					// The fields are assigned in order. If a later key is missing, the earlier
					// fields keep their new values and uploadUserData is skipped. The payload's
					// "level" key fills roleLevel.
					JSONObject obj = new JSONObject(data);
					roleId = obj.getString("roleId");//角色id
					roleName = obj.getString("roleName");//角色名称
					roleLevel = obj.getString("level");//角色等级
					serverId = obj.getString("serverId");//区服id
					serverName = obj.getString("serverName");//区服名称
					diamond = obj.getString("diamond");//钻石数量
					guildName = obj.getString("guildName");//帮派名称
					vipLevel = obj.getString("vipLevel");//VIP等级
					regTime = obj.getString("regTime");//创角时间
					showLog("createRole->roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",diamond:"+diamond+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime);

					// Action 2 reports a created role.
					uploadUserData(2);
				} catch (JSONException e) {
					Log.e("Unity", "创建角色异常->data:" + data);
					e.printStackTrace();
				}
			}
		});		
	}
	
	//进入游戏
	@Override
	public void enterScene(final String data) {
		// Same parsing and required keys as createRole, but it reports action 1.
		showLog("---enterScene---");
		activity.runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				try {	      	
					JSONObject obj = new JSONObject(data);
					roleId = obj.getString("roleId");//角色id
					roleName = obj.getString("roleName");//角色名称
					roleLevel = obj.getString("level");//角色等级
					serverId = obj.getString("serverId");//区服id
					serverName = obj.getString("serverName");//区服名称
					diamond = obj.getString("diamond");//钻石数量
					guildName = obj.getString("guildName");//帮派名称
					vipLevel = obj.getString("vipLevel");//VIP等级
					regTime = obj.getString("regTime");//创角时间
					showLog("enterScene->roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",diamond:"+diamond+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime);

		        	// Action 1 reports entering the game.
		        	uploadUserData(1);		        	
				} catch (JSONException e) {
					Log.e("Unity", "进入游戏异常->data:" + data);
					e.printStackTrace();
				}
			}
		});		
	}
	
	//角色升级
	@Override
	public void roleUpgrade(final String data) {
		// Same parsing as createRole. It is used when the role levels up.
		showLog("---roleUpgrade---");
		activity.runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				try {	      	
					JSONObject obj = new JSONObject(data);
					roleId = obj.getString("roleId");//角色id
					roleName = obj.getString("roleName");//角色名称
					roleLevel = obj.getString("level");//角色等级
					serverId = obj.getString("serverId");//区服id
					serverName = obj.getString("serverName");//区服名称
					diamond = obj.getString("diamond");//钻石数量
					guildName = obj.getString("guildName");//帮派名称
					vipLevel = obj.getString("vipLevel");//VIP等级
					regTime = obj.getString("regTime");//创角时间
					showLog("roleUpgrade->roleId:"+roleId+",roleName:"+roleName+",roleLevel:"+roleLevel+",serverId:"+serverId+",serverName:"+serverName+",diamond:"+diamond+",guildName:"+guildName+",vipLevel:"+vipLevel+",regTime:"+regTime);

		        	// Action 3 reports a level-up.
		        	uploadUserData(3);
				} catch (JSONException e) {
					Log.e("Unity", "角色升级异常->data:" + data);
					e.printStackTrace();
				}
			}
		});		
	}
	
	/**
	 * Writes only when isDebug is true, under TAG.
	 */
	private void showLog(String msg){
		if(isDebug){
			Log.d(TAG, msg);
		}
	}
	@Override
    public void resume(){
    	// Each lifecycle hook calls the superclass first and then forwards to ChannelInterface
    	// with the stored activity.
    	super.resume();
		ChannelInterface.onResume(this.activity);
    }
    @Override
    public void pause(){
    	super.pause();
    	ChannelInterface.onPause(this.activity);
    }
    @Override
    public void stop(){
    	super.stop();
    	ChannelInterface.onStop(this.activity);

    }
    @Override
    public void restart(){
    	super.restart();
        ChannelInterface.onRestart(this.activity);
    }
    @Override
    public void destroy(){
    	super.destroy();
        ChannelInterface.onDestroy(this.activity);
    }

	@Override
	public void start(){
	    super.start();
        ChannelInterface.onStart(this.activity);
    }
	@Override
    public void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
        ChannelInterface.onNewIntent(this.activity,intent);
    }

	/**
	 * 配置文件获取方法
	 * @return key和value
     */
	public Properties getHyConfig(){
		// On any exception, such as a missing asset, the trace is printed and whatever was loaded
		// so far is returned, possibly nothing.
		Properties props = new Properties();
		try {
			InputStream in = this.activity.getApplicationContext().getAssets().open("hyconfig.properties");
			// Read as UTF-8, so keys and values may hold non-ASCII text.
			props.load(new InputStreamReader(in, "utf-8"));
			in.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return props;
	}

	/**
     * 各种监听信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Activity results, such as from channel login screens, are passed on with their codes
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult(this.activity,requestCode, resultCode, data);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    	super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded after the superclass has handled them.
        ChannelInterface.onWindowFocusChanged(this.activity, hasFocus);
    }
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the channel with their arrays unchanged.
        ChannelInterface.onRequestPermissionsResult(this.activity,requestCode, permissions, grantResults);
    }
}
