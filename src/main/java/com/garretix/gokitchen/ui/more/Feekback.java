package com.garretix.gokitchen.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.adapter.AdapterSimple;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 意见反馈：与客服的对话
 */
public class Feekback extends BaseActivity implements View.OnClickListener {
	private ListView replyList;
	private EditText replyContent;
	private AdapterSimple adapter;
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_xh_feedback);
		((TextView) findViewById(R.id.title)).setText("意见反馈");
		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		findViewById(R.id.frame_back).setOnClickListener(this);
		findViewById(R.id.feebback_send).setOnClickListener(this);
		replyContent = (EditText) findViewById(R.id.feebback_reply_content);
		replyList = (ListView) findViewById(R.id.feebback_reply_list);
		// The keys "author" and "content" fill the two text views in that order.
		adapter = new AdapterSimple(replyList, dataList, R.layout.a_xh_item_feedback,
				new String[]{"author", "content"},
				new int[]{R.id.feekback_user_tv, R.id.feekback_user_reply_content}, false);
		replyList.setAdapter(adapter);
		loadData();
	}

	/**
	 * 读取对话记录
	 */
	private void loadData() {
		ReqInternet.in().doGet(StringManager.api_getDialogInfo, new InternetCallback(this) {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag >= 50) {
					// The server's records are appended after any already in the list.
					dataList.addAll(StringManager.getListMapByJson(returnObj));
					adapter.notifyDataSetChanged();
					// This scrolls to the newest message.
					replyList.setSelection(dataList.size() - 1);
				} else {
					// On failure the returned object's text is shown as the message.
					AppCommon.showToast(Feekback.this, returnObj.toString());
				}
			}
		});
	}

	/**
	 * 发送反馈，成功后加到对话末尾
	 */
	private void send() {
		// The text is captured here, so the callback adds exactly what was sent even if the input
		// changes meanwhile.
		final String text = replyContent.getText().toString();
		// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
		if (text.trim().length() == 0) {
			AppCommon.showToast(this, "请输入反馈内容");
			return;
		}
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("content", text);
		ReqInternet.in().doPost(StringManager.api_sendDialog, params, new InternetCallback(this) {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag >= 50) {
					Map<String, String> map = new HashMap<String, String>();
					// The sent message is added locally under the author "我" and is not reloaded
					// from the server.
					map.put("author", "我");
					map.put("content", text);
					dataList.add(map);
					adapter.notifyDataSetChanged();
					replyList.setSelection(dataList.size() - 1);
					// The input is cleared only on success, so a failed send keeps the text for
					// another try.
					replyContent.setText("");
				} else {
					AppCommon.showToast(Feekback.this, returnObj.toString());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_back:
			finish();
			break;
		case R.id.feebback_send:
			send();
			break;
		}
	}
}
