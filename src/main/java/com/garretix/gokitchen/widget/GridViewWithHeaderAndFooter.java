package com.garretix.gokitchen.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可加footer的GridView：footer排在全部数据之后，每个占一格，不可点击
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private final ArrayList<View> footers = new ArrayList<View>();
	private FooterAdapter footerAdapter;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View v) {
		footers.add(v);
		// Before setAdapter the footer is only stored, and it appears once an adapter is set.
		if (footerAdapter != null) {
			footerAdapter.notifyDataSetChanged();
		}
	}

	public void removeFooterView(View v) {
		if (footers.remove(v) && footerAdapter != null) {
			footerAdapter.notifyDataSetChanged();
		}
	}

	public int getFooterViewCount() {
		return footers.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter is wrapped. A null adapter passes through as null.
		footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(footerAdapter);
	}

	/** 在数据之后追加footer的适配器，数据变化时跟着通知 */
	private class FooterAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		FooterAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Data changes are forwarded, so the grid also refreshes the footer positions.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			// For example, 7 items plus 1 footer give 8 cells, with the footer at position 7.
			return adapter.getCount() + footers.size();
		}

		@Override
		public Object getItem(int position) {
			return position < adapter.getCount() ? adapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Footers have id -1.
			return position < adapter.getCount() ? adapter.getItemId(position) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int count = adapter.getCount();
			// Footer views are returned as they are, with convertView ignored, so each footer
			// occupies exactly one cell.
			return position < count ? adapter.getView(position, convertView, parent) : footers.get(position - count);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE_ITEM_VIEW_TYPE keeps footers out of view recycling, so they are never handed
			// to the data adapter as convertView.
			return position < adapter.getCount() ? adapter.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Any footer makes this false.
			return footers.isEmpty() && adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			// Footers are never enabled, so they cannot be clicked.
			return position < adapter.getCount() && adapter.isEnabled(position);
		}
	}
}
