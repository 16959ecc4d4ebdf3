/*
 * Adapter for a vertical list of category groups. Each row shows a group title from list and a
 * HorizontalListView of that group's items, looked up in map under the same title. Each bind
 * builds a new AdapterSimple over the group's entries, binding the img and name keys to item_image
 * and item_text.
 */
package com.garretix.gokitchen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.gokitchen.R;
import com.garretix.gokitchen.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Map;

public class AdapterOneClassify extends BaseAdapter {

    /**
     * Holds only the group bound most recently. Each getView overwrites it, so it carries no
     * per-row state.
     */
    private ArrayList<Map<String, String>> listDetail = new ArrayList<Map<String, String>>();
    private Context context;
    private Map<String, ArrayList<Map<String, String>>> map;
    private ArrayList<String> list;

    private int cWidth = 120;
    private int hSpacing = 0;
    boolean state = false;

    public AdapterOneClassify(Context context, Map<String, ArrayList<Map<String, String>>> map, ArrayList<String> list) {
        this.map = map;
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.classify_one_list_item, null);
            holder.listview = (HorizontalListView) convertView.findViewById(R.id.listview);
            holder.classify_title = (TextView) convertView.findViewById(R.id.classify_title);
            holder.relative_margin = (RelativeLayout) convertView.findViewById(R.id.relative_margin);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.classify_title.setText(list.get(position));
        // A title with no entry in map yields null here, and that null is passed directly to
        // AdapterSimple.
        listDetail = map.get(list.get(position));

        // A new adapter on each bind keeps a recycled row from showing the previous group's items.
        AdapterSimple adapter = new AdapterSimple(holder.listview, listDetail, R.layout.classify_one_horizontal_item, new String[]{"img", "name"}, new int[]{R.id.item_image, R.id.item_text}, true);
        holder.listview.setAdapter(adapter);
        return convertView;
    }

    static class ViewHolder {
        TextView classify_title;
        HorizontalListView listview;
        RelativeLayout relative_margin;
    }

}
