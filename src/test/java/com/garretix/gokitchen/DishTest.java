package com.garretix.gokitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;

import com.garretix.gokitchen.db.DishSqlite;
import com.garretix.gokitchen.ui.home.DetailDish;
import com.garretix.gokitchen.ui.more.FavoriteActivity;
import com.garretix.gokitchen.ui.more.MoreActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The dish page, saving it for offline reading, sharing it, and the my-downloads list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DishTest extends AppTestBase {

	/**
	 * Checks every section of a fully filled dish, in page order.
	 */
	@Test
	public void dishPageShowsTheLoadedDish() {
		DetailDish d = shown(open("jc01", "宫保鸡丁"));
		assertEquals(Arrays.asList("宫保鸡丁", "1520浏览/86收藏", "小厨娘", "简介", "川菜经典，鸡肉滑嫩，花生香脆，咸甜微辣。",
				"健康", "高蛋白", "开胃下饭", "食材", "鸡胸肉", "250克", "花生米", "50克", "干辣椒", "8个", "葱", "1根",
				"做法", "1.", "鸡丁加料酒、淀粉腌10分钟。", "2.", "炸香花生米和干辣椒，下鸡丁炒至变色。", "3.", "倒入糖醋汁，大火翻匀出锅。",
				"小贴士", "花生米最后放更脆。"), texts(d.findViewById(R.id.detail_dish_scrollView)));
		ImageView bg = (ImageView) d.findViewById(R.id.detail_dish_bg);
		assertEquals(View.VISIBLE, bg.getVisibility());
		// The background shows the whole loaded picture, 120 px wide.
		assertEquals(120, bitmap(bg).getWidth());
		Bitmap avatar = bitmap((ImageView) d.findViewById(R.id.detail_dish_author_img));
		// Alpha is the top byte. A transparent corner and an opaque centre show that the avatar is
		// cut round.
		assertEquals(0, avatar.getPixel(0, 0) >>> 24);
		assertEquals(0xff, avatar.getPixel(60, 45) >>> 24);
		TableLayout steps = (TableLayout) d.findViewById(R.id.detail_dish_make_table);
		for (int i = 0; i < 3; i++) {
			ImageView img = (ImageView) steps.getChildAt(i).findViewById(R.id.make_img);
			assertEquals("http://img.recipe-host.example/dish/jc01_" + (i + 1) + ".png", img.getTag());
			// Step pictures load on their own, so the test waits for each one to reach the full
			// 120 px.
			waitFor(() -> bitmap(img).getWidth() == 120);
		}
	}

	@Test
	public void dishPageHidesEmptySectionsAndFillsDefaults() {
		// Without a name extra the allClick view stays invisible, and an author with no picture
		// gets the default icon.
		DetailDish noName = shown(open("jc03", null));
		assertEquals(View.INVISIBLE, noName.findViewById(R.id.detail_dish_allClick).getVisibility());
		ImageView author = (ImageView) noName.findViewById(R.id.detail_dish_author_img);
		assertEquals(R.drawable.z_dish_detail_default_user_ico, shadowOf(author.getDrawable()).getCreatedFromResId());
		List<String> noHealth = texts(shown(open("jc04", "麻婆豆腐")).findViewById(R.id.detail_dish_scrollView));
		assertFalse(noHealth.contains("健康"));
		List<String> noInfo = texts(shown(open("jc05", "番茄炒蛋")).findViewById(R.id.detail_dish_scrollView));
		assertFalse(noInfo.contains("简介"));
		assertFalse(noInfo.contains("小贴士"));
		List<String> salt = texts(shown(open("jc06", "可乐鸡翅")).findViewById(R.id.detail_dish_scrollView));
		// An ingredient with no amount is followed by 适量.
		assertEquals("适量", salt.get(salt.indexOf("盐") + 1));
	}

	@Test
	public void favouriteButtonSavesAndRemovesTheDish() {
		DetailDish d = shown(open("jc01", null));
		// Opened before saving, so the test can check that the save leaves an earlier handle open.
		SQLiteDatabase reading = DishSqlite.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		d.findViewById(R.id.frame_favorite).performClick();
		assertEquals("已下载", ShadowToast.getTextOfLatestToast());
		assertTrue(reading.isOpen());
		assertTrue(stored("jc01").contains("宫保鸡丁"));
		d.findViewById(R.id.frame_favorite).performClick();
		assertEquals("已取消下载", ShadowToast.getTextOfLatestToast());
		// Removing the dish sets RESULT_OK. The downloads list uses this to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertNull(stored("jc01"));
	}

	@Test
	public void savedDishOpensOfflineAndIsSavedAgainWithItsData() {
		save("jc01");
		String json = stored("jc01");
		setNetwork(false);
		DetailDish d = shown(open("jc01", null));
		assertTrue(texts(d.findViewById(R.id.detail_dish_scrollView)).contains("花生米最后放更脆。"));
		// Removing and then saving again while offline must store the same JSON, taken from the
		// local copy.
		d.findViewById(R.id.frame_favorite).performClick();
		d.findViewById(R.id.frame_favorite).performClick();
		assertEquals(json, stored("jc01"));
	}

	@Test
	public void shareAndSaveWaitForTheDishThenTheShareSheetOpens() {
		// the unknown dish fails to load: the loading view goes and the server's message shows
		DetailDish loading = open("zz99", null);
		// The loading view is detached once the failed request ends.
		waitFor(() -> loading.progressBar.getParent() == null);
		assertTrue(ShadowToast.showedToast("菜谱不存在"));
		loading.findViewById(R.id.frame_share).performClick();
		assertEquals("正在加载数据,请稍后分享...", ShadowToast.getTextOfLatestToast());
		// Sharing starts nothing until a dish has loaded.
		assertNull(shadowOf(loading).getNextStartedActivity());
		loading.findViewById(R.id.frame_favorite).performClick();
		assertEquals("正在加载数据,请稍后下载...", ShadowToast.getTextOfLatestToast());
		assertNull(stored("zz99"));

		DetailDish d = shown(open("jc01", null));
		d.findViewById(R.id.frame_share).performClick();
		Intent toShare = shadowOf(d).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("宫保鸡丁的做法，超详细！", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("超正宗的宫保鸡丁做法，看的我都流口水了，推荐你也试试。（烘焙小屋） http://www.recipes.example/caipu/jc01.html",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());
	}

	@Test
	public void myDownloadsListsOpensEditsAndDeletes() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_download).performClick();
		Intent toList = shadowOf(more).getNextStartedActivity();
		assertEquals(FavoriteActivity.class.getName(), toList.getComponent().getClassName());
		FavoriteActivity empty = Robolectric.buildActivity(FavoriteActivity.class, toList).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.favorite_rela).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.favorite_listview).getVisibility());

		save("jc01");
		save("jc02");
		// A row with empty JSON, saved between the others. The list must skip it.
		DishSqlite.getInstance(RuntimeEnvironment.getApplication()).insert(RuntimeEnvironment.getApplication(), "jc09", "");
		save("jc03");
		FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class, toList).setup().get();
		ListView lv = (ListView) f.findViewById(R.id.favorite_listview);
		// The newest save comes first: jc03, then jc02, then jc01.
		assertEquals(Arrays.asList("鱼香肉丝", "红烧肉", "宫保鸡丁"), rows(lv));
		ImageView picture = (ImageView) lv.getChildAt(0).findViewById(R.id.favorite_listview_image);
		assertEquals("http://img.recipe-host.example/dish/jc03.png", picture.getTag());
		waitFor(() -> bitmap(picture).getWidth() == 120);

		// the unreadable jc09 row is not shown: the second row shown is jc02
		IntentForResult opened = tapRow(f, lv, 1);
		assertEquals("jc02", opened.intent.getStringExtra("code"));
		DetailDish removed = shown(Robolectric.buildActivity(DetailDish.class, opened.intent).setup().get());
		removed.findViewById(R.id.frame_favorite).performClick();
		// Hands the detail page's result back to the list as if returning from it. The list then
		// drops jc02.
		shadowOf(f).receiveResult(opened.intent, shadowOf(removed).getResultCode(), null);
		assertEquals(Arrays.asList("鱼香肉丝", "宫保鸡丁"), rows(lv));

		f.findViewById(R.id.frame_edit).performClick();
		// In edit mode the button reads 完成 and every row shows its delete control.
		assertEquals("完成", texts(f.findViewById(R.id.frame_edit)).get(0));
		assertEquals(2, rows(lv).size());
		for (int i = 0; i < lv.getChildCount(); i++) {
			assertEquals(View.VISIBLE, lv.getChildAt(i).findViewById(R.id.favorite_listview_delete).getVisibility());
		}
		lv.getChildAt(0).findViewById(R.id.favorite_listview_delete).performClick();
		assertEquals(Arrays.asList("宫保鸡丁"), rows(lv));
		assertNull(stored("jc03"));
		// After jc03 is deleted, row 0 is jc01.
		assertEquals("jc01", tapRow(f, lv, 0).intent.getStringExtra("code"));
		lv.getChildAt(0).findViewById(R.id.favorite_listview_delete).performClick();
		// Deleting the last row brings back the empty view.
		assertEquals(View.VISIBLE, f.findViewById(R.id.favorite_rela).getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
	}

	private static DetailDish open(String code, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailDish.class).putExtra("code", code);
		// The name extra is only added when given, so tests can cover a missing name.
		if (name != null) {
			intent.putExtra("name", name);
		}
		return Robolectric.buildActivity(DetailDish.class, intent).setup().get();
	}

	/** Waits until the page is revealed. */
	private static DetailDish shown(DetailDish d) {
		waitFor(() -> d.findViewById(R.id.detail_dish_scrollView).getVisibility() == View.VISIBLE);
		return d;
	}

	private static void save(String code) {
		shown(open(code, null)).findViewById(R.id.frame_favorite).performClick();
	}

	private static String stored(String code) {
		return DishSqlite.getInstance(RuntimeEnvironment.getApplication()).queryHaveData(code).getJson();
	}

	private static Bitmap bitmap(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/** The row texts after the list laid out its rows again. */
	private static List<String> rows(ListView lv) {
		// Lets the list lay out its rows again after the data changed.
		idleFor(100);
		return texts(lv);
	}

	private static IntentForResult tapRow(FavoriteActivity f, ListView lv, int position) {
		shadowOf(lv).performItemClick(position);
		IntentForResult started = shadowOf(f).getNextStartedActivityForResult();
		// Rows start the dish page with request code 100. receiveResult above relies on this code.
		assertEquals(100, started.requestCode);
		return started;
	}
}
