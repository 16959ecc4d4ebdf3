/*
 * Shows the dishes stored in the local dish database as a list, with an empty-state panel when
 * none can be shown. Stored rows are loaded in onCreate and reloaded after the detail screen
 * reports RESULT_OK. setdataList is the one place that turns those rows into adapter entries. The
 * edit button flips the adapter between two display states and starts a background reload of the
 * raw rows.
 */
package com.garretix.gokitchen.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.gokitchen.R;
import com.garretix.gokitchen.adapter.AdapterFavorite;
import com.garretix.gokitchen.bean.DishData;
import com.garretix.gokitchen.db.DishSqlite;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.BaseActivity;
import com.garretix.gokitchen.ui.home.DetailDish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Overwritten on each pass of the loop in setdataList, so afterwards it holds only the last
     * row's parsed map.
     */
    private Map<String, String> dishInfo = new HashMap<String, String>();

    private ArrayList<DishData> dataList = new ArrayList<DishData>();
    private AdapterFavorite adapter;

    private ListView favorite_listview;



    /**
     * Raw database rows. dataList holds the entries actually shown, which can be fewer.
     */
    private ArrayList<DishData> list;
    private DishSqlite dishSqlite;
    private TextView frame_edit;
    private RelativeLayout favorite_rela;
    /**
     * Starts true, so the first tap on edit passes false to the adapter and shows the first label.
     * The next tap passes true and restores the other label.
     */
    private boolean state = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);
        findViewById(R.id.frame_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.title)).setText("我的下载");
        frame_edit=(TextView)findViewById(R.id.frame_edit);
        frame_edit.setOnClickListener(this);
        favorite_listview = (ListView) findViewById(R.id.favorite_listview);
        favorite_rela = (RelativeLayout) findViewById(R.id.favorite_rela);
        
        dishSqlite = DishSqlite.getInstance(this);
        list = dishSqlite.queryDishDB();
        setdataList(list);
        
        favorite_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(FavoriteActivity.this, DetailDish.class);
                // The position indexes dataList, the entries shown, not list, the raw database rows.
                intent.putExtra("code", dataList.get(arg2).getCode());
                // The request code 100 is matched in onActivityResult, which reloads only when the
                // result is RESULT_OK.
                startActivityForResult(intent, 100);
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_back:
                finish();
                break;
            case R.id.frame_edit:
                if(null!=adapter){
                    // The adapter is told the new mode before the local flag flips, so it receives
                    // the negated old value.
                    adapter.setState(!state);
                    adapter.notifyDataSetChanged();
                    if(state){
                        frame_edit.setText("完成");
                        state=false;
                    }else{
                        frame_edit.setText("编辑");
                        state=true;
                    }
                    Thread notifyData=new Thread(new NotifyData());
                    notifyData.start();
                }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				// Reloads from the database and rebuilds everything, so changes made on the detail
				// screen appear here.
				list = dishSqlite.queryDishDB();
				setdataList(list);
			}
			break;

		default:
			break;
		}
    }


    private void setdataList(ArrayList<DishData> list) {
        // Cleared first so entries from a previous load are not kept. The loop below then appends
        // the new ones.
        dataList.clear();
        if (list.size() > 0) {
            favorite_listview.setVisibility(View.VISIBLE);
            findViewById(R.id.favorite_rela).setVisibility(View.GONE);
            for (int i = 0; i < list.size(); i++) {
                ArrayList<Map<String, String>> dishList = StringManager.getListMapByJson(list.get(i).getJson());
                // Rows whose JSON parses to an empty list are skipped. For example, three rows
                // with one empty array give two entries.
                if (dishList.size() > 0) {
                    dishInfo = dishList.get(0);
                    String text ,imageUrl;
                    text = dishInfo.get("name");
                    imageUrl = dishInfo.get("img");
                    DishData dishData = new DishData();
                    dishData.setCode(list.get(i).getCode());
                    dishData.setText(text);
                    dishData.setImageUrl(imageUrl);
                    dataList.add(dishData);
                }
            }
            // A new adapter is built on every reload, so the edit mode it held is not carried over
            // to the new adapter.
            adapter = new AdapterFavorite(this, dataList,new AdapterFavorite.FavoriteDataInterface() {
                
                @Override
                public void state(boolean state) {
                    // Only true switches to the empty panel. False leaves the views as they are.
                    if(state){
                        favorite_listview.setVisibility(View.GONE);
                        favorite_rela.setVisibility(View.VISIBLE);
                    }
                }
            });
            favorite_listview.setAdapter(adapter);
        }else{
            // No stored rows means the list is hidden and the empty panel is shown instead.
            favorite_listview.setVisibility(View.GONE);
            favorite_rela.setVisibility(View.VISIBLE);
        }

    }

    // Reloads the stored dishes after the edit mode was toggled
    public class NotifyData implements Runnable{

        @Override
        public void run() {
            // Replaces the list field from this background thread. The shown entries are not
            // rebuilt from it here.
            list = dishSqlite.queryDishDB();
        }
    }
}
