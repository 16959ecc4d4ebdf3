// Stand-in for the maker's base library xh.basic: the request callback that UtilInternet answers
// (on the main looper) and that the app's InternetCallback extends.
package xh.basic.internet;

import android.content.Context;

import java.io.InputStream;
import java.util.Map;

public abstract class InterCallback
{
	public Context context;
	/** 请求耗时，毫秒 */
	public long requestTime = 0;

	public InterCallback(Context context)
	{
		this.context = context;
	}

	public void backResStr(String url, String str)
	{
		loaded(50, url, str);
	}

	public void backResIS(String url, InputStream is)
	{
		loaded(50, url, is);
	}

	public void backResError(int reqCode, String url, Object obj)
	{
		loaded(reqCode, url, obj);
	}

	public void saveCookie(Map<String, String> map, String url, String inputStreamString)
	{
	}

	public Map<String, String> getReqHeader(Map<String, String> header, String url, Map<String, String> param)
	{
		return header;
	}

	public void finish()
	{
	}

	public abstract void loaded(int flag, String url, Object obj);
}
