package com.garretix.gokitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garretix.gokitchen.ui.FrameActivity;
import com.garretix.gokitchen.ui.WelcomeActivity;
import com.garretix.gokitchen.ui.home.DetailDish;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeTest extends AppTestBase {

	@Test
	public void welcomeOpensFrameWhoseHomeTabShowsKnowledge() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idleFor(3000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
		idleFor(200);
		assertTrue(welcome.isFinishing());

		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, next).setup().get();
		TextView title = (TextView) shownTab(frame).findViewById(R.id.home_know_data);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("炒菜时先放盐还是后放盐", title.getText().toString());
	}

	@Test
	public void backKeyOpensFrameAtOnce() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertStarted(welcome, FrameActivity.class);
		idleFor(3200);
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void pictureOpensFrameThenSavedWelcomeLink() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitFor(() -> AppCommon.getWelcomeInfo() != null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.iv_welcome).performClick();
		assertStarted(welcome, FrameActivity.class);
		idleFor(100);
		assertEquals("jc01", assertStarted(welcome, DetailDish.class).getStringExtra("code"));
	}

	@Test
	public void notifyExtrasOpenFrameThenDish() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
				.putExtra("from", "notify").putExtra("url", "dishInfo.app?code=jc02");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, in).setup().get();
		idleFor(3000);
		assertEquals("notify", assertStarted(welcome, FrameActivity.class).getStringExtra("from"));
		idleFor(100);
		assertEquals("jc02", assertStarted(welcome, DetailDish.class).getStringExtra("code"));
	}

	private static Intent assertStarted(WelcomeActivity welcome, Class<?> cls) {
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}
}
