// Stand-in for the push SDK: registration answers with this install's token; local
// notifications are kept in localMessages, not shown.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XGPushManager
{
	/** 已加入的本地通知 */
	public static final List<XGLocalMessage> localMessages = Collections.synchronizedList(new ArrayList<XGLocalMessage>());

	public static void registerPush(Context context, final XGIOperateCallback callback)
	{
		final String token = XGPushConfig.makeToken(context);
		Log.i("XGPush", "registerPush " + token);
		new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token, 0));
	}

	/**
	 * account：绑定的账号，本替身只记日志
	 */
	public static void registerPush(Context context, String account, XGIOperateCallback callback)
	{
		Log.i("XGPush", "registerPush account " + account);
		registerPush(context, callback);
	}

	public static void addLocalNotification(Context context, XGLocalMessage msg)
	{
		Log.i("XGPush", "addLocalNotification " + msg.getDate() + " " + msg.getTitle());
		localMessages.add(msg);
	}
}
