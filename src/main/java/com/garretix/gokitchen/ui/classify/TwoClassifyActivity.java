/*
 * Shows the recipes for one category name from the launching intent as a paged grid, and loads the
 * next page when the user scrolls to the bottom. onCreate sets up the views and calls initData.
 * initData builds the adapter over dataList, then either calls loaddata or shows a no-network
 * layout whose button calls it. loaddata moves currentPage forward, builds the query URL and
 * handles the footer and the first-page loading dialog. It then sends a delayed GET whose callback
 * appends the rows to dataList. The callback also sets num_state and state, which the scroll
 * listener reads to decide whether to ask for another page.
 */
package com.garretix.gokitchen.ui.classify;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.SonAppHelper;
import com.garretix.gokitchen.adapter.AdapterSimple;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.BaseActivity;
import com.garretix.gokitchen.ui.home.DetailDish;
import com.garretix.gokitchen.ui.home.SearchActivity;
import com.garretix.gokitchen.util.XHClick;
import com.garretix.gokitchen.widget.GridViewWithHeaderAndFooter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 分类页进入菜谱列表页
 *
 */
public class TwoClassifyActivity extends BaseActivity implements OnClickListener {

	private GridViewWithHeaderAndFooter class_gridView; // 列表控件
	private AdapterSimple adapter; // 适配器
	/**
	 * Shared by the adapter and the item click handler, so a position in the grid indexes straight
	 * into this list; each request's callback appends to it.
	 */
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private String url;// 请求的网络地址
	/**
	 * Starts at 0 because loaddata increments it before building the URL, so the first request
	 * asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Row count of the first page, used as the expected full page size for every later page.
	 */
	private int everyPage = 0;
	private AlertDialog dialog; // 加载动画dialog
	private String name = ""; // 标题
	private boolean state = false; // 是否全部加载完成
	/**
	 * Set by each response and cleared as soon as a scroll load starts, so a second idle scroll
	 * event cannot request another page while one is still pending.
	 */
	private boolean num_state = false;// 每页数量是否与设定的数量相同
	private Handler handler = new Handler();
	private RelativeLayout rela_parent;
	private View view;// 无网络说明view
	private LinearLayout no_network_linear;

