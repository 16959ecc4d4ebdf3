package com.garretix.gokitchen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretix.gokitchen.db.DishSqlite;
import com.garretix.gokitchen.ui.FrameActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.RecipeServer;

/** Starts the stub recipe server, routes every host to it and resets the app's singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static RecipeServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The path is relative to the working directory of the test run.
		server = new RecipeServer(Paths.get("stubs/server"));
		server.start();
		// Plain-http requests to any host go through the stub server acting as a proxy.
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void resetApp() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The static state is reset, so no test sees a previous test's activity or exit flag.
		FrameActivity.mActivity = null;
		FrameActivity.doExit = 0;
		SonAppManager.activitytask.clear();
		// The cached database instance is cleared by reflection, so it is reopened after the files
		// are deleted.
		Field db = DishSqlite.class.getDeclaredField("dishSqlite");
		db.setAccessible(true);
		db.set(null, null);
		// Only the contents are removed. The package directory itself stays.
		deleteBelow(new File(Environment.getDataDirectory(), "data/com.garretix.gokitchen"));
	}

	/** The app's files (under ANDROID_DATA, which surefire sets to target/android-data): every test starts with none. */
	private static void deleteBelow(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a directory that is missing.
		for (File f : files == null ? new File[0] : files) {
			// Children are deleted first, because File.delete fails on a non-empty directory.
			deleteBelow(f);
			f.delete();
		}
	}

	/** CrashHandler.init makes itself every thread's handler, and it ends the process. */
	@After
	public void restoreCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		// The current thread's own handler is cleared as well, so only the default handler
		// applies.
		Thread.currentThread().setUncaughtExceptionHandler(null);
	}

	/** Runs the main looper until the condition holds, while the request threads work. */
	public static void waitFor(BooleanSupplier condition) {
		// 500 rounds of 20 ms sleep wait about 10 seconds, plus the time spent idling.
		for (int i = 0; i < 500; i++) {
			// Idling runs the callbacks the request threads posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Fails the test once the rounds run out.
		fail("timed out waiting");
	}

	/** Turns wifi, mobile data and the active network on or off. */
	public static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// setActiveNetworkInfo(null) clears the per-type infos, so they are set after it
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? DetailedState.CONNECTED
					: DetailedState.DISCONNECTED, type, 0, on, on ? State.CONNECTED : State.DISCONNECTED));
		}
		if (on) {
			// Only when on does wifi become the active network. Off leaves no active network.
			shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		}
	}

	/** The decor view of the tab that FrameActivity shows. */
	public static View shownTab(Activity frame) {
		// TabHostView keeps only the current tab's view, so child 0 is the tab on screen.
		return ((ViewGroup) frame.findViewById(R.id.tabhost)).getChildAt(0);
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The texts of the visible TextViews below root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not visible is skipped along with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
