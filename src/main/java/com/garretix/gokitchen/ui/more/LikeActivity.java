/*
 * Shows a paged list of recommended entries fetched from the app-recommend endpoint. Each loadData
 * call requests the next page through ReqInternet, appends the returned maps to dataList with a
 * running number, and posts LOADOVER so the handler refreshes the adapter. Scrolling until the
 * last row is visible and then stopping loads another page. If there is no network at start, a
 * retry layout is inflated instead, and its button calls the same loadData.
 */
package com.garretix.gokitchen.ui.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.SonAppHelper;
import com.garretix.gokitchen.adapter.AdapterLike;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 精选推荐
 */
public class LikeActivity extends BaseActivity implements View.OnClickListener
{
	private View view;
	private RelativeLayout rela_parent;
	private ListView appList;
	private AdapterLike adapter;
	private Handler handler = null;
	private List<Map<String, String>> dataList = null;
	/**
	 * Message code that the handler built in initData answers by calling notifyDataSetChanged.
	 */
	public final int LOADOVER = 1;
	/**
	 * Starts at 0, so the first request asks for page=1.
	 */
	private int currentPage = 0;
	private LinearLayout no_network_linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_more_like);
		initView();
		initData();

		if (!SonAppHelper.checkNetworkInfo(this)) {
			// Inflating with rela_parent as root attaches the retry layout to it, and the non-null
			// view later tells loadData there is an offline layout to hide.
			view = LayoutInflater.from(LikeActivity.this).inflate(R.layout.no_netword_layout, rela_parent);
			Button no_network_but = (Button) view.findViewById(R.id.no_network_but);
			no_network_linear = (LinearLayout) view.findViewById(R.id.no_network_linear);
			no_network_but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		} else {
			loadData();
		}
	}

	private void initView() {
		rela_parent = (RelativeLayout) findViewById(R.id.rela_parent);
		appList = (ListView) findViewById(R.id.ui_more_like_list);
		((TextView)findViewById(R.id.title)).setText("猜你喜欢");
		findViewById(R.id.frame_favorite).setVisibility(View.INVISIBLE);
		findViewById(R.id.frame_share).setVisibility(View.INVISIBLE);
		findViewById(R.id.frame_back).setOnClickListener(this);

		appList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						// Fires when the final adapter position is on screen once scrolling stops.
						// For example, with 20 rows, last visible position 19 triggers the next
						// page.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							loadData();
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}

	private void initData() {
		dataList = new ArrayList<Map<String, String>>();
		// Item keys and target view ids are passed as two arrays in matching order, so each key
		// sits at the same index as its view.
		adapter = new AdapterLike(this, appList, dataList, R.layout.ui_more_like_item,
				new String[]{"num", "img", "name", "content", "downloadNum"},
				new int[]{R.id.like_item_num, R.id.like_item_app_ico,
						R.id.like_item_app_name, R.id.like_item_app_dec,
						R.id.like_item_app_good});
		appList.setAdapter(adapter);
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case LOADOVER:
						adapter.notifyDataSetChanged();
						break;
				}
				// Returning false lets the Handler also run its own handleMessage after this
				// callback.
				return false;
			}
		});
	}

	private void loadData() {
		// Hides the offline layout before a retry; this is skipped when the network was available
		// at start.
		if (view != null) {
			view.setVisibility(View.GONE);
			no_network_linear.setVisibility(View.GONE);
			rela_parent.setVisibility(View.VISIBLE);
		}
		// The page number is advanced before the request and rolled back when it fails, so the
		// next load asks for that page again.
		currentPage++;
		String pageUrl = StringManager.api_appRecommend + "?page=" + currentPage;
		ReqInternet.in().doGet(pageUrl, new InternetCallback(this) {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// Any flag of 50 or more counts as success.
				if (flag >= 50) {//读取成功,解析数据
					List<Map<String, String>> returnList = StringManager.getListMapByJson(returnObj);
					// An empty page adds nothing and sends no refresh, but currentPage stays
					// advanced.
					if(returnList.size()>0){
						for(Map<String,String> data: returnList ){
							// Numbering is 1-based and continues across pages. With 10 rows
							// already loaded, the first new entry gets "11".
							data.put("num", String.valueOf(dataList.size() + 1));
							dataList.add(data);
						}
						handler.sendEmptyMessage(LOADOVER);
					}
				} else {
					currentPage--;
					AppCommon.showToast(LikeActivity.this, returnObj.toString());
				}
				// The list is made visible once any row exists, even when a later page fails.
				if (dataList.size() > 0) {
					appList.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back frame is handled; it closes the screen.
		switch(v.getId()){
			case R.id.frame_back:
				finish();
				break;
		}
	}

}
