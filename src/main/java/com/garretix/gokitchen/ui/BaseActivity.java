/*
 * Base activity that ties each screen into shared app behaviour. It registers with SonAppManager
 * on creation and unregisters on destruction, brackets resume and pause with MobclickAgent and
 * XHClick timing, and slides screens in and out on every start and finish. onActivityResult
 * resolves picked images to file paths and appends them to ChooseImage.listAllChoosedUrl.
 * setCommonStyle and setDialog build loading overlays whose animated text is driven by one shared
 * Timer posting to a Handler, and removeDialog and onDestroy cancel it. startProgress and
 * dismissProgress manage a separate modal ProgressDialog.
 */
package com.garretix.gokitchen.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.garretix.gokitchen.R;
import com.garretix.gokitchen.SonAppManager;
import com.garretix.gokitchen.net.StringManager;
import com.garretix.gokitchen.ui.more.BarChooseImg;
import com.garretix.gokitchen.ui.more.ChooseImage;
import com.garretix.gokitchen.util.FileManager;
import com.garretix.gokitchen.util.LoadManager;
import com.garretix.gokitchen.util.ToolsImage;
import com.garretix.gokitchen.util.XHClick;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 所有页面的基类，每个页面都必须继承此类,如果有特殊的请另加
 *
 */
