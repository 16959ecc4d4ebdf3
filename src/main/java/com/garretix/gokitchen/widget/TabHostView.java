package com.garretix.gokitchen.widget;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 装tab页面的容器：每个tab是一个由LocalActivityManager启动的Activity，显示它的窗口内容
 */
public class TabHostView extends FrameLayout {
	private LocalActivityManager manager;
	private final ArrayList<String> tags = new ArrayList<String>();
	/**
	 * tags and intents are parallel lists, and index i in each belongs to tab i.
	 */
	private final ArrayList<Intent> intents = new ArrayList<Intent>();
	private int currentTab = -1;
	private View currentView;

	public TabHostView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(LocalActivityManager manager) {
		this.manager = manager;
	}

	public void addContent(String tag, Intent intent) {
		tags.add(tag);
		intents.add(intent);
	}

	/** 显示第i个tab(启动或复用它的Activity) */
	public void setContentTab(int i) {
		// setup must be called before this. The tag identifies the activity in the
		// LocalActivityManager.
		Window window = manager.startActivity(tags.get(i), intents.get(i));
		View view = window != null ? window.getDecorView() : null;
		// The previous view is removed only when the new tab shows a different one.
		if (currentView != null && currentView != view) {
			removeView(currentView);
		}
		// The parent check stops a decor view that is already attached from being added a second
		// time.
		if (view != null && view.getParent() == null) {
			view.setVisibility(View.VISIBLE);
			addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		currentView = view;
		currentTab = i;
	}

	/** 当前tab，未显示过为-1 */
	public int getCurrentTab() {
		return currentTab;
	}
}
