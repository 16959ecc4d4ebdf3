package com.garretix.gokitchen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * It behaves exactly like ScrollView, since both constructors only call super.
 */
public class OverScrollView extends ScrollView {

	public OverScrollView(Context context) {
		super(context);
	}

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
