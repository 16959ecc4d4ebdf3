package com.garretix.gokitchen.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 统计：所有事件交给MobclickAgent
 */
public class XHClick {
	// 页面类名 -> 进入页面的时间
	private static final Map<String, Long> pageStart = new HashMap<String, Long>();

	public static void onEvent(Context context, String id, String value) {
		MobclickAgent.onEvent(context, id, value);
	}

	/**
	 * The value is sent as a one-entry map under key, together with num.
	 */
	public static void onEventValue(Context context, String id, String key, String value, int num) {
		mapStat(context, id, key, value, num);
	}

	public static void mapStat(Context context, String id, String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, id, map);
	}

	public static void mapStat(Context context, String id, String key, String value, int num) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEventValue(context, id, map, num);
	}

	/**
	 * 通知统计：事件"notify"，带动作(come/show/click)及通知的类型和值
	 */
	public static void statisticsNotify(Context context, Bundle bundle, String action) {
		// A LinkedHashMap keeps "action" first, followed by the notify fields in insertion order.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("action", action);
		if (bundle != null) {
			if (bundle.containsKey("notify_type")) {
				// String.valueOf records a value of any type, and a null value becomes "null".
				map.put("notify_type", String.valueOf(bundle.get("notify_type")));
			}
			if (bundle.containsKey("notify_value")) {
				map.put("notify_value", String.valueOf(bundle.get("notify_value")));
			}
		}
		MobclickAgent.onEvent(context, "notify", map);
	}

	/** 页面显示时记下时间 */
	public static void getStartTime(Activity act) {
		// Entries are keyed by class name, so two open instances of the same page share one entry,
		// and the later start overwrites the earlier one.
		pageStart.put(act.getClass().getName(), System.currentTimeMillis());
	}

	/** 页面离开时统计停留秒数 */
	public static void getStopTime(Activity act) {
		// remove clears the entry, so a stop without a matching start sends nothing.
		Long start = pageStart.remove(act.getClass().getName());
		if (start != null) {
			// The division truncates. For example, 2500 ms counts as 2 seconds.
			int seconds = (int) ((System.currentTimeMillis() - start) / 1000);
			mapStat(act, "pageTime", "page", act.getClass().getSimpleName(), seconds);
		}
	}

	/** 从启动(appInfo里的startTime)到此刻的秒数 */
	public static void sendLiveTime(Context context) {
		String startTime = (String) FileManager.loadShared(context, FileManager.xmlFile_appInfo, FileManager.xmlKey_startTime);
		// An empty string means no start time is stored. The stored value is read as milliseconds.
		if (startTime.length() > 0) {
			int seconds = (int) ((System.currentTimeMillis() - Long.parseLong(startTime)) / 1000);
			mapStat(context, "liveTime", "page", context.getClass().getSimpleName(), seconds);
		}
	}
}
