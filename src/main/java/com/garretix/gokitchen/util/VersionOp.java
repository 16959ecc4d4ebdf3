/*
 * Checks the server for a newer version of the running app and hands any offered update to
 * VsOption. toUpdate posts this package's name, compares the local and remote version names as
 * padded numbers, and then shows an update dialog for a manual check or runs the automatic flow
 * otherwise. The caller's VersionUpdateDialog is told through unShowDialog whenever no update will
 * be offered. mAct and loadingDialog are static and shared between the call and its network
 * callback, and vsUpListener uses mAct to log the user's choice.
 */
package com.garretix.gokitchen.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.SonAppHelper;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.BaseActivity;
import com.garretix.version.tools.VsOption;

import java.util.LinkedHashMap;
import java.util.Map;

public class VersionOp {
	public static BaseActivity mAct;
	public final static int Android_SDK_Version = Build.VERSION.SDK_INT;
	/**
	 * Initial download address, replaced by the server's "url" field each time a newer version is
	 * found.
	 */
	private static String updataUrl = "http://www.cookapp.example/app/download?s=android&b=com.garretix.gokitchen";
	/**
	 * Created only when showPro is set and dismissed when the callback runs.
	 */
	private static AlertDialog loadingDialog;


	/**
	 * A single shared listener: the "now", "later" and "don't remind" choices each log an
	 * appUpdate event, onError discards the exception, and the rest defer to the base class.
	 */
	private static VsOption.VersionUpdateListener vsUpListener = new VsOption.VersionUpdateListener() {
		@Override
		public void onActionDown() {
			super.onActionDown();
			XHClick.onEvent(mAct, "appUpdate", "立即");
		}

		@Override
		public void onLaterUpdate() {
			super.onLaterUpdate();
			XHClick.onEvent(mAct, "appUpdate", "稍后");
		}

		@Override
		public void onRejectUpdate() {
			super.onRejectUpdate();
			XHClick.onEvent(mAct, "appUpdate", "不提示");
		}

		@Override
		public void onComplete(boolean isMustUpdate) {
			super.onComplete(isMustUpdate);
		}

		@Override
		public void onDownError(boolean isMustUpdate) {
			super.onDownError(isMustUpdate);
		}

		@Override
		public void onError(Exception e) {

		}

		@Override
		public void onStart(boolean isMustUpdate) {
			super.onStart(isMustUpdate);
		}

		@Override
		public void onUnShowDialog(int flag) {
			super.onUnShowDialog(flag);
		}
	};

	/**
	 * Caller's hook; this class only calls unShowDialog, on request failure, parse failure or when
	 * the app is already up to date.
	 */
	public interface VersionUpdateDialog {
		void showDialog();

		void unShowDialog();
	}

	/**
	 * A silent check: no loading dialog, no toasts, and the automatic VsOption flow.
	 */
	public static void autoUpdate(BaseActivity act, final VersionUpdateDialog vud) {
		toUpdate(act, false, vud);
	}

	public static void toUpdate(final BaseActivity act, final boolean showPro, final VersionUpdateDialog vud) {
		mAct = act;
		if (showPro) {
			loadingDialog = SonAppHelper.NewShoeLoading(act, "正在获取最新版本信息");
		}
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("name", act.getPackageName());
		System.out.println("name::" + act.getPackageName());
		ReqInternet.in().doPost(StringManager.api_getAppVersionInfo, map, new InternetCallback(act) {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (showPro && loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (flag < 50) {
					if (vud != null) {
						vud.unShowDialog();
					}
					if (showPro) {
						AppCommon.showToast(mAct, "服务器连接错误，请稍后再试");
					}
				} else if (flag >= 50) {
					String nowVersion = getVerName(mAct);
					try {
						// A missing list entry, a bad field or a non-numeric appNum throws into
						// the catch below, which reports the response and treats the check as
						// failed.
						Map<String, String> map = StringManager.getListMapByJson(returnObj).get(0);
						String newVersion = map.get("code");
						int now_v = verNameToNumber(nowVersion);
						int new_v = verNameToNumber(newVersion);
						// Example: local "1.9.0" gives 1009000 and server "1.10.0" gives 1010000,
						// so an update is offered; an equal or higher local value ends here.
						if (now_v >= new_v) {
							if (vud != null) {
								vud.unShowDialog();
							}
							return;
						}
						String content = map.get("content");
						int appNum = Integer.parseInt(map.get("appNum"));
						// appNum 0 marks the update as mandatory for VsOption.
						boolean isMustUp = appNum == 0;
						updataUrl = map.get("url");
						String app_name = act.getResources().getString(R.string.app_name);
						VsOption vop = new VsOption(act, R.drawable.ic_launcher, nowVersion, newVersion, content, updataUrl, appNum, isMustUp, app_name);

						// A user-started check always shows the dialog; the automatic path leaves
						// that decision to VsOption.autoUpdate.
						if (showPro) {
							vop.showUpdataDialog(vsUpListener);
						} else {
							vop.autoUpdate(vsUpListener);
						}
					} catch (Exception e) {
						StringManager.reportError("获取版本信息:" + returnObj.toString(), e);
						if (vud != null) {
							vud.unShowDialog();
						}
						if (showPro) {
							AppCommon.showToast(mAct, "获取新版本错误，请稍后再试");
						}
					}
				} else {
					if (vud != null) {
						vud.unShowDialog();
					}
					if (showPro) {
						AppCommon.showToast(act, returnObj.toString());
					}
				}
			}
		});
	}


	/**
	 * Falls back to "0.0.0" if the lookup throws, so any server version then compares as newer.
	 */
	public static String getVerName(Context act) {
		String verName = "0.0.0";
		try {
			verName = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (Exception e) {
			StringManager.reportError("版本号获取异常", e);
		}
		return verName;
	}


	/**
	 * Dots are turned into commas and split; the first three segments are left-padded to three
	 * characters with zeros, and missing segments become "000". Example: "2.1" gives "002001000",
	 * which parses to 2001000. Segments after the third are ignored, and a segment longer than
	 * three characters is not truncated.
	 */
	private static int verNameToNumber(String versionName) {
		String[] parts = versionName.replace('.', ',').split(",");
		int max_length = 3;
		String number = "";
		// 每段补足3位，如1.10.0为1010000、2.0.0为2000000
		for (int i = 0; i < max_length; i++) {
			number += String.format("%3s", i < parts.length ? parts[i] : "").replace(' ', '0');
		}
		return (number != "") ? Integer.parseInt(number) : max_length;
	}

}
