/*
 * Offers the user a download of another app when the server asks for it and that app is not
 * installed. recommendXH fetches a prompt message, checks its first entry and, if needed, shows a
 * dialog built from that entry's text. Confirming calls downloadApp, which starts a background
 * download with a notification on API levels above Honeycomb. Otherwise, or if that path throws,
 * it falls back to doUpdate, which saves the stream to a cache file and passes it to install.
 * install takes no activity, so it uses the static mActivity set by recommendXH and the static
 * appName set by the dialog.
 */
package com.garretix.gokitchen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.BaseActivity;
import com.garretix.version.container.VsDownLoad;
import com.garretix.version.container.VsNotificationUtil;
import com.garretix.version.tools.VsOption;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendXH {

    /**
     * Set on each recommendXH call and read by install, so install needs recommendXH to have run
     * first.
     */
    public static BaseActivity mActivity;
    /**
     * Overwritten with the server's appName each time the dialog is built; install uses it as the
     * notification label.
     */
    public static String appName = "";

    public static void recommendXH(BaseActivity activity) {
        if (activity == null)
            return;
        mActivity = activity;
        ReqInternet.in().doGet(StringManager.api_getPromptMessage, new InternetCallback(activity) {

            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // Only a flag of 50 or more is handled; lower results do nothing and show no
                // message.
                if (flag >= 50) {
                    ArrayList<Map<String, String>> data = StringManager.getListMapByJson(returnObj);
                    if (data.size() > 0) {
                        // Only the first entry of the returned list is used, even if the server
                        // sends several.
                        Map<String, String> map = data.get(0);
                        String packageName = map.get("packageName");
                        String isShow = map.get("isShow");
                        boolean isShowB = false;
                        // isShow must equal "2" exactly; a null or any other value suppresses the
                        // dialog.
                        if (isShow != null && isShow.equals("2")) {
                            isShowB = true;
                        }
                        if (isPackageMissing(packageName, activity) && isShowB) {
                            showRecommendDialog(map, activity);
                        }
                    }
                }
            }
        });

    }

    private static void showRecommendDialog(Map<String, String> map, final Activity activity) {
        final String title = map.get("title");
        final String content = map.get("content");
        final String downloadUrl = map.get("url");
        final String confirmContent = map.get("confirmContent");
        final String cancelContent = map.get("cancelContent");
        appName = map.get("appName");

        // The statistic is recorded before the dialog is shown, whichever button the user then
        // picks.
        XHClick.mapStat(activity, "go download", "导流框", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setMessage(content).setNegativeButton(cancelContent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XHClick.onEvent(activity, "recommendMainAppClick", "false");
                dialog.cancel();
            }
        }).setPositiveButton(confirmContent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XHClick.onEvent(activity, "recommendMainAppClick", "true");
                // The download URL comes from the same server entry's "url" field.
                downloadApp(activity, downloadUrl, appName);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void downloadApp(Activity activity, String downloadUrl, String appName) {
        try {
            // Above API 11 the library downloader saves the file as "cookapp.apk" and shows a
            // notification; older devices use the stream-based doUpdate path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                AppCommon.showToast(activity, "正在后台下载...");
                VsDownLoad vsDownLoad = new VsDownLoad(activity);
                VsNotificationUtil.getInstance(activity).notifaction(VsOption.NOTIFICATION_ID, "开始下载", appName,
                        appName, R.drawable.ic_launcher);
                vsDownLoad.startDown(activity, "update", appName, "cookapp.apk", downloadUrl, false);
            } else {
                doUpdate(activity, downloadUrl, appName);
            }
        } catch (Error e) {
            doUpdate(activity, downloadUrl, appName);
        } catch (Exception e) {
            doUpdate(activity, downloadUrl, appName);
        }
    }

    /**
     * Scans every installed package for an exact name match; an empty list or no match returns
     * true.
     */
    private static boolean isPackageMissing(String packageName, Activity act) {
        List<PackageInfo> packageInfoList = act.getPackageManager().getInstalledPackages(0);
        boolean missing = true;
        for (int i = 0; i < packageInfoList.size(); i++) {
            if (packageName.equals(packageInfoList.get(i).packageName)) {
                missing = false;
                break;
            }
        }
        return missing;
    }

    private static void doUpdate(final Activity mActivity, String updataUrl, String appName) {
        VsNotificationUtil.getInstance(mActivity).notifaction(VsOption.NOTIFICATION_ID, "开始下载", appName,
                appName + "_cookapp.apk", R.drawable.ic_launcher);
        ReqInternet.in().getInputStream(updataUrl, new InternetCallback(mActivity) {

            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag >= 50) {
                    // Any earlier cache/cookapp.apk is removed first, then the stream is written
                    // to that path and the result is passed to install.
                    FileManager.delSDFile("cache/cookapp.apk", 0);
                    File file = FileManager.saveSDFile("cache/cookapp.apk", (InputStream) returnObj, false);
                    install(file);
                } else {
                    // On a failed request the notification shown above is left in place and only a
                    // toast is added.
                    AppCommon.showToast(mActivity, "下载失败，请至厨友网更新");
                }
            }
        });
    }

    public static void install(File file) {
        // A null file means saving failed, so an error is reported, the download notification is
        // cancelled and no installer is launched.
        if (file == null) {
            StringManager.reportError("没找到新版文件", null);
            VsNotificationUtil.getInstance(mActivity).cancelNotifaction(VsOption.NOTIFICATION_ID);
            return;
        }
        VsNotificationUtil.getInstance(mActivity).changeProgress(VsOption.NOTIFICATION_ID,
                appName);
        // ACTION_VIEW with the APK MIME type hands the saved file to the system package installer
        // through a file URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }
}
