/*
 * Shows the splash screen and opens FrameActivity after three seconds, on a tap on the image, or
 * on a back press, whichever comes first. isLoaded lets only that first trigger run loadIndex. On
 * create it sets up crash handling, URL config, push and online config, and records the start time
 * in the appInfo shared data. loadIndex forwards the launching intent's extras to FrameActivity.
 * After 100 ms it opens a URL, either the welcome URL on a tap or one carried by the launching
 * intent, and it finishes the splash after 200 ms.
 */
package com.garretix.gokitchen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import obtarel.basic.XHConf;
import obtarel.crash.CrashHandler;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.moudle.xgpush.XGPushServer;
import com.garretix.gokitchen.util.FileManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 欢迎页
 * 
 */
public class WelcomeActivity extends BaseActivity {
	/**
	 * Welcome info from AppCommon, whose "url" entry is opened when the splash image is tapped.
	 */
	private Map<String, String> map;
	private ImageView imageView;
	/**
	 * DEFAULT_MODE is used for the timeout and back press, and ONCLICK_MODE for a tap; the mode
	 * chooses which URL loadIndex opens.
	 */
	public static final int DEFAULT_MODE = 0;
	public static final int ONCLICK_MODE = 1;
	/**
	 * Set at the start of loadIndex so the timer, tap and back press can't start FrameActivity
	 * twice.
	 */
	private boolean isLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xh_welcome);
		CrashHandler.getInstance().init(getApplicationContext());
		XHConf.in().setUrlConf(this);
		map = AppCommon.getWelcomeInfo();
		new XGPushServer(this).initPush();
		// 友盟在线策略
		MobclickAgent.updateOnlineConfig(this);
		init();

		// Three-second fallback if neither a tap nor a back press has loaded the index yet.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!isLoaded) {
					loadIndex(DEFAULT_MODE);
				}
			}
		}, 3000);
	}
	
	private void init(){
		imageView = (ImageView)findViewById(R.id.iv_welcome);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isLoaded){
					loadIndex(ONCLICK_MODE);
				}
			}
		});
		
		AppCommon.saveAppData();
		Map<String,String> statusMap = new HashMap<String,String>();
		FileManager.saveShared(this, "appInfo", statusMap);
		
		// 储存当前启动时间到本地
		Map<String, String> mapStartTime = new HashMap<String, String>();
		// Start time in epoch milliseconds, stored as a string.
		mapStartTime.put("startTime", System.currentTimeMillis() + "");
		FileManager.saveShared(this, "appInfo", mapStartTime);
	}
	
	/**
	 * 加载首页
	 */
	private void loadIndex(int mode) {
		isLoaded = true;
		Intent in = new Intent(WelcomeActivity.this, FrameActivity.class);
		if(getIntent()!=null){
			// Copies the launching intent's extras so FrameActivity receives the same parameters.
			in.putExtras(getIntent());
		}
		startActivity(in);
		switch (mode) {
		case DEFAULT_MODE:
			new Handler().postDelayed(new Runnable() {
				public void run() {
					openFromOther();
				}
			}, 100);
			break;
		case ONCLICK_MODE:
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// Only a non-null URL longer than 5 characters is opened. For example, "abc"
					// falls back to openFromOther.
					if (map != null && map.get("url") != null && map.get("url").length() > 5) {
						AppCommon.openUrl(WelcomeActivity.this, map.get("url"), true);
					} else {
						openFromOther();
					}
				}
			}, 100);
			break;
		default:
			break;
		}
		// Finishes after 200 ms, so the 100 ms URL runnable above runs first.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				WelcomeActivity.this.finish();
			}
		}, 200);
	}

	private void openFromOther() {
		// Extras take precedence over the data URI. With extras but no "from" key, nothing is
		// opened even if a data URI is present.
		if (getIntent().getExtras() != null) {
			Bundle urlBundle = getIntent().getExtras();
			if (urlBundle.getString("from") != null) {
				AppCommon.openUrl(WelcomeActivity.this, urlBundle.getString("url"), true);
			}
		} else if(getIntent().getData()!=null){
			String uriStr = getIntent().getData().toString();
			AppCommon.openUrl(WelcomeActivity.this, uriStr, true);
		}
	}

	@Override
	public void onBackPressed() {
		if (!isLoaded) {
			loadIndex(DEFAULT_MODE);
		}
	}
	
}
