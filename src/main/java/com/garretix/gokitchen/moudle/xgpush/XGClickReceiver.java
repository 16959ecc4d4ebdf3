/*
 * Handles taps on push notifications by unwrapping the realIntent extra built by
 * XGPushServer.notificationActivity, checking it, reporting the click and then starting it.
 */
package com.garretix.gokitchen.moudle.xgpush;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garretix.gokitchen.util.XHClick;

public class XGClickReceiver extends BroadcastReceiver
{

	public void onReceive(Context context, Intent intent)
	{
		// 获取到intent后的处理
		Intent realIntent = intent.getParcelableExtra("realIntent");
		if (realIntent == null)
		{
			return;
		}
		ComponentName target = realIntent.resolveActivity(context.getPackageManager());
		// An intent that resolves to no activity, or to another app's activity, is dropped without
		// starting anything.
		if (target == null || !context.getPackageName().equals(target.getPackageName()))
		{
			return;
		}
		realIntent.setComponent(target);
		Bundle bundle = realIntent.getExtras();
		XHClick.statisticsNotify(context, bundle, "click");
		context.startActivity(realIntent);
	}
}
