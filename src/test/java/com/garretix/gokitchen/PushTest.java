package com.garretix.gokitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.garretix.gokitchen.moudle.xgpush.XGBroadReceiver;
import com.garretix.gokitchen.moudle.xgpush.XGClickReceiver;
import com.garretix.gokitchen.ui.FrameActivity;
import com.garretix.gokitchen.ui.WelcomeActivity;
import com.garretix.gokitchen.util.FileManager;
import com.garretix.gokitchen.util.Tools;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {
	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The stub's scheduled-message list is static, so it is cleared to keep counts per test.
		XGPushManager.localMessages.clear();
	}

	@Test
	public void startUpAndConnectivityRegisterAndKeepToken() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Registration saves the token in the background; it has 64 characters and matches the
		// push config.
		waitFor(() -> token().length() > 0);
		assertEquals(64, token().length());
		assertEquals(XGPushConfig.getToken(app), token());

		// A blank token shows whether a broadcast registers again. Losing connectivity leaves it
		// blank, and regaining it restores it.
		FileManager.saveShared(app, "appInfo", "token", "");
		Intent net = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		new XGBroadReceiver().onReceive(app, new Intent(net).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		idleFor(100);
		assertEquals("", token());
		new XGBroadReceiver().onReceive(app, net);
		idleFor(100);
		assertEquals(XGPushConfig.getToken(app), token());
	}

	@Test
	public void messageNotificationTapGoesThroughClickReceiverToDish() {
		receive("1", "dishInfo.app?code=jc01");
		// The push with type "1" is posted under id 1.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("今日推荐", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(XGClickReceiver.class.getName(), tap.getComponent().getClassName());
		// The tap goes through the click receiver, which starts the intent kept under
		// "realIntent".
		new XGClickReceiver().onReceive(app, tap);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("notify", started.getStringExtra("from"));
		assertEquals("dishInfo.app?code=jc01", started.getStringExtra("url"));
	}

	@Test
	public void eachNotificationKeepsItsOwnTap() {
		receive("1", "dishInfo.app?code=jc01");
		receive("2", "dishInfo.app?code=jc02");
		PendingIntent first = shadowOf(nm).getNotification(1).contentIntent;
		// A later notification must not cancel or overwrite the tap intent of an earlier one.
		assertFalse(shadowOf(first).isCanceled());
		Intent real = shadowOf(first).getSavedIntent().getParcelableExtra("realIntent");
		assertEquals("dishInfo.app?code=jc01", real.getStringExtra("url"));

		Tools.notificationActivity(app, 6, WelcomeActivity.class, new Bundle(), "dishInfo.app?code=jc03", R.drawable.ic_launcher, "快来看看", "今日推荐", "快来看看");
		Intent tap = shadowOf(shadowOf(nm).getNotification(6).contentIntent).getSavedIntent();
		assertEquals("dishInfo.app?code=jc03", tap.getStringExtra("url"));
	}

	@Test
	public void notificationSwitches() {
		// "2" turns a switch off. The type 1 dish push is silenced, but the type 5 list push still
		// posts and sets "localCaidan" to "1".
		FileManager.saveShared(app, "msgInform", "caipu", "2");
		FileManager.saveShared(app, "msgInform", "menu", "2");
		receive("1", "dishInfo.app?code=jc01");
		assertEquals(0, shadowOf(nm).size());
		receive("5", "dishList.app?name=家常");
		assertEquals(1, shadowOf(nm).size());
		assertEquals("1", FileManager.loadShared(app, "localPushTag", "localCaidan"));
		// Turning "newMSG" off also silences the type 1 knowledge push.
		FileManager.saveShared(app, "msgInform", "newMSG", "2");
		receive("1", "nousInfo.app?code=1");
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void clickReceiverOpensOnlyOwnPackage() {
		ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		// A wrapped intent that points into another package is not started.
		Intent tap = new Intent(app, XGClickReceiver.class).putExtra("realIntent", new Intent().setComponent(other));
		new XGClickReceiver().onReceive(app, tap);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void urlLessPushTapOpensOneWelcomeAndOneFrame() {
		// An extra with no "d" gives an empty url, not a missing one.
		new XGBroadReceiver().onReceive(app, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
				.putExtra("cn.jpush.android.TITLE", "今日推荐").putExtra("cn.jpush.android.EXTRA", "[{\"t\":\"1\"}]"));
		new XGClickReceiver().onReceive(app, shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("", started.getStringExtra("url"));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started).setup().get();
		// After the 3000 ms idle, the welcome screen has forwarded to the frame exactly once, and
		// nothing else starts.
		idleFor(3000);
		assertEquals(FrameActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		idleFor(200);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void startSchedulesServerLocalPushesWeeklyAtTen() throws Exception {
		// This fixes the default locale the app computes dates in, so the weekday checks do not
		// depend on the host.
		Locale.setDefault(Locale.CHINA);
		FileManager.saveShared(app, "localPushTag", "localZhishi", "1");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		List<XGLocalMessage> msgs = XGPushManager.localMessages;
		waitFor(() -> msgs.size() == 4);
		String[] titles = {"周二菜单：家常菜", "今日推荐：红烧肉", "挑鱼有窍门", "厨房小知识"};
		int[] weekdays = {Calendar.TUESDAY, Calendar.TUESDAY, Calendar.FRIDAY, Calendar.FRIDAY};
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		for (int i = 0; i < 4; i++) {
			XGLocalMessage m = msgs.get(i);
			assertEquals(titles[i], m.getTitle());
			// Minutes come back as text, so 10 o'clock reads "10:00".
			assertEquals("10:00", m.getHour() + ":" + m.getMin());
			assertEquals("5", m.getCustomContent().get("t"));
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(m.getDate()));
			assertEquals(weekdays[i], c.get(Calendar.DAY_OF_WEEK));
		}
		assertEquals("dishInfo.app?code=jc02", msgs.get(1).getCustomContent().get("d"));
		// The two Tuesday messages are a week apart. Integer division into days allows 6 or 7.
		long days = (f.parse(msgs.get(1).getDate()).getTime() - f.parse(msgs.get(0).getDate()).getTime()) / 86400000L;
		assertTrue(days >= 6 && days <= 7);
	}

	private void receive(String t, String d) {
		new XGBroadReceiver().onReceive(app, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
				.putExtra("cn.jpush.android.TITLE", "今日推荐").putExtra("cn.jpush.android.MESSAGE", "快来看看")
				.putExtra("cn.jpush.android.EXTRA", "[{\"t\":\"" + t + "\",\"d\":\"" + d + "\"}]"));
	}

	private String token() {
		return (String) FileManager.loadShared(app, "appInfo", "token");
	}
}
