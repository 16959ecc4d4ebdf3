/*
 * Shows the subcategories of the category named by the "name" extra. It fetches the whole category
 * tree, finds the top-level entry with that name, and builds list (second-level names in order)
 * and map (each second-level name to its third-level name, code and img entries) for
 * AdapterOneClassify. If no top-level entry matches, it opens TwoClassifyActivity with the same
 * name and finishes. Without a network connection it first shows a retry layout whose button sends
 * the request.
 */
package com.garretix.gokitchen.ui.classify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.SonAppHelper;
import com.garretix.gokitchen.adapter.AdapterOneClassify;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.BaseActivity;
import com.garretix.gokitchen.view.ClassifLisyview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 一级分类列表
 * 
 */
public class OneClassifyActivity extends BaseActivity implements View.OnClickListener{
	private ClassifLisyview listview;
	private AdapterOneClassify adapter;
	private String name;
	/**
	 * Second-level names in display order, which are also the keys into map. A repeated name
	 * appears twice here but keeps only its last entry in map.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Second-level name mapped to its third-level entries, each holding only name, code and img.
	 */
	private Map<String, ArrayList<Map<String, String>>> map = null;
	private RelativeLayout rela_parent;
	private Context context_view;
	private View view;
	private LinearLayout no_network_linear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_one);
		Bundle tempBundle = getIntent().getExtras();
		if(tempBundle!=null){
			name = tempBundle.getString("name");
		}
		listview = (ClassifLisyview)findViewById(R.id.classify_one_listview);
		
		findViewById(R.id.frame_back).setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(name);
		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		findViewById(R.id.frame_search).setVisibility(View.GONE);
		rela_parent = (RelativeLayout) findViewById(R.id.rela_parent);
		context_view = rela_parent.getContext();
		
		
		map = new HashMap<String, ArrayList<Map<String,String>>>();
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			public void onScroll(AbsListView arg0, int arg1, int arg2,
					int arg3) {
			}
		});
		
		if(!SonAppHelper.checkNetworkInfo(OneClassifyActivity.this)){
			// view stays null when the network check passes, and the callback uses this to tell
			// whether the retry layout was added.
			view = LayoutInflater.from(this).inflate(R.layout.no_netword_layout, rela_parent);//加载网络出错布局
			Button no_network_but = (Button) view.findViewById(R.id.no_network_but);
			no_network_linear = (LinearLayout) view.findViewById(R.id.no_network_linear);
			// Each tap on the retry button sends a new request.
			no_network_but.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					setRequest();
				}
			});
		}else{
			setRequest();
		}
	}
	
	
	/**
	 * 一级请求
	 */
	private void setRequest(){
		// Shows the loading indicator over rela_parent, and the callback removes it after handling
		// the response.
		setDialog(rela_parent);
		//网络请求
		String url = StringManager.api_getCateTagInnfos;
		ReqInternet.in().doGet(url, new InternetCallback(this) {
		public void loaded(int flag, String url, Object returnObj) {
			// A flag of 50 or more counts as a successful load.
			if(view != null && flag >= 50){
				view.setVisibility(View.GONE);
				no_network_linear.setVisibility(View.GONE);
				rela_parent.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
			}
		if(flag >= 50){
			ArrayList<Map<String,String>> list_one= StringManager.getListMapByJson(returnObj);
			if(list_one.size()>0){
				int index = 0;
				// index ends at the first entry whose name matches, or at the list size if none
				// does. For example, with [A, B, C] and name B, i=0 sets index to 1 and the loop
				// stops at i=1. With name Z, index becomes 3.
				for(int i=0;i<list_one.size()&&!name.equals(list_one.get(i).get("name"));i++){
					index = i+1;
				}
				if( index >=list_one.size() ){
					startTwoActivity();
					return;
				}	
				// The matched entry's "data" field holds its second-level categories as JSON.
				ArrayList<Map<String,String>> list_two=StringManager.getListMapByJson(list_one.get(index).get("data"));
				if(list_two.size()>0){
					for(int m=0;m < list_two.size();m++){
						// Second-level entries without a "name" key are skipped.
						if(list != null && list_two.get(m)!= null && list_two.get(m).containsKey("name") ){
							list.add(list_two.get(m).get("name"));
							ArrayList<Map<String,String>> list_three=StringManager.getListMapByJson(list_two.get(m).get("data"));
							ArrayList<Map<String,String>> listde = new ArrayList<Map<String,String>>();
							for(int k = 0; list_three.size() > k ; k++){
								// Copies only name, code and img from each third-level entry.
								Map<String,String> strs = new HashMap<String, String>();
								strs.put("name", list_three.get(k).get("name"));
								strs.put("code", list_three.get(k).get("code"));
								strs.put("img", list_three.get(k).get("img"));
								listde.add(strs);
							}
							map.put(list_two.get(m).get("name"), listde);
						}
						
					}
				}
			}
			if(list != null && map != null ){
					// The adapter is set even when nothing was added, which leaves the list empty.
					adapter = new AdapterOneClassify(OneClassifyActivity.this,map,list);
					listview.setAdapter(adapter);
			}
		}else{
			// On failure, returnObj's text is shown as a toast.
			AppCommon.showToast(OneClassifyActivity.this, returnObj.toString());
		}
					removeDialog(rela_parent);
				}
			});
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.frame_back:
			// The header back button closes this screen.
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void startTwoActivity(){
		Intent intent = new Intent(OneClassifyActivity.this,TwoClassifyActivity.class);
		intent.putExtra("name", name);
		startActivity(intent);
		// Finishes so that going back from TwoClassifyActivity skips this unused screen.
		finish();
	}
}
