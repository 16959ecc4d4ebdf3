package com.garretix.gokitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.gokitchen.ui.classify.ClassifyActivity;
import com.garretix.gokitchen.ui.classify.OneClassifyActivity;
import com.garretix.gokitchen.ui.classify.TwoClassifyActivity;
import com.garretix.gokitchen.ui.home.DetailDish;
import com.garretix.gokitchen.ui.home.SearchActivity;
import com.garretix.gokitchen.widget.GridViewWithHeaderAndFooter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the category tab, the dish list of one category or search word, and the
 * sub-category list.
 */
public class ClassifyTest extends AppTestBase {

	@Test
	public void classifyTabShowsEightCategoriesAndOpensOne() {
		ClassifyActivity tab = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		GridView grid = (GridView) tab.findViewById(R.id.classify_gridview);
		assertEquals(Arrays.asList("家常", "特色", "养生", "创意", "儿童", "烘焙", "瘦身", "火锅"), texts(grid));
		// Drawables are numbered from 1, so grid position i shows classify_(i + 1). Position 0
		// shows classify_1.
		for (int i = 0; i < 8; i++) {
			Drawable pic = grid.getChildAt(i).findViewById(R.id.classify_rela).getBackground();
			assertEquals(tab.getResources().getIdentifier("classify_" + (i + 1), "drawable", tab.getPackageName()),
					shadowOf(pic).getCreatedFromResId());
		}
		shadowOf(grid).performItemClick(0);
		assertOpened(tab, TwoClassifyActivity.class, "name", "家常");
	}

