package com.garretix.gokitchen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.garretix.gokitchen.ui.FrameActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=StartApp`. Launches the manifest's launcher activity against the
 * stub server (screenshot target/welcome.png), opens the frame it starts, prints what the screen
 * shows and saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The launcher comes from the manifest, so a change there is followed here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity welcome = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		// The first screenshot is taken before idling, while the welcome screen is still the one
		// shown.
		screenshot(welcome.getWindow().getDecorView(), new File("target/welcome.png"));
		// Within 3000 ms the welcome screen starts the frame; that intent is used below.
		idleFor(3000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		ActivityController<FrameActivity> frame = Robolectric.buildActivity(FrameActivity.class, next).setup();
		View screen = frame.get().getWindow().getDecorView();
		View home = shownTab(frame.get());
		TextView knowledge = (TextView) home.findViewById(R.id.home_know_data);
		waitFor(() -> knowledge.getText().length() > 0);
		// The extra second lets the rest of the screen's background loads finish before the
		// capture.
		idleFor(1000);
		System.out.println("== FrameActivity shows: " + texts(screen));
		File png = new File("target/start.png");
		screenshot(screen, png);
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}

	static void screenshot(View view, File file) throws Exception {
		// A detached view has no size until it is measured and laid out; a fixed 1080x1920 keeps
		// images comparable.
		int w = 1080, h = 1920;
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
