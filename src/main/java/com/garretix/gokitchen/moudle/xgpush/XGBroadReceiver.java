/*
 * Broadcast receiver that reacts to two actions. For an incoming push message, the title, message
 * and extra JSON go to a new XGPushServer for parsing. For a connectivity change, push
 * registration runs again when the network is reported available. Any other action, and a null or
 * empty one, is ignored.
 */
package com.garretix.gokitchen.moudle.xgpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class XGBroadReceiver extends BroadcastReceiver
{
	/**
	 * These are instance fields and are compared with equals against the incoming action.
	 */
	public String ACTION_PUSH_RECEIVED_MSG = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public String APP_REPLACED = "android.intent.action.PACKAGE_REPLACED";
	public String APP_REMOVED = "android.intent.action.PACKAGE_REMOVED";
	public String ACTION_NET_CONNECTION = ConnectivityManager.CONNECTIVITY_ACTION;

	public static String ACTION_PUSH_OPEN_NORMAL = "com.garretix.ACTION_OPEN_NORMAL";
	public static String ACTION_PUSH_OPEN_SUBJECT = "com.garretix.ACTION_OPEN_SUBJECT";
	public static String ACTION_PUSH_OPEN_WEBURL = "com.garretix.ACTION_OPEN_WEBURL";

	@Override
    public void onReceive(Context context, Intent intent)
	{
		if (intent != null && intent.getAction() != null && !intent.getAction().equals(""))
		{
			String intentAction = intent.getAction();

			if (intentAction.equals(ACTION_PUSH_RECEIVED_MSG))
			{
				// 信鸽系统消息接收器：在信鸽后台制定消息后，将会在这儿收到通知，也可检验该通知是否送达
				XGPushServer xgPush = new XGPushServer(context);
				xgPush.parsePushData(intent.getStringExtra("cn.jpush.android.TITLE"), intent.getStringExtra("cn.jpush.android.MESSAGE"), intent.getStringExtra("cn.jpush.android.EXTRA"));

			}
			else if (intentAction.equals(ACTION_NET_CONNECTION))
			{
				// A broadcast without EXTRA_NO_CONNECTIVITY counts as connected, so it also
				// triggers re-registration.
				if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
				{
					// 当网络改变且有网时，重新注册信鸽推送
					XGPushServer xgPushServer = new XGPushServer(context);
					xgPushServer.initPush();
				}

			}

		}
		else
		{
			return;
		}

	}

}
