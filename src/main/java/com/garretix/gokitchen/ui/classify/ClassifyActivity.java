/*
 * Shows the top-level category grid, with names from Config.CLASSIFY_DATA and icons from the
 * drawable names listed in R.array.classify. Tapping a cell opens the next category screen for
 * that name and logs the tap. With onetypecount fixed at "12", goNextActivity's condition holds
 * for every index, so each tap starts TwoClassifyActivity.
 */
package com.garretix.gokitchen.ui.classify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garretix.gokitchen.R;
import com.garretix.gokitchen.adapter.AdapterClassify;
import com.garretix.gokitchen.config.Config;
import com.garretix.gokitchen.ui.BaseActivity;
import com.garretix.gokitchen.util.XHClick;

import java.util.ArrayList;

/**
 * 分类
 * 
 */
public class ClassifyActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify);
		
		// This screen is shown as a tab, so the back button, search button and header bar are
		// hidden.
		findViewById(R.id.frame_back).setVisibility(View.GONE);
		findViewById(R.id.frame_search).setVisibility(View.GONE);
		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.frame_2_textview));
		GridView classify_gridview = (GridView)findViewById(R.id.classify_gridview);
		
		final String[] data = Config.CLASSIFY_DATA;
		// getIdDrawable keeps the order of this array, so ids.get(i) is the icon resolved from
		// draw_data[i].
		String[] draw_data = getResources().getStringArray(R.array.classify);
		ArrayList<Integer> ids = getIdDrawable(draw_data);
		AdapterClassify adpter = new AdapterClassify(this,data,ids);
		classify_gridview.setAdapter(adpter);
		
		classify_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes CLASSIFY_DATA directly, and the same name is passed on and
				// logged.
				goNextActivity(data[position], position);
				XHClick.mapStat(ClassifyActivity.this, "classify", data[position], "");
			}
		});
	}

	/**
	 * 进入下级分类
	 */
	private void goNextActivity(String value, int index) {
		String onetypecount = "12";
		// The final "12" test makes the whole condition true, whatever the index, for example for
		// index 0.
		if((onetypecount.equals("6") ||onetypecount.equals("9") ||(onetypecount.equals("4")&&index>=2)||(onetypecount.equals("10")&&index>=4))||onetypecount.equals("12")){
			Intent intent = new Intent(ClassifyActivity.this,
					TwoClassifyActivity.class);
			intent.putExtra("name", value);
			startActivity(intent);
		}else{
			Intent intent = new Intent(ClassifyActivity.this,
					OneClassifyActivity.class);
			intent.putExtra("name", value);
			intent.putExtra("index", index);
			startActivity(intent);
		}
		XHClick.onEvent(ClassifyActivity.this, "classTypeClick", value);
	}
	
	/**
	 * 获得图片ID
	 */
	private ArrayList<Integer> getIdDrawable(String[] draw){
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < draw.length; i++) {
			// getIdentifier looks up each name in the drawable resources of the fixed package and
			// returns 0 when no such drawable exists.
			int resID = getResources().getIdentifier(draw[i], "drawable", "com.garretix.gokitchen");
			ids.add(resID);
		}
		return ids;
	}
}