public class BaseActivity extends Activity {
    public RelativeLayout rl;
    public RelativeLayout progressBar;
    /**
     * Request code that makes onActivityResult add the resolved path to
     * ChooseImage.listAllChoosedUrl; other codes below 1000 are resolved but not stored.
     */
    public static final int UPLOAD_SINGLE = 1;//单张图片上传
    public LoadManager loadManager;
    public Button loadFaild = null;
    public View shadowView = null;
    public ProgressDialog processDialog = null;
    /**
     * Shared by setCommonStyle and setDialog, so only the most recently started loading animation
     * keeps ticking.
     */
    private Timer timer = null;// 加载中文字的计时器，移除加载框或页面销毁时取消

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy so SonAppManager tracks only live screens.
        SonAppManager.getInstance().addActivity(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause and XHClick.getStopTime in onPause.
        MobclickAgent.onResume(this);
        XHClick.getStartTime(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops the loading-text ticker so its task no longer posts updates to views of a
            // destroyed activity.
            timer.cancel();
        }
        SonAppManager.getInstance().removeActivity(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Must follow the start call directly to replace the default transition; finish uses the
        // mirrored pair so screens slide back the other way.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        XHClick.getStopTime(this);
    }

    //----------------------------------------------------------------------------------
    //-------------------------------------图片选择----------------------------------
    //----------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @SuppressLint("ShowToast")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A successful result without data, as a camera capture can return, gets an empty
            // Intent so the saved camera path below is used; any other result without data is
            // ignored.
            if (resultCode == RESULT_OK && data == null) {
                data = new Intent();
            } else {
                if (data == null) {
                    return;
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "读取文件失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        String fileUrl = "";
        // Codes from 1000 up are left to subclasses and not handled here.
        if (requestCode >= 1000) {//1000以上的请求码不在此处理
            return;
        }
        Uri uri = data.getData();
        try {
            //正常
            if (uri != null) {
                String[] proj = {MediaStore.Images.Media.DATA};
                // Looks up the file path in the MediaStore DATA column; calling loadInBackground
                // directly runs the query synchronously on this thread.
                CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
                Cursor cursor = loader.loadInBackground();
                if (cursor == null) {
                    // When no cursor comes back, or below when it yields no path, the image is
                    // decoded and copied into a new file instead.
                    fileUrl = uriToUrl(uri);
                } else {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    fileUrl = cursor.getString(column_index);
                    cursor.close();
                }
                if (fileUrl == null) {
                    fileUrl = uriToUrl(uri);
                }
            } else if (resultCode == RESULT_OK) {//没有返回数据时，使用拍照保存的图片地址
                // The camera path is taken only while fewer than BarChooseImg.maxImg images are
                // chosen; otherwise fileUrl stays empty and nothing is added.
                if (ChooseImage.listAllChoosedUrl.size() < BarChooseImg.maxImg) {
                    fileUrl = BarChooseImg.cameraTakedImgUrl;
                } else {
                    Toast.makeText(getApplicationContext(), "图片数量超出限制", Toast.LENGTH_SHORT).show();
                }
            }
            StringManager.print("d", "requestCode:" + requestCode);
            // An empty path, from a failed copy or the limit above, is never added.
            if (requestCode == UPLOAD_SINGLE && fileUrl.length() > 0) {//添加单张图片
                ChooseImage.listAllChoosedUrl.add(fileUrl);
            }
        } catch (Exception e) {
            Toast.makeText(this, "读取文件失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * @param uri 图片uri
     * @return 保存后的文件地址
     * @Describe：uri转地址
     */
    private String uriToUrl(Uri uri) {
        ContentResolver cr = getContentResolver();
        Bitmap originalBit;
        InputStream is;
        String fileUrl = "";
        try {
            //原图
            originalBit = MediaStore.Images.Media.getBitmap(cr, uri);
            is = ToolsImage.bitmapToInputStream(originalBit, 0);
            originalBit.recycle();
            // toMD5 of an empty string hashes a random number, giving a fresh 16-character name
            // under long/ for each copy.
            fileUrl = FileManager.saveSDFile("long/" + StringManager.toMD5("", false), is, false).getPath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the image cannot be opened or written.
        return fileUrl;
    }

    /**
     * Requires the current layout to contain a RelativeLayout with id activityLayout; the shadow,
     * retry button and loading view are stacked on it in that order, the first two hidden.
     */
    public void setCommonStyle() {
        loadManager = new LoadManager(this);
        rl = (RelativeLayout) findViewById(R.id.activityLayout);
        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        shadowView = new View(this);
        shadowView.setBackgroundColor(Color.parseColor("#33000000"));
        shadowView.setLayoutParams(param);
        shadowView.setVisibility(View.GONE);
        rl.addView(shadowView);
        loadFaild = new Button(this);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadFaild.setBackgroundResource(R.drawable.bg_round_shadow);
        loadFaild.setClickable(true);
        loadFaild.setGravity(Gravity.CENTER);
        loadFaild.setText("网络连接失败，点击重试");
        loadFaild.setTextColor(Color.parseColor("#eeeeee"));
        loadFaild.setVisibility(View.GONE);
        loadFaild.setPadding(30, 15, 30, 15);
        loadFaild.setLayoutParams(param2);
        rl.addView(loadFaild);
        progressBar = (RelativeLayout) inflater.inflate(R.layout.xh_main_loading, null);
        final TextView progressText = (TextView) progressBar.findViewById(R.id.tv_load);
        // Created on the calling thread, normally the main one, so the Timer's background ticks
        // change the TextView on that thread.
        final Handler handler = new Handler();
        // A cancelled Timer cannot be rescheduled, so any earlier one is stopped and a new one
        // created.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            // Dot count cycles 2, 3, 0, 1 every 800 ms, with the first tick at once; spaces pad
            // the dots to three characters to keep the width steady, e.g. n=2 gives two dots and
            // one space.
            int n = 2;

            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        String msg = getResources().getString(R.string.tx_loading);
                        int i;
                        for (i = 0; i < n; i++) {
                            msg += ".";
                        }
                        for (i = n; i < 3; i++) {
                            msg += " ";
                        }
                        progressText.setText(msg);
                        n = (n + 1) % 4;
                    }
                });
            }
        };
        timer.schedule(task, 0, 800);
        progressBar.setLayoutParams(param2);
        rl.addView(progressBar);

    }

    public void shawClickLoading() {
    }

    /**
     * Same animated loading view as setCommonStyle, but sized to fill and added to the given
     * layout; it replaces progressBar and the shared timer, so removeDialog affects only this
     * latest one.
     */
    public void setDialog(ViewGroup layout) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        progressBar = (RelativeLayout) inflater.inflate(R.layout.xh_main_loading, null);
        final TextView progressText = (TextView) progressBar.findViewById(R.id.tv_load);
        final Handler handler = new Handler();
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            int n = 2;

            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        String msg = getResources().getString(R.string.tx_loading);
                        int i;
                        for (i = 0; i < n; i++) {
                            msg += ".";
                        }
                        for (i = n; i < 3; i++) {
                            msg += " ";
                        }
                        progressText.setText(msg);
                        n = (n + 1) % 4;
                    }
                });
            }
        };
        timer.schedule(task, 0, 800);
        progressBar.setLayoutParams(param);
        layout.addView(progressBar);
    }

    public void removeDialog(ViewGroup layout) {
        // Removes only the view currently referenced by progressBar, and cancels the shared timer.
        if (progressBar != null)
            layout.removeView(progressBar);
        if (timer != null) {
            timer.cancel();
        }
    }

    public void startProgress(String title) {
        // Each call creates and shows a new dialog and keeps only the latest reference for
        // dismissProgress.
        processDialog = new ProgressDialog(this);
        processDialog.setTitle(title);
        processDialog.setIndeterminate(true);
        processDialog.show();
    }

    public void dismissProgress() {
        if (processDialog != null) {
            processDialog.dismiss();
            // Clearing the reference makes a second dismissProgress call a no-op.
            processDialog = null;
        }
    }
}
