/*
 * Drives an app update from version check to install. The constructor stores versions, texts and
 * URL, and fills static state (activity and progress manager) that other classes read. autoUpdate
 * and showUpdataDialog set the static listener, then use isNeedUpdate to decide whether to show a
 * three-button dialog. Accepting starts either a DownloadManager download through VsDownLoad or a
 * direct stream download through VsReqInternet, records the path in isOldDownLoad, and both paths
 * end by opening the package installer. Refusing a non-forced update remembers the refused
 * version; for a forced update, refusing or postponing kills the process.
 */
package com.garretix.version.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.widget.Toast;

import com.garretix.version.container.VsDownLoad;
import com.garretix.version.container.VsFileManager;
import com.garretix.version.container.VsNotificationClick;
import com.garretix.version.container.VsNotificationUtil;
import com.garretix.version.container.VsReqInternet;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本升级：版本判断、升级提示框和安装包下载
 */
public class VsOption {
	/**
	 * Static so the receiver, notification activity and download helpers can reach the last
	 * constructed activity; each new VsOption replaces it, as it does loadManager.
	 */
	public static Activity mAct;
	private String mNewV;// 新版本号
	private int mIconId;// 升级时候提示的软件图标
	private String mNowV;
	private String mContent;
	private String mUpUrl;
	public static VersionUpdateListener mListener;
	public static ProgressDialog processDialog;
	public static VsLoadManager loadManager;
	/**
	 * Minimum gap between packed version numbers (see verNameToNumber) for an automatic,
	 * non-forced check to offer the update.
	 */
	private int mAppNum;// 默认APP升级的差值
	private boolean mIsMustUp;// 是否强制升级
	public static final int NOTIFICATION_ID = 550;// 通知id
	private String mFileName;
	/**
	 * True for the stream download in doUpdate and false for the DownloadManager path;
	 * VsNotificationClick reads it to choose how to install.
	 */
	public static boolean isOldDownLoad=true;
	/**
	 * 构造升级类
	 * 
	 * @param activity
	 *            上下文
	 * @param iconId
	 *            通知栏显示的图标
	 * @param nowVersion
	 *            当前版本,如3.0.0
	 * @param newVersion
	 *            最新版本,如3.0.1
	 * @param content
	 *            新版本更新内容
	 * @param updateUrl
	 *            安装包下载地址
	 * @param diffVersion
	 *            版本差值，非强制且自动检查时，差值小于此值不提示升级
	 * @param isMustUpdata
	 *            是否强行升级
	 * @param fileName
	 *            下载文件名
	 */
	public VsOption(Activity activity, int iconId, String nowVersion,
			String newVersion, String content, String updateUrl, 
			int diffVersion, boolean isMustUpdata, String fileName) {
		mAct = activity;
		mIconId = iconId;
		mNowV = nowVersion;
		mNewV = newVersion;
		mContent = content;
		mUpUrl = updateUrl;
		mIsMustUp = isMustUpdata;
		mAppNum = diffVersion;
		mFileName = fileName;
		loadManager = new VsLoadManager(this);
	}
	/** 进行自动升级 */
	public void autoUpdate(final VersionUpdateListener listener) {
		mListener = listener;
		showUpdataDialog(false);
	}
	/** 进行手动升级 */
	public void showUpdataDialog(final VersionUpdateListener listener) {
		mListener = listener;
		showUpdataDialog(true);
	}
	private void showUpdataDialog(boolean isShowToast) {
		//取消上次下载
		VsNotificationUtil.getInstance(mAct).cancelNotifaction(NOTIFICATION_ID);
		// 版本判断和提示升级
		if (isNeedUpdate(isShowToast)) {
			// Built only when isNeedUpdate agrees; isShowToast true means the user started the
			// check by hand.
			Dialog dialog = new AlertDialog.Builder(mAct)
					.setTitle(mAct.getString(VsGetResource.getIdByName(mAct,"string", "update_title")))
					.setMessage("当前版本V"+mNowV+"，新版本V"+mNewV+"\n"+mContent)
					.setPositiveButton(mAct.getString(VsGetResource.getIdByName(mAct,"string", "update_button_content")),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									if (mListener != null) {
										mListener.onActionDown();
									}
									// Reset so a notification tap during the new download shows
									// progress instead of installing an old file.
									VsNotificationClick.isDownOk=false;//重置下载的状态
									// A forced update shows a non-cancellable progress dialog and
									// calls keepDialog on the prompt before the download starts.
									if (mIsMustUp) {
										loadManager.startProgress(mAct.getString(VsGetResource.getIdByName(mAct,"string", "start_progress_title")));
										processDialog.setCancelable(false);
										keepDialog(dialog);
									}
									try {
										// API levels above HONEYCOMB use DownloadManager with its
										// own notification hidden, because the custom notification
										// is posted instead; older levels, or any Error or
										// Exception while starting, fall back to doUpdate.
										if (Build.VERSION.SDK_INT> Build.VERSION_CODES.HONEYCOMB) {
											isOldDownLoad=false;
											VsTools.showToast(mAct,mAct.getString(VsGetResource.getIdByName(mAct,"string", "update_toast_content")));
											VsDownLoad download = new VsDownLoad(mAct);
											VsNotificationUtil.getInstance(mAct).notifaction(NOTIFICATION_ID,
													mAct.getString(VsGetResource.getIdByName(mAct,"string", "notifaction_small_title")),
													mFileName, mFileName+"新版", mIconId);
											// Key "update" is the one the receiver, the
											// notification activity and onExitApp use to find this
											// download again.
											download.startDown(mAct,"update",mFileName,mFileName,mUpUrl,false);
										} else {
											doUpdate(mUpUrl);
										}
									}catch (Error | Exception e) {
										doUpdate(mUpUrl);
									}
								}
							})
					.setNegativeButton(
							mAct.getString(VsGetResource.getIdByName(mAct,"string", "refuse_button_content")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									if(mListener!=null){
										mListener.onRejectUpdate();
									}
									if (mIsMustUp) {
										exitApp();
									} else {
										VsTools.showToast(mAct,mAct.getString(VsGetResource.getIdByName(mAct,"string", "refuse_toast_content")));
										// 如果不是强制升级，放弃升级
										Map<String, String> map = new HashMap<String, String>();
										// The refused version is saved as apkVersion so later
										// automatic checks can recognise a version the user
										// already declined.
										map.put("apkVersion",""+ mNewV);
										VsFileManager.saveShared(mAct,VsFileManager.xmlFile_appInfo,map);
										dialog.cancel();
									}
								}
							})
					.setNeutralButton(VsGetResource.getIdByName(mAct,"string", "later_button_content"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									if(mListener!=null){
										mListener.onLaterUpdate();
									}
									if (mIsMustUp) {
										exitApp();// 退出软件
									} else {
										dialog.cancel();// 非强制升级，关闭提示框
									}
								}
							}).create();
			// A forced prompt cannot be dismissed with the back key, so one of the three buttons
			// must be chosen.
			if (mIsMustUp) {
				dialog.setCancelable(false);
			}
			dialog.show();// 显示提示框
		}
	}
	/** 强制结束软件 */
	private void exitApp() {
		// The pending download and its notification are removed before the process is killed.
		onExitApp(mAct);
		// 彻底退出程序
		Process.killProcess(Process.myPid());
		System.exit(1);
	}
	/** 进行普通下载 */
	private void doUpdate(String updataUrl) {
		isOldDownLoad=true;
		VsNotificationUtil.getInstance(mAct).notifaction(NOTIFICATION_ID,
				mAct.getString(VsGetResource.getIdByName(mAct,"string",
						"notifaction_small_title")), mFileName,
				mFileName+"新版", mIconId);
		VsTools.showToast(mAct,mAct.getString(VsGetResource.getIdByName(mAct,
				"string", "update_toast_content")));
		VsReqInternet.getInputStream(updataUrl, new VsReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// On success, any old cache/garretix.apk is deleted and the stream is saved there;
				// install treats a null file as a failure.
				if (flag >= VsReqInternet.REQ_OK) {//下载成功
					VsFileManager.delSDFile(mAct, "cache/garretix.apk",0);
					install(VsFileManager.saveSDFile(mAct, "cache/garretix.apk",
							(InputStream) returnObj, false));
				} else {
					// 失败时候提示
					String errMsg = "";
					// E.g. a 404 response produces a message with 404 embedded, while exceptions
					// use the down_toast_error string.
					if (flag == VsReqInternet.REQ_STATE_ERROR) {
						errMsg = "状态错误" + returnObj + ",请重试";
					} else {
						errMsg = mAct.getString(VsGetResource.getIdByName(mAct,
								"string", "down_toast_error"));
					}
					if (mListener != null) {
						mListener.onError(new Exception(errMsg));
					}
					VsNotificationUtil.getInstance(mAct).cancelNotifaction(
							NOTIFICATION_ID);
				}
				// Runs on both outcomes so that a forced-update progress dialog is closed either
				// way.
				dimiseDialog();
			}
		});
	}
	/**
	 * The last file passed to install, kept so downLoadOk can install again when the notification
	 * is tapped on the stream path.
	 */
	public static File mFile;

	public static void install(File file) {
		mFile = file;
		if (file == null) {
			if (mListener != null) {
				mListener.onError(new Exception("下载失败，请重试"));
			}
			VsNotificationUtil.getInstance(mAct).cancelNotifaction(
					NOTIFICATION_ID);
		} else {
			// Marks completion so the next notification tap installs again instead of showing
			// progress.
			VsNotificationClick.isDownOk = true;
			VsNotificationUtil.getInstance(mAct).changeProgress(NOTIFICATION_ID,"下载完成");
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The file URI with the APK MIME type lets the system package installer open it.
			i.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			mAct.startActivity(i);
		}
	}
	/** 保持对话框打开 */
	private void keepDialog(DialogInterface dialog) {
		// The mShowing field is looked up on the superclass of the dialog's class; any reflection
		// failure is only printed.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false，表示对话框已关闭
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 将对话框关闭 */
	public static void dimiseDialog() {
		if (processDialog != null) {
			// Cancellability is restored before loadManager dismisses the progress dialog; nothing
			// happens while processDialog is null.
			processDialog.setCancelable(true);
			loadManager.dismissProgress();
		}
	}
	/** 下载完成处理 */
	public static void downLoadOk() {
		install(mFile);
	}
	public static void onExitApp(Activity act) {
		// 移除下载任务
		VsNotificationUtil.getInstance(act).cancelNotifaction(NOTIFICATION_ID);
		// Uses the same "update" key as startDown, so the stored download is cancelled and its id
		// is cleared.
		new VsDownLoad(act).downloadStop("update");
	}
	/**
	 * 判断是否需要更新
	 * 
	 * @param isShowToast
	 *            是否通知更新
	 * @return
	 */
	private boolean isNeedUpdate(boolean isShowToast) {
		// E.g. now "3.0.0" becomes 3000000 and new "3.0.1" becomes 3000001, so the gap is 1.
		int iNow = verNameToNumber(mNowV);
		int iNew = verNameToNumber(mNewV);
		// 判断最新版和当前版
		if (iNow >= iNew) {// 当前的比新版大
			if (mListener != null) {
				mListener.onUnShowDialog(VsOption.UNNEED_UPDATE);
			}
			if (isShowToast) {// 如果是手动
				Toast.makeText(mAct, "已是最新版本,无需更新", Toast.LENGTH_SHORT).show();
			}
			return false;
		} else {
			// The version the user refused earlier, if any.
			String updateNumber = (String) VsFileManager.loadShared(mAct,
					"appInfo",
					"apkVersion");
			// Prompting continues when the update is forced, the check is manual, nothing was
			// refused yet, or the refused version differs from the new one; otherwise NEVER_NOTIFY
			// is reported.
			if (mIsMustUp || isShowToast
					|| updateNumber == ""
					|| verNameToNumber(updateNumber) != iNew) {
				// 如果是强制更新或是手动，则更新提示 ，如果放弃自动的就不提示
				if (mIsMustUp) {// 如果是强制更新则会更新
					return true;
				} else {// 如果不是强制更新
					// E.g. 3.0.1 against 3.0.0 gives 1; with diffVersion 10, an automatic check
					// returns false while a manual one still prompts.
					int appNum = iNew - iNow;
					if (appNum >= mAppNum || isShowToast) {
						return true;
					} else {
						if (mListener != null) {
							mListener.onUnShowDialog(VsOption.UNNEED_UPDATE);
						}
						if (isShowToast) {// 如果是手动
							Toast.makeText(mAct, "已是最新版本,无需更新",Toast.LENGTH_SHORT).show();
						}
						return false;
					}
				}
			} else {
				if (mListener != null) {
					mListener.onUnShowDialog(VsOption.NEVER_NOTIFY);
				}
				return false;
			}
		}
	}
	// 比较版本号
	private int verNameToNumber(String verName) {
		int a = 3;
		String n = "";
		// Dots are turned into commas first, so split works on a plain comma instead of a regex
		// dot.
		String vs[] = verName.replace('.', ',').split(",");
		// 每段补足3位，如3.0.10为3000010、3.1.0为3001000
		for (int i = 0; i < 3; i++) {
			// Each of the first three parts is left-padded with zeros to width 3, and a missing
			// part becomes 000, e.g. "3.1" gives 003001000, parsed as 3001000. Longer or
			// non-numeric parts are kept as is, so parseInt may throw.
			n += String.format("%3s", i < vs.length ? vs[i] : "").replace(' ', '0');
		}
		if (n != "") {
			a = Integer.parseInt(n);
		}
		return a;
	}

	// 暴露的接口
	public final static int UNNEED_UPDATE = 2;// 不需要更新
	public final static int NEVER_NOTIFY = 1;// 除了强制更新，其他都不更新

	/**
	 * 监听更新的回调
	 */
	public static abstract class VersionUpdateListener {
		/** 点击更新按钮时触发 */
		public void onActionDown() {
		}
		/** 点击拒绝按钮时触发 */
		public void onRejectUpdate() {
		}
		/** 当选择稍后更新的时候触发 */
		public void onLaterUpdate() {
		}
		/** 不弹出提示框时触发，type为NEVER_NOTIFY或UNNEED_UPDATE */
		public void onUnShowDialog(int type) {
		}
		public void onComplete(boolean isMustUpdate) {
		}
		/** 下载信息发生错误时候 */
		public abstract void onError(Exception e);
		public void onStart(boolean isMustUpdate) {
		}
		public void onDownError(boolean isMustUpdate) {
		}
	}
}
