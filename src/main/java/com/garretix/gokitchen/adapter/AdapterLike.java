/*
 * Adapter for a list of recommended apps. AdapterSimple binds each row, and this class turns the
 * row's button into Open or Download. At construction it takes a snapshot of the installed
 * packages, and each getView compares the row's "package" value with that snapshot and stores the
 * result in the row map under isDownload. Open starts the package's launch intent. Download tries
 * the VsDownLoad background downloader and falls back to fetching the APK through ReqInternet,
 * saving it to the SD cache and starting the system installer.
 */
package com.garretix.gokitchen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.BaseActivity;
import com.garretix.gokitchen.util.FileManager;
import com.garretix.version.container.VsDownLoad;
import com.garretix.version.container.VsNotificationUtil;
import com.garretix.version.tools.VsOption;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class AdapterLike extends AdapterSimple {

    private List<PackageInfo> packageList = null;
    private List<Map<String, String>> data = null;
    private BaseActivity mAct;

    public AdapterLike(BaseActivity mAct, View parent, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(parent, data, resource, from, to, false);
        this.mAct = mAct;
        this.data = (List<Map<String, String>>) data;
        // The snapshot is taken once, so apps installed or removed later are not reflected until a
        // new adapter is built.
        packageList = mAct.getPackageManager().getInstalledPackages(0);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final Map<String, String> map = data.get(position);
        String packageName;
        // The loop stops with "true" at the first matching package, and each non-match writes
        // "false", so the key ends as "false" when nothing matches. With an empty package list the
        // loop never runs and the map keeps its old value; a missing value parses as false.
        for (PackageInfo info : packageList) {
            packageName = map.get("package");
            if (packageName != null && packageName.equals(info.packageName)) {
                map.put("isDownload", "true");
                break;
            }
            map.put("isDownload", "false");
        }
        TextView tv = (TextView) view.findViewById(R.id.like_item_btn);
        final boolean isDownload = Boolean.parseBoolean(map.get("isDownload"));
        // The labels read "Open" for an installed app and "Download" otherwise.
        tv.setText(isDownload ? "打开" : "下载");
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDownload) {
                    launchApp(map.get("package"));
                } else {
                    downloadApp(mAct, map.get("url"), map.get("name"));
                }
            }
        });
        return view;
    }

    /**
     * Does nothing when the package has no launch intent.
     */
    private void launchApp(String packageName) {
        Intent launchIntent = mAct.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {// 没有启动页的应用无法打开
            mAct.startActivity(launchIntent);
        }
    }

    /**
     * Above Honeycomb the VsDownLoad path runs. At or below it, or if that path throws any Error
     * or Exception, the ReqInternet fallback in download() runs instead. If any argument is null,
     * only a toast is shown.
     */
    private void downloadApp(BaseActivity mAct, String downloadUrl, final String appName) {
        if (mAct != null && downloadUrl != null && appName != null) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    AppCommon.showToast(mAct, "正在后台下载...");
                    VsDownLoad download = new VsDownLoad(mAct);
                    VsNotificationUtil.getInstance(mAct).notifaction(VsOption.NOTIFICATION_ID, "开始下载", appName, appName,
                            R.drawable.ic_launcher);
                    download.startDown(mAct, "update", appName, "demoapp.apk",
                            downloadUrl, false);
                } else {
                    download(mAct, downloadUrl, appName);
                }
            } catch (Error e) {
                download(mAct, downloadUrl, appName);
            } catch (Exception e) {
                download(mAct, downloadUrl, appName);
            }
        } else {
            AppCommon.showToast(mAct, "");
        }
    }

    /**
     * Shows a start notification, then requests the URL as a stream. On success (flag 50 or more)
     * the old cache/demoapp.apk is deleted, the stream is saved to that same path, and the file is
     * passed to install. Otherwise a failure toast is shown.
     */
    private void download(Activity mActivity, String updataUrl, final String name) {
        VsNotificationUtil.getInstance(mActivity).notifaction(VsOption.NOTIFICATION_ID, "开始下载", name, name + "_demoapp.apk",
                R.drawable.ic_launcher);
        ReqInternet.in().getInputStream(updataUrl, new InternetCallback(mAct) {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                if (flag >= 50) {
                    FileManager.delSDFile("cache/demoapp.apk", 0);
                    File file = FileManager.saveSDFile("cache/demoapp.apk", (InputStream) returnObj, false);
                    install(file, name);
                } else {
                    AppCommon.showToast(mActivity, "下载失败，请至示例网更新");
                }

            }
        });
    }

    /**
     * A null file means the save failed, so the error is reported and the notification is
     * cancelled. Otherwise the notification is updated and an ACTION_VIEW intent with the APK MIME
     * type opens the installer as a new task.
     */
    private void install(File file, final String name) {
        if (file == null) {
            StringManager.reportError("没找到新版文件", null);
            VsNotificationUtil.getInstance(mAct).cancelNotifaction(VsOption.NOTIFICATION_ID);
        } else {
            VsNotificationUtil.getInstance(mAct).changeProgress(VsOption.NOTIFICATION_ID, name);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            mAct.startActivity(intent);
        }
    }
}
