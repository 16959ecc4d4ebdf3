/*
 * Shows one list row per string in the list given to the constructor, inflating
 * search_history_item rows and reusing them through a holder kept in each row's tag. Null or empty
 * entries still take a row but hide its text.
 */
package com.garretix.gokitchen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretix.gokitchen.R;

import java.util.ArrayList;

public class AdapterSearchHistory extends BaseAdapter {
	private ArrayList<String> strs;
	private LayoutInflater layoutInflater;
	
	public AdapterSearchHistory(Context context,ArrayList<String> s) {
		// The list is kept by reference, so the caller's later edits show up once the adapter is
		// told the data changed.
		strs = s;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return strs.size();
	}

	@Override
	public Object getItem(int position) {
		return strs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		// Only new rows inflate the layout and look up the TextView; recycled rows take the holder
		// back from their tag.
		if (convertView == null) {
			holder = new Viewholder();
			convertView = layoutInflater.inflate(R.layout.search_history_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.text_history);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		// Visibility is set on both branches because a recycled row may still be hidden from an
		// earlier empty entry.
		if (!TextUtils.isEmpty(strs.get(position))) {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(strs.get(position));
		}else {
			holder.text.setVisibility(View.GONE);
		}
		return convertView;
	}
	static class Viewholder {
		TextView text;
	}
}
