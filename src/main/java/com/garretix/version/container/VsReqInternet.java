/*
 * Runs a plain HTTP GET on a new thread and reports the outcome through a Handler created on the
 * calling thread, so the InternetCallback runs on that thread's looper. A status of 400 or above
 * yields REQ_STATE_ERROR with the status code, any exception yields REQ_EXP, and otherwise REQ_OK
 * carries the open response stream for the callback to read and close.
 */
package com.garretix.version.container;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.net.HttpURLConnection;
import java.net.URL;

public class VsReqInternet {
	/**
	 * These are result codes passed as flag; callers treat flag >= REQ_OK as success, so REQ_OK
	 * must stay the highest value.
	 */
	public static final int REQ_FAILD = 1;
	public static final int REQ_EXP = 2;
	public static final int REQ_STATE_ERROR = 3;
	public static final int REQ_STRING_ERROR = 4;
	public static final int REQ_RES1 = 5;
	public static final int REQ_OK = 6;

	public static LruCache<String, Bitmap> imageCache;
	public static int timeoutConnection = 20000;
	public static String sessionId = "";
	

	/**
	 * 根据url获取输入流
	 * @param httpUrl 请求网址
	 * @param imp 接口对象，回调中 what < REQ_OK 时 obj 为错误原因，what == REQ_OK 时 obj 为输入流
	 */
	public static void  getInputStream(final String httpUrl, InternetCallback imp){
		final Handler handler = getResultHandle(httpUrl, imp);
		Thread thread = new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(httpUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int responseCode = conn.getResponseCode();
					Message message;
					// E.g. 404 or 500 is reported as a failure, while any 2xx or 3xx code is
					// treated as success.
					if ( conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {// 请求失败
						message = handler.obtainMessage(REQ_STATE_ERROR, responseCode);
					} else {
						message = handler.obtainMessage(REQ_OK, conn.getInputStream());
						conn = null;// 输入流交给回调读取，读完关闭即释放连接
					}
					handler.sendMessage(message);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					// No cause is attached; the handler turns the null obj into an empty string
					// before the callback sees it.
					Message message = handler.obtainMessage(REQ_EXP, null);
					handler.sendMessage(message);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		};
		thread.start();
	}
	
	
	/**
	 * 获取请求结果的Handler
	 * 
	 * @param url
	 *            请求网址
	 * @param imp
	 *            接口回调对象
	 * @return
	 */
	private static Handler getResultHandle(final String url, final InternetCallback imp) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(imp!=null){
					// This guarantees the callback never receives a null returnObj.
					if (msg.obj == null) {
						msg.obj = "";
					}
					imp.loaded(msg.what, url, msg.obj);
				}
			}
		};
	}
	
	public interface InternetCallback {
		/**
		 * 消息回调函数<p>-----(obj)
		 * REQ_STATE_ERROR:服务器返回状态错误---(状态码),REQ_EXP:请求异常<P>REQ_OK:正常获取InputStream
		 */
		public void loaded(int flag, String httpUrl, Object returnObj);
	}
}
