// Stand-in for the maker's base library xh.basic: log printing to android.util.Log.
package xh.basic.tool;

import android.util.Log;

import xh.basic.BasicConf;

public class UtilLog
{
	/**
	 * type："d"、"i"、"w"、"e"，其他按"v"
	 */
	public static void print(String tag, String type, String msg)
	{
		switch (type)
		{
		case "d":
			Log.d(tag, msg);
			break;
		case "i":
			Log.i(tag, msg);
			break;
		case "w":
			Log.w(tag, msg);
			break;
		case "e":
			Log.e(tag, msg);
			break;
		default:
			Log.v(tag, msg);
			break;
		}
	}

	public static void print(String type, String msg)
	{
		print(BasicConf.current().log_tag_default, type, msg);
	}

	public static void reportError(String msg, Exception e)
	{
		Log.e(BasicConf.current().log_tag_all, msg, e);
	}
}
