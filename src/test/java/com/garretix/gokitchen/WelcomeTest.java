package com.garretix.gokitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garretix.gokitchen.ui.FrameActivity;
import com.garretix.gokitchen.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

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
}
