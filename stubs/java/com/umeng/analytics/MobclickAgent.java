// Stand-in for the analytics SDK: every call is logged and kept in events ("id|detail" a line),
// nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent
{
	/** 已记录的事件，一条一行："id|detail" */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private static void keep(String id, String detail)
	{
		String line = id + "|" + detail;
		Log.i("MobclickAgent", line);
		events.add(line);
	}

	private static String name(Context context)
	{
		return context == null ? "" : context.getClass().getSimpleName();
	}

	public static void onResume(Context context)
	{
		keep("onResume", name(context));
	}

	public static void onPause(Context context)
	{
		keep("onPause", name(context));
	}

	public static void updateOnlineConfig(Context context)
	{
		keep("updateOnlineConfig", name(context));
	}

	public static void reportError(Context context, String error)
	{
		keep("reportError", error);
	}

	public static void onEvent(Context context, String eventId, String value)
	{
		keep(eventId, value);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map)
	{
		keep(eventId, String.valueOf(map));
	}

	/**
	 * detail："{map},value"
	 */
	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value)
	{
		keep(eventId, map + "," + value);
	}
}
