/*
 * Turns push payloads into status-bar notifications and schedules weekly local reminders.
 * parsePushData reads the type t and the target d from the first JSON object, reports the arrival,
 * and then calls notificationActivity according to type and app state. notificationActivity
 * applies per-category preferences, sound and vibration, and routes taps through XGClickReceiver.
 * localNotify, initLocalPush and selfAwakening schedule one library local message per stored item,
 * a week apart, with a starting item rotated by counters that type 5 pushes advance. initPush
 * stores the registration token, and getXGToken reads it back.
 */
package com.garretix.gokitchen.moudle.xgpush;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.WelcomeActivity;
import com.garretix.gokitchen.util.FileManager;
import com.garretix.gokitchen.util.Tools;
import com.garretix.gokitchen.util.XHClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送分为两种：服务器推送、本地推送即客户端推送，两种推送都需要parsePushData()处理
 */
@SuppressLint("SimpleDateFormat")
public class XGPushServer
{
	public Context mContext;
	/**
	 * Holds the registration outcome shared by all instances: empty after a success, or the error
	 * code as decimal text after a failure.
	 */
	public static String returnFlag = "";
	/**
	 * Feeds the reply count shown in subject-post titles; the shown code only increments it.
	 */
	public static int msgCountSubject = 0;

	public XGPushServer(Context context)
	{
		this.mContext = context;
	}

	/**
	 *信鸽推送
	 */
	public String initPush()
	{
		XGPushConfig.enableDebug(mContext, false);
		// registerPush reports through the callback, so the value returned below is returnFlag as
		// it stood when registerPush returned, which can be an earlier registration's outcome.
		XGPushManager.registerPush(mContext.getApplicationContext(), new XGIOperateCallback()
		{

			@Override
			public void onSuccess(Object data, int flag)
			{
				saveXGToken(data);
			}

			@Override
			public void onFail(Object data, int errCode, String msg)
			{
				registerFail(data, errCode, msg);

			}
		});

		return returnFlag;
	}

	public String initPush(String XGidentify)
	{
		XGPushConfig.enableDebug(mContext, false);
		XGPushManager.registerPush(mContext.getApplicationContext(), XGidentify, new XGIOperateCallback()
		{

			@Override
			public void onSuccess(Object data, int flag)
			{
				saveXGToken(data);
			}

			@Override
			public void onFail(Object data, int errCode, String msg)
			{
				registerFail(data, errCode, msg);

			}
		});

		return returnFlag;
	}

