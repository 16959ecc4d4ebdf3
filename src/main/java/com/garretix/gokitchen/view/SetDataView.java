package com.garretix.gokitchen.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garretix.gokitchen.adapter.AdapterSimple;

/**
 * 用适配器的项填充TableLayout，每行columns项
 */
public class SetDataView {

	public interface ClickFunc {
		void click(int position, View v);
	}

	/**
	 * @param clickIds 为null时整项点击交给clicks[0]
	 * @param width 每项宽度，-1为MATCH_PARENT
	 * @param height 每项高度
	 */
	public static void view(TableLayout table, int columns, AdapterSimple adapter, int[] clickIds, final ClickFunc[] clicks, int width, int height) {
		table.removeAllViews();
		// Stretching and shrinking apply only when items are MATCH_PARENT wide.
		if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
			// 列铺满表格，内容过宽时收窄(文字换行)
			table.setStretchAllColumns(true);
			table.setShrinkAllColumns(true);
		}
		TableRow row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new row starts every columns items. For example, 5 items in 2 columns give rows of
			// 2, 2 and 1.
			if (i % columns == 0) {
				row = new TableRow(table.getContext());
				table.addView(row);
			}
			View item = adapter.getView(i, null, table);
			TableRow.LayoutParams lp = new TableRow.LayoutParams(width, height);
			if (columns == 1) {
				// A single column gets weight 1, so each item fills its row.
				lp.weight = 1;
			}
			row.addView(item, lp);
			final int position = i;
			// When clickIds is given, no listener is set here.
			if (clicks != null && clickIds == null) {
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clicks[0].click(position, v);
					}
				});
			}
		}
	}
}
