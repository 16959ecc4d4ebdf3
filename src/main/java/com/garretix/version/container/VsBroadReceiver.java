/*
 * Routes system and app broadcasts into the update flow. A tap on the system download notification
 * opens the downloads list. A finished download marks the update as done and asks VsDownLoad to
 * open the file stored under the "update" key. An app-quit broadcast removes the update
 * notification, and any other action is ignored.
 */
package com.garretix.version.container;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garretix.version.tools.VsOption;

public class VsBroadReceiver extends BroadcastReceiver {
	public static String ACTION_APP_QUIT = "com.garretix.ACTION_APP_QUIT";//应用退出的广播
	public String ACTION_DOWN_CHECKVIEW = "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED";
	public String ACTION_DOWN_COMPLETED = "android.intent.action.DOWNLOAD_COMPLETE";
	public String ACTION_PUSH_RECEIVED_MSG = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	
	public String APP_REPLACED = "android.intent.action.PACKAGE_REPLACED";   
	public String APP_REMOVED = "android.intent.action.PACKAGE_REMOVED";  
	

	public String ACTION_NET_CONNECTION = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null || intent.getAction() == null || intent.getAction().equals("")){
			return;
		}
		String action = intent.getAction();
		if(action.equals(ACTION_DOWN_CHECKVIEW)){
			new VsDownLoad(context).downloadCheck("update");
		}else if(action.equals(ACTION_DOWN_COMPLETED)){
			// Set before downloadOk so that a later tap on the update notification, handled by
			// VsNotificationClick, installs instead of showing progress.
			VsNotificationClick.isDownOk=true;
			new VsDownLoad(context).downloadOk(VsOption.NOTIFICATION_ID, "update", true);
		}else if(action.equals(ACTION_APP_QUIT)){//应用退出
			VsNotificationUtil.getInstance(context).cancelNotifaction(VsOption.NOTIFICATION_ID);
		}
	}
}
