package com.garretix.gokitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.gokitchen.ui.WebViewActivity;
import com.garretix.gokitchen.ui.classify.TwoClassifyActivity;
import com.garretix.gokitchen.ui.home.HomeActivity;
import com.garretix.gokitchen.ui.home.SearchActivity;
import com.garretix.gokitchen.util.FileManager;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSearchTest extends AppTestBase {

	@Before
	public void clearHistory() {
		// An empty history file before each test, so the history assertions start from nothing.
		FileManager.saveFile(FileManager.file_searchHis, "", false);
	}

	@Test
	public void homeShowsFirstKnowledgeItemAndOpensItsLinks() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TextView title = (TextView) home.findViewById(R.id.home_know_data);
		ImageView image = (ImageView) home.findViewById(R.id.home_know_image);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("炒菜时先放盐还是后放盐", title.getText().toString());
		// The 120x90 picture comes back as a 90x90 circle.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 90);
		Bitmap round = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(90, round.getHeight());
		// A transparent corner and an opaque centre show that the picture was cut round.
		assertEquals(0, round.getPixel(0, 0) >>> 24);
		assertEquals(255, round.getPixel(round.getWidth() / 2, round.getHeight() / 2) >>> 24);

		// All three views open the same knowledge page, code 101.
		for (int id : new int[] {R.id.home_know, R.id.home_know_data, R.id.home_know_rela}) {
			home.findViewById(id).performClick();
			Intent it = shadowOf(home).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
			assertEquals("101", it.getStringExtra("code"));
		}
		home.findViewById(R.id.bar_search_layout_cover).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		TextView market = (TextView) home.findViewById(R.id.open_market_url);
		assertTrue((market.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
		market.performClick();
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.garretix", view.getDataString());
	}

	@Test
	public void homeToastsWithoutNetworkOrOnFailureAndAsksAgainOnResume() throws Exception {
		setNetwork(false);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		assertTrue(ShadowToast.showedToast("当前网络异常，请检查网络"));
		setNetwork(true);
		// A port that is closed right away makes the request fail with a connection error.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			// Nothing is shown yet, so resuming sends the request again.
			home.pause().resume();
			waitFor(() -> ShadowToast.showedToast("连接异常，请检查网络或重试"));
		} finally {
			// Restored in finally so later requests reach the test server.
			System.setProperty("http.proxyPort", port);
		}
		TextView title = (TextView) home.get().findViewById(R.id.home_know_data);
		home.pause().resume();
		waitFor(() -> title.getText().length() > 0);
		// Once shown, coming back asks nothing: no request, so no network-error toast either.
		setNetwork(false);
		int toasts = ShadowToast.shownToastCount();
		home.pause().resume();
		idleFor(100);
		assertEquals(toasts, ShadowToast.shownToastCount());

		// A phone without a mobile data radio goes by wifi alone.
		setNetwork(true);
		// A null mobile entry stands for a phone without a mobile data radio.
		shadowOf((ConnectivityManager) home.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		TextView wifiOnly = (TextView) Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.home_know_data);
		waitFor(() -> wifiOnly.getText().length() > 0);
	}

	@Test
	public void webViewLoadsKnowledgeOrUrlAndClosesWithoutOne() {
		WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("code", "101"));
		assertEquals("http://m.recipe-host.example/zhishi/101.html", loaded(page));
		page = open(WebViewActivity.class, new Intent().putExtra("url", "http://m.recipe-host.example/a.html"));
		assertEquals("http://m.recipe-host.example/a.html", loaded(page));
		page.findViewById(R.id.frame_back).performClick();
		assertTrue(page.isFinishing());
		// Only created, with no code or url, so the page toasts and finishes.
		page = Robolectric.buildActivity(WebViewActivity.class).create().get();
		assertEquals("页面地址错误", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void searchListsMatchingDishesAndRemembersKeyword() {
		SearchActivity search = open(SearchActivity.class, new Intent());
		((EditText) search.findViewById(R.id.ed_search_main)).setText("鸡");
		search.findViewById(R.id.btn_search_main).performClick();
		Intent list = shadowOf(search).getNextStartedActivity();
		assertEquals(TwoClassifyActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("鸡", list.getStringExtra("name"));
		TwoClassifyActivity dishes = Robolectric.buildActivity(TwoClassifyActivity.class, list).setup().get();
		View grid = dishes.findViewById(R.id.class_gridView);
		idleFor(1000);
		waitFor(() -> texts(grid).contains("香菇炖鸡"));
		assertEquals(Arrays.asList("宫保鸡丁", "可乐鸡翅", "白切鸡", "辣子鸡", "香菇炖鸡"), texts(grid));

		search = open(SearchActivity.class, new Intent());
		assertEquals(Arrays.asList("鸡"), history(search));
		ListView rows = (ListView) search.findViewById(R.id.list_search);
		// Tapping a history row searches for its word again.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("鸡", shadowOf(search).getNextStartedActivity().getStringExtra("name"));
	}

	@Test
	public void searchHistoryIsNewestFirstWithoutRepeatsAndBlankOpensNothing() {
		// A like_data extra starts a search as soon as the page opens.
		SearchActivity search = open(SearchActivity.class, new Intent().putExtra("like_data", "鱼"));
		assertEquals("鱼", shadowOf(search).getNextStartedActivity().getStringExtra("name"));
		EditText field = (EditText) search.findViewById(R.id.ed_search_main);
		field.setText("鸡");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("鸡", shadowOf(search).getNextStartedActivity().getStringExtra("name"));
		field.setText("鱼");
		search.findViewById(R.id.btn_search_main).performClick();
		assertEquals(Arrays.asList("鱼", "鸡"), history(search));
		// One keyword per line ending in CRLF, newest first. Searching 鱼 again moves it to the
		// front rather than adding a second copy.
		assertEquals("鱼\r\n鸡\r\n", FileManager.loadFile(FileManager.file_searchHis));

		shadowOf(search).clearNextStartedActivities();
		// Input of only spaces counts as blank.
		field.setText("  ");
		search.findViewById(R.id.btn_search_main).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(Arrays.asList("鱼", "鸡"), history(search));

		search.findViewById(R.id.search_his_clean_img).performClick();
		assertEquals(Arrays.asList(), history(search));
		assertEquals("", FileManager.loadFile(FileManager.file_searchHis));
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String loaded(WebViewActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.mywebview)).getLastLoadedUrl();
	}

	/** The history rows the list shows. */
	private static List<String> history(SearchActivity search) {
		View rows = search.findViewById(R.id.list_search);
		idleFor(10);
		// Measured and laid out at a fixed 1080x1920, so the list has child rows for texts() to
		// read.
		rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 1920);
		return texts(rows);
	}
}