	@Test
	public void dishListLoadsPagesUntilAShortPage() throws Exception {
		TwoClassifyActivity two = Robolectric.buildActivity(TwoClassifyActivity.class,
				new Intent().putExtra("name", "家常")).setup().get();
		GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) two.findViewById(R.id.class_gridView);
		// The grid stays hidden until the first page of dishes has arrived.
		assertEquals(View.GONE, grid.getVisibility());
		// Runs a second of scheduled work, then polls until the first page is shown.
		idleFor(1000);
		waitFor(() -> grid.getVisibility() == View.VISIBLE);
		assertEquals(10, grid.getCount());
		assertEquals(Arrays.asList("宫保鸡丁"), texts(grid.getChildAt(0)));
		// the removed loading view's dots stop moving
		TextView dots = (TextView) two.progressBar.findViewById(R.id.tv_load);
		// Real time passes here as well as the looper clock, so dots that were still animating
		// would change the text.
		idleFor(10);
		String dotsShown = dots.getText().toString();
		Thread.sleep(1700);
		idleFor(10);
		assertEquals(dotsShown, dots.getText().toString());
		ImageView pic = (ImageView) grid.getChildAt(0).findViewById(R.id.item_home_img);
		assertEquals("http://img.recipe-host.example/dish/jc01.png", pic.getTag());
		// The picture starts as the i_nopic placeholder. The wait ends when the loaded image
		// replaces it.
		waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.i_nopic);

		scrollToEnd(grid);
		// Selecting the last position again after the drag brings the footer row into the laid-out
		// children that texts() reads.
		grid.setSelection(grid.getCount() - 1);
		idleFor(10);
		List<String> shown = texts(grid);
		// The last two rows are the last dish of page 1 and the loading footer.
		assertEquals(Arrays.asList("回锅肉", "加载中..."), shown.subList(shown.size() - 2, shown.size()));
		idleFor(1000);
		// Page 1 has 10 dishes and page 2 has 3, so 10 + 3 = 13.
		waitFor(() -> grid.getCount() == 13);
		assertEquals(0, grid.getFooterViewCount());
		// page 2 (3 dishes) is shorter than page 1: scrolling to the end loads nothing more
		scrollToEnd(grid);
		assertEquals(0, grid.getFooterViewCount());
		shown = texts(grid);
		assertEquals("蒜蓉西兰花", shown.get(shown.size() - 1));

		// Position 12 is the 13th dish, the last one on page 2.
		shadowOf(grid).performItemClick(12);
		Intent dish = assertOpened(two, DetailDish.class, "name", "蒜蓉西兰花");
		assertEquals("jc13", dish.getStringExtra("code"));
		two.findViewById(R.id.frame_search).performClick();
		assertOpened(two, SearchActivity.class, null, null);
		two.findViewById(R.id.frame_back).performClick();
		assertTrue(two.isFinishing());
	}

	@Test
	public void dishListWithoutNetworkRetriesPageOne() {
		setNetwork(false);
		TwoClassifyActivity two = Robolectric.buildActivity(TwoClassifyActivity.class,
				new Intent().putExtra("name", "家常")).setup().get();
		View noNet = two.findViewById(R.id.no_network_linear);
		assertEquals(Arrays.asList("网络连接失败，请检查网络", "重新加载"), texts(noNet));
		setNetwork(true);
		two.findViewById(R.id.no_network_but).performClick();
		assertEquals(View.GONE, noNet.getVisibility());
		GridView grid = (GridView) two.findViewById(R.id.class_gridView);
		idleFor(1000);
		waitFor(() -> grid.getVisibility() == View.VISIBLE);
		assertEquals(10, grid.getCount());
		assertEquals(Arrays.asList("宫保鸡丁"), texts(grid.getChildAt(0)));
	}

	@Test
	public void subCategoriesListGroupsAndOpenAnItem() {
		OneClassifyActivity one = openOne("家常");
		ListView list = (ListView) one.findViewById(R.id.classify_one_listview);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(Arrays.asList("荤菜", "鸡", "排骨", "肉", "素菜", "豆腐", "土豆", "西兰花", "黄瓜"), texts(list));
		ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(0).findViewById(R.id.listview)).getChildAt(0);
		assertEquals("http://img.recipe-host.example/tag/t12.png", row.getChildAt(1).findViewById(R.id.item_image).getTag());
		row.getChildAt(1).performClick();
		assertOpened(one, TwoClassifyActivity.class, "name", "排骨");
	}

	@Test
	public void subCategoriesOfAnUnknownNameOrAFailedRequest() {
		OneClassifyActivity one = openOne("特色");
		// A name with no sub-categories closes this page and opens the dish list for that name
		// directly.
		waitFor(one::isFinishing);
		assertOpened(one, TwoClassifyActivity.class, "name", "特色");

		setNetwork(false);
		one = openOne("家常");
		// Retrying without a network shows a toast rather than the list.
		one.findViewById(R.id.no_network_but).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络错误，请检查网络或重试", ShadowToast.getTextOfLatestToast());
	}

	private static OneClassifyActivity openOne(String name) {
		return Robolectric.buildActivity(OneClassifyActivity.class, new Intent().putExtra("name", name)).setup().get();
	}

	/**
	 * A null key skips the extra check. The intent is returned so callers can check further
	 * extras.
	 */
	private static Intent assertOpened(Activity from, Class<?> cls, String key, String value) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		if (key != null) {
			assertEquals(value, next.getStringExtra(key));
		}
		return next;
	}

	/** Jumps to the last item, then a slow short drag and release: the grid reports scrolling, then idle. */
	private static void scrollToEnd(GridView grid) {
		// Jumps to the end first, so the drag and release happen at the end of the list.
		grid.setSelection(grid.getCount() - 1);
		idleFor(10);
		long t = SystemClock.uptimeMillis();
		float x = grid.getWidth() / 2f, y = grid.getHeight() / 2f;
		// DOWN at t, two MOVEs 60 px lower at t+500 and t+1000, and UP at t+1500. The drag is
		// slow, so no fling follows and the grid goes idle at once.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, actions[i], x, i == 0 ? y : y + 60, 0));
		}
		idleFor(10);
	}
}