	/**
	 * 服务器推送处理（信鸽也是走该处理）
	 * @param title
	 * @param alert
	 * @param jsonAllData 格式：[{"t":"1","d":"senganghsdk,emjHuihsos,safeweihsdk.hsdk"}]
	 * 解析错误则显示默认开屏动画
	 * */
	public void parsePushData(String title, String alert, String jsonAllData)
	{
		StringManager.print("i", jsonAllData);

		// Only the first object of the array is used; an empty list skips everything, including
		// the report.
		ArrayList<Map<String, String>> listMap = StringManager.getListMapByJson(jsonAllData);
		if (listMap.size() > 0)
		{
			Bundle bundle = new Bundle();
			int t = 0;
			if (listMap.get(0).containsKey("t") && listMap.get(0) != null)
			{
				// A non-numeric t makes Integer.valueOf throw; without a t key, t stays 0 and the
				// switch falls to default.
				t = Integer.valueOf(listMap.get(0).get("t"));
				bundle.putInt("notify_type", t);
			}

			if (listMap.get(0).containsKey("d") && listMap.get(0).get("d") != null)
			{
				String data = listMap.get(0).get("d");
				// notify_value is the last path segment before ".app", keeping its slash. For
				// example, "a/b/nousInfo.app?id=7" gives "a/b/nousInfo", lastIndexOf is 3, and the
				// result is "/nousInfo".
				String[] dataArray = data.split("\\.app");
				int istart = -1;
				if (dataArray.length > 0)
				{
					istart = dataArray[0].lastIndexOf("/");
				}
				if (istart > -1)
				{
					bundle.putString("notify_value", dataArray[0].substring(istart));
				}
				else
				{
					bundle.putString("notify_value", dataArray[0]);
				}

			}

			bundle.putString("from", "notify");
			// The arrival is reported before the newMSG check, so pushes that are never shown are
			// still counted.
			XHClick.statisticsNotify(mContext, bundle, "come");

			String newMsg = (String) FileManager.loadShared(mContext, "msgInform", "newMSG");
			// Local pushes (t 5) always go on; other types depend on the stored newMSG setting
			// under msgInform.
			if (t == 5 || newMsg == "" || newMsg.equals("1"))
			{
				String urlStr = "";//没有数据，url就为空
				if (listMap.get(0).containsKey("d") && listMap.get(0).get("d") != null)
				{
					urlStr = listMap.get(0).get("d");
				}
				String notifyTitle = title;
				switch (t)
				{
				case 1:
					// A value below 2 takes the branch that opens WelcomeActivity on tap.
					// Otherwise the class is null, and notificationActivity builds the target by
					// parsing urlStr.
					if (Tools.isAppInPhone(mContext, "com.garretix.gokitchen") < 2)//后台，退到kitchen程序并显示通知
					{
						notificationActivity(mContext, 1, WelcomeActivity.class, bundle, urlStr, R.drawable.ic_launcher, alert, notifyTitle, alert);
					}
					else//在前台的处理
					{
						if (urlStr.indexOf("dialog.app") > -1)
						{
							if (mContext != null)
							{
								ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
								List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
								ActivityManager.RunningTaskInfo info = rti.get(0);
							}
							else
							{
								AppCommon.feekbackMessage++;
								notificationActivity(mContext, 1, null, bundle, urlStr, R.drawable.ic_launcher, alert, notifyTitle, alert);
							}
						}
						else
						{
							notificationActivity(mContext, 1, null, bundle, urlStr, R.drawable.ic_launcher, alert, notifyTitle, alert);
						}

					}
					break;
				case 2:
					if (Tools.isAppInPhone(mContext, "com.garretix.gokitchen") < 2)//后台，退到kitchen程序并显示通知
					{
						notificationActivity(mContext, 2, WelcomeActivity.class, bundle, urlStr, R.drawable.ic_launcher, alert, notifyTitle, alert);
					}
					else
					{
						AppCommon.quanMessage++;
						notificationActivity(mContext, 2, null, bundle, urlStr, R.drawable.ic_launcher, alert, notifyTitle, alert);
					}
					break;
				case 3:
					// quanMessage is counted for every type 3 push, but a notification is posted
					// only in the below-2 branch.
					AppCommon.quanMessage++;
					if (Tools.isAppInPhone(mContext, "com.garretix.gokitchen") < 2)
					{

						if (urlStr.indexOf("subjectInfo.app?") > -1)
						{//单独处理帖子
							// All subject-post replies share id 5, so each one replaces the last.
							// From the second reply on, the title gains the count: the third reads
							// title + " 有3条新回复". Case 5 also uses id 5.
							msgCountSubject++;
							if (msgCountSubject > 1)
							{
								notifyTitle = notifyTitle + " 有" + msgCountSubject + "条新回复";
							}
							notificationClear(mContext, 5);
							notificationActivity(mContext, 5, WelcomeActivity.class, bundle, urlStr, R.drawable.ic_launcher, alert, notifyTitle, alert);

						}
						else
							//非帖子的，切换到首页
						{
							notificationActivity(mContext, 3, WelcomeActivity.class, bundle, urlStr, R.drawable.ic_launcher, alert, notifyTitle, alert);
						}

					}
					else
					{
						//前台只计数，通知不发通知栏
					}
					break;
				case 4:
					//推送页面，退到WelcomActivity
					if (Tools.isAppInPhone(mContext, "com.garretix.gokitchen") < 2)
					{
						notificationActivity(mContext, 4, WelcomeActivity.class, bundle, urlStr, R.drawable.ic_launcher, alert, notifyTitle, alert);
					}
					break;
				case 5:
					// notificationActivity sees t 5 in the bundle and skips every per-category
					// filter.
					bundle.putInt("t", 5);
					if (urlStr.indexOf("zhishi") > -1)
					{
						// Advances the rotation start read by initLocalPush: a stored "2" becomes
						// "3", because the int sum is computed before concatenation.
						int localZhishi = getTagNum("localZhishi");
						FileManager.saveShared(mContext, "localPushTag", "localZhishi", localZhishi + 1 + "");
					}
					else if (urlStr.indexOf("dishList") > -1)
					{
						int localCaidan = getTagNum("localCaidan");
						FileManager.saveShared(mContext, "localPushTag", "localCaidan", localCaidan + 1 + "");
					}
					notificationActivity(mContext, 5, WelcomeActivity.class, bundle, urlStr, R.drawable.ic_launcher, alert, notifyTitle, alert);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 通知跳转到指定activity或解析Url
	 * @param context
	 * @param customDefineNotifyId 通知id
	 * @param startAvtiviyWhenClick 指定的activity，若有，则直接打开；若为null则解析url信息
	 * @param bundle 
	 * @param urlStr 传入的url
	 * @param iconId 通知图标
	 * @param tickerTxt 通知到达时状态栏的提示
	 * @param infoTitle 通知栏标题
	 * @param infoTxt 通知栏内容
	 */
	public static void notificationActivity(Context context, int customDefineNotifyId, Class<?> startAvtiviyWhenClick, Bundle bundle, String urlStr, int iconId, CharSequence tickerTxt, CharSequence infoTitle, CharSequence infoTxt)
	{
		// Non-local pushes are dropped when the URL matches a category whose msgInform flag is
		// "2": dishInfo uses caipu, dishList uses menu, and nousInfo uses zhishi. subjectInfo uses
		// quan without newsId and zan with it. A bundle without t reads as 0.
		if (bundle.getInt("t") == 5
				||
				((urlStr.indexOf("dishInfo.app?") <= -1 || FileManager.loadShared(context, "msgInform", "caipu") == "" || !FileManager.loadShared(context, "msgInform", "caipu").equals("2"))
						&&
						(urlStr.indexOf("dishList.app?") <= -1 || FileManager.loadShared(context, "msgInform", "menu") == "" || !FileManager.loadShared(context, "msgInform", "menu").equals("2"))
						&&
						(urlStr.indexOf("nousInfo.app?") <= -1 || FileManager.loadShared(context, "msgInform", "zhishi") == "" || !FileManager.loadShared(context, "msgInform", "zhishi").equals("2"))
						&&
						(urlStr.indexOf("subjectInfo.app?") <= -1 || urlStr.indexOf("newsId") != -1 || FileManager.loadShared(context, "msgInform", "quan") == "" || !FileManager.loadShared(context, "msgInform", "quan").equals("2"))
						&&
						(urlStr.indexOf("subjectInfo.app?") <= -1 || urlStr.indexOf("newsId") <= -1 || FileManager.loadShared(context, "msgInform", "zan") == "" || !FileManager.loadShared(context, "msgInform", "zan").equals("2"))))
		{
			NotificationManager nManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notifi = new Notification();

			// Lights are always on; sound and vibration are added only when informSing or
			// informShork is stored as "1".
			int pushDefaults = Notification.DEFAULT_LIGHTS;//默认的指示灯效果
			String informSing = (String) FileManager.loadShared(context, "msgInform", "informSing");
			String informShork = (String) FileManager.loadShared(context, "msgInform", "informShork");
			if (!(informSing == "") && informSing.equals("1"))
			{
				pushDefaults |= Notification.DEFAULT_SOUND;
			}
			if (!(informShork == "") && informShork.equals("1"))
			{
				pushDefaults |= Notification.DEFAULT_VIBRATE;
			}
			notifi.defaults = pushDefaults;
			notifi.flags = Notification.FLAG_AUTO_CANCEL;

			notifi.when = System.currentTimeMillis();
			notifi.icon = iconId;
			notifi.tickerText = tickerTxt;//通知到达时状态栏的提示
			notifi.setLatestEventInfo(context, infoTitle, infoTxt, notifi.contentIntent);//infoTitle、infoTxt通知栏标题、通知栏内容，notifi.contentIntent

			Intent realIntent;
			// A given class opens with urlStr put in the bundle as "url". Otherwise a URL longer
			// than five characters goes to AppCommon.parseURL, and a shorter one falls back to
			// WelcomeActivity with an error report.
			if (startAvtiviyWhenClick != null)
			{
				realIntent = new Intent();
				if (urlStr != null)
					bundle.putString("url", urlStr);
				realIntent.putExtras(bundle);
				realIntent.setClass(context, startAvtiviyWhenClick);
			}
			else
			{
				if (urlStr != null && urlStr.length() > 5)
				{
					realIntent = AppCommon.parseURL(context, bundle, urlStr);
				}
				else
				{
					realIntent = new Intent();
					realIntent.setClass(context, WelcomeActivity.class);
					StringManager.reportError("推送通知无法解析，默认开欢迎页：" + infoTitle + "|" + infoTxt + "|" + urlStr, null);
				}
			}

			realIntent.setAction("android.intent.action.VIEW");
			// NEW_TASK is required because XGClickReceiver starts this intent from a non-activity
			// context.
			realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			// The notification id doubles as the request code. FLAG_CANCEL_CURRENT replaces an
			// older pending intent with the same code, so its stale realIntent is not reused.
			Intent clickIntent = new Intent(context, XGClickReceiver.class);
			clickIntent.putExtra("realIntent", realIntent);
			//统计回调
			notifi.contentIntent = PendingIntent.getBroadcast(context, customDefineNotifyId, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			nManger.notify(customDefineNotifyId, notifi);

			// "show" is reported only for notifications that passed the filter.
			XHClick.statisticsNotify(context, bundle, "show");
		}
	}

	public static void notificationClear(Context context, int customDefineNotifyId)
	{
		NotificationManager nManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nManger.cancel(customDefineNotifyId);
	}


	/*****************************************************************************************************************************************************/
	/**
	 * 本地推送目前只加载最后一次存的本地推送数据。
	 */
	public static void saveLoaclPushData(Context mContext)
	{
		FileManager.saveFile(FileManager.file_localPhushData, FileManager.loadFile(FileManager.file_appData), false);
		new XGPushServer(mContext).localNotify();
	}

	/**
	 * 通过解析从网路存的本地推送数据，推送当前数据
	 * 注意：
	 * 从文件中读取最新推送数据，按标签中存的数字循环推送。
	 * 推定数据必须都带有数据才行（title content t url）。建议进行判空操作。
	 */
	public void localNotify()
	{
		//判断今天周几，天数递增模式  下次推送
		String[] arrE = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		// Gives a weekday index from Monday 0 to Sunday 6; an unmatched name leaves 0.
		String E = Tools.getAssignTime("E", 0);
		int days = 0;
		for (int i = 0; i < arrE.length; i++)
		{
			if (arrE[i].equals(E))
				days = i;
		}
		// Both values land on a weekday: caidanDay is 8 days from Monday (the next Tuesday) and 2
		// from Sunday, while zhishiDay is 11 and 5, landing on Friday.
		int caidanDay = 8 - days;//距下周二的天数
		int zhishiDay = 11 - days;//距下周五的天数

		//加载本地数据
		String result = FileManager.loadFile("localPhushData");
		// The first object's caidan and zhishi fields are themselves JSON lists of title, content
		// and url.
		ArrayList<Map<String, String>> listMap = StringManager.getListMapByJson(result);
		if (listMap.size() > 0)
		{
			ArrayList<Map<String, String>> listCaidan = StringManager.getListMapByJson(listMap.get(0).get("caidan"));
			initLocalPush(caidanDay, listCaidan, "localCaidan");

			ArrayList<Map<String, String>> listZhishi = StringManager.getListMapByJson(listMap.get(0).get("zhishi"));
			initLocalPush(zhishiDay, listZhishi, "localZhishi");
		}
	}

	/**
	 *
	 * @param index 循环推送开始
	 * @param listData 数据
	 * @param xmlTag 读取
	 */
	private void initLocalPush(int index, ArrayList<Map<String, String>> listData, String xmlTag)
	{
		for (int i = 0; i < listData.size(); i++)
		{
			//循环推送，最多推送数据的长度
			int n = listData.size();
			// Item i goes index + 7·i days out. With 3 items, tag 4 and index 2, items 1, 2 and 0
			// fall on days 2, 9 and 16. The modulo is safe because the loop runs only for a
			// non-empty list.
			int num = (getTagNum(xmlTag) + i) % n;
			String title = listData.get(num).get("title");
			String content = listData.get(num).get("content");
			String url = listData.get(num).get("url");

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("t", "5");
			map.put("d", url);

			selfAwakening(i * 7 + index, title, content, map);
		}
	}

	/**
	 * @param daysAfterToday 今天之后的天数
	 * @param title 推送title
	 * @param content 推送content
	 * @param map 推送内容，t 、d
	 */
	private void selfAwakening(int daysAfterToday, String title, String content, HashMap<String, String> map)
	{
		XGLocalMessage local_msg = new XGLocalMessage();

		local_msg.setType(2);// 1：立刻显示的消息；2：稍后显示的消息。
		local_msg.setTitle(title);
		local_msg.setContent(content);

		//设置多久后
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDate);
		// Adds whole days to today and formats the date as yyyyMMdd; the hour is fixed at 10:00.
		cal.add(Calendar.DATE, daysAfterToday);

		String date = formatter.format(cal.getTime());
		local_msg.setDate(date);// 日期
		StringManager.print("i", date);
		local_msg.setHour("10");
		local_msg.setMin("00");
		//本地推送 message中只支持提交自定义参数和builderID
		local_msg.setCustomContent(map);
		XGPushManager.addLocalNotification(mContext.getApplicationContext(), local_msg);
	}

	/**
	 * 获取标签中存的数字
	 * @param xmlTag
	 * @return
	 */
	private int getTagNum(String xmlTag)
	{
		String tagValue = "" + FileManager.loadShared(mContext, "localPushTag", xmlTag);
		int num = 0;
		// An empty value counts as 0; a non-numeric one makes parseInt throw.
		if (!tagValue.equals(""))
		{
			num = Integer.parseInt(tagValue);
		}
		return num;
	}

	/***************************************************************************************************************************************************/

	private void registerFail(Object data, int errCode, String msg)
	{

		StringManager.reportError("信鸽注册_errCode_" + errCode, null);
		// The next initPush call returns this code.
		returnFlag = errCode + "";

	}

	private void saveXGToken(Object data)
	{
		// When ifFileModify returns null, the raw token goes to the file that getXGToken reads
		// without a context.
		if (FileManager.ifFileModify("data", "token", -1) == null)
		{
			FileManager.saveFile("token", data.toString(), false);

			CacheManager.getRegisterInfo(mContext);
		}
		// Overwrites the preference token only while the stored one is under 40 characters.
		if (FileManager.loadShared(mContext, "appInfo", "token").toString().length() < 40)
		{
			Map<String, String> tokenMap = new HashMap<String, String>();
			tokenMap.put("token", data.toString());
			FileManager.saveShared(mContext, "appInfo", tokenMap);

			CacheManager.getRegisterInfo(mContext);

		}
		returnFlag = "";
	}

	/**
	 * 获取信鸽注册token，离线专用
	 * @param context
	 * @return
	 */
	public static String getXGToken(Context context)
	{
		String xgToken="";
		if (context != null)
		{
			// Tries the library token first if it has at least 40 characters, then the appInfo
			// preference, then the fixed fallback string. Without a context, only the token file
			// is tried before the fallback.
			if (XGPushConfig.getToken(context).length() >= 40)
			{
				xgToken = XGPushConfig.getToken(context);
			}
			else
			{
				xgToken = FileManager.loadShared(context, "appInfo", "token").toString();
				if (xgToken.length() < 40)
				{
					xgToken = "000000000000000";
				}
			}
		}
		else
		{
			xgToken = FileManager.loadFile("token");//获取本地缓存token
			if (xgToken.length() < 40)
			{
				//没手机上没网的情况
				xgToken = "000000000000000";
			}

		}
		return xgToken;
	}
}
