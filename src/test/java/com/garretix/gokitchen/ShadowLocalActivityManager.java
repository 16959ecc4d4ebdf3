package com.garretix.gokitchen;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric cannot launch an activity through LocalActivityManager, so this
 * shadow builds each tab's activity with Robolectric, keeps one per id and hands its Window on.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	/**
	 * Insertion order follows the order in which tabs were first opened.
	 */
	private final Map<String, ActivityController<? extends Activity>> tabs = new LinkedHashMap<>();
	private final Map<String, Boolean> resumed = new LinkedHashMap<>();
	private String current;

	/**
	 * Nothing is built here; each tab's activity is built on its first startActivity.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> tab = tabs.get(id);
		// Switching tabs pauses the previous one, so only the current tab is resumed.
		if (current != null && !current.equals(id)) {
			pause(current);
		}
		current = id;
		if (tab == null) {
			// This is the same lifecycle order as a normal launch: create, start, postCreate,
			// resume.
			tab = Robolectric.buildActivity(activityClass(intent), intent).create().start().postCreate(null).resume();
			tabs.put(id, tab);
			resumed.put(id, true);
		} else {
			resume(id);
		}
		return tab.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// current is only set in startActivity, together with its entry in tabs.
		return current == null ? null : tabs.get(current).get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> tab = tabs.get(id);
		return tab == null ? null : tab.get();
	}

	@Implementation
	protected void dispatchResume() {
		if (current != null) {
			resume(current);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (current != null) {
			pause(current);
		}
	}

	private void resume(String id) {
		// Only ids already passed to startActivity have an entry here.
		if (!resumed.get(id)) {
			tabs.get(id).resume();
			resumed.put(id, true);
		}
	}

	private void pause(String id) {
		if (resumed.get(id)) {
			tabs.get(id).pause();
			resumed.put(id, false);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The intent must name an explicit component.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
