package com.garretix.gokitchen.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.FrameActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Tools {

	/**
	 * 得到一个通用的BitmapOptions
	 * 
	 * @return
	 */
	public static BitmapFactory.Options getBitmapOpt() {
		// RGB_565 uses 2 bytes per pixel but drops alpha. Callers that need transparency must not
		// use these options.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return opt;
	}

	/**
	 * 处理图片方形，圆角，角的弧度
	 * 
	 * @param bitmap
	 * @param pixels
	 * @return
	 */
	public static Bitmap toRoundCorner(Resources res, Bitmap bitmap, int type,
			int pixels) {
		Bitmap comp = null;
		// When pixels is 0, the input bitmap is returned untouched. On any exception or Error
		// after allocation, the possibly half-drawn comp is returned instead, which is null if
		// allocation itself failed.
		if (pixels != 0) {
			try {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				comp = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				// 创建一个相同大小图片，用来绘图
				Canvas canvas = new Canvas(comp);
				Paint paint = new Paint();
				Rect rect = new Rect(0, 0, width, height);
				RectF rectF = new RectF(rect);
				float roundPx = pixels;
				paint.setAntiAlias(true);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
				canvas.drawARGB(0, 0, 0, 0);
				int color = 0xff424242;
				paint.setColor(color);
				// The opaque rounded rect is a mask. Under SRC_IN, the source bitmap only shows
				// where the mask was drawn.
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				switch (type) {
				case 2:
					// 下方两角保持直角
					canvas.drawRect(0, height - pixels, width, height, paint);
					break;
				default:
					break;
				}
				// SRC_IN must be set after the mask is drawn, or the mask itself would be clipped.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
				bitmap = comp;
			} catch (Exception e) {
				bitmap = comp;
			} catch (Error e) {
				bitmap = comp;
			}
		}
		return bitmap;
	}

	/**
	 * 根据Path返回一个保持原始比例长方形的Bitmap
	 * 
	 * @param strPath
	 *            .
	 * @return 返回Bitmap对象.
	 */
	public static Bitmap imgPathToBitmap(String strPath, int originWidth, int originHeight, boolean scale) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = getBitmapOpt();
		// The first pass decodes only the size, so outWidth and outHeight are known without
		// allocating pixels.
		opt.inJustDecodeBounds = true; // 只返回图片的边界到options
		BitmapFactory.decodeFile(strPath, opt);
		opt.inJustDecodeBounds = false;
		int nPhotoWidth = opt.outWidth;
		int nPhotoHeight = opt.outHeight;
		int maxWidth = originWidth;
		int maxHeight = originHeight;
		int be = 1;// be=1表示不缩放
		if (maxWidth > 0 && nPhotoWidth > maxWidth) { // 如果宽度大的话根据宽度固定大小缩放
			// Integer division runs first, so the 0.5 never rounds up. Width 3000 with max 1000
			// gives 3, and 1999 with max 1000 gives 1.
			be = (int) (nPhotoWidth / maxWidth + 0.5);
		}
		if (maxHeight > 0 && nPhotoHeight > maxHeight) { // 如果高度高的话根据高度固定大小缩放
			// Takes the larger of the width and height factors, so both limits are met after
			// decoding.
			int temp = (int) (nPhotoHeight / maxHeight + 0.5);
			if (temp > be) {
				be = temp;
			}
		}
		opt.inSampleSize = be;
		// 设置可以被内部系统回收的临时存储空间
		bitmap = BitmapFactory.decodeFile(strPath, opt);

		// Rotation is applied after the sampled decode, so it works on the smaller bitmap.
		int degree = getPictureDegree(strPath);
		if (degree != 0) {
			bitmap = correctImage(degree, bitmap);
		}
		// 按需要拉伸
		if (scale) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, originWidth, originHeight,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 * 将Bitmap转化成InputStream,且压缩指定的Kb大小 将Bitmap转化成InputStream,且压缩png，不压缩
	 * Bitmap.CompressFormat.PNG
	 * 
	 * @param bitmap
	 *            .
	 * @param kb压缩大小单位为Kb
	 *            .
	 * @param complessFormat
	 *            .
	 * @return 返回一个InputStream输入流.
	 */
	public static InputStream bitmapToInputStream(Bitmap bitmap, int kb, String complessFormat) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		if (complessFormat != null && complessFormat.equals("png")) {
			format = Bitmap.CompressFormat.PNG;
		}
		ByteArrayInputStream isBm = null;
		int options = 99;
		boolean sucess = false;
		Bitmap oldBitmap = bitmap;
		int i = 1;
		
		System.out.println("bitmap");
		// The loop leaves through a break, either with a result or on an exception. A null bitmap
		// skips the loop and returns null.
		for (; bitmap != null && options >= 0;) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				sucess = bitmap.compress(format,
						options, baos);
				// 压缩失败时用原图重试一次
				while (!sucess && i < 2) {
					options = 99;
					bitmap = oldBitmap;
					sucess = bitmap.compress(format,
							options, baos);
					i++;
				}

				// If both attempts failed, writes at quality 100 so the stream still has data.
				// sucess stays false, so the size check below accepts this result.
				if (!sucess) {
					oldBitmap.compress(format,
							100, baos);
				}

				byte[] theByte = baos.toByteArray();
				// 仍超过指定大小时降低质量继续压缩
				if (theByte.length / 1024 >= kb && kb != 0 && options > 3 && sucess) {
					baos.close();
					// Quality drops faster as it falls: 99 loses 10 to reach 89, 50 loses 20 to
					// reach 30, and 10 loses 100, which is clamped to 3.
					options = options - 1000 / options;
					if (options <= 0) {
						options = 3;
					}
				} else {
					isBm = new ByteArrayInputStream(theByte);
					baos.close();
					break;
				}
			} catch (Exception e) {
				StringManager.reportError("图片压缩", e);
				break;
			}
		}

		return isBm;
	}

	/**
	 * 将InputStream转化成Bitmap
	 * 
	 * @param is
	 * @return 返回一个Bitmap对象
	 */
	public static Bitmap inputStreamTobitmap(InputStream is) {
		return BitmapFactory.decodeStream(is, null, getBitmapOpt());
	}

	/**
	 * 根据Bitmap 的宽高等比例显示
	 * 
	 * @param imgView
	 *            要显示的视图
	 * @param bitmap
	 *            要显示的图片数据
	 * @param width
	 *            显示的视图宽度
	 * @param height
	 *            显示的试图高度 0, 表示不考虑此参数
	 * @param scale
	 *            是否拉伸
	 * @return 返回真实显示后的视图布局对象
	 */
	public static ViewGroup.LayoutParams setImgViewByWH(ImageView imgView, Bitmap bitmap,
			int width, int height, boolean scale) {
		ViewGroup.LayoutParams para = imgView.getLayoutParams();
		if (bitmap != null) {
			// Fixed size only when both sizes are positive and scale is set. Otherwise width wins
			// and height follows the bitmap's ratio: a 400x300 bitmap at width 200 gives height
			// 150.
			if (height > 0 && width > 0 && scale) {
				para.height = height;
				para.width = width;
			} else if (width > 0 && bitmap.getWidth() > 0) {
				para.height = (bitmap.getHeight() * width) / bitmap.getWidth();
				para.width = width;
			} else if (height > 0 && bitmap.getHeight() > 0) {
				para.height = height;
				para.width = (bitmap.getWidth() * height) / bitmap.getHeight();
			}
			// When both sizes are 0 or less, the layout params are left as they were and only the
			// image is set.
			if (height > 0 || width > 0) {
				imgView.setLayoutParams(para);
			}
			imgView.setImageBitmap(bitmap);
		}
		return para;
	}

	/**
	 * dp 根据手机分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int res =0;
		// Negative values are rounded away from zero. With density 2, -1.3dp gives -3 and 1.3dp
		// gives 3, so signs stay symmetric.
		if (dpValue < 0) {
			res = -(int)(-dpValue * scale + 0.5f);
		}else{
			res = (int) (dpValue * scale + 0.5f);
		}

		return res;
	}

	/**
	 * px转dp 根据手机分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int res =0;
		if (pxValue < 0) {
			// Same sign-symmetric rounding as dp2px, but dividing by density.
			res = -(int)(-pxValue / scale + 0.5f);
		}else{
			res = (int) (pxValue / scale + 0.5f);
		}

		return  res;
	}

	/**
	 * sp 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context context, float spValue) {
		// Uses scaledDensity, so the result follows the user's font size setting.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		int res =0;
		if (spValue < 0) {
			res = -(int)(-spValue * scale + 0.5f);
		}else{
			res= (int) (spValue * scale + 0.5f);
		}

		return  res;
	}

	/**
	 * px转sp 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int px2sp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		int res =0;
		if (pxValue < 0) {
			res = -(int)(-pxValue / scale + 0.5f);
		}else{
			res = (int) (pxValue / scale + 0.5f);
		}
		return  res;
	}

	/**
	 * 获取设备分辨率参数
	 */
	public static DisplayMetrics getWindowPx(Activity act) {

	    DisplayMetrics metric = new DisplayMetrics();
	    act.getWindowManager().getDefaultDisplay().getMetrics( metric);
	    return metric;
	}

	/**
	 * 获取设备分辨率及样式参数
	 */
	@SuppressWarnings("deprecation")
	public static String getPhoneDevice(Activity act){
		//机型及系统版本号
		String mtype = Build.MODEL.replace("#", "_");
		String mVersion = Build.VERSION.RELEASE;

		DisplayMetrics metric = getWindowPx(act);
		String channalID = act.getResources().getString(R.string.conf_channelId);
		String plantForm = act.getResources().getString(R.string.plantForm);

		// Fields are joined with '#', which is why '#' in the model name is replaced with '_'. The
		// string always ends with a trailing '#'.
		return plantForm + "#" + mtype + "#" + mVersion + "#" + VersionOp.getVerName(act) + "#" + metric.widthPixels + "#"
				+ metric.heightPixels + "#" + channalID+"#";
	}

	/**
	 * 获取系统总内存方法  单位M
	 */
	public static String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件

		long totalMemory = 0;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			// 读取meminfo第一行，系统总内存大小

			totalMemory = Integer.valueOf(bufferedReader.readLine().split("\\s+")[1]) / 1024;
			bufferedReader.close();

		} catch (IOException e) {
			StringManager.reportError("获取系统总内存",e);

		}

		return String.valueOf(totalMemory);
	}

	/**
	 * 获取系统可用内存方法  单位M
	 */
	public static String getAvailMemory(Context context) {// 获取android当前可用内存大小

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// mi.availMem; 当前系统的可用内存

		long availMem = mi.availMem / 1024 / 1024;
		return String.valueOf(availMem);
	}

	/**
	 * 检测手机连网类型(WIFI 4G 3G 3.5G 2G)
	 */
	public static String getNetWorkType() {

		// Returns the text "null" when there is no main activity or no connection, and "mobile"
		// for unlisted mobile subtypes. Types other than mobile and wifi also give "null".
		String netType = "null";
		if(getMainAct()!=null){
			ConnectivityManager connectMgr = (ConnectivityManager) getMainAct().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				switch (netInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					switch (netInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
						netType = "2G_GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						netType = "2G_EDGE";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						netType = "3G_UMTS";
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						netType = "3G_HSDPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						netType = "3G_HSUPA";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						netType = "3G_HSPA";
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						netType = "2G_CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						netType = "3G_EVDO_0";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						netType = "3G_EVDO_A";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						netType = "3G_EVDO_B";
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN:
						netType = "2G_IDEN";
						break;
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						netType = "2G_1xRTT";
						break;
					
						
					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = "4G_LTE";
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						netType = "3G_EHRPD";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						netType = "3G_HSPAP";
						break;
					default:
						netType = "mobile";
						break;
					}
					break;
				case ConnectivityManager.TYPE_WIFI:
					netType = "wifi";
				}
			}
		}
		return netType;
	}

	/**
	 * 获取网络的连接状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getNetActiveState(Context context) {

		if (context != null) {
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
			// True only when connected and available. A null context gives false.
			if (netInfo != null && netInfo.isConnected()) {
				// 获取当前网络连接是否可以通信.
				return netInfo.isAvailable();
			}
		}

		return false;
	}

	/**
	 * 判断网络是否可用
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = mgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				// True if any network reports CONNECTED, not only the active one.
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 控制 键盘
	 */
	public static void keyboardControl(boolean ifShow, Activity activity,
			View view) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (ifShow) {
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 获取矩形的背景
	 */
	public static Drawable getRoundBackground(Activity activity, String color) {
		float dimenH = 22;
		float dimenW = 80;
		// The dimen string is compared to decide between the two size sets. Any other text
		// switches to the larger size.
		if (!activity.getResources().getString(R.dimen.dp_22).equals("22.0dip")) {
			dimenH = 35.3f;
			dimenW = 128;
		}
		int height = dp2px(activity, dimenH);
		int width = dp2px(activity,dimenW);
		int round = dp2px(activity,3);

		Bitmap output = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		RectF outerRect = new RectF(0, 0, width, height);

		// 创建画笔
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Color.parseColor throws on text it cannot parse.
		paint.setColor(Color.parseColor(color));// 画布颜色
		canvas.drawRoundRect(outerRect, round, round, paint);

		return new BitmapDrawable(activity.getResources(), output);
	}

	/**
	 * 修复图片旋转角度
	 *
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap correctImage(int angle, Bitmap bitmap) {
		Matrix mx = new Matrix();
		mx.postRotate(angle);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Rotation changes the output size: a 90 or 270 degree turn swaps width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, width,
				height, mx, true);
	}

	/**
	 * 获取图片角度
	 *
	 * @param path
	 * @return int
	 */
	public static int getPictureDegree(String path) {
		// Returns 0 for other orientations, including mirrored ones, and when EXIF cannot be read.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// 读取图片中相机方向信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return degree;
	}

	/**
	 * 收到消息通知
	 */
	public static void notificationActivity(Context context,
			int customDefineNotifyId, Class<?> startAvtiviyWhenClick,
			Bundle bundle, String url, int icon, CharSequence tickText,
			CharSequence title, CharSequence content) {
		// Suppressed when t is not 5 and the URL type matches a setting stored as "2". subjectInfo
		// URLs are split into two settings by whether newsId is present. url must be non-null
		// here, even though it is checked for null later.
		if (bundle.getInt("t") != 5
				&& ((url.indexOf("dishInfo.app?") > -1
						&& FileManager.loadShared(context, "msgInform", "caipu") != ""
						&& FileManager.loadShared(context, "msgInform",
								"caipu").equals("2"))
				|| (url.indexOf("dishList.app?") > -1
						&& FileManager.loadShared(context, "msgInform", "menu") != ""
						&& FileManager.loadShared(context, "msgInform", "menu")
								.equals("2"))
				|| (url.indexOf("nousInfo.app?") > -1
						&& FileManager.loadShared(context, "msgInform",
								"zhishi") != "" && FileManager.loadShared(
						context, "msgInform", "zhishi").equals("2"))
				|| (url.indexOf("subjectInfo.app?") > -1
						&& url.indexOf("newsId") == -1
						&& FileManager.loadShared(context, "msgInform", "quan") != "" && FileManager
							.loadShared(context, "msgInform", "quan").equals(
									"2"))
				|| (url.indexOf("subjectInfo.app?") > -1
						&& url.indexOf("newsId") > -1
						&& FileManager.loadShared(context, "msgInform", "zan") != "" && FileManager
							.loadShared(context, "msgInform", "zan").equals("2")))) {
			// 用户已关闭该类消息提醒
		} else {
			// 开始创建通知
			NotificationManager nManger = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notifi = new Notification();
			notifi.defaults = Notification.DEFAULT_LIGHTS;
			// Sound and vibration are added only when each stored setting is "1".
			String msgSing = (String) FileManager.loadShared(context,
					"msgInform", "informSing");
			String msgShork = (String) FileManager.loadShared(context,
					"msgInform", "informShork");
			if (msgSing != "" && msgSing.equals("1")) {
				notifi.defaults |= Notification.DEFAULT_SOUND;
			}
			if (msgShork != "" && msgShork.equals("1")) {
				notifi.defaults |= Notification.DEFAULT_VIBRATE;
			}

			notifi.flags = Notification.FLAG_AUTO_CANCEL;
			notifi.when = System.currentTimeMillis();
			notifi.icon = icon;
			notifi.tickerText = tickText;
			notifi.setLatestEventInfo(context, title, content,
					notifi.contentIntent);

			Intent intent = null;
			if (startAvtiviyWhenClick != null) {
				intent = new Intent();
				if (url != null) {
					bundle.putString("url", url);
				}
				intent.putExtras(bundle);
				intent.setClass(context, startAvtiviyWhenClick);
			} else {
				// With no target activity, the URL is handled directly. URLs of 5 characters or
				// fewer open nothing when tapped.
				if (url != null && url.length() > 5) {
					intent = AppCommon.parseURL(context, bundle, url);
				}
			}
			if (intent != null) {
				notifi.contentIntent = PendingIntent.getActivity(context, customDefineNotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			nManger.notify(customDefineNotifyId, notifi);
			XHClick.statisticsNotify(context, bundle, "show");
		}
	}

	/**
	 * 清除通知
	 */
	public static void notificationClear(Context context,
			int customDefineNotifyId) {
		NotificationManager nManger = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nManger.cancel(customDefineNotifyId);
	}

	/**
	 * 根据包名检测应用是否已安装
	 */
	public static int isAppInPhone(Context context, String packageName) {
		// 判断是否安装过该APP，并且是否运行在前台 ：3
		// 判断是否安装过该APP，并且在后台 ：2
		// 判断是否安装过该APP，并且不在前台也不在后台：1
		// 判断是否没有安装过 ：0
		int res = 0;
		// A package that cannot be found gives 0 at once.
		try {

			context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return res;
		}
		res = 1;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
				.getRunningTasks(100);
		// A task at the top gives 3 and stops. A task that only has the package at its base gives
		// 2, but a later match can still raise that.
		for (ActivityManager.RunningTaskInfo info : tasksInfo) {

			if (info.baseActivity.getPackageName().equals(packageName))
				res = 2;
			if (info.topActivity.getPackageName().equals(packageName)) {
				res = 3;
				break;
			}
		}
		return res;
	}
	
	
	/**
	 * 获取用户手机上安装的非系统应用信息，打包成json
	 * 
	 * @return String
	 */
	public static String getUserApp(Context context) {
		String s = "";
		String time = (String) FileManager.loadShared(context, "appInfo", "upFavorTime");
		String currentTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// yyyyMMdd dates sort as text, so a stored date on or before the day 7 days ago is 7 or
		// more days old. The stored time is refreshed before the list is built.
		String weekAgo = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L));
		if (time == "" || time.compareTo(weekAgo) <= 0) { // 首次或超过7天
			Map<String, String> map = new HashMap<String, String>();
			map.put("upFavorTime", currentTime);
			FileManager.saveShared(context, "appInfo", map);
			StringManager.print("i", "oldTime:"+time+" currentTime:"+currentTime);
			// 初始化一个json数组和一个json对象
			JSONArray jsonArray = new JSONArray();
			JSONObject JsonObject = new JSONObject();
			try {
				List<PackageInfo> mPackageInfoList = context.getPackageManager()
						.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
				String content = "";
				JsonObject.put("upFavorTime", currentTime);
				for (int i = 0; i < mPackageInfoList.size(); i++) {
					// 筛选出非系统的应用
					PackageInfo packageInfo = mPackageInfoList
							.get(i);
					// Keeps only packages without FLAG_SYSTEM. The result is a comma-separated
					// string with a trailing comma.
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						content += mPackageInfoList.get(i).packageName+",";
					}
				}
				JsonObject.put("list", content);
			} catch (Exception e) {
				StringManager.reportError("保存用户后台应用列表到jsonObject", e);
			}

			jsonArray.put(JsonObject);
			s = jsonArray.toString();
		}
		return s;
	}

	/**
	 * 获取指定格式时间（当前时间加上overTime毫秒）
	 * @return String
	 */
	public static String getAssignTime(String formatStr,long overTime){   
	   SimpleDateFormat formatter = new SimpleDateFormat(formatStr);   
	   Date curDate = new Date(System.currentTimeMillis()+overTime);
	   return formatter.format(curDate);
	}

	public static StringBuilder getSegmentedStr(String info){
		String [] infos=info.split("\n");
		StringBuilder text=new StringBuilder();
		for(int i=0;i<infos.length;i++){
			// Every line gets four leading tabs, and the last line has no trailing newline.
			if(i==infos.length-1){
				text.append("\t\t\t\t"+infos[i]);
			}else{
				text.append("\t\t\t\t"+infos[i]+"\n");
			}
		}
		return text;
	}

	/**
	 * Drawable转换成Bitmap
	 * @param drawable Drawable实例
	 * @return Bitmap实例
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables with no intrinsic size return -1, which makes createBitmap throw.
		Bitmap bitmap = Bitmap
				.createBitmap(
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

    /**
     * 评论时间，与上一条相隔超过15分钟单独显示，否则隐藏
     * @param time
     * @return
     */
	public static String dealTime(String lastTime,String currentTime,String dateFormat,String time) throws ParseException {
		// A value of "hide" passes through unchanged. Otherwise the time is hidden when the gap
		// from lastTime is 15 minutes or less, including negative gaps.
		if(!time.equals("hide")) {
            Date lastDate;
            SimpleDateFormat df = new SimpleDateFormat(dateFormat);
            Date currentDate = df.parse(currentTime);

            if (lastTime != null) {
                lastDate = df.parse(lastTime);
                if (currentDate.getTime() - lastDate.getTime() <= 15 * 60 * 1000) {
                    time = "hide";
                }
            }
        }
		return time;
	}

	public static void scrollView(final View view,final float start, final float end) {
		//end:向左为负数，向右为正数;start为0
		TranslateAnimation animation = new TranslateAnimation(start,
				end, 0, 0);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(500);
		animation.setStartOffset(0);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Moves the view to where the animation ended, so it stays put after clearAnimation.
			// The layout holds only until the next layout pass.
			public void onAnimationEnd(Animation animation) {
				int left = view.getLeft()
						+ (int) (end - start);
				int top = view.getTop();
				int width = view.getWidth();
				int height = view.getHeight();

				view.clearAnimation();
				view.layout(left, top, left + width, top
						+ height);
			}
		});

		view.startAnimation(animation);
	}

	/**
	 * 把数组转换成json串
	 * @param strs
	 * @return
	 */
	public static String changeArrayDateToJson(String[] strs) {
		JSONArray array = null;
		try {
			array = new JSONArray();
			for (String name : strs) {
			    JSONObject item = new JSONObject();
				// Each element is an object with an empty key: ["a"] becomes [{"":"a"}].
				item.put("", name);
				array.put(item);
			}
			return array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * 获取主页activity
     * @return
     */
    public static Activity getMainAct() {
        if (FrameActivity.mActivity != null) {
            return FrameActivity.mActivity;
        }
        return null;
    }


	/**
	 * 获取View的高度
	 * @param view
	 * @return
	 */
	public static int getMeasureHeight(View view) {
		if (view != null) {
			// Measuring with UNSPECIFIED gives the view's preferred size, ignoring any parent
			// limits.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			return view.getMeasuredHeight();
		}
		return 0;
	}

	/**
	 * 获取View的宽度
	 * @param view
	 * @return
	 */
	public static int getMeasureWidth(View view) {
		if (view != null) {
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			return view.getMeasuredWidth();
		}
		return 0;
	}

	/**
	 * 获取时间
	 * @param type
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getDate(String type) {
		Date date = new Date();
		// A null type gives -1, and an unknown type gives 0. "month" is 1 to 12, and "day" is the
		// weekday, with 0 for Sunday.
		if (type != null) {
			if (type.equals("year")) {
				return (date.getYear()+1900);
			} else if (type.equals("month")) {
				return (date.getMonth()+1);
			} else if (type.equals("date")) {
				return date.getDate();
			} else if (type.equals("day")) {
				return date.getDay();
			} else if (type.equals("hour")) {
				return date.getHours();
			} else if (type.equals("minute")) {
				return date.getMinutes();
			} else if (type.equals("second")) {
				return date.getSeconds();
			}
			return 0;
		}
		return -1;
	}

	/**
	 * 获取手机唯一标识符
	 * @return
	 */
	public static String getPhoneIMEI(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// When the device has no ID, a fixed placeholder is returned so callers never get null.
		if(deviceId == null){
			deviceId = "111111111111111";
		}
		return deviceId;
	}
	/**
	 *  上传应用列表
	 */
	public static void sendAppListToServer(Context ctx) {
		if (getNetActiveState(ctx)) {
			// 上传 应用列表
			String appList = Tools.getUserApp(ctx);
			// An empty result means the 7-day interval has not passed, so nothing is sent.
			if (appList != "") {
				Tools.uploadService(appList,"http://api.example/list");			
			}
		}
	}

	/**
	 * 上传应用列表服务
	 */
	public static void uploadService(String jsonArray, String url) {// 上传应用列表到服务器
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("content", jsonArray);
		ReqInternet.in().doPost(url, map, new InternetCallback(Tools.getMainAct()) {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				StringManager.print("d", "uploadService:" + returnObj.toString());
			}
 
		});
	}

	/**
	 * 根据id得到dp的值
	 * @param context
	 * @param id
	 * @return
	 */
	public static int getDimen(Context context,int id){
		// Expects resource text like "12.0dip". Any other unit makes parseFloat throw.
		String str = context.getResources().getString(id).replace("dip", "");
		float dimens = Float.parseFloat(str);
		return dp2px(context,dimens);
	}

	// 判断GPS是否开启  
	public static final boolean getGPSIsOPen(Context context, boolean is_gps, boolean is_network) {  
	       // 获取位置管理服务    
	       LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);  
	       boolean isGpsProvider = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);  
	       boolean isNetworkProvider = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);  
	       // 只要求GPS时直接返回GPS的状态
	       boolean isOpen = isGpsProvider;
			// Both flags: either provider is enough. Network only: the network state. Neither
			// flag: either provider. GPS only: the GPS state.
			if(is_gps && is_network){
				// GPS或网络定位任一可用即可
				isOpen = isGpsProvider || isNetworkProvider;
			}else if(!is_gps){
				if(is_network){
					isOpen = isNetworkProvider;
				}else{
					isOpen = isGpsProvider||isNetworkProvider;
				}
			}
	       return isOpen;  
    }

	/**
	 * 获取当前地址的经纬度坐标
	 * @param con
	 * @return
	 */
	public static Map<String, String> getLocality(Context con) {
		Map<String, String> map=new LinkedHashMap<String, String>();
		if (getGPSIsOPen(con, true, true)) {
			// 获取地理位置管理器  
			LocationManager locationManager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
			// 获取Location
			Location location = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
			int num=0;
			// Tries the network provider at most 3 times, with no wait between tries, when GPS has
			// no last location.
			while (location==null) {
				location = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
				num++;
				StringManager.print("d", "第几次:"+num);
				if (num == 3)
					break;
			}
			
			if (location!=null) {
				// 不为空,显示地理位置经纬度  
				double lat = location.getLatitude();
				double lng = location.getLongitude();  
				StringManager.print("d", "纬度:"+lat+"\n经度:"+lng);
				// 根据经纬度获取地理位置信息  
				List<Address> addList = null;
				Geocoder ge = new Geocoder(con);
				num = 0;
				// Breaks after the first try, so the geocoder is called exactly once.
				while (addList==null) {
					try {
						addList = ge.getFromLocation(lat, lng, 1);
					} catch (IOException e) {
	 					StringManager.reportError("根据经纬度获取位置时;无法获取地理信息",e);
					}
					num++;
					StringManager.print("d", "根据经纬度获取位置,第几次:"+num);
					if (num == 1) {
						break;
					}
				}
				if (addList != null && addList.size()>0) {
					//获取首条地址信息
					Address address = addList.get(0);
					// Only a complete address fills the map, and district may be null. Otherwise
					// the map is returned empty.
					if (address.getCountryName() != null && !address.getCountryName().equals("") && address.getCountryCode() != null && !address.getCountryCode().equals("") && address.getAdminArea() != null && !address.getAdminArea().equals("") && address.getLocality() != null && !address.getLocality().equals("")) {//当获得的信息完整时
						map.put("country",address.getCountryName());
						map.put("countryCode",address.getCountryCode());
						map.put("province",address.getAdminArea());
						map.put("city", address.getLocality());
						map.put("district", address.getSubLocality());
						map.put("lat", "" + lat);
						map.put("lng", "" + lng);
						Log.i("FRJ",address.getCountryName()+"\n"+address.getCountryCode()+"\n"+address.getAdminArea()+"\n"+
								address.getLocality()+"\n"+address.getSubLocality()+"\n"+address.getThoroughfare()+"\n"+address.getFeatureName()
								+"\n"+address.getSubAdminArea()+"\n"+address.getPhone()+"\n"+address.getPostalCode()+"\n"+address.getPremises()+"\n"+address.getSubThoroughfare()+"\n"+"\n"+address.getUrl());
					}
					
				}
			}else {
				StringManager.reportError("无法获取地理信息",null);
			}
		}else {
			Log.i("FRJ", "您没有打开GPS,无法定位");
			Toast.makeText(con, "您没有打开GPS,无法定位", Toast.LENGTH_SHORT).show();
		}
		return map;
	}

	/**
	 * 将map转换成json
	 * @param map
	 * @return
     */
	public static String map2Json(Map<String,String> map){
		JSONObject jsonObject = new JSONObject();
		Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, String> entry = it.next();
			try {
				String value="";
				// Null values and the literal text "null" are both written as empty strings.
				if(entry.getValue()!=null && !entry.getValue().equals("null")){
					value=entry.getValue();
				}
				jsonObject.put(entry.getKey(), value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject.toString();
	}

	/**
	 * Toast 显示
	 * @param context 上下文
	 * @param message 内容
	 */
	public static void showToast(final Context context, final String message){
		// message != "" compares references, so an empty string built at runtime still shows an
		// empty toast.
		if(context != null && message != "" && message != null){
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
