/*
 * Static helpers for an Android app: blocking progress dialogs built on the dialog_progress
 * layout, lookup of this package's PackageInfo and manifest meta-data, a network check and a
 * screen-size test. The methods share no state. checkNetworkInfo relies on isTablet to decide
 * whether mobile data counts. The channel getters pass through the three-argument getMetaData,
 * which falls back to a default string on any failure.
 */
package com.garretix.gokitchen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class SonAppHelper {

    /**
     * Shows a dialog that neither Back nor an outside tap can dismiss, so the caller must keep the
     * returned dialog and dismiss it itself.
     */
    public static AlertDialog showLoading(Context context) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.setCancelable(false);// 不可以用“返回键”取消
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        // The content view is set after show(), because an AlertDialog installs its own window
        // content when it is first shown and would replace this layout.
        mAlertDialog.getWindow().setContentView(R.layout.dialog_progress);
        return mAlertDialog;
    }

    /**
     * Same non-cancelable dialog, but title is written into text_dialog and the window is
     * stretched to the full display width and height of the given Activity.
     */
    public static AlertDialog NewShoeLoading(Activity context, String title) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.setCancelable(false);// 不可以用“返回键”取消
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_progress);
        TextView text = (TextView) window.findViewById(R.id.text_dialog);
        text.setText(title);
        WindowManager wm = context.getWindowManager();
        params.width = wm.getDefaultDisplay().getWidth();
        params.height = wm.getDefaultDisplay().getHeight();
        // The attributes are written back only after width and height are set, so the full-display
        // size is applied in one update.
        window.setAttributes(params);
        return mAlertDialog;
    }

    /**
     * Never returns null: if the lookup of this package fails, an empty PackageInfo is returned
     * with all fields at their defaults.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null) {
            info = new PackageInfo();
        }
        return info;
    }

    /**
     * 检查网络连接情况
     *
     * @return 是否有网络连接
     */

    public static boolean checkNetworkInfo(Context context) {
        // Tablets count only Wi-Fi, while other devices count Wi-Fi or mobile data. In both cases
        // CONNECTING is treated the same as CONNECTED.
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //get wifi network
        State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // 判断是平板还是手机
        if (SonAppHelper.isTablet(context)) { // 平板只看wifi
            if (State.CONNECTED == wifi || State.CONNECTING == wifi) {
                return true;
            }
        } else {// 视为手机
            //get gprs (data) network
            NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 无移动数据模块时为null
            // With no mobile radio the state becomes UNKNOWN, so only Wi-Fi can make the result
            // true.
            State mobile = mobileInfo == null ? State.UNKNOWN : mobileInfo.getState();
            if (State.CONNECTED == mobile || State.CONNECTING == mobile || State.CONNECTED == wifi || State.CONNECTING == wifi) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是平板
     */
    public static boolean isTablet(Context context) {
        // The mask isolates the size class from screenLayout. LARGE and XLARGE count as tablets,
        // so a NORMAL-size screen returns false.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    //channel id
    public static String getChannelId(Context ctx) {
        return getMetaData(ctx, "UMENG_CHANNEL");
    }

    //channel ic
    public static String getChannelIc(Context ctx) {
        return getMetaData(ctx, "CHANNEL_IC");
    }

    /**
     * Uses the string "0" when the key is absent or cannot be read.
     */
    public static String getMetaData(Context ctx, String key) {
        return getMetaData(ctx, key, "0");
    }

    /**
     * An Integer value comes back as its decimal text, so a manifest value of 5 yields "5"; any
     * other type uses toString(). A missing meta-data bundle or key throws inside the try, so
     * defVal is returned unchanged.
     */
    public static String getMetaData(Context ctx, String key, String defVal) {
        try {
            ApplicationInfo appi = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appi.metaData;
            Object obj = bundle.get(key);
            if (obj instanceof Integer) {
                defVal = String.valueOf(obj);
            } else {
                defVal = obj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defVal;
    }
}
