// Stand-in for the maker's base library xh.basic: shared preferences and file helpers.
package xh.basic.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import xh.basic.BasicConf;

public class UtilFile
{
	/**
	 * key为""时返回整个文件的Map，否则返回该key的字符串（没有时为""）
	 */
	public static Object loadShared(Context context, String file, String key)
	{
		android.content.SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		if ("".equals(key))
		{
			return sp.getAll();
		}
		return sp.getString(key, "");
	}

	/**
	 * 写文件（需要时建目录），失败返回null
	 */
	public static File saveFileToCompletePath(String path, String content, boolean append)
	{
		try
		{
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
			{
				parent.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file, append);
			out.write(content.getBytes(Charset.forName(BasicConf.current().file_encoding)));
			out.close();
			return file;
		}
		catch (Exception e)
		{
			UtilLog.reportError("写文件失败" + path, e);
			return null;
		}
	}

	/**
	 * SD卡上本应用的目录，以"/"结尾
	 */
	public static String getSDDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + BasicConf.current().file_sdCardDir + "/";
	}

	/**
	 * 删除文件，或目录及其内容
	 */
	public static boolean delDirectoryOrFile(String path)
	{
		return delete(new File(path));
	}

	private static boolean delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		return file.delete();
	}

	/**
	 * 整个文件的文本，文件不存在时为""
	 */
	public static String readFile(String path)
	{
		try
		{
			return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(BasicConf.current().file_encoding));
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
