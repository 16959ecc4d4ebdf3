// Stand-in for the push SDK: the cached registration.
package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;

public class CacheManager
{
	/**
	 * 本次安装的token（未注册时为""）
	 */
	public static String getRegisterInfo(Context context)
	{
		return XGPushConfig.getToken(context);
	}
}
