package com.garretix.gokitchen.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.net.StringManager;

/**
 * 网页：extra url直接打开，或extra code打开知识详情
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		String code = getIntent().getStringExtra("code");
		// An explicit url wins, and code is used only when url is missing. For example, code "12"
		// gives api_nousInfo + "12.html".
		if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(code)) {
			url = StringManager.api_nousInfo + code + ".html";
		}
		// The activity finishes before setContentView, so a bad address never shows an empty page.
		if (TextUtils.isEmpty(url)) {
			AppCommon.showToast(this, "页面地址错误");
			finish();
			return;
		}
		setContentView(R.layout.webview);
		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		findViewById(R.id.frame_back).setOnClickListener(this);

		WebView webView = (WebView) findViewById(R.id.mywebview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_back:
			finish();
			break;
		}
	}
}
