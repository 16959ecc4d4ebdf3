/*
 * The "more" settings screen. onCreate hides the shared title-bar frames, routes every list item's
 * click to onClick, shows the version name, and then starts a GET request. Its callback fills
 * like_data and flag_data, which setLikeData reads later. Until the response is parsed, or if it
 * never succeeds, those fields stay null and the "guess you like" tap opens LikeActivity. Other
 * taps log analytics through XHClick and then open a screen, clear files, open the store or
 * website, or check for updates.
 */
package com.garretix.gokitchen.ui.more;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.SonAppHelper;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.BaseActivity;
import com.garretix.gokitchen.ui.home.SearchActivity;
import com.garretix.gokitchen.util.FileManager;
import com.garretix.gokitchen.util.VersionOp;
import com.garretix.gokitchen.util.XHClick;

import java.util.ArrayList;
import java.util.Map;

/**
 * 更多界面--功能列表
 */
public class MoreActivity extends BaseActivity implements OnClickListener {

	//更多界面--爱吃-请求返回的数据
	private String like_data = null;
	//请求到的数据类型
	private String flag_data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		//初始化---标题栏 等UI
		findViewById(R.id.frame_back).setVisibility(View.GONE);
		findViewById(R.id.frame_search).setVisibility(View.GONE);
		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.frame_3_textview));

		findViewById(R.id.more_download).setOnClickListener(this);
		findViewById(R.id.more_clear).setOnClickListener(this);
		findViewById(R.id.more_feekback).setOnClickListener(this);
		findViewById(R.id.more_hot).setOnClickListener(this);
		findViewById(R.id.more_like).setOnClickListener(this);
		//设置版本号
		((TextView)findViewById(R.id.version)).setText(new StringBuilder(getResources()
				.getString(R.string.more_version)).append(
						SonAppHelper.getPackageInfo(this).versionName)
						.toString());
		findViewById(R.id.version).setOnClickListener(this);
		findViewById(R.id.open).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.open);
		// OR-ing the underline bit into the current flags keeps the paint's existing flags, such
		// as antialiasing, instead of replacing them.
		tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
		// The request runs last, after all views are bound, so a tap before the response arrives
		// just takes the fallback path in setLikeData.
		setRequest();
	}

	/** 设置页面请求数据 */
	private void setRequest() {
		//请求 更多页面  爱吃 接口---->获取数据
		String url = StringManager.api_getAppData;
		//请求网络
		ReqInternet.in().doGet(url, new InternetCallback(this) {
			//请求成功
			@Override
			public void loaded(int tag, String url, Object object) {
				// Only tags of 50 or above are parsed. For any other tag, the two fields keep
				// their previous values.
				if (tag >= 50) {
					//解析请求下来的数据
					ArrayList<Map<String, String>> lists = StringManager.getListMapByJson(object);
					// The payload is nested three levels deep. surpriseShow in the first element
					// holds a list whose second entry's "and" value holds the flag and content,
					// and each level is size-checked before it is indexed.
					if(lists.size() >0){
						//第一组数据  surpriseShow  ---》里面包含behavior和and数据
						ArrayList<Map<String, String>> list_one = StringManager.getListMapByJson(lists.get(0).get("surpriseShow"));
						// The check is size > 1, not > 0, because index 1 is read. A surpriseShow
						// with a single entry leaves both fields untouched.
						if(list_one.size() > 1){
							//第二组数据  and----> 包含 flag(跳转界面的类型)  soContent(界面展示的数据)
							ArrayList<Map<String, String>> list_two = StringManager.getListMapByJson(list_one.get(1).get("and"));
							if(list_two.size() > 0){
								like_data = list_two.get(0).get("soContent");
								flag_data =list_two.get(0).get("flag");
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.more_download:
			//我的下载 跳转
			startActivity(new Intent(this, FavoriteActivity.class));
			XHClick.onEvent(this, "appClick", "下载从更多");
			XHClick.mapStat(this, "more", "我的下载", "");
			break;
		case R.id.more_clear:
			//清理缓存
			Toast.makeText(this, "缓存已清理", Toast.LENGTH_SHORT).show(); 
			XHClick.onEvent(this, "appClick", "清理从更多");
			XHClick.mapStat(this, "more", "清理缓存", "");
			clearData();
			break;
		case R.id.more_feekback:
			//意见反馈 跳转
			startActivity(new Intent(this, Feekback.class));
			XHClick.onEvent(this, "appClick", "反馈从更多");
			XHClick.mapStat(this, "more", "意见反馈", "");
			break;
		case R.id.more_hot:
			//给个鼓励 跳转到应用市场评分
			XHClick.onEvent(this, "appClick", "好评从更多");
			XHClick.mapStat(this, "more", "给个鼓励", "");
			setMoreHot();
			break;
		case R.id.more_like:
			//猜你喜欢
			XHClick.onEvent(this, "appClick", "猜你喜欢从更多");
			XHClick.mapStat(this, "more", "猜你喜欢", "");
			setLikeData();
			break;
		case R.id.version:
			//版本号---点击更新
			VersionOp.toUpdate(this, true, new VersionOp.VersionUpdateDialog() {
				@Override
				public void unShowDialog() {
				}

				@Override
				public void showDialog() {}
			});
			break;
		case R.id.open:
			//打开网站首页
			setGarretix();
			XHClick.mapStat(this, "more", "by香哈网", "");
			break;

		default:
			break;
		}
	}
	
	/** 清理缓存  */
	private void clearData() {
		// The Handler is bound to the calling thread's looper, the UI thread here. The deletion
		// runs later on that same thread, not in the background.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				//数据缓存清理
				FileManager.delSDFile("cache", 2);
				FileManager.delSDFile("temp", 20);
			}
		});
		
	}

	/** 去好评 */
	private void setMoreHot() {
		String url = "market://details?id=com.garretix.gokitchen";
		// If no app handles market URIs, startActivity throws and the exception is swallowed, so
		// the tap has no visible effect.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/** 打开网站  */
	private void setGarretix() {
		AppCommon.openUrl(this,"http://m.recipes.example",true);
	}

	/** 捕获数据 跳转  */
	private void setLikeData() {
		Intent intent = new Intent();
		// SearchActivity is used only when both fields are non-empty and the flag parses to 1. For
		// example, flag "1" with content "soup" opens search with extra like_data="soup", while
		// flag "2", an empty flag or empty content opens LikeActivity.
		if (!TextUtils.isEmpty(like_data) ) {
			if(!TextUtils.isEmpty(flag_data) ){
				int flag = Integer.parseInt(flag_data);
				if(1==flag){
					intent.setClass(this,SearchActivity.class);
					intent.putExtra("like_data",like_data);
					XHClick.onEventValue(this, "pageSearch", "pageSearch", "搜索从猜你喜欢", 1);
				}else{
					intent.setClass(this,LikeActivity.class);
				}
			}else {
				intent.setClass(this,LikeActivity.class);
			}
		}else{
			intent.setClass(this,LikeActivity.class);
		}
		startActivity(intent);
	}
	
	/** 获取当前渠道  */
	private String getChandle(){
		// Starts at "0" and is returned unchanged if any step below throws.
		String channel = "0";
		try {
			ApplicationInfo appi = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Object value = appi.metaData.get("UMENG_CHANNEL");
			// An Integer meta-data value, for example 5, becomes "5" through String.valueOf. Any
			// other type is converted with toString.
			if (value instanceof Integer)
				channel = String.valueOf(value);
			else
				channel = value.toString();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return channel;
	}

}
