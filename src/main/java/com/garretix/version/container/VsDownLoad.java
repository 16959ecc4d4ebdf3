/*
 * Wraps the system DownloadManager for the update package and keeps each enqueued download id in
 * the default shared preferences under a caller-chosen key; the update flow always uses "update".
 * startDown cancels whatever id is stored under that key, deletes the old cached file, enqueues
 * the new request into a cache folder and stores the new id. downloadStop removes both the
 * download and the stored id, and downloadOk looks the id up again to open the finished file with
 * its MIME type. Because the id lives in preferences, these calls can come from separate
 * instances, such as the receiver and the notification activity.
 */
package com.garretix.version.container;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.garretix.version.tools.VsOption;
import com.garretix.version.tools.VsTools;

import java.io.File;

public class VsDownLoad {
	private Context mContext;
	private DownloadManager downloadManager;
	private SharedPreferences sharePrefs;
	
	/**
	 * 构造方法
	 * @param context
	 */
	public VsDownLoad(Context context) {
		// The application context lets the instance outlive the activity or receiver it was built
		// from, which is why the startActivity calls below add FLAG_ACTIVITY_NEW_TASK.
		mContext = context.getApplicationContext();
		downloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		sharePrefs=PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	private void setDownID(String downKey,long id){
		sharePrefs.edit().putLong(downKey, id).commit();
	}
	
	/**
	 * -1 is the "no download recorded" marker and is returned when the key is absent; both callers
	 * check for it before using the id.
	 */
	private long getDownID(String downKey){
		if(sharePrefs.contains(downKey)){
			return sharePrefs.getLong(downKey, -1); 
		}else{
			return -1;
		}
	}

	/**
	 * 使用系统DownloadManager下载
	 * @param act
	 * @param downKey 保存下载ID的key
	 * @param msg 标题
	 * @param apkName 保存的文件名
	 * @param down_url 下载地址
	 * @param isShowNtf 是否显示系统下载通知
	 * @return 下载ID
	 */
	@SuppressLint("NewApi")
	public long startDown(Activity act,String downKey, String msg,String apkName, String down_url,boolean isShowNtf) {
		// Cancelling first keeps only one tracked download per key; otherwise the old id would be
		// overwritten below and could no longer be removed.
		downloadStop(downKey);//先停止之前的下载
		VsFileManager.delSDFile(act, "cache/"+apkName,0);
		Uri uri = Uri.parse(down_url);
		Request request = new Request(uri);
	    request.setAllowedOverRoaming(false);
	    //设置下载文件的MIME类型
	    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
	    // The extension is taken from the URL, e.g. "apk" for a link ending in ".apk"; an unknown
	    // or missing extension yields a null MIME type.
	    String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(down_url));
	    request.setMimeType(mimeString);
	    //设置是否通知
	    if(isShowNtf){
	    	request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
	    }else{
	    	request.setNotificationVisibility(Request.VISIBILITY_HIDDEN);
	    }
	    // The folder name is getSdCardDir's result plus "cache/", resolved under the external
	    // storage root; mkdirs creates any missing parent folders before the destination is set.
	    String pathStr=VsFileManager.getSdCardDir(act)+"cache" +"/";
	    //设置存储的目录和文件名，只支持存到外部公共目录
	    File file = Environment.getExternalStoragePublicDirectory(pathStr);
    
	    if (!file.exists()){//如果目录不存在则创建一个
	        file.mkdirs();
	    }	    
		request.setDestinationInExternalPublicDir(pathStr, apkName);
		//开始下载
		long downID = downloadManager.enqueue(request);
		// Stored under downKey so that later calls, even from other instances, can stop or open
		// this exact download.
		setDownID(downKey, downID);
		return downID;
	}
	
	/**
	 * 去下载列表
	 */
	public void downloadCheck(String downKey) {
		//启动系统下载Activity
		Intent intent=new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		// With no activity able to show downloads, only a toast is shown instead of starting one.
		if (intent.resolveActivity(mContext.getPackageManager()) != null) {  
			mContext.startActivity(intent);
		}else{
			VsTools.showToast(mContext, "正在下载...");
		}
	}
	public void downloadCheck(long downID) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downID);
		Cursor cursor = downloadManager.query(query);
		cursor.moveToFirst();
		cursor.close();
	}
	
	/**
	 * 停止下载
	 */
	public void downloadStop(String downKey) {
		long downID = getDownID(downKey);
		// DownloadManager.remove cancels a running download and deletes its file; dropping the key
		// makes the next lookup return -1.
		if(downID!=-1){
			downloadManager.remove(downID);
			sharePrefs.edit().remove(downKey).commit();
		}
	}
	
	/**
	 * 安装包加载
	 * @param notifID 通知id
	 * @param downKey 保存下载ID的key
	 * @param isShowToast 是否提示下载完成
	 */
	@SuppressLint("NewApi")
	public void downloadOk(int notifID,String downKey,boolean isShowToast){
		// The progress dialog and the notification are updated before the id is checked, so they
		// change even when no id is stored.
		VsOption.dimiseDialog();
		VsNotificationUtil.getInstance(mContext).changeProgress(notifID, "下载完成");
		long downID =  getDownID(downKey);
		if(downID!=-1){
			Uri uri = downloadManager.getUriForDownloadedFile(downID);
			String type = downloadManager.getMimeTypeForDownloadedFile(downID);
			// A null or empty MIME type counts as a failed download: the listener, if any, gets an
			// error and the notification is cancelled instead of opening the file.
			if (!TextUtils.isEmpty(type)) {
				if(isShowToast){
					VsTools.showToast(mContext, "下载完成");
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(uri, type);
				mContext.startActivity(i);
			} else {
				if(VsOption.mListener!=null){
					VsOption.mListener.onError(new Exception("下载失败,请重试"));
				}
				VsNotificationUtil.getInstance(VsOption.mAct).cancelNotifaction(VsOption.NOTIFICATION_ID);
			}	
		}
	}
}
