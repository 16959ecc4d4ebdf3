/*
 * Adapts the shared network callback to this app's API. Each string response is first timed into a
 * duration bucket. It is then either passed through unchanged for outside URLs, or unpacked from a
 * JSON envelope whose "res" field picks success or failure. String responses reach the subclass
 * through loaded with a numeric tag: 50 for success, 40 for a server failure and 39 for a parse
 * failure. Transport failures are mapped by code to user messages and statistics before the parent
 * handles them. Outgoing requests get a Cookie header carrying device details, and incoming
 * cookies keep only a non-empty USERID.
 */
package obtarel.basic;

import android.content.Context;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.util.LoadManager;
import com.garretix.gokitchen.util.Tools;
import com.garretix.gokitchen.util.ToolsDevice;
import com.garretix.gokitchen.util.XHClick;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilLog;

/**
 * 项目回调函数的实现(获取cookie,解析数据，toastError)
 * 
 */
public abstract class InternetCallback extends InterCallback
{

	public InternetCallback(Context context)
	{
		super(context);
	}

	@Override
	public void backResIS(final String url, final InputStream is)
	{
		// Records the duration statistic from the inherited requestTime before the parent consumes
		// the stream.
		this.statTime(url);
		
		super.backResIS(url,is);
	}
	
	@Override
	public void backResStr(final String url, final String str)
	{
		UtilLog.print(XHConf.in().log_tag_net, "d", "------------------返回字符串------------------\n" + url + "\n" + str);
		String theUrl =this.statTime(url);
		// A response counts as external only when its URL contains neither StringManager.apiUrl
		// nor a non-empty ReqInternet.newUrl. The empty check matters because contains("") is true
		// for every URL.
		if (!url.contains(StringManager.apiUrl) && ("".equals(ReqInternet.newUrl) || !url.contains(ReqInternet.newUrl) ) )
		{// 如果不是本应用的接口；
			
			// External responses count as successful and are passed raw with tag 50.
			loaded(50, url, str);
		}
		else
		{
			Map<String, String> zipMap = new HashMap<String, String>();
			try
			{
				// Only the first map of the parsed JSON list is read. An empty list, bad JSON or a
				// missing "res" throws and ends in the catch below with tag 39.
				zipMap = StringManager.getListMapByJson(str).get(0);
				String resCode = zipMap.get("res");
				String resData = zipMap.get("data");
				
				String msg = zipMap.get("data");
				
				// A "res" of "2" means success, so only the "data" payload goes to loaded. Any
				// other code is delivered as a failure with tag 40.
				if (resCode.equals("2"))
				{ // 成功
					loaded(50, url, resData);
				}
				else if (msg.equals("网络不稳定"))
				{
					msg="网络不稳定，请重试";
					XHClick.mapStat(context, "a_apiError341", msg, theUrl, 1);
					AppCommon.getCommonData(null);
					
					loaded(40, url, msg);
				}
				else
				{
					loaded(40, url, msg);
				}
			}
			catch (Exception e)
			{
				String msg = "解析错误，请重试或反馈给我们";
				loaded(39, url, msg);
				XHClick.mapStat(context, "a_apiError341", msg, theUrl, 1);
			}
		}
		// finish runs after loaded in every branch, including parse failures.
		this.finish();
	}

	@Override
	public void backResError(final int reqCode, final String url, final Object obj)
	{
		// The query string is dropped so statistics group by endpoint; for example, "a/b?x=1"
		// becomes "a/b".
		String theUrl = url.split("\\?", 2)[0];
		String backMsg = "";
		String statMsg = "";
		String statContent = theUrl+"_";
		// Code 10 takes an optional message in obj, code 20 requires obj to be an Exception, and
		// code 30 reports a status value. Any other code leaves both messages empty.
		switch (reqCode)
		{
		case 10:
			if (obj == null)
			{
				backMsg = "网络错误，请检查网络或重试";
			}
			else
			{
				backMsg = obj.toString();
			}
			statMsg = "网络错误";
			statContent +=backMsg;
			break;
		case 20:
			Exception e = (Exception) obj;
			backMsg = "连接异常，请检查网络或重试";
			statMsg = "连接异常";
			statContent += e.getMessage();
			UtilLog.reportError("网络异常" + url, e);
			break;
		case 30:
			backMsg = "状态错误" + obj.toString() + "，请重试";
			statMsg = "服务状态错误";
			statContent += obj.toString();
			break;
		default:
			break;
		}
		XHClick.mapStat(context, "a_apiError341", statMsg, statContent, 1);
		// The parent receives the user-facing backMsg, not the original obj.
		super.backResError(reqCode, url, backMsg);
	}

