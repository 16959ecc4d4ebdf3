package com.garretix.gokitchen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretix.gokitchen.R;

import java.util.ArrayList;

/**
 * 分类宫格：图片作背景，下面是名称
 */
public class AdapterClassify extends BaseAdapter {
	private Context context;
	private String[] names;
	private ArrayList<Integer> drawableIds;

	public AdapterClassify(Context context, String[] names, ArrayList<Integer> drawableIds) {
		this.context = context;
		this.names = names;
		this.drawableIds = drawableIds;
	}

	@Override
	public int getCount() {
		// The count comes from names, so drawableIds needs at least as many entries as names.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.classify_gridview_item, parent, false);
		}
		// The background and the text are set on every call, so a recycled view never keeps the
		// previous item's values.
		convertView.findViewById(R.id.classify_rela).setBackgroundResource(drawableIds.get(position));
		((TextView) convertView.findViewById(R.id.classify_text)).setText(names[position]);
		return convertView;
	}
}
