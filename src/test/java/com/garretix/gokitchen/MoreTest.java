package com.garretix.gokitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.gokitchen.ui.FrameActivity;
import com.garretix.gokitchen.ui.home.SearchActivity;
import com.garretix.gokitchen.ui.more.Feekback;
import com.garretix.gokitchen.ui.more.LikeActivity;
import com.garretix.gokitchen.ui.more.MoreActivity;
import com.garretix.version.container.VsNotificationClick;
import com.garretix.version.container.VsNotificationUtil;
import com.garretix.version.container.VsReqInternet;
import com.garretix.version.tools.VsOption;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Both shadows replace Robolectric's own ones for every test here, so downloads in these tests go
 * through the two classes below.
 */
@Config(shadows = {MoreTest.LegacyRequest.class, MoreTest.TypedDownloads.class})
public class MoreTest extends AppTestBase {

	/** Host: an app targeting SDK 22 has legacy storage, so any folder on it may take a download. */
	@Implements(DownloadManager.Request.class)
	public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * This is the request being shadowed. Returning it keeps the builder chain working, as the
		 * real method does.
		 */
		@RealObject DownloadManager.Request real;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// The public folder is created first so the download has a place to go. This holds
			// even when no earlier test made the folder.
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return real;
		}
	}

	/** Host: Robolectric's download cursor has no media_type column; answer the request's type. */
	@Implements(DownloadManager.class)
	public static class TypedDownloads extends ShadowDownloadManager {
		@Implementation
		protected String getMimeTypeForDownloadedFile(long id) {
			// A request stored with no MIME type yields null here. The last test relies on that to
			// check the path where no installer is opened.
			CharSequence type = shadowOf(getRequest(id)).getMimeType();
			return type == null ? null : type.toString();
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	// The version library holds static state that outlives a single test, so each test starts with
	// a fresh download flag, listener and event log.
	@Before
	public void resetVersion() throws Exception {
		VsNotificationClick.isDownOk = false;
		VsOption.isOldDownLoad = true;
		VsOption.mListener = null;
		MobclickAgent.events.clear();
		// Clearing the private singleton makes the next use build a new notification helper.
		// Otherwise a notification posted by an earlier test could carry over.
		Field notifi = VsNotificationUtil.class.getDeclaredField("instance");
		notifi.setAccessible(true);
		notifi.set(null, null);
	}

	@Test
	public void moreTabShowsVersionAndOpensItsPages() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The label shows the installed package's versionName, which setVersion can change.
		assertEquals("当前版本：V1.0.0", ((TextView) more.findViewById(R.id.version)).getText().toString());
		assertEquals("market://details?id=com.garretix.gokitchen", clickOpens(more, R.id.more_hot).getDataString());
		Intent site = clickOpens(more, R.id.open);
		assertEquals("com.garretix.gokitchen.ui.WebViewActivity", site.getComponent().getClassName());
		assertEquals("http://m.recipes.example", site.getStringExtra("url"));
		assertEquals("com.garretix.gokitchen.ui.more.FavoriteActivity", clickOpens(more, R.id.more_download).getComponent().getClassName());
		assertEquals(Feekback.class.getName(), clickOpens(more, R.id.more_feekback).getComponent().getClassName());
	}

	@Test
	public void clearCachePrunesByDelSDFileRule() throws Exception {
		// Six files with rising timestamps in cache, and 40 in temp.
		File cache = folder("cache", 6);
		File temp = folder("temp", 40);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_clear).performClick();
		assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
		// Pruning runs after the toast, so the test idles before reading the folders.
		idleFor(10);
		// cache keeps its 2 newest; temp holds no more than twice its 20, so it stays whole
		String[] left = cache.list();
		Arrays.sort(left);
		// f4 and f5 have the two highest timestamps, so they are the newest.
		assertEquals("[f4, f5]", Arrays.toString(left));
		assertEquals(40, temp.list().length);
	}

	@Test
	public void guessYouLikeSearchesTheServersWordElseOpensLikeActivity() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The click must wait for the server's word; clicked earlier, it would open LikeActivity
		// instead.
		answered("getAppData");
		Intent search = clickOpens(more, R.id.more_like);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("鸡", search.getStringExtra("like_data"));

		// With no network the new activity never gets a word, so the same item falls back to
		// LikeActivity.
		setNetwork(false);
		MoreActivity offline = Robolectric.buildActivity(MoreActivity.class).setup().get();
		idleFor(10);
		assertEquals(LikeActivity.class.getName(), clickOpens(offline, R.id.more_like).getComponent().getClassName());
	}

	@Test
	public void feedbackShowsConversationAndSendsTypedText() {
		Feekback fb = Robolectric.buildActivity(Feekback.class).setup().get();
		ListView list = (ListView) fb.findViewById(R.id.feebback_reply_list);
		TextView field = (TextView) fb.findViewById(R.id.feebback_reply_content);
		// The conversation loads in the background, so the test waits for its three entries.
		waitFor(() -> list.getCount() == 3);
		assertTrue(texts(list).contains("下载后的菜谱可以离线查看。"));

		// Text that is only spaces is refused with a toast and adds nothing to the list.
		field.setText("  ");
		fb.findViewById(R.id.feebback_send).performClick();
		// The idle gives a wrongly accepted send time to show up in the count.
		idleFor(500);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getCount());

		field.setText("能加个购物清单吗");
		fb.findViewById(R.id.feebback_send).performClick();
		waitFor(() -> list.getCount() == 4);
		assertEquals("能加个购物清单吗", ((Map<?, ?>) list.getItemAtPosition(3)).get("content"));
		assertEquals("", field.getText().toString());
		// A fresh activity still shows the sent text last, so the message was kept and not just
		// added to the open list.
		Feekback again = Robolectric.buildActivity(Feekback.class).setup().get();
		ListView kept = (ListView) again.findViewById(R.id.feebback_reply_list);
		waitFor(() -> kept.getCount() > 0);
		assertEquals("能加个购物清单吗", ((Map<?, ?>) kept.getItemAtPosition(kept.getCount() - 1)).get("content"));
	}

	@Test
	public void recommendedAppsListPagesAndOpensOrDownloads() {
		// Installed before the list loads, so that app's row shows 打开 instead of 下载.
		install("com.garretix.bakehouse");
		LikeActivity like = Robolectric.buildActivity(LikeActivity.class).setup().get();
		ListView list = (ListView) like.findViewById(R.id.ui_more_like_list);
		waitFor(() -> list.getCount() == 10);
		idleFor(10);
		// A ListView has no child rows until it is measured and laid out; 480x800 fits the rows
		// checked below.
		layout(list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(Arrays.asList("1", "大厨房", "海量菜谱，天天做好菜", "120万", "下载"), texts(list.getChildAt(0)));
		assertEquals("http://img.recipe-host.example/app/bigkitchen.png", list.getChildAt(0).findViewById(R.id.like_item_app_ico).getTag());
		assertEquals(Arrays.asList("2", "烘焙小屋", "新手也能做蛋糕", "56万", "打开"), texts(list.getChildAt(1)));

		list.getChildAt(1).findViewById(R.id.like_item_btn).performClick();
		// The open button starts the launcher intent resolved for that package.
		assertEquals("com.garretix.bakehouse", shadowOf(like).getNextStartedActivity().getPackage());
		list.getChildAt(0).findViewById(R.id.like_item_btn).performClick();
		assertEquals("正在后台下载...", ShadowToast.getTextOfLatestToast());
		assertEquals("http://download.recipe-host.example/bigkitchen.apk", shadowOf(download()).getUri().toString());
		assertEquals("开始下载", notification().tickerText.toString());

		// Selecting the last of the ten rows brings the list's end into view, which is what the
		// scroll check looks for.
		list.setSelection(9);
		layout(list);
		// a page that failed is asked for again
		setNetwork(false);
		// 0 is SCROLL_STATE_IDLE, the state in which the list asks for the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		idleFor(10);
		setNetwork(true);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		// Twelve rows means the ten from the first page plus two from the second.
		waitFor(() -> list.getCount() == 12);
		idleFor(10);
		list.setSelection(11);
		layout(list);
		assertEquals(Arrays.asList("12", "家庭菜谱", "一家人的好味道", "7万", "下载"), texts(list.getChildAt(list.getChildCount() - 1)));
	}

	@Test
	public void versionLabelOffersNewerVersionWithItsButtons() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		AlertDialog offer = checkVersion(more);
		assertEquals("版本更新", shadowOf(offer).getTitle().toString());
		// The server offers 2.0.0 against the installed 1.0.0, followed by its change notes.
		assertEquals("当前版本V1.0.0，新版本V2.0.0\n1.新增菜谱收藏\n2.修复已知问题", shadowOf(offer).getMessage().toString());
		click(offer, DialogInterface.BUTTON_POSITIVE);
		assertFalse(offer.isShowing());
		assertEquals("正在后台下载...", ShadowToast.getTextOfLatestToast());
		assertEquals("http://download.recipe-host.example/gokitchen.apk", shadowOf(download()).getUri().toString());
		Notification n = notification();
		assertEquals(R.layout.vs_item_notification, n.contentView.getLayoutId());
		assertEquals(Arrays.asList("好厨房", "好厨房新版"), texts(n.contentView.apply(more, null)));

		// Refusing stores the offered version under "apkVersion".
		click(checkVersion(more), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("此版本将不再提示更新", ShadowToast.getTextOfLatestToast());
		assertEquals("2.0.0", app.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getString("apkVersion", ""));

		// A manual check still offers the refused version. Only the start check skips it, as shown
		// further down.
		AlertDialog later = checkVersion(more);
		assertEquals("稍后再说", later.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		click(later, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(later.isShowing());
	}

	@Test
	public void versionLabelClosesLoadingWhenNotNewerAndToastsFailure() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The server's version is 2.0.0. Equal and newer installs get no offer, while 1.9.9 and
		// 1.10.0 do.
		for (String installed : new String[] {"2.0.0", "2.0.1", "1.9.9", "1.10.0"}) {
			setVersion(installed);
			more.findViewById(R.id.version).performClick();
			AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(Arrays.asList("正在获取最新版本信息"), texts(loading.getWindow().getDecorView()));
			waitFor(() -> !loading.isShowing());
			idleFor(10);
			// The installed version is the failure message, so a failing pass names its case.
			assertEquals(installed, installed.startsWith("1."), ShadowAlertDialog.getLatestAlertDialog() != loading);
		}
		setNetwork(false);
		more.findViewById(R.id.version).performClick();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		idleFor(10);
		assertFalse(loading.isShowing());
		assertEquals("服务器连接错误，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateRequestHandsOverAReadableStreamOrTheErrorStatus() {
		Map<Integer, Object> got = new HashMap<>();
		// The stream is read inside the callback. A read failure is stored under -1 instead of
		// being lost on the worker thread.
		VsReqInternet.getInputStream("http://download.recipe-host.example/gokitchen.apk", (flag, url, obj) -> {
			try {
				got.put(flag, new String(((InputStream) obj).readAllBytes(), StandardCharsets.UTF_8));
			} catch (Exception e) {
				got.put(-1, e);
			}
		});
		VsReqInternet.getInputStream("http://api.recipe-host.example/nothing", (flag, url, obj) -> got.put(flag, obj));
		waitFor(() -> got.size() == 2);
		// The stub serves a zip header followed by "apk". Octal escapes \3 and \4 are the bytes 3
		// and 4.
		assertEquals("PK\3\4apk", got.get(VsReqInternet.REQ_OK));
		// On an error status, the callback gets the HTTP code as its object.
		assertEquals(404, got.get(VsReqInternet.REQ_STATE_ERROR));
	}

	@Test
	public void startCheckOffersUpdateWithoutLoadingAndNotARefusedOne() {
		Robolectric.buildActivity(FrameActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(offer).getTitle().toString());
		// The start check shows the offer alone, with no loading dialog before it.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		click(offer, DialogInterface.BUTTON_NEGATIVE);

		ShadowAlertDialog.reset();
		MobclickAgent.events.clear();
		Robolectric.buildActivity(FrameActivity.class).setup();
		// Without waiting for the answer, the null check below could pass before any dialog had a
		// chance to appear.
		answered("getAppVersionInfo");
		idleFor(10);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startCheckWithNothingNewerRecommendsAnAppNotInstalled() {
		// With nothing newer on the server, start falls through to recommending an app.
		setVersion("2.0.0");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("推荐应用", shadowOf(prompt).getTitle().toString());
		assertEquals("大厨房有更多菜谱和视频，快来试试吧！", shadowOf(prompt).getMessage().toString());
		assertEquals("以后再说", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://download.recipe-host.example/bigkitchen.apk", shadowOf(download()).getUri().toString());
		assertEquals(Arrays.asList("大厨房", "大厨房"), texts(notification().contentView.apply(frame, null)));

		// Once the recommended app is installed, start shows no prompt.
		install("com.garretix.bigkitchen");
		ShadowAlertDialog.reset();
		MobclickAgent.events.clear();
		Robolectric.buildActivity(FrameActivity.class).setup();
		answered("getPromptMessage");
		idleFor(10);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void finishedDownloadOpensInstallerAndNotificationClickFollowsIt() {
		ResolveInfo list = new ResolveInfo();
		list.activityInfo = activity("com.android.providers.downloads.ui", "DownloadList");
		// This gives the downloads-list intent an activity to resolve to, since clicking the
		// notification mid-download starts it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS), list);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		click(checkVersion(more), DialogInterface.BUTTON_POSITIVE);
		assertEquals(VsNotificationClick.class.getName(),
				shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		Robolectric.buildActivity(VsNotificationClick.class).setup();
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());

		// The request is marked successful before the completion broadcast, because the receiver
		// acts on that status.
		shadowOf(download()).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		downloadComplete();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertNotNull(installer.getData());
		assertEquals(Arrays.asList("好厨房", "下载完成"), texts(notification().contentView.apply(more, null)));
		Robolectric.buildActivity(VsNotificationClick.class).setup();
		// After completion, a notification click reopens the installer with the same file.
		assertEquals(installer.getData(), shadowOf(app).getNextStartedActivity().getData());

		// With no MIME type, completion starts nothing and removes the notification.
		download().setMimeType(null);
		downloadComplete();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(notification());
	}

	/** Waits until a response from the API path has reached its callback (its time stat is kept first). */
	private static void answered(String path) {
		// The app logs a timing event for the path before it calls the callback, so seeing the
		// path means the callback has been reached.
		waitFor(() -> MobclickAgent.events.toString().contains(path));
	}

	private void downloadComplete() {
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		idleFor(10);
	}

	private Intent clickOpens(MoreActivity more, int id) {
		more.findViewById(id).performClick();
		return shadowOf(more).getNextStartedActivity();
	}

	private static File folder(String name, int files) throws Exception {
		// The path is the app's own storage folder, under the folder name the app uses.
		File dir = new File(Environment.getExternalStorageDirectory(), "xianghagokitchen/" + name);
		dir.mkdirs();
		// Files left by an earlier call are removed so the counts are exact.
		for (File old : dir.listFiles()) {
			old.delete();
		}
		for (int i = 0; i < files; i++) {
			File f = new File(dir, "f" + i);
			f.createNewFile();
			// Timestamps rise with the index: f0 = 1,000,000 ms up to f5 = 6,000,000 ms.
			f.setLastModified(1000000L * (i + 1));
		}
		return dir;
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = activity(pkg, "Main");
		// This lets a launcher intent for the package resolve, which is what the open button
		// starts.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), main);
	}

	private static ActivityInfo activity(String pkg, String name) {
		ActivityInfo info = new ActivityInfo();
		info.packageName = pkg;
		info.name = pkg + "." + name;
		return info;
	}

	private void setVersion(String versionName) {
		// The installed package info is changed in place, so the app reads the new versionName.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	/** Taps the version label and returns the update dialog that follows the loading one. */
	private static AlertDialog checkVersion(MoreActivity more) {
		more.findViewById(R.id.version).performClick();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		// The update dialog is whichever dialog replaces the loading one; the loading one must be
		// closed by then.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != loading);
		assertFalse(loading.isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The idle runs the work the click posts.
		idleFor(10);
	}

	private static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** The request of the download kept under the key "update". */
	private DownloadManager.Request download() {
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// -1 stands for no stored download.
		return shadowOf(dm).getRequest(PreferenceManager.getDefaultSharedPreferences(app).getLong("update", -1));
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(VsOption.NOTIFICATION_ID);
	}
}
