package com.garretix.gokitchen.util;

import com.garretix.gokitchen.ui.BaseActivity;

/**
 * 页面加载管理
 */
public class LoadManager {
	// 用户cookie标识，未知时为""
	public static String tok = "";

	/**
	 * The constructor ignores the activity and keeps no reference to it.
	 */
	public LoadManager(BaseActivity activity) {
	}
}
