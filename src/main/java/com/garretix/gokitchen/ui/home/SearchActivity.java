package com.garretix.gokitchen.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.adapter.AdapterSearchHistory;
import com.garretix.gokitchen.ui.BaseActivity;
import com.garretix.gokitchen.ui.classify.TwoClassifyActivity;
import com.garretix.gokitchen.util.FileManager;

import java.util.ArrayList;

/**
 * 搜索页：输入或点历史记录搜索，历史记录最新的在前
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText ed_search;
	private ArrayList<String> hisList = new ArrayList<String>();
	private AdapterSearchHistory adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		ed_search = (EditText) findViewById(R.id.ed_search_main);
		findViewById(R.id.btn_search_main).setOnClickListener(this);
		findViewById(R.id.search_his_clean_img).setOnClickListener(this);
		ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(v.getText().toString());
					// Returning true consumes the search action, so the editor does not apply its
					// default handling as well.
					return true;
				}
				return false;
			}
		});

		// 历史记录一行一个
		for (String his : FileManager.loadFile(FileManager.file_searchHis).split("\r?\n")) {
			if (his.trim().length() > 0) {
				hisList.add(his.trim());
			}
		}
		adapter = new AdapterSearchHistory(this, hisList);
		ListView list_search = (ListView) findViewById(R.id.list_search);
		list_search.setAdapter(adapter);
		list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes hisList directly, so the adapter rows must stay in hisList
				// order.
				search(hisList.get(position));
			}
		});

		String like_data = getIntent().getStringExtra("like_data");
		// A keyword passed in is searched at once, so it is also written to history.
		if (like_data != null) {
			ed_search.setText(like_data);
			search(like_data);
		}
	}

	/**
	 * 存入历史记录，打开搜索结果
	 */
	private void search(String keyword) {
		String key = keyword.trim();
		if (key.length() == 0) {
			AppCommon.showToast(this, "请输入搜索内容");
			return;
		}
		// Removing the key and then inserting it at the front keeps each keyword once, newest
		// first. For example, ["a","b"] searching "b" gives ["b","a"].
		hisList.remove(key);
		hisList.add(0, key);
		adapter.notifyDataSetChanged();
		// Saved one entry per line, which is the format the loading split above expects.
		FileManager.saveFile(FileManager.file_searchHis, TextUtils.join("\n", hisList), false);
		Intent intent = new Intent(this, TwoClassifyActivity.class);
		intent.putExtra("name", key);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_main:
			search(ed_search.getText().toString());
			break;
		case R.id.search_his_clean_img:// 清空历史
			hisList.clear();
			adapter.notifyDataSetChanged();
			// An empty file reads back as an empty history.
			FileManager.saveFile(FileManager.file_searchHis, "", false);
			break;
		}
	}
}
