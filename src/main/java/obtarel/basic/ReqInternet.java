/*
 * Provides one shared HTTP client. When newUrl is non-empty, it rewrites the production API prefix
 * in every GET, POST and image URL to that alternate address before delegating to UtilInternet.
 * newUrl and newWebUrl are static and are filled from stored preferences by XHConf.setUrlConf.
 * InternetCallback reads newUrl to recognise the app's own responses.
 */
package obtarel.basic;

import android.content.Context;
import android.graphics.Bitmap;

import com.garretix.gokitchen.net.StringManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;

public class ReqInternet extends UtilInternet
{
	/**
	 * 单例模式
	 */
	private static ReqInternet instance = null;

	/**
	 * Captures StringManager.apiUrl when this class is first initialised. That happens before
	 * setUrlConf overwrites apiUrl, because setUrlConf touches ReqInternet.newUrl first.
	 */
	public static String onLineApiUrl = StringManager.apiUrl;
	public static String newUrl = "";//在测试的时候，测试人员根据需要改变的地址；
	public static String newWebUrl = "";//在测试的时候，测试人员根据需要改变的地址；

	private ReqInternet()
	{

	}

	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	public static synchronized ReqInternet in()
	{
		if (instance == null)
		{
			instance = new ReqInternet();
		}
		return instance;
	}


	/**
	 * 获取本业务的请求头，本方法仅用于获取请求头，不发出请求
	 */
	public Map<String, String> getHeader(Context context){
		// A throwaway callback with an empty loaded lets getReqHeader run with this context.
		// finish is called right away because no request follows.
		InternetCallback callback = new InternetCallback(context){
			@Override
			public void loaded(int tag, String url, Object obj)
			{
			}
		};
		Map<String,String> head = callback.getReqHeader(new HashMap<String, String>(), "", new LinkedHashMap<String, String>());
		callback.finish();
		return head;
	}
	
	
	@Override
	public String doGet(String url, InterCallback callBack)
	{
		// String.replace swaps every occurrence of the production prefix; URLs without it pass
		// through unchanged.
		if(!"".equals(newUrl)){
			url = url.replace(onLineApiUrl, newUrl);
		}
		return super.doGet(url, callBack);
	}

	@Override
	public void doPost(String actionUrl, String params, InterCallback callBack)
	{
		if(!"".equals(newUrl)){
			actionUrl = actionUrl.replace(onLineApiUrl, newUrl);
		}
		super.doPost(actionUrl, params, callBack);
	}

	@Override
	public void doPost(String actionUrl, LinkedHashMap<String, String> params, InterCallback callBack)
	{
		if(!"".equals(newUrl)){
			actionUrl = actionUrl.replace(onLineApiUrl, newUrl);
		}
		super.doPost(actionUrl, params, callBack);
	}

	@Override
	public Bitmap loadImageFromUrl(String imgUrl, InterCallback callBack, String imgLevel)
	{
		if(!"".equals(newUrl)){
			imgUrl = imgUrl.replace(onLineApiUrl, newUrl);
		}
		return super.loadImageFromUrl(imgUrl, callBack, imgLevel);
	}

}
