/*
 * Replaces the process-wide uncaught-exception handler. On a crash it gathers package, device and
 * Build fields into one shared JSON object, then adds the stack trace, app lifetime, a crash kind
 * and a thread listing. The report is written to a timestamped .txt file under the crash folder
 * and uploaded, and the file is deleted once the upload reports success. init must run first to
 * store the Context and the previous handler. uploadCrashLog resends report files left in that
 * folder.
 */
package obtarel.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import obtarel.basic.InternetCallback;

import com.garretix.gokitchen.R;
import com.garretix.gokitchen.util.Tools;
import com.garretix.gokitchen.util.ToolsDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilLog;

/**
 * 异常捕捉类 未处理的异常信息的话本次app就不再起作用了 采集信息 把相关信息以及错误的log和时间记录下来存入log文件
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	public static final String TAG = "CrashHandler";
	public static final boolean DEBUG = true;
	// 程序的Context对象
	private Context mContext;
	private static final String VERSION_NAME = "versionName";
	private static final String VERSION_CODE = "versionCode";
	private static final String DEVICE_CODE = "imei";
	private static final String PACKAGE_NAME = "packageName";
	private static final String CHANNELID = "channelId";
	private static final int REPORT_LLEVEL = 6;
	public static String PATH = "crash/";
	public static final String CRASH_REPORTER_EXTENSION = ".txt";

	// 错误类型
	private static final int _CRL_3RD = 5;
	/**
	 * These are crash kinds chosen in saveCrashInfoToFile, based on whether the thread is main and
	 * whether the trace contains "qsb".
	 */
	private static final int _CRL_3RD_MAIN = 8;
	private static final int _CRL_MAIN = 9;
	private static final int _CRL_SUB = 7;
	public static CrashHandler mInstance = new CrashHandler();
	// 系统默认的UncaughtException处理类
	public Thread.UncaughtExceptionHandler mDefaultHandler = null;

	/**
	 * These live as long as the singleton. saveCrashInfoToFile adds to the same object that
	 * collectCrashDeviceInfo filled.
	 */
	JSONArray jsonArray = new JSONArray();
	JSONObject JsonObject = new JSONObject();

	/**
	 * 单例模式，保证只有一个CrashHandler实例
	 */
	public CrashHandler()
	{
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance()
	{
		return mInstance;
	}

	/**
	 * 初始化
	 * 
	 */
	public void init(Context ctx)
	{
		mContext = ctx;
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Also set directly on the calling thread, overriding any per-thread handler there.
		Thread.currentThread().setUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// handleException returns false only for a null throwable, in which case the previous
		// handler, if any, takes over. In every other case the process is killed.
		if (!handleException(thread, ex, 0) && mDefaultHandler != null)
		{
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		}
		else
		{
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息,发送错误报告等操作均在此完成.
	 */
	private boolean handleException(Thread th, Throwable ex, int ex_ith)
	{
		if (ex == null)
		{
			return false;
		}
		// Device info must come first because saveCrashInfoToFile reads versionName from the same
		// JSON object.
		collectCrashDeviceInfo(mContext);

		saveCrashInfoToFile(th, ex, ex_ith);

		return true;
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 */
	private int saveCrashInfoToFile(Thread th, Throwable ex, int ex_ith)
	{
		int kind = 1;
		try
		{
			// JsonObject.get throws if versionName was never stored, which skips the whole report
			// through the outer catch.
			JsonObject.put("client", "android-sampleapp-" + JsonObject.get("versionName"));
			String stackTrace = getStackTrace(ex);
			ex.printStackTrace();

			// life is seconds since the stored start time; for example, 90000 ms elapsed gives
			// "90". Without a stored time it is 999999999.
			String appStartTime = (String) UtilFile.loadShared(mContext, "appInfo", "startTime");
			if (!TextUtils.isEmpty(appStartTime))
			{
				UtilLog.print("d", "life: "
						+ (System.currentTimeMillis() - Long.valueOf(appStartTime).longValue()));
				JsonObject.put(
						"life",
						(System.currentTimeMillis() - Long.valueOf(appStartTime).longValue())
								/ 1000 + "");
			}
			else
			{
				JsonObject.put("life", 999999999 + "");
			}

			// Main thread with "qsb" in the trace gives 9 plus ex_ith (9 from uncaughtException,
			// which passes 0). Main thread without it gives 8, and other threads give 7 or 5.
			if (th.getName().equals("main"))
			{
				if (stackTrace.indexOf("qsb") >= 0)
				{
					kind = _CRL_MAIN + ex_ith;
				}
				else
				{
					kind = _CRL_3RD_MAIN;
				}
			}
			else
			{
				if (stackTrace.indexOf("qsb") >= 0)
				{
					kind = _CRL_SUB;
				}
				else
				{
					kind = _CRL_3RD;
				}
			}
			JsonObject.put("kind", kind + "");
			JsonObject.put("STACK_TRACE", stackTrace);
			JsonObject.put("runtime", getThreads(th));
			try
			{

				jsonArray.put(JsonObject);
				// The file name is PATH, the current millis and .txt, placed under
				// UtilFile.getSDDir().
				String filename = PATH + System.currentTimeMillis() + CRASH_REPORTER_EXTENSION;
				UtilFile.saveFileToCompletePath(UtilFile.getSDDir() + filename, jsonArray.toString(),
						false);
				// Upload starts after saving, so a failed upload leaves the file for
				// uploadCrashLog to send later.
				uploadLog(jsonArray.toString(), UtilFile.getSDDir() + filename);
			}
			catch (Exception e)
			{
				UtilLog.reportError("存异常日志文件", e);
			}
		}
		catch (Exception e)
		{
			UtilLog.reportError("组合异常日志文件", e);
		}

		// Returns 1 if building the report failed before a kind was chosen.
		return kind;
	}

	/**
	 * 上传一份错误日志，上传成功后删除对应文件
	 */
	public static void uploadLog(String log, final String filePath)
	{
		ToolsDevice.uploadService(log, "http://crash.sampleapp.example/report",
				new InternetCallback(Tools.getMainAct())
				{
					@Override
					public void loaded(int tag, String url, Object obj)
					{
						// InternetCallback uses tag 50 only for success, so the file is deleted
						// only after a successful upload.
						if (tag >= 50)
						{
							UtilFile.delDirectoryOrFile(filePath);
						}
					}

				});
	}

	/**
	 * 收集设备参数信息
	 */
	public void collectCrashDeviceInfo(Context ctx)
	{
		try
		{
			PackageManager pm = ctx.getPackageManager();
			// If package info can't be read, its fields are skipped, but the Build fields below
			// are still collected.
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				JsonObject.put(VERSION_NAME,
						pi.versionName == null ? "not set" : String.valueOf(pi.versionName));
				JsonObject.put(VERSION_CODE, String.valueOf(pi.versionCode));
				JsonObject.put(DEVICE_CODE, ToolsDevice.getIMEI(ctx));
				UtilLog.print("d", "---------channelId:"
						+ ctx.getResources().getString(R.string.conf_channelId));
				JsonObject.put(CHANNELID, ctx.getResources().getString(R.string.conf_channelId));
				JsonObject.put(PACKAGE_NAME, ctx.getPackageName());
				JsonObject.put("total_memory", ToolsDevice.getTotalMemory());
				JsonObject.put("avail_memory", ToolsDevice.getAvailMemory(ctx));
				JsonObject.put("radio_type", ToolsDevice.getNetWorkType(ctx));
			}
		}
		catch (Exception e)
		{
			UtilLog.reportError("Error while collect package info", e);
		}

		// 使用反射来收集设备信息.在Build类中包含各种设备信息,
		// 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
		Field[] fields = Build.class.getDeclaredFields();
		// Each readable field of Build is stored under its own name; a field that fails to read is
		// logged and skipped.
		for (Field field : fields)
		{
			try
			{
				field.setAccessible(true);
				JsonObject.put(field.getName(), String.valueOf(field.get(null)));
				UtilLog.print("d", field.getName() + " : " + field.get(null));
			}
			catch (Exception e)
			{
				UtilLog.reportError("Error while collect crash info", e);
			}
		}
	}

	/**
	 * Get the stack trace from a Throwable
	 */
	private String getStackTrace(Throwable ex)
	{
		// Prints the throwable and then each cause in turn into one string.
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(ba);
		ex.printStackTrace(ps);

		Throwable cause = ex.getCause();
		while (cause != null)
		{
			cause.printStackTrace(ps);
			cause = cause.getCause();
		}
		return ba.toString();
	}

	private final String STACK_TRACE = "STACK_TRACE";

	private static String getThreads(Thread procT)
	{
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(ba);

		// Room for 140 threads. Thread.enumerate lists the current thread's group and its
		// subgroups, drops any beyond the array size and returns the count it filled.
		Thread ths[] = new Thread[140];
		ps.printf("Crash occures in thread: %s[%d] and is processed in thread [%d]\n",
				procT.getName(), procT.getId(), Thread.currentThread().getId());
		int n = Thread.enumerate(ths);
		ThreadGroup tg;
		String s;
		for (int i = 0; i < n; ++i)
		{
			tg = ths[i].getThreadGroup();
			// A terminated thread has no group and is printed as "null".
			s = tg == null ? "null" : tg.getName();
			ps.printf("\tthread %d: %s[%d]@%s\n", i, ths[i].getName(), ths[i].getId(), s);
		}

		return ba.toString();
	}

	/**
	 * 上传错误文件
	 */
	public static void uploadCrashLog()
	{
		// Each report file is read and passed to uploadLog, which deletes it on success.
		List<String> listFile = GetFiles(UtilFile.getSDDir() + PATH, CRASH_REPORTER_EXTENSION,
				false);
		for (String filePath : listFile)
		{
			String log = UtilFile.readFile(filePath);
			uploadLog(log, filePath);
		}
	}

	private static List<String> GetFiles(String Path, String Extension, boolean IsIterative)
	{
		List<String> lstFile = new ArrayList<String>();

		// listFiles returns null for a missing folder, so an empty list comes back.
		File[] files = new File(Path).listFiles();
		if ("".equals(files))
			return lstFile;
		if (files != null && files.length > 0)
		{
			for (int i = 0; i < files.length; i++)
			{
				File f = files[i];
				if (f.isFile())
				{
					// Compares the path's last Extension.length() characters; for example,
					// "crash/123.txt" ends in ".txt".
					if (f.getPath().substring(f.getPath().length() - Extension.length())
							.equals(Extension))
						lstFile.add(f.getPath());
				}
				else if (f.isDirectory() && f.getPath().indexOf("/.") == -1)
					GetFiles(f.getPath(), Extension, IsIterative);
			}
		}
		return lstFile;
	}
}
