package com.garretix.gokitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.gokitchen.ui.FrameActivity;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FrameTest extends AppTestBase {
	/**
	 * One row per tab: bar container, label, icon, selected icon, unselected icon, and a view
	 * found only in that tab's content.
	 */
	private static final int[][] TABS = {
			{R.id.id_frame_1_rela, R.id.id_frame_1_text, R.id.id_frame_1_image, R.drawable.frame_1_image_p, R.drawable.frame_1_image_n, R.id.home_know_data},
			{R.id.id_frame_2_rela, R.id.id_frame_2_text, R.id.id_frame_2_image, R.drawable.frame_2_image_p, R.drawable.frame_2_image_n, R.id.classify_gridview},
			{R.id.id_frame_3_rela, R.id.id_frame_3_text, R.id.id_frame_3_image, R.drawable.frame_3_image_p, R.drawable.frame_3_image_n, R.id.more_download}};

	@Test
	public void bottomBarSwitchesTabs() {
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		assertTab(frame, 0);
		frame.findViewById(R.id.id_frame_2_rela).performClick();
		assertTab(frame, 1);
		frame.findViewById(R.id.id_frame_3_rela).performClick();
		assertTab(frame, 2);
		frame.findViewById(R.id.id_frame_1_rela).performClick();
		assertTab(frame, 0);
	}

	@Test
	public void backReturnsHomeThenTwiceWithinFiveSecondsExits() {
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		frame.findViewById(R.id.id_frame_3_rela).performClick();
		back(frame);
		assertTab(frame, 0);
		back(frame);
		assertEquals("再点击一次退出应用", ShadowToast.getTextOfLatestToast());
		// The 5 s window from the first press has now passed, so the next press toasts again
		// instead of exiting.
		idleFor(5000);
		// Cleared so the assertion below sees a new toast, not the old one.
		ShadowToast.reset();
		back(frame);
		assertEquals("再点击一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(frame.isFinishing());
		// Copied before the exit so the check still has every tracked activity afterwards.
		Activity[] all = SonAppManager.activitytask.toArray(new Activity[0]);
		assertTrue(all.length > 1);
		// A second press within 5 s exits with status 0 and finishes every tracked activity.
		assertEquals(Integer.valueOf(0), trapExit(() -> back(frame)));
		for (Activity a : all) {
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		}
	}

	private void assertTab(FrameActivity frame, int tab) {
		for (int i = 0; i < TABS.length; i++) {
			int[] t = TABS[i];
			boolean chosen = i == tab;
			assertEquals(chosen ? Color.parseColor("#81bd50") : Color.parseColor("#878787"),
					((TextView) frame.findViewById(t[1])).getCurrentTextColor());
			assertSame(frame.getResources().getDrawable(chosen ? t[3] : t[4]).getConstantState(),
					((ImageView) frame.findViewById(t[2])).getBackground().getConstantState());
		}
		assertNotNull(shownTab(frame).findViewById(TABS[tab][5]));
	}

	private static void back(Activity a) {
		// Both down and up are sent, as a real key press would send them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Runs r with System.exit trapped; the status asked for, or null. */
	@SuppressWarnings("removal")
	static Integer trapExit(Runnable r) {
		// An array, so the anonymous manager can write the status into it.
		final Integer[] status = {null};
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every permission is allowed, so only exit is stopped.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing blocks the exit. The exception is caught below.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			r.run();
		} catch (SecurityException e) {
			// the trapped exit
		} finally {
			// Restored in finally, even if r throws something other than the trapped exit.
			System.setSecurityManager(old);
		}
		return status[0];
	}
}
