package com.garretix.version.container;

import android.content.Context;

import com.garretix.gokitchen.config.Config;
import com.garretix.gokitchen.util.FileManager;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * 升级模块的文件操作，交给FileManager
 */
public class VsFileManager {
	public static final String xmlFile_appInfo = "appInfo";

	/**
	 * The context argument is not used.
	 */
	public static void delSDFile(Context context, String path, int save) {
		FileManager.delSDFile(path, save);
	}

	/**
	 * Returns Config.sdCardDir whatever the context.
	 */
	public static String getSdCardDir(Context context) {
		return Config.sdCardDir;
	}

	public static void saveShared(Context context, String sharedFileName, Map<String, String> keyValue) {
		FileManager.saveShared(context, sharedFileName, keyValue);
	}

	public static Object loadShared(Context context, String sharedFileName, String key) {
		return FileManager.loadShared(context, sharedFileName, key);
	}

	public static File saveSDFile(Context context, String filename, InputStream is, boolean isAppend) {
		return FileManager.saveSDFile(filename, is, isAppend);
	}
}
