/*
 * Hosts the home, classify and more screens as tabs inside this one activity through a
 * LocalActivityManager, and passes its own resume, pause and destroy events on to the embedded
 * screens. A tab tap goes through onClick, which switches content only when that tab isn't already
 * current, recolors all three tab labels and icons, and logs the choice. The back key returns to
 * the first tab from any other tab. On the first tab, the back key needs two presses within five
 * seconds to exit, counted in the static doExit. Activity results go to whichever embedded screen
 * is current if it implements ActivityResultListener.
 */
package com.garretix.gokitchen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import obtarel.crash.CrashHandler;

import com.garretix.gokitchen.R;
import com.garretix.gokitchen.SonAppManager;
import com.garretix.gokitchen.listener.ActivityResultListener;
import com.garretix.gokitchen.ui.classify.ClassifyActivity;
import com.garretix.gokitchen.ui.home.HomeActivity;
import com.garretix.gokitchen.ui.more.MoreActivity;
import com.garretix.gokitchen.util.RecommendXH;
import com.garretix.gokitchen.util.VersionOp;
import com.garretix.gokitchen.util.XHClick;
import com.garretix.gokitchen.widget.TabHostView;

/**
 * 主框架
 * 
 */
public class FrameActivity extends BaseActivity implements View.OnClickListener {
	private TabHostView tabhost;
	/**
	 * Back presses counted on the first tab: 0 means the next press shows the exit hint, 1 means
	 * the next press exits. It is static, so every FrameActivity instance shares it.
	 */
	public static int doExit = 0;
	private Handler handler = new Handler();
	private LocalActivityManager mLocalActivityManager;
	private RelativeLayout id_frame_1_rela,id_frame_2_rela,id_frame_3_rela;
	private ImageView id_frame_1_image,id_frame_2_image,id_frame_3_image;
	private TextView id_frame_1_text,id_frame_2_text,id_frame_3_text;
	/**
	 * Static handle set in onCreate to the most recently created FrameActivity.
	 */
	public static BaseActivity mActivity;
	
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);
		mActivity = this;
		CrashHandler.uploadCrashLog();
		
		// The true argument is single mode, so only one embedded activity is resumed at a time.
		// dispatchCreate restores saved state before setup hands the manager to the tab host.
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		//版本更新
		VersionOp.autoUpdate(this, new VersionOp.VersionUpdateDialog(){
			public void unShowDialog() {
				RecommendXH.recommendXH(FrameActivity.this);
			}
			public void showDialog() {
			}
		});
		
		tabhost = (TabHostView) findViewById(R.id.tabhost);
		tabhost.setup(mLocalActivityManager);
		// Tabs are added in the order home, classify, more, and onClick and dispatchKeyEvent rely
		// on this order as indexes 0, 1 and 2.
		tabhost.addContent("home", new Intent(this, HomeActivity.class));
		tabhost.addContent("classify", new Intent(this, ClassifyActivity.class));
		tabhost.addContent("more", new Intent(this, MoreActivity.class));
		
		//引导tab点击区域
		id_frame_1_rela = (RelativeLayout)findViewById(R.id.id_frame_1_rela);
		id_frame_2_rela = (RelativeLayout)findViewById(R.id.id_frame_2_rela);
		id_frame_3_rela = (RelativeLayout)findViewById(R.id.id_frame_3_rela);
		
		id_frame_1_rela.setOnClickListener(FrameActivity.this);
		id_frame_2_rela.setOnClickListener(FrameActivity.this);
		id_frame_3_rela.setOnClickListener(FrameActivity.this);
		
		//tab的图片
		id_frame_1_image = (ImageView)findViewById(R.id.id_frame_1_image);
		id_frame_2_image = (ImageView)findViewById(R.id.id_frame_2_image);
		id_frame_3_image = (ImageView)findViewById(R.id.id_frame_3_image);
		
		id_frame_1_text = (TextView)findViewById(R.id.id_frame_1_text);
		id_frame_2_text = (TextView)findViewById(R.id.id_frame_2_text);
		id_frame_3_text = (TextView)findViewById(R.id.id_frame_3_text);
		
		
		// Selects home through the normal click path so its colors and stats are set. If
		// TabHostView already reports tab 0 here, onClick skips the change and the labels keep
		// their layout colors.
		onClick(id_frame_1_rela);
		XHClick.sendLiveTime(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing() tells the embedded activities whether this pause comes before the frame is
		// finished.
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the frame is finishing, the embedded activities are destroyed with it.
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}

	@Override
	public void onClick(View v) {
		// Each case checks the current tab first, so tapping the tab already shown neither reloads
		// it nor logs another stat event.
		switch(v.getId()){
		//首页
		case R.id.id_frame_1_rela:
			if(tabhost.getCurrentTab() != 0){
				tabhost.setContentTab(0);
				// The selected tab gets frame_81bd50 and its _p drawable, and the other two get
				// frame_878787 and their _n drawables.
				setBackgroupText(id_frame_1_text,id_frame_1_image,R.color.frame_81bd50,R.drawable.frame_1_image_p);
				setBackgroupText(id_frame_2_text,id_frame_2_image,R.color.frame_878787,R.drawable.frame_2_image_n);
				setBackgroupText(id_frame_3_text,id_frame_3_image,R.color.frame_878787,R.drawable.frame_3_image_n);
				XHClick.onEvent(this, "selectTab", "搜索");
				//统计
				XHClick.mapStat(this, "down", "搜索", "");
			}
			break;
		//分类
		case R.id.id_frame_2_rela:
			if(tabhost.getCurrentTab() != 1){
				tabhost.setContentTab(1);
				setBackgroupText(id_frame_1_text,id_frame_1_image,R.color.frame_878787,R.drawable.frame_1_image_n);
				setBackgroupText(id_frame_2_text,id_frame_2_image,R.color.frame_81bd50,R.drawable.frame_2_image_p);
				setBackgroupText(id_frame_3_text,id_frame_3_image,R.color.frame_878787,R.drawable.frame_3_image_n);
				XHClick.onEvent(this, "selectTab", "分类");
				//统计
				XHClick.mapStat(this, "down", "分类", "");
			}
			break;
		//更多
		case R.id.id_frame_3_rela:
			if(tabhost.getCurrentTab() != 2){
				tabhost.setContentTab(2);
				setBackgroupText(id_frame_1_text,id_frame_1_image,R.color.frame_878787,R.drawable.frame_1_image_n);
				setBackgroupText(id_frame_2_text,id_frame_2_image,R.color.frame_878787,R.drawable.frame_2_image_n);
				setBackgroupText(id_frame_3_text,id_frame_3_image,R.color.frame_81bd50,R.drawable.frame_3_image_p);
				XHClick.onEvent(this, "selectTab", "更多");
				XHClick.mapStat(this, "down", "更多", "");
			}
			break;
		}
	}

	/**
	 * Looks up the color and drawable by resource id and applies them to one tab's label and icon.
	 */
	private void setBackgroupText(TextView mTvText, ImageView mImage,int textcolor, int backgroupId) {
			mTvText.setTextColor(getResources().getColor(textcolor));
			mImage.setBackgroundDrawable(getResources().getDrawable(backgroupId));
	}
	
	//监听 返回键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down is always consumed and returns true, and every other event goes to the
		// normal dispatch.
		boolean bFlag = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// For example, on the classify tab back switches to home. On home, the first press
			// raises doExit from 0 to 1 and shows the hint, and a second press within 5 seconds
			// calls AppExit. Otherwise the posted runnable resets doExit to 0.
			if(tabhost.getCurrentTab() != 0){
				onClick(id_frame_1_rela);
			}else{
				if(doExit < 1){
					doExit += 1;
					Toast.makeText(this, "再点击一次退出应用", Toast.LENGTH_SHORT).show();
					handler.postDelayed(new Runnable() {
						public void run() {
							doExit = 0;
						}
					}, 5 * 1000);
				}else{
					SonAppManager.getInstance().AppExit(this);
				}
			}
		} else {
			bFlag = super.dispatchKeyEvent(event);
		}
		return bFlag;
	}
	
	// 转发到Activity
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the embedded activity that is current now, and super.onActivityResult
		// is never called.
		Activity subActivity = mLocalActivityManager.getCurrentActivity();
		if (subActivity instanceof ActivityResultListener) {
			ActivityResultListener listener = (ActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Asks for exit confirmation: the positive button dismisses the dialog and exits through
	 * SonAppManager, and the negative button only closes it.
	 */
	private void showExitDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_title)
				.setIcon(R.drawable.ic_launcher)
				.setMessage(R.string.app_menu_surelogout)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								SonAppManager.getInstance().AppExit(
										FrameActivity.this);
							}

						})
				.setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface,
									int i) {

							}

						}).show();
	}
	
}
