/*
 * Keeps a process-wide stack of live Activities so the app can find the top one, drop entries,
 * finish them all, or exit. The stack is a public static field shared by every caller and is
 * reached through a lazily created singleton.
 */
package com.garretix.gokitchen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

public class SonAppManager {

    private static SonAppManager sonAppManager = null;

    /**
     * Entries stay here until they are removed or cleared, so an Activity that ends without being
     * removed stays referenced.
     */
    public static Stack<Activity> activitytask = new Stack<Activity>();

    private SonAppManager() {
    }

    public static SonAppManager getInstance() {
        if (sonAppManager == null) {
            sonAppManager = new SonAppManager();
        }
        return sonAppManager;
    }

    // 添加Activity到堆栈
    public void addActivity(Activity activity) {
        if (activitytask == null) {
            activitytask = new Stack<Activity>();
        }
        activitytask.add(activity);
    }

    // 获取当前Activity
    public Activity getLastActivity() {
        // Throws NoSuchElementException when the stack is empty.
        return activitytask.lastElement();
    }

    // 从堆栈移除Activity
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activitytask.remove(activity);
        }
    }

    // 移除相关的Activity
    public void removeActivity(Class<Activity> cls) {
        // Removes through the iterator, so every Activity of exactly this class is dropped in one
        // pass. Subclasses do not match.
        Iterator<Activity> iterator = activitytask.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                iterator.remove();
            }
        }
    }

    // 结束全部Activity
    public void finishAllActivity() {
        // Finishes the Activities in insertion order, oldest first, then empties the stack so no
        // finished Activity stays referenced.
        int size = activitytask.size();
        for (int i = 0; i < size; i++) {
            if (activitytask.get(i) != null) {
                activitytask.get(i).finish();
            }
        }
        activitytask.clear();
    }

    public static  Stack<Activity> getActivityStack() {
        return activitytask;
    }

    //应用退出
    public void AppExit(Context context) {
        try {
            // Finishes every tracked Activity, asks ActivityManager to restart this package, then
            // ends the process. Any exception stops the sequence with no report.
            finishAllActivity();
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.restartPackage(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {

        }
    }
}
