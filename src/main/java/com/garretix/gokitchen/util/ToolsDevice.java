package com.garretix.gokitchen.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import java.util.LinkedHashMap;

/**
 * 设备信息，交给Tools
 */
public class ToolsDevice {

	/** 设备串(以#分隔)，取不到Activity时为"" */
	public static String getDevice(Context context) {
		// An Activity is used directly. Any other context falls back to the main activity.
		if (context instanceof Activity) {
			return Tools.getPhoneDevice((Activity) context);
		}
		Activity act = Tools.getMainAct();
		return act != null ? Tools.getPhoneDevice(act) : "";
	}

	/**
	 * The context argument is not used here.
	 */
	public static String getNetWorkType(Context context) {
		return Tools.getNetWorkType();
	}

	public static String getAvailMemory(Context context) {
		return Tools.getAvailMemory(context);
	}

	public static String getIMEI(Context context) {
		return Tools.getPhoneIMEI(context);
	}

	public static DisplayMetrics getWindowPx(Activity act) {
		return Tools.getWindowPx(act);
	}

	public static String getTotalMemory() {
		return Tools.getTotalMemory();
	}

	/** 上传日志：content=log */
	public static void uploadService(String log, String url, InternetCallback callback) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("content", log);
		ReqInternet.in().doPost(url, map, callback);
	}
}
