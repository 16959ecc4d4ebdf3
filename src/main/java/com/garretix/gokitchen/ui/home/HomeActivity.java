/*
 * Home screen that fetches one knowledge item from the nous API and shows its title, a
 * round-cropped image and a code that the knowledge click handlers pass to WebViewActivity.
 * setRequest runs from onCreate when the network check passes and again from each onResume until a
 * successful response sets network_state. setImage runs only inside that response, after imgUrl is
 * filled. Other taps open search or an app-store listing.
 */
package com.garretix.gokitchen.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.SonAppHelper;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.BaseActivity;
import com.garretix.gokitchen.ui.WebViewActivity;
import com.garretix.gokitchen.util.ToolsImage;
import com.garretix.gokitchen.util.XHClick;

import java.util.ArrayList;
import java.util.Map;

public class HomeActivity extends BaseActivity implements View.OnClickListener{
	private ImageView home_know_image;
	public  String imgLevel = "cache";
	private TextView home_know_data, home_know_openMarket;
	private String url;
	private String code;
	/**
	 * Becomes true after the first successful request; until then onResume repeats setRequest.
	 */
	private boolean network_state = false;
	private String imgUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		findViewById(R.id.bar_search_layout_cover).setOnClickListener(this);/* 搜索 */
		
		home_know_data = (TextView)findViewById(R.id.home_know_data);
		home_know_image = (ImageView)findViewById(R.id.home_know_image);
		home_know_openMarket = (TextView) findViewById(R.id.open_market_url);
		home_know_openMarket.getPaint().setFlags(home_know_openMarket.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		findViewById(R.id.home_know).setOnClickListener(this);
		findViewById(R.id.home_know_data).setOnClickListener(this);
		findViewById(R.id.home_know_rela).setOnClickListener(this);
		home_know_openMarket.setOnClickListener(this);
		// onResume follows onCreate, so it also requests while network_state is still false.
		if(!SonAppHelper.checkNetworkInfo(this)){
			Toast.makeText(this, "当前网络异常，请检查网络", Toast.LENGTH_SHORT).show();
		}else{
			setRequest();
		}
	}
	
	private void setImage(){
		if (!TextUtils.isEmpty(imgUrl)) {
			ReqInternet.in().loadImageFromUrl(imgUrl,
					new InternetCallback(this) {

				@Override
				public void loaded(int flag, String imgUrl, Object newImageObj) {
					// On a failed load the image view keeps whatever it already shows.
					if (flag >= 50) {
						Bitmap bitmap = (Bitmap)newImageObj;
						Bitmap bmp = ToolsImage.toRoundBitmap(bitmap);
						home_know_image.setImageBitmap(bmp);
					}
				}
			}, "cache");
		}
		
	}
	
	private void setRequest(){
		String url = StringManager.api_getNous ;
		ReqInternet.in().doGet(url, new InternetCallback(this) {
			
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag>=50) {
					// Only the first item of the list is used for title, image and code.
					ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
					home_know_data.setText(list.get(0).get("title"));
					imgUrl = list.get(0).get("img");
					code = list.get(0).get("code");
					setImage();
					network_state = true;
				}else{
					AppCommon.showToast(HomeActivity.this, returnObj.toString());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_search_layout_cover://搜索
			startActivity(new Intent(this, SearchActivity.class));
			XHClick.onEventValue(this, "pageSearch","pageSearch", "搜索从首页", 1);
			break;
			case R.id.home_know_rela:
			case R.id.home_know:
			case R.id.home_know_data:{
			Intent it = new Intent(this, WebViewActivity.class);
			// code is still null if no request has succeeded yet, and is passed on as is.
			it.putExtra("code", code);
			startActivity(it);
			XHClick.onEvent(this, "homeKnowledgeClick", "首页知识点击");
			break;
		}
		case R.id.open_market_url:{
			openMarket();
			XHClick.mapStat(this, "download_link", "首页内容由好厨房提供链接", "");
			break;
		}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!network_state){
			setRequest();
		}
	}	
	
	private void openMarket(){
		String marketPkg = "com.garretix";
		// Any exception from startActivity, such as no app handling the market scheme, is
		// swallowed, so the tap then does nothing.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("market://details?id=" + marketPkg);
			intent.setData(uri);
			startActivity(intent);
		} catch (Exception e) {
		}
	}	
}
