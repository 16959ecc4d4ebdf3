package com.garretix.gokitchen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.moudle.xgpush.XGPushServer;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.WebViewActivity;
import com.garretix.gokitchen.ui.WelcomeActivity;
import com.garretix.gokitchen.ui.classify.TwoClassifyActivity;
import com.garretix.gokitchen.ui.home.DetailDish;
import com.garretix.gokitchen.ui.more.Feekback;
import com.garretix.gokitchen.util.FileManager;
import com.garretix.gokitchen.util.Tools;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

/**
 * 应用公用方法：提示、链接解析与跳转、公用数据
 */
public class AppCommon {
	public static int feekbackMessage = 0;// 未读的反馈消息数
	public static int quanMessage = 0;// 未读的美食圈消息数

	public static void showToast(Context context, String msg) {
		Tools.showToast(context, msg);
	}

	/**
	 * 解析链接，返回要打开的页面；链接参数放进bundle再放进intent
	 */
	public static Intent parseURL(Context context, Bundle bundle, String url) {
		// A null bundle is replaced, so callers may pass null and still get the link's parameters
		// in the extras.
		if (bundle == null) {
			bundle = new Bundle();
		}
		// Any link that matches none of the app paths below opens WelcomeActivity.
		Class<?> cls = WelcomeActivity.class;
		if (isWebUrl(url)) {
			cls = WebViewActivity.class;
			// Web links go in whole as "url"; their query string is not split into extras.
			bundle.putString("url", url);
		} else {
			if (url.contains("dishInfo.app")) {
				cls = DetailDish.class;
			} else if (url.contains("nousInfo.app")) {
				cls = WebViewActivity.class;
			} else if (url.contains("dishList.app")) {
				cls = TwoClassifyActivity.class;
			} else if (url.contains("dialog.app")) {
				cls = Feekback.class;
			}
			// Limit 2 splits at the first '?' only. For example, "dishInfo.app?code=5&a=b" puts
			// code=5 and a=b into the bundle.
			String[] parts = url.split("\\?", 2);
			if (parts.length == 2) {
				for (Map.Entry<String, String> entry : StringManager.getMapByString(parts[1], "&", "=").entrySet()) {
					bundle.putString(entry.getKey(), entry.getValue());
				}
			}
		}
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 打开链接：应用内链接开对应页面，网页在应用内或浏览器中打开
	 */
	public static void openUrl(Context context, String url, boolean inApp) {
		// Null links and links of five characters or fewer are ignored without any message.
		if (url == null || url.length() <= 5) return;
		Intent intent;
		// A web link goes to the system browser only when inApp is false. Otherwise it opens in
		// WebViewActivity.
		if (isWebUrl(url) && !inApp) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else {
			intent = parseURL(context, null, url);
		}
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static boolean isWebUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	/**
	 * 获取公用数据，存到本地（欢迎页数据另存，本地推送数据另存并排期），再交给callback
	 */
	public static void getCommonData(final InternetCallback callback) {
		Context context = callback != null ? callback.context : Tools.getMainAct();
		// 欢迎页请求时主页还没有：用最近打开的页面（请求头需要context）
		Stack<Activity> stack = SonAppManager.getActivityStack();
		// The top of the stack is the most recently opened page.
		if (context == null && !stack.isEmpty()) {
			context = stack.lastElement();
		}
		// With no context at all the request is skipped, and the callback is never called.
		if (context == null) {
			return;
		}
		ReqInternet.in().doGet(StringManager.api_commonData, new InternetCallback(context) {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag >= 50) {
					// The raw response is saved before it is parsed, so the file holds exactly
					// what the server sent.
					FileManager.saveFile(FileManager.file_appData, returnObj.toString(), false);
					ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
					if (list.size() > 0 && list.get(0).get("welcome") != null) {
						FileManager.saveFile(FileManager.file_welcome, list.get(0).get("welcome"), false);
					}
					XGPushServer.saveLoaclPushData(context);
				}
				// The caller's callback gets every result, failures included.
				if (callback != null) {
					callback.loaded(flag, url, returnObj);
				}
			}
		});
	}

	public static void saveAppData() {
		// No callback is given, so the result is only stored.
		getCommonData(null);
	}

	/**
	 * 本地存的欢迎页数据（url、img），没有时为null
	 */
	public static Map<String, String> getWelcomeInfo() {
		ArrayList<Map<String, String>> list = StringManager.getListMapByJson(FileManager.loadFile(FileManager.file_welcome));
		// Only the first map of the stored list is used.
		return list.size() > 0 ? list.get(0) : null;
	}
}
