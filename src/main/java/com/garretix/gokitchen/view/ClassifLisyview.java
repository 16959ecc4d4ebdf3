package com.garretix.gokitchen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * It adds nothing to ListView, since both constructors only call super.
 */
public class ClassifLisyview extends ListView {

	public ClassifLisyview(Context context) {
		super(context);
	}

	public ClassifLisyview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
