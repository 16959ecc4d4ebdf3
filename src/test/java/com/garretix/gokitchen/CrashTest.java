package com.garretix.gokitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garretix.gokitchen.ui.FrameActivity;
import com.garretix.gokitchen.ui.WelcomeActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.ServerSocket;

import obtarel.crash.CrashHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import xh.basic.tool.UtilFile;

public class CrashTest extends AppTestBase {
	@Before
	public void setUp() {
		// A fresh handler for each test, so the state of an earlier crash does not carry over.
		CrashHandler.mInstance = new CrashHandler();
		// Cleared so the apiError check only sees events from this test.
		MobclickAgent.events.clear();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Robolectric.buildActivity(FrameActivity.class).setup();
	}

	@After
	public void tearDown() {
		// Points the proxy back at the test server after a test that aimed it at a closed port.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Test
	public void crashWritesReportAndSuccessfulUploadDeletesIt() throws Exception {
		File report = crash();
		JSONObject json = new org.json.JSONArray(UtilFile.readFile(report.getPath())).getJSONObject(0);
		assertEquals("1.0.0", json.getString("versionName"));
		assertEquals("5", json.getString("kind"));
		assertTrue(json.getString("STACK_TRACE").contains("IllegalStateException: boom"));
		assertTrue(json.getString("runtime").startsWith("Crash occures in thread: crasher"));
		waitFor(() -> !report.exists());
	}

	@Test
	public void failedUploadKeepsReportAndFrameResendsIt() throws Exception {
		// Binding port 0 and then closing the socket leaves a port with nothing listening, so the
		// upload fails to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		File report = crash();
		waitFor(() -> MobclickAgent.events.stream().anyMatch(e -> e.startsWith("a_apiError341|") && e.contains("/report_")));
		assertTrue(report.exists());
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// A newly started FrameActivity sends the saved report again.
		Robolectric.buildActivity(FrameActivity.class).setup();
		waitFor(() -> !report.exists());
	}

	/** An uncaught exception on a thread of its own (the handler's exit trapped); the report written. */
	private static File crash() throws Exception {
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "crasher");
		// The handler asks to exit with status 1. trapExit stops the JVM from actually exiting.
		assertEquals(Integer.valueOf(1), FrameTest.trapExit(() -> {
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}));
		File[] files = new File(UtilFile.getSDDir() + CrashHandler.PATH).listFiles();
		// Exactly one report file must be written per crash.
		assertEquals(1, files.length);
		return files[0];
	}
}
