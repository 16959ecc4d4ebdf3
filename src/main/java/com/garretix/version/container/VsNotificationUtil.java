/*
 * Builds and updates the single ongoing notification shown during an update download. The instance
 * is a lazily created singleton, but getInstance overwrites the static context on every call, so
 * later work uses whichever context came last. notifaction creates the NotificationManager and
 * Notification that changeProgress and cancelNotifaction reuse. Before it runs, cancel does
 * nothing and changeProgress fails silently inside its catch.
 */
package com.garretix.version.container;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.garretix.version.tools.VsGetResource;

public class VsNotificationUtil {
	private NotificationManager nm;
	private Notification notification;// 消息通知
	private static Context myContext;
	private static VsNotificationUtil instance =null;

	/**
	 * 获取单例
	 */
	public static VsNotificationUtil getInstance(Context context) {
		myContext=context;
		if(instance==null){
			instance=new VsNotificationUtil();
		}
		return instance;
	}

	/**
	 * 通知更新下载
	 * @param ntfId 通知id
	 * @param smlTitle 小通知
	 * @param title
	 * @param content
	 * @param iconResId
	 */
	public void notifaction(int ntfId,String smlTitle, String title,String content,int iconResId) {
		nm = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(android.R.drawable.stat_sys_download, smlTitle, System.currentTimeMillis());
		// NO_CLEAR and ONGOING together stop the user from swiping the notification away while the
		// download runs.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		
		// The layout and view ids are looked up by name at runtime through VsGetResource rather
		// than through the generated R class.
		notification.contentView=new RemoteViews(myContext.getPackageName(),VsGetResource.getIdByName(myContext, "layout", "vs_item_notification"));
		notification.contentView.setImageViewResource(VsGetResource.getIdByName(myContext, "id", "iv_icon"), iconResId);
		notification.contentView.setTextViewText(VsGetResource.getIdByName(myContext, "id", "title"), title);
		// Max 0 with indeterminate true shows an animated bar without a percentage; changeProgress
		// later fills it as 100 of 100.
		notification.contentView.setProgressBar(VsGetResource.getIdByName(myContext, "id", "progressBar"), 0, 0, true);
		notification.contentView.setTextViewText(VsGetResource.getIdByName(myContext, "id", "content"), content);

		Intent resultIntent = new Intent(myContext,VsNotificationClick.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and a tap opens
		// VsNotificationClick.
		PendingIntent resultPendingIntent =PendingIntent.getActivity(myContext, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = resultPendingIntent;
		nm.notify(ntfId, notification);
	}

	/**
	 * 取消通知
	 * @param ntfId
	 */
	public void cancelNotifaction(int ntfId){
		try{
			if(nm!=null){
				nm.cancel(ntfId);
			}	
		}catch (Exception e){}
	}
	/**
	 * 改变进度
	 * @param ntfId
	 * @param content
	 */
	public void changeProgress(int ntfId,String content){
		try{
			notification.icon=android.R.drawable.stat_sys_download_done;
			notification.contentView.setTextViewText(VsGetResource.getIdByName(myContext, "id", "content"), content);
			notification.contentView.setProgressBar(VsGetResource.getIdByName(myContext, "id", "progressBar"), 100, 100, false);
			// Posting the same id with the same Notification object replaces the shown
			// notification in place.
			nm.notify(ntfId, notification);	
		}catch (Exception e){}
	}
}
