/*
 * Provides static helpers that read, write and delete files under a fixed folder in the app's data
 * directory and a folder on external storage, keep string entries in SharedPreferences, read text
 * assets, and measure and format file sizes. Each file method builds its full path by appending
 * the caller's relative name to one of those two base folders. The two folders share no state, so
 * any call order works. Most failures are swallowed and reported through the return value, as null
 * for a File or stream and as an empty string for text.
 */
package com.garretix.gokitchen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.garretix.gokitchen.net.StringManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class FileManager{
	public static final String save_temp = "temp"; // 临时数据
	public static final String save_cache = "cache"; // 缓存数据
	public static final String save_long = "long"; // 长期数据
	
	public static final String file_searchHis = "searchHis.xh"; // 常期数据（搜索历史）
	public static final String file_historyCode = "historyCode.xh";
	public static final String file_healthResult = "healthResult.xh";
	public static final String file_constitution = "constitution.xh";
	public static final String file_buyBurden = "buyBurden.xh";
	public static final String file_localPhushData = "localPhushData";  //本地存储的推送数据文件
	public static final String file_caiPuFenLei = "caiPuFenLei";
	
	public static final String file_healthQuestion = "healthQuestion";
	public static final String file_healthInfo = "healthInfo";   //健康资讯
	public static final String file_appData = "appNewData";  //临时存的应用数据
	public static final String file_welcome = "welcomeData";   //欢迎页
	public static final String file_userApp = "userApp";   //我的应用（上次登录我显示的，离线时用）
	public static final String file_indexData = "indexNewGarreTix";   //首页
	public static final String file_healthCare = "classify_healthCare";   //起居指导
	public static final String file_everyOneFinding = "classify_everyOneFinding";  //大家都在找（首页列表可能有的数据）
	public static final String file_XGToken = "token";
	public static final String file_IMEI = "IMEI";
	
	public static final String ENCODING = "UTF-8";
	
	//外部文件的路径（有些文件在sd卡上）
	public static final String sdCameraDir = Environment.getExternalStorageDirectory() + "/xianghasonapp/cache/";
	/**
	 * Same base folder that the external-storage methods below build inline for their paths.
	 */
	public static final String sdDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghagokitchen/";
	
	//保存与读取xml文件名
	public static final String xmlFile_common = "common";
	public static final String xmlFile_appInfo = "appInfo";
	public static final String xmlFile_localPushTag = "localPushTag";
	
	public static final String xmlKey_startTime = "startTime";
	public static final String xmlKey_localCaidan = "localCaidan";
	public static final String xmlKey_localZhishi = "localZhishi";
	public static final String xmlKey_XGToken = "token";
	public static final String xmlKey_device = "device";
	public static final String xmlKey_userAgent = "userAgent";
	
	public static final String xmlKey_imgCountHigher = "imgCountHigher";
	public static final String xmlKey_imgCountMedium = "imgCountMedium";
	public static final String xmlKey_imgCountPrimary = "imgCountPrimary";
	
	public static final String xmlKey_upFavorTime = "upFavorTime";//记录上次删除收藏菜谱的时间
	public static final String xmlKey_isIndexData = "isIndexData";
	public static final String xmlKey_downDishLimit = "downDishLimit";
	public static final String xmlKey_goQuanTime = "goQuanTime";
	
	//消息
	public static final String msgInform = "msgInform";
	public static final String newMSG = "newMSG";
	public static final String informSing = "informSing";
	public static final String informShork = "informShork";
	
	public static final String caipu = "caipu";
	public static final String menu = "menu";
	public static final String zhishi = "zhishi";
	public static final String quan = "quan";
	public static final String zan = "zan";

	/**
	 * 保存字符串到文件中
	 * @param filename
	 * @param data
	 * @param isAppend
	 */
	public static File saveFile(String filename, String data, boolean isAppend) {
		// Parent folders are created first so that a nested name such as "a/b.txt" can be written;
		// the bytes use the platform default charset.
		File file = new File(Environment.getDataDirectory() + "/data/com.garretix.gokitchen/file/" + filename);
		try {
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			try (FileOutputStream outStream = new FileOutputStream(file, isAppend)) {
				outStream.write(data.getBytes());
				outStream.flush();
			}
		} catch (Exception e) {
			// Any failure, from creating the folders or from writing, yields null, so callers must
			// check the result before use.
			file = null;
		}
		return file;
	}
	
	/**
	 * 从文件中读字符串内容
	 * @param fileName
	 * @return
	 */
	public static String loadFile(String fileName) {
		// The file is read line by line, with each line given a trailing "\r\n", so a file of
		// "a\nb" comes back as "a\r\nb\r\n". A missing or unreadable file gives "".
		StringBuilder sb = new StringBuilder();
		String result = "";
		try {
			FileInputStream fi = new FileInputStream(Environment.getDataDirectory() + "/data/com.garretix.gokitchen/file/" + fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(fi));
			while (true) {
				String readString = br.readLine();
				if (readString == null) {
					break;
				}
				sb.append(readString +"\r\n");
			}
			br.close();
			fi.close();
			result = sb.toString();
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 删除文件或删除目录下所有文件，不删除子目录
	 * @param fileName
	 * @return
	 */
	public static boolean delFile(String fileName){
		boolean flag = false;
		File file = new File(Environment.getDataDirectory() + "/data/com.garretix.gokitchen/file/" + fileName);
		if (file.isFile()) {
			flag = file.delete();
		} else if (fileName.length() > 0 &&file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 验证文件是否存在，且是否过期
	 * @param path
	 * @param fileName
	 * @param minutes
	 * @return
	 */
	public static File ifFileModify(String path, String fileName, int minutes){
		long fileModify = 0;
		File file;
		// The value "data" selects the app's data folder, and any other value selects the external
		// storage folder.
		if(path == "data"){
			file = new File(Environment.getDataDirectory() + "/data/com.garretix.gokitchen/file/" + fileName);
		}else{
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghagokitchen/" + fileName);
		}
		if(!file.exists()){
			file = null;
		}else {
			Date date = new Date();
			fileModify = file.lastModified();
			//-1时不判断文件是否过期
			if(minutes != -1 && fileModify + minutes*60*1000L - date.getTime() <= 0){
				file = null;
			}
		}
		return file;
	}
	
	/**
	 * 保存数据流到sd卡文件中
	 * @param filename
	 * @param is
	 * @param isAppend
	 */
	public static File saveSDFile(String filename, InputStream is, boolean isAppend) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghagokitchen/" + filename);
		// The parent folders are created even when the stream is null and nothing is written.
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}

		if(is != null){
			try {
				// The stream is copied in 1024-byte chunks until read returns -1; the input stream
				// is closed only after a full copy.
				try (FileOutputStream outStream = new FileOutputStream(file, isAppend)) {
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				StringManager.reportError("写sd文件异常",e);
				file = null;
			}
		}else {
			file = null;
		}
		return file;
	}
	/**
	 * 保存字符串到sd卡文件中
	 * @param filename
	 * @param data
	 * @param isAppend
	 */
	public static File saveSDFile(String filename, String data, boolean isAppend) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghagokitchen/" + filename);
		try {
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			try (FileOutputStream outStream = new FileOutputStream(file, isAppend)) {
				outStream.write(data.getBytes());
				outStream.flush();
			}
		} catch (Exception e) {
			file = null;
		}
		return file;
	}
	/**
	 * 从sd卡文件中读文件流
	 * @param filename
	 * @return
	 */
	public static InputStream loadSDFile(String filename) {
		FileInputStream fin = null;
		try {
			// The caller owns the returned stream and must close it; a missing file yields null.
			fin = new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghagokitchen/" + filename);
		} catch (FileNotFoundException e) {
		}
		return fin;
	}
	
	/**
	 * 从sd卡上的文件中读字符串内容
	 * @param fileName
	 * @return
	 */
	public static String loadSDFileStr(String fileName) {
		// Works like the data-folder text loader but reads from the external storage folder, with
		// the same "\r\n" line endings and "" on failure.
		StringBuilder sb = new StringBuilder();
		String result = "";
		try {
			FileInputStream fi = new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghagokitchen/" + fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(fi));
			while (true) {
				String readString = br.readLine();
				if (readString == null) {
					break;
				}
				sb.append(readString +"\r\n");
			}
			br.close();
			fi.close();
			result = sb.toString();
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 删除sd上的文件(先根据时间排序，然后删除要删除的数量)
	 * @param path 基于下载目录的路径
	 * @param save 删除后保留的文件数量
	 */
	public static void delSDFile(String path,int save){
		// The same path can name a folder, whose children are pruned, or a single file, which is
		// deleted.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghagokitchen/" + path);
		//如果传进的地址是文件夹来循环删除子文件
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			//存在这个文件且大于需要留存的文件数量
			if(files!=null&&(files.length-save*2>0)){
				//按时间升序排序 较早的文件在前面，需要删除的文件也在前面
				 if (save>0){
					 // This switches the sort to the legacy merge sort before sorting by
					 // timestamps.
					 System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				 }
				try {
					if(save>0){
						// The sort runs oldest first by last-modified time. It is skipped when
						// save is 0, and in that case the loop below deletes every child anyway,
						// so order does not matter.
						Arrays.sort(files, new Comparator<File>() { 
							 public int compare(File temp1, File temp2) { 
								long rel=temp1.lastModified()- temp2.lastModified();
								if(rel < 0) return -1; 
								if(rel > 0) return 1; 
								return 0;
							}
						}); 
					}
				} catch (Exception e) {
					StringManager.reportError("文件排序错误", e);
				}
				//循环从前面删除剩余参数之外的文件
				for (int i = 0; i < files.length-save; i++) {
					files[i].delete();
				}
			}
		} else if (file.isFile()) {
			file.delete();
 		}
	}
			
	/**
	 * 保存多个参数及返回值()
	 * @param context
	 * @param sharedFileName
	 * @param keyValue
	 */
	public static void saveShared(Context context, String sharedFileName, Map<String, String> keyValue) {
		// Every pair goes into a single editor, and commit writes them together synchronously, so
		// a reader after this call sees all of them.
		SharedPreferences mShared = context.getSharedPreferences(sharedFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mShared.edit();
		Iterator<Map.Entry<String, String>> it = keyValue.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
	
	/**删除存储的数据
	 * @param sharedFileName 模块的xml名字
	 * @param key 要删除的数据key值，为空时清空全部
	 */
	
	public static void delShared(Context context, String sharedFileName, String key) {
		SharedPreferences mShared = context.getSharedPreferences(sharedFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mShared.edit();
			// An empty key clears the whole preferences file; any other key removes only that
			// entry.
			if(key.equals("")){
				editor.clear();
			}
			else{
				editor.remove(key);
			}
		editor.commit();
	}
	/**
	 * 获取参数值，key为空时返回全部
	 * @param context
	 * @param sharedFileName
	 * @param key
	 * @return
	 */
	public static Object loadShared(Context context, String sharedFileName, String key) {
		SharedPreferences mShared = context.getSharedPreferences(sharedFileName, Context.MODE_PRIVATE);
		// The return type varies: an empty key returns the Map of all entries, and otherwise the
		// stored string comes back, or "" when the key is absent, so callers must cast according
		// to the key they pass.
		return key.length() == 0 ? mShared.getAll() : mShared.getString(key, "");
	}

	/**
	 * Stores one string and commits synchronously, like the Map overload.
	 */
	public static void saveShared(Context context, String sharedFileName, String key, String value) {
		SharedPreferences mShared = context.getSharedPreferences(sharedFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mShared.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 从文件中读文件流 Stream
	 * @param filePath
	 * @return
	 */
	public static InputStream loadFilePath(String filePath) {
		FileInputStream fin = null;
		try {
			 // Unlike the other loaders, the path here is used as given, with no base folder
			 // added; a missing file yields null and the caller closes the stream.
			 fin = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
		}
		return fin;
	}

	
	/**
	 * 获取assets的字符串文件
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String getFromAssets(Context context, String fileName) {
		String result = "";
		try {
			InputStream in = context.getResources().getAssets().open(fileName);
			// The whole asset is read in one call into a buffer sized by available(), then decoded
			// as UTF-8; any failure returns "".
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, ENCODING);

		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 取得文件大小，文件不存在时创建该文件，错误返回0；
	 */
	public static long getFileSizes(File file) {
		long size = 0;
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				size = fis.available();
				fis.close();
			} else {
				file.createNewFile();
				System.out.println("文件不存在");
			}
		} catch (Exception e) {
			StringManager.reportError("文件读取异常", e);
		}
		return size;
	}

	

	/**
	 * Adds up the byte lengths of all files in the tree recursively. A path that is not a folder
	 * or cannot be listed contributes 0.
	 */
	public static long getFileListSize(File f) {
		long size = 0;
		File flist[] = f.listFiles();
		if (flist == null) {// 目录不存在或无法读取
			return size;
		}
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileListSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}
	/**
	 * 转换文件大小成M单位大小
	 * 
	 * @return
	 */
	public static String FormetFileSize(long fileS) {// 使用DecimalFormat格式化文件大小
		// Sizes under 1024 bytes show as "0M". Larger ones are divided by the largest fitting
		// power of 1024 and shown with one decimal, so 1536 becomes "1.5K" and 3 × 1048576 becomes
		// "3.0M".
		DecimalFormat df = new DecimalFormat("#.0");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = "0M";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * This is an instance method, unlike the rest of the class, so it needs a FileManager object.
	 */
	public long getlist(File f) {// 递归求取目录文件个数
		long size = 0;
		File flist[] = f.listFiles();
		if (flist == null) {// 目录不存在或无法读取
			return size;
		}
		// The count starts with every entry, folders included. Each folder then adds its own count
		// and takes itself back off, so only files are counted. For example, 2 files plus a folder
		// holding 3 files gives 3 + 3 - 1 = 5.
		size = flist.length;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getlist(flist[i]);
				size--;
			}
		}
		return size;
	}
	
}
