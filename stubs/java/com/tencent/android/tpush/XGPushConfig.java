// Stand-in for the push SDK: settings and this install's token (kept in the stand-in's own
// SharedPreferences file).
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;

public class XGPushConfig
{
	static final String PREFS = "push_standin";
	private static final String KEY_TOKEN = "token";

	public static void enableDebug(Context context, boolean enable)
	{
		Log.i("XGPush", "enableDebug " + enable);
	}

	/**
	 * 本次安装的token，还没注册过时为""
	 */
	public static String getToken(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
	}

	/**
	 * 取token，没有时生成一个（64位十六进制）并保存
	 */
	static synchronized String makeToken(Context context)
	{
		String token = getToken(context);
		if (token.length() == 0)
		{
			byte[] b = new byte[32];
			new SecureRandom().nextBytes(b);
			StringBuilder sb = new StringBuilder();
			for (byte x : b)
			{
				sb.append(String.format("%02x", x & 0xff));
			}
			token = sb.toString();
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
