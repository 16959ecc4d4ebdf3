/*
 * Shows one dish's detail page for the code and name passed in the launching intent. The dish json
 * comes from the local DishSqlite copy when one exists, otherwise from the dish-info API through
 * dishCallback. setViewData then spreads that json over the header, author, intro, health,
 * ingredient, steps and remark sections. setViewData and the background image load each set a
 * flag, and the handler's LOAD_DISH_OVER case reveals the content and removes the loading dialog
 * once the flags allow. The state field records whether the dish is stored locally; the favorite
 * buttons toggle it by inserting or deleting the row, and share hands name, code and image to
 * ShareActivity.
 */
package com.garretix.gokitchen.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.AppCommon;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.ShareActivity;
import com.garretix.gokitchen.adapter.AdapterSimple;
import com.garretix.gokitchen.bean.DishData;
import com.garretix.gokitchen.db.DishSqlite;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.BaseActivity;
import com.garretix.gokitchen.util.BlurImage;
import com.garretix.gokitchen.util.FileManager;
import com.garretix.gokitchen.util.Tools;
import com.garretix.gokitchen.util.XHClick;
import com.garretix.gokitchen.view.BarShare;
import com.garretix.gokitchen.view.SetDataView;
import com.garretix.gokitchen.widget.OverScrollView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DetailDish extends BaseActivity implements View.OnClickListener {

	private OverScrollView scrollView;
	//对话框
	private RelativeLayout rela_parent;

	private ImageView img_bg;
	private ImageView img_author;
	private ImageView info_bg;
	private ImageView dish_blank;
	private TextView tv_dishName;
	private TextView tv_authorName;
	private TextView tv_allClick;
	private TextView tv_info;
	private TextView tv_notice;
	private TableLayout table_burdens;
	private RelativeLayout detail_dish_health;
	private LinearLayout table_health;
	private TableLayout table_make;

	/**
	 * Filled with three entries by initRandomHealthStr and read only by setHealth's fallback
	 * branch.
	 */
	private String[] healthStrings = new String[3];//健康信息
	private int[] randomNum = new int[]{-1,-1,-1};
	private String dishCode = "" ;
	private String dishJson = "" ;
	private String imgLevel = "long";
	/**
	 * First map of the parsed dish json; it stays empty until setViewData runs, and the share
	 * branch of onClick uses that as its "not loaded yet" check.
	 */
	private Map<String, String> dishInfo = new HashMap<String, String>();//菜数据;
	private static final int LOAD_DISH = 1;
	/**
	 * Sent from setBG's image callback, both on success and on failure, to ask the handler whether
	 * the page can be revealed.
	 */
	private static final int LOAD_DISH_OVER = 2;
	//加载数据结束
	private boolean loadOver = false;
	//获取标签结束
	private boolean favOver = false;
	//加载背景结束
	private boolean blankLoadOver = false;
	//空白背景图
	private int imgResource = R.drawable.i_nopic;
	private ImageView frame_favorite;
	/**
	 * Raw dish json from the network or the local copy; empty means nothing is loaded, which the
	 * favorite branch checks before saving.
	 */
	private String jsonData = "" ;
	/**
	 * When non-null, the view counts are shown and LOAD_DISH_OVER reveals the page without waiting
	 * for the background image.
	 */
	private String dishName ;
	private DishSqlite dishSqlite ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras, dishCode stays empty and dishName stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			dishCode = bundle.getString("code") ;
			dishName = bundle.getString("name") ;
		}
		// The layout must be inflated before initView, because every findViewById there reads from
		// it.
		setContentView(R.layout.xh_detail_dish);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initView() {
		scrollView = (OverScrollView) findViewById(R.id.detail_dish_scrollView);
		img_bg = (ImageView) findViewById(R.id.detail_dish_bg);
		img_author = (ImageView) findViewById(R.id.detail_dish_author_img);
		info_bg = (ImageView) findViewById(R.id.detail_dish_info_bg);
		dish_blank = (ImageView) findViewById(R.id.detail_dish_blank);
		tv_dishName = (TextView) findViewById(R.id.detail_dish_name);
		tv_authorName = (TextView) findViewById(R.id.detail_dish_author_name);
		tv_allClick = (TextView) findViewById(R.id.detail_dish_allClick);
		tv_info = (TextView) findViewById(R.id.detail_dish_info);
		tv_notice = (TextView) findViewById(R.id.detail_dish_notice_tv);	
		detail_dish_health = (RelativeLayout) findViewById(R.id.detail_dish_health);
		table_health = (LinearLayout) findViewById(R.id.detail_dish_health_table);
		table_burdens = (TableLayout) findViewById(R.id.detail_dish_burdens_table);
		table_make = (TableLayout) findViewById(R.id.detail_dish_make_table);
		findViewById(R.id.frame_back).setOnClickListener(this);
		findViewById(R.id.title).setVisibility(View.GONE);
		findViewById(R.id.frame_search).setVisibility(View.GONE);
		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		frame_favorite = (ImageView) findViewById(R.id.frame_favorite);
		frame_favorite.setOnClickListener(this);
		findViewById(R.id.frame_favorite_linear).setOnClickListener(this);
		findViewById(R.id.frame_share).setOnClickListener(this);
		rela_parent = (RelativeLayout) findViewById(R.id.rela_parent);
	}

	/**
	 * Shows the loading dialog, then either renders the cached json at once (state true, dialog
	 * removed, stored icon shown) or starts a GET whose result arrives in dishCallback.
	 */
	private void initData() {
		setDialog(rela_parent);
		dishSqlite = DishSqlite.getInstance(this);
		DishData data = dishSqlite.queryHaveData(dishCode);
		String json = data != null ? data.getJson() : null ;
		if(data !=null && !TextUtils.isEmpty(json)){
			jsonData = json ;
			setViewData(json);
			state = true ;
			removeDialog(rela_parent);
			frame_favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame_favorite_n));
		}else{
			String url = StringManager.api_getDishInfo+"?code=" + dishCode;
			ReqInternet.in().doGet(url, dishCallback);
		}
		// This assignment comes after the cached-path setViewData call; setBG's callback reads the
		// field when it fires and sends LOAD_DISH_OVER through it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOAD_DISH_OVER:
					// Example: opened without a name, both loadOver and blankLoadOver must be
					// true; opened with a name, loadOver alone is enough. One fade animation is
					// shared by the three views.
					if (loadOver&&(dishName!=null||blankLoadOver)) {
						img_bg.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.VISIBLE);
						findViewById(R.id.frame_linear).setVisibility(View.VISIBLE);
						Animation hideAnimation = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.anim_img_alpha);
						img_bg.setAnimation(hideAnimation);
						dish_blank.setAnimation(hideAnimation);
						scrollView.setAnimation(hideAnimation);
						removeDialog(rela_parent);
					}
					break;
				}
			}
		};		
	}

	/**
	 * 随机取健康信息
	 */
	private void initRandomHealthStr(){
		//从assets文件里面获取健康信息
		String healthInfo = FileManager.getFromAssets(this, "healthInfo");
		//去对应文件方法里面解析字符
		ArrayList<Map<String, String>> array = StringManager.getListMapByJson(healthInfo);
		// Random indices fall in [0, array.size()), and the map keys drop duplicates. The loop
		// stops only after four distinct keys are held, so the health list needs at least four
		// entries.
		Random random = new Random();
		Map<Integer, String> map= new HashMap<Integer, String>();
		do {
			int newRandom = random.nextInt(array.size());
			map.put(newRandom, "");
		} while (map.size() <= 3);
		int count =0;
		// The first three keys in HashMap iteration order are used, so the choice also depends on
		// hashing, not only on the random draw.
		for(Map.Entry<Integer, String> entry : map.entrySet()){   
			if (count<3) {
				int key = entry.getKey();
				healthStrings[count++] = array.get(key).get("");
			}             
		}
	}

	/**
	 * 
	 * <p>Description: 设置背景数据 </p>
	 */
	protected void setBG(String imageUrl) {
		// 背景图片
		ReqInternet.in().loadImageFromUrl(imageUrl,
				new InternetCallback(this) {

			@Override
			public void loaded(int flag, String imgUrl, Object newImageObj) {
				Bitmap bmp = null;
				// A flag of 50 or more is treated as a successful load throughout this class. Only
				// that path blurs the image.
				if (flag >= 50) {
					bmp =  (Bitmap) newImageObj;

					Bitmap bitmap = BlurImage.BoxBlurFilter(bmp,8,8,7);
					img_bg.setImageBitmap(bitmap);
					blankLoadOver = true;
					handler.sendEmptyMessage(LOAD_DISH_OVER);
				}else{
					// On failure, the i_nopic drawable is decoded for the placeholder instead; it
					// counts as the loaded background.
					InputStream is = dish_blank.getResources().openRawResource(imgResource);
					bmp =Tools.inputStreamTobitmap(is);
					blankLoadOver = true;
					handler.sendEmptyMessage(LOAD_DISH_OVER);
				}
				// The unblurred download, or the placeholder, goes into dish_blank, with its
				// height set to two thirds of the screen width; a 1080 px wide screen gives 720
				// px.
				if(bmp !=null){
					dish_blank.setImageBitmap(bmp);
					dish_blank.getLayoutParams().height = Tools.getWindowPx(DetailDish.this).widthPixels * 2/3;
				}
			}
		}, imgLevel);
	}

	/**
	 * 
	 * <p>Description: 创作者信息 </p>
	 */
	protected void setAuthor(String json) {
		// Only the first author entry is used, so the customer json is expected to hold at least
		// one.
		Map<String, String> map = StringManager.getListMapByJson(json).get(0);
		tv_authorName.setText(map.get("nickName"));
		// A nickname that measures no wider than dp_51 gets its label widened to dp_51 and
		// centered, so short names sit under the avatar.
		if (Tools.getMeasureWidth(tv_authorName)<=Tools.getDimen(this,R.dimen.dp_51)) {
			tv_authorName.getLayoutParams().width = Tools.getDimen(this,R.dimen.dp_51);
			tv_authorName.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		// 头像
		String img = map.get("img");
		if (img != null) {
			ReqInternet.in().loadImageFromUrl(img, new InternetCallback(this) {

				@Override
				public void loaded(int flag, String imgUrl, Object newImageObj) {
					// Success crops the avatar with rounded corners of radius dp_100; any other
					// flag falls back to the default user icon.
					if (flag >= 50) {
						Bitmap bmp = Tools.toRoundCorner(getResources(),
								(Bitmap) newImageObj, 1, Tools.getDimen(getApplicationContext(), R.dimen.dp_100));
						img_author.setImageBitmap(bmp);
					} else {
						img_author.setImageResource(R.drawable.z_dish_detail_default_user_ico);// 获取图片失败，设置默认的图片
					}
				}
			}, imgLevel);
		} else {
			img_author.setImageResource(R.drawable.z_dish_detail_default_user_ico);// 没有图片，设置默认的图片
		}
	}

	/**
	 * 
	 * <p>Description: 菜品介绍 </p>
	 */
	protected void setInfo(String json) {
		// The whole parent container is toggled, not just the text, so an empty intro removes its
		// section; json must be non-null.
		if (json.length() > 0) {
			tv_info.setText(json);
			setParentVisibility(tv_info, View.VISIBLE);
		} else {
			setParentVisibility(tv_info, View.GONE);
		}
	}

	/**
	 * 
	 * <p>Description: 健康 </p>
	 */
	protected void setHealth(String json) {
		// Each newline-separated line of the server text becomes its own white, shadowed TextView.
		// The size is parsed from the sp_13 dimen string with its "sp" suffix removed.
		if (json.length() > 0) {
			String[] healthStrs = json.split("\n");
			for (int i = 0; i < healthStrs.length; i++) {
				TextView tv = new TextView(this);
				tv.setTextSize(Float.parseFloat(getResources().getString(R.dimen.sp_13).replace("sp", "")));
				tv.setText(healthStrs[i]);
				tv.setTextColor(Color.parseColor("#FFFFFF"));
				tv.setShadowLayer(1f, 0f, 1f, Color.parseColor("#5B5650"));
				tv.setLineSpacing(Tools.getDimen(this,R.dimen.dp_8),1.0f);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				table_health.addView(tv, lp);
			}
		} else {
			// No server text: the random strings are still added, but the parent is hidden, so the
			// section is not shown.
			for (int i = 0; i < healthStrings.length; i++) {
				TextView tv = new TextView(this);
				tv.setTextSize(Float.parseFloat(getResources().getString(R.dimen.sp_13).replace("sp", "")));
				tv.setText(healthStrings[i]);
				tv.setTextColor(Color.parseColor("#FFFFFF"));
				tv.setShadowLayer(1f, 0f, 1f, Color.parseColor("#5B5650"));
				tv.setLineSpacing(Tools.getDimen(this,R.dimen.dp_8),1.0f);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				table_health.addView(tv, lp);
			}
			setParentVisibility(table_health, View.GONE);
		}
	}

	/**
	 * 
	 * <p>Description: 食材 </p>
	 */
	protected void setBurden(String json) {
		ArrayList<Map<String, String>> burdenList = StringManager.getListMapByJson(json);
		if (burdenList.size() > 0) {
			for(int i = 0;i<burdenList.size();i++){
				Map<String, String> map = burdenList.get(i);
				// A missing or empty quantity is replaced with a default amount text before
				// binding, so no row shows a blank count.
				if(map.get("content")==null||map.get("content").length() == 0){
					map.put("content","适量");
				}
			}
			AdapterSimple adapter_burden = new AdapterSimple(table_burdens, burdenList,
					R.layout.xh_detail_dish_item_burdens, new String[] { "name", "content" }, new int[] { R.id.durden_text,
					R.id.durden_count }, false);
			// Binds the rows into the table in one column; the supplied click handler does
			// nothing.
			SetDataView.view(table_burdens, 1, adapter_burden, null, new SetDataView.ClickFunc[] { new SetDataView.ClickFunc() {
				@Override
				public void click(int position, View v) {}
			} }, -1, LayoutParams.WRAP_CONTENT);
			setParentVisibility(table_burdens, View.VISIBLE);
		} else {
			setParentVisibility(table_burdens, View.GONE);
		}
	}

	/**
	 * 
	 * <p>Description: 做法 </p>
	 */
	protected void setMakes(String json) {
		ArrayList<Map<String, String>> makesList = StringManager.getListMapByJson(json);
		if (makesList.size() > 0) {
			for(int i = 0; i < makesList.size(); i++){
				Map<String, String> map = makesList.get(i);
				// Adds a display number per step, e.g. the third step gets "3.".
				map.put("num", (i+1)+".");
			}
			AdapterSimple adapterSimple =  new AdapterSimple(table_make, makesList,
					R.layout.xh_detail_dish_item_make,
					new String[] { "num", "info", "img" }, new int[] {
					R.id.make_num, R.id.make_text, R.id.make_img }, false);
			// Step images are sized to 65% of screen width; 1080 px gives 702 px.
			adapterSimple.imgWidth = (int)(Tools.getWindowPx(this).widthPixels*0.65f);
			adapterSimple.imgLevel = imgLevel;
			adapterSimple.imgResource = imgResource;
			SetDataView.view(table_make, 1,adapterSimple, null, null, -1, LayoutParams.WRAP_CONTENT);
			setParentVisibility(table_make, View.VISIBLE);
		} else {
			setParentVisibility(table_make, View.GONE);
		}
	}

	/**
	 * 
	 * <p>Description: 备注</p>
	 */
	protected void setRemark(String json) {
		if (json.length() > 0) {
			tv_notice.setText(json);
			setParentVisibility(tv_notice, View.VISIBLE);
		} else {
			setParentVisibility(tv_notice, View.GONE);
		}
	}

	/**
	 * 
	 * <p>Description: 该view的父布局设置Visibility</p>
	 *
	 * @param view
	 * @param visibility
	 */
	private void setParentVisibility(View view, int visibility) {
		// Sections are shown or hidden through their container, so each view passed in must have a
		// ViewGroup parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		parent.setVisibility(visibility);
	}
	/**
	 * True while the dish is stored locally: set by initData when the cached copy is found, by a
	 * save, and cleared by deleteDB.
	 */
	private boolean state = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_back:
			finish();
			break;
		case R.id.frame_favorite_linear:
		case R.id.frame_favorite:
			// The icon, toast and state follow this branch; after a delete no row of this dish is
			// left, so state turns false.
			if(state){
				//删除本地的收藏
				deleteDB();
				frame_favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame_favorite_p));
				setResult(RESULT_OK);
				Toast.makeText(DetailDish.this, "已取消下载", Toast.LENGTH_SHORT).show();
			}else{
				// Returns before the icon, state or analytics event change, so a tap during
				// loading has no effect beyond the toast.
				if (jsonData.length() == 0) {// 菜谱还没加载完
					AppCommon.showToast(this, "正在加载数据,请稍后下载...");
					return;
				}
				frame_favorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.frame_favorite_n));
				//存入本地
				insertDB();
				Toast.makeText(DetailDish.this, "已下载", Toast.LENGTH_SHORT).show();
				state = true ;
			}
			// Reports the state as it stands after the toggle.
			XHClick.onEvent(this, "dishFav",state?"下载":"取消下载");
			break;
		case R.id.frame_share:
			// Sharing needs the parsed name, code and image, so it waits until setViewData has
			// filled dishInfo.
			if(dishInfo.size()==0){
				AppCommon.showToast(this, "正在加载数据,请稍后分享...");
				return;
			}
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("type", BarShare.IMG_TYPE_WEB);
			intent.putExtra("title", dishInfo.get("name") + "的做法，超详细！");
			intent.putExtra("clickUrl", "http://www.recipes.example/caipu/" + dishInfo.get("code") +".html");
			intent.putExtra("content", "超正宗的"+dishInfo.get("name")+"做法，看的我都流口水了，推荐你也试试。（烘焙小屋）");
			intent.putExtra("imgUrl",dishInfo.get("img"));
			startActivity(intent);
			break;
		}
	}

	private void doFavorite(View parent) {
	}
	/**
	 * On success the raw json is kept in jsonData before rendering, so a later save stores it; the
	 * dialog is then removed by the handler. On failure the dialog is removed here and the
	 * returned object's text is shown.
	 */
	private InternetCallback dishCallback = new InternetCallback(this){
		@Override
		public void loaded(int flag, String url, Object returnObj) {
			if(flag>=50){
				jsonData = (String) returnObj ;
				setViewData(jsonData);
			}else{
				removeDialog(rela_parent);
				AppCommon.showToast(DetailDish.this, returnObj.toString());
			}
		}
	};
	private void insertDB() {
		// jsonData holds the shown json, from the network load or from the local copy.
		if (jsonData!=null) {
			DishSqlite dishSqlite = DishSqlite.getInstance(this);
			// The icon is pressed only when the insert reports exactly one row.
			int num = dishSqlite.insert(this,dishCode, jsonData);
			if(num == 1){
				frame_favorite.setPressed(true);
			}
		}
	}
	private void deleteDB() {
		DishSqlite dishSqlite = DishSqlite.getInstance(this);
		// state is cleared only when there is a code to delete; with an empty code it stays true.
		if (dishCode!=null&&!dishCode.equals("")) {
			dishSqlite.deleteCode(dishCode);
			state = false ;
		}
	}

	private Handler handler ;
	/**
	 * Builds every section from the first map of the json and sets loadOver last. It sends no
	 * message itself, so the reveal is triggered from setBG's callback.
	 */
	private void setViewData(Object returnObj) {

		dishInfo = StringManager.getListMapByJson(returnObj).get(0);
		tv_dishName.setText(dishInfo.get("name"));
		// Without a name the counts line is kept in layout but made invisible.
		if(dishName == null ){
			tv_allClick.setVisibility(View.INVISIBLE);
		}else{
			tv_allClick.setText(dishInfo.get("allClick") + "浏览/" + dishInfo.get("favorites") + "收藏");
		}
		// 背景
		setBG(dishInfo.get("img"));
		//创作者
		setAuthor(dishInfo.get("customer"));
		//菜品介绍
		setInfo(dishInfo.get("info"));
		//健康标签
		setHealth(dishInfo.get("healthStr"));			
		//详细信息 ———— 菜品食材
		setBurden(dishInfo.get("burden"));
		//做法
		setMakes(dishInfo.get("makes"));
		// 备注
		setRemark(dishInfo.get("remark"));
		//加载数据成功
		loadOver = true;
	}
}