	@Override
	public void saveCookie(Map<String, String> map, String url, String inputStreamString)
	{
		UtilLog.print(XHConf.in().log_tag_net, "d", "------------------接收到cookie------------------\n" + url + "\n" + map.toString());
		// Only USERID is copied, and only when non-empty. The loop stops once it is stored.
		for (String key : map.keySet())
		{
			String value = map.get(key);
			if (key.equals("USERID"))
			{
				if (value.length() > 0)
				{
					UtilInternet.cookieMap.put(key, value);
					break;
				}
			}
		}
	}

	@Override
	public Map<String, String> getReqHeader(Map<String, String> header, String url, Map<String, String> param)
	{
		//将当前用户cookie放入请求中；
		String cookie = "";
		if (header.containsKey("Cookie"))
		{
			cookie = header.get("Cookie");
		}
		// The device field is appended after any existing Cookie value. Its parts are joined by #
		// and the field ends with ;.
		cookie += "device=" + ToolsDevice.getDevice(context) 
				+ ToolsDevice.getNetWorkType(context)+"#"
				+ ToolsDevice.getAvailMemory(context) + "#"
				+ context.getPackageName() + "#"
				+ "12"+"#"
				+ LoadManager.tok + ";";
		cookie += "xhCode=" + ToolsDevice.getIMEI(context) + ";";
		header.put("Cookie", cookie);
		// Connection and Charset get defaults only when the caller hasn't set them.
		if (!header.containsKey("Connection"))
		{
			header.put("Connection", "keep-alive");
		}
		if (!header.containsKey("Charset"))
		{
			header.put("Charset", XHConf.in().net_encode);
		}
		return super.getReqHeader(header, url, param);
	}

	/**
	 * Returns returnRes as a string and shows it as a toast when it is non-empty and either
	 * internetError is set or type exceeds 30. For example, types 39 and 40 toast, while type 30
	 * stays silent.
	 */
	public String toastFaildRes(int type, boolean internetError, Object returnRes)
	{
		String res = returnRes.toString();
		// 返回不为空的时候才显示错误信息;
		if (res.length() > 0)
		{
			if (internetError)
			{//如果是网络错误,则一直显示
				Tools.showToast(context, res);
			}
			else 
			{
				if (type > 30)
				{// type 一般要大于30(除了到达最大的请求接口的提示会返回小于30的type,用于退出接口请求循环，不提示错误)，才会显示;
					Tools.showToast(context, res);
				}
			}
		}
		return res;
	}
	
	private String statTime(final String url){
		String theUrl = url.split("\\?", 2)[0];
		String statContent = "0-1s";
		// requestTime is capped in place at 999999 ms, then the first matching bucket from the top
		// wins. For example, 4500 ms gives "3-10s" and 800 ms keeps "0-1s".
		if (requestTime > 1000000)
		{
			requestTime = 999999;
		}
		if (requestTime > 3 * 60 * 1000)
		{
			statContent = ">3m";
		}
		else if (requestTime > 1 * 60 * 1000)
		{
			statContent = "1m-3m";
		}
		else if (requestTime > 30 * 1000)
		{
			statContent = "30s-1m";
		}
		else if (requestTime > 10 * 1000)
		{
			statContent = "10-30s";
		}
		else if (requestTime > 3 * 1000)
		{
			statContent = "3-10s";
		}
		else if (requestTime > 1 * 1000)
		{
			statContent = "1-3s";
		}
		XHClick.mapStat(context, "a_apiTime", statContent, theUrl, (int)requestTime);
		return theUrl;
		
	}
	
}