	/**
	 * The "name" extra is both the title and the search term; without extras it stays an empty
	 * string.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_two);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			name = bundle.getString("name");
		}
		findViewById(R.id.frame_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(name);
		findViewById(R.id.frame_search).setVisibility(View.VISIBLE);
		findViewById(R.id.frame_search).setOnClickListener(this);
		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		rela_parent = (RelativeLayout) findViewById(R.id.rela_parent);
		class_gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.class_gridView);
		initData();
		// A load needs two conditions: the last row was visible during scrolling, and scrolling
		// has settled to idle.
		class_gridView.setOnScrollListener(new OnScrollListener() {
			// 定义是否已经到了数据的最后一行
			private boolean isLastRow;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 如果数据在一屏数据的最后一行
				if (num_state && isLastRow
						&& scrollState == SCROLL_STATE_IDLE) {
					// Checks again that the adapter's final position is on screen, so an idle stop
					// higher up the grid does not load.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						loaddata();
						isLastRow = false;
						num_state = false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The totalItemCount > 0 guard keeps an empty grid from counting as having reached
				// its last row.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Binds each map's "img" and "name" values to the item image and text views.
		adapter = new AdapterSimple(class_gridView, dataList,
				R.layout.xh_home_item_gridview, new String[] { "img", "name" },
				new int[] { R.id.item_home_img, R.id.item_home_text }, false);

		class_gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(TwoClassifyActivity.this,
								DetailDish.class);
						// DetailDish receives the row's "code" and "name" values taken from the
						// clicked position in dataList.
						intent.putExtra("code",
								dataList.get(position).get("code"));
						intent.putExtra("name",
								dataList.get(position).get("name"));
						startActivity(intent);
					}
				});

		// With no network, no request is sent until the retry button in the inflated layout is
		// pressed.
		if (!SonAppHelper.checkNetworkInfo(this)) {// 判断网络
			view = LayoutInflater.from(this).inflate(
					R.layout.no_netword_layout, rela_parent);
			Button no_network_but = (Button) view
					.findViewById(R.id.no_network_but);
			no_network_linear = (LinearLayout) view
					.findViewById(R.id.no_network_linear);

			no_network_but.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loaddata();
				}
			});
		} else
			loaddata();
	}

	/**
	 * 请求网络加载数据
	 */
	private void loaddata() {
		if (view != null) {
			view.setVisibility(View.GONE);
			no_network_linear.setVisibility(View.GONE);
			rela_parent.setVisibility(View.VISIBLE);
		}
		// Incremented before the request, so every call, including a retry, asks for the page
		// after the last one requested.
		currentPage++;
		url = "";
		try {
			// The name is URL-encoded as UTF-8, so category names with non-ASCII characters
			// survive as a query parameter.
			url = StringManager.api_getSoCaipu + "?s="
					+ URLEncoder.encode(name, "UTF-8") + "&page="
					+ currentPage;
		} catch (UnsupportedEncodingException e) {
			StringManager.reportError("URLEncoder异常", e);
		}
		final LinearLayout noMoreLayout = getFooterView(false);
		final LinearLayout loadingLayout = getFooterView(true);
		// Both footer variants are built on each call, but one is added only when the grid has no
		// footer yet; the flag state chooses between the loading text and the no-more text.
		if (class_gridView.getFooterViewCount() == 0 && !state) {
			class_gridView.addFooterView(loadingLayout);
		} else if (class_gridView.getFooterViewCount() == 0 && state) {
			class_gridView.addFooterView(noMoreLayout);
		}
		// Only the first page sets the adapter and hides the grid behind the loading dialog; later
		// pages grow the same adapter's list.
		if (currentPage == 1) {
			class_gridView.setAdapter(adapter);
			setDialog(rela_parent);
			class_gridView.setVisibility(View.GONE);
		}
		// The GET is posted with a delay of 1000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ReqInternet.in().doGet(url, new InternetCallback(
						TwoClassifyActivity.this) {
					private ArrayList<Map<String, String>> returnData;

					@Override
					public void loaded(int flag, String url, Object returnObj) {
						int loadPage = 0;
						// Flags of 50 and above are treated as success; anything lower shows
						// returnObj's text as a toast and appends nothing.
						if (flag >= 50) {
							returnData = StringManager
									.getListMapByJson(returnObj);
							loadPage = returnData.size();
							if (currentPage == 1) {
								everyPage = loadPage;
							}

							for (int i = 0; i < returnData.size(); i++) {
								Map<String, String> map = returnData.get(i);
								dataList.add(map);
							}

						} else {
							// 出现错误
							AppCommon.showToast(TwoClassifyActivity.this,
									returnObj.toString());
						}
						// More pages are allowed only when this page was as full as the first.
						// Example: a first page of 20 rows sets everyPage to 20, and a later page
						// of 12 makes num_state false, so scrolling stops loading.
						num_state = (everyPage == loadPage);

						removeDialog(rela_parent);
						class_gridView.removeFooterView(loadingLayout);
						class_gridView.setVisibility(View.VISIBLE);
						// An empty successful response marks the list as finished. After an error
						// returnData stays null, so state is left as it was.
						if (returnData != null && returnData.size() == 0) {
							state = true;
						}
					}
				});
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_back:
			finish();
			break;
		case R.id.frame_search:// 进入搜索页
			Intent intent = new Intent(TwoClassifyActivity.this,
					SearchActivity.class);
			startActivity(intent);
			XHClick.onEventValue(this, "pageSearch", "pageSearch", "搜索从分类", 1);
			break;

		default:
			break;
		}
	}

	/**
	 * 获得自定义的footer二种view
	 */
	private LinearLayout getFooterView(boolean isShow) {
		// 底部的提示布局。
		LinearLayout footerLayout = new LinearLayout(this);
		// getDimension returns pixels, so the text size is applied with COMPLEX_UNIT_PX so that it
		// is not scaled a second time.
		footerLayout.setBackgroundColor(getResources().getColor(R.color.white));
		footerLayout.setGravity(Gravity.CENTER);
		footerLayout.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footerLayout.setPadding(0, 10, 0, 10);
		// 提示文字。
		TextView tvMoreText = new TextView(this);
		tvMoreText.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		if (isShow) {
			tvMoreText.setText("加载中...");
		} else {
			tvMoreText.setText("没有了");

		}
		tvMoreText.setClickable(false);
		int textsize = (int) getResources().getDimension(R.dimen.sp_7);
		tvMoreText.setTextColor(getResources().getColor(R.color.c_gray_999999));
		tvMoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		tvMoreText.setEnabled(false);
		tvMoreText.postInvalidate();

		footerLayout.addView(tvMoreText);
		// The footer is neither clickable nor enabled, so taps on the hint row do nothing.
		footerLayout.setClickable(false);
		footerLayout.setEnabled(false);
		footerLayout.postInvalidate();

		return footerLayout;
	}
}
