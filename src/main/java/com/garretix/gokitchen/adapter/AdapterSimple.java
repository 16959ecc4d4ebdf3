/*
 * Extends SimpleAdapter so that image values are read as commands: a string starting with "http"
 * loads a network image asynchronously, "ico" plus a number reads a raw resource, "hide" or an
 * empty string hides the view, "ignore" leaves it alone, and any other string is loaded as a local
 * file path. Each ImageView's tag holds the source it last asked for, so a late network result is
 * dropped if the recycled view has since moved on. The public fields for size, rounding and
 * animation are read every time a row is bound. When state is true, tapping a row opens
 * TwoClassifyActivity with that row's "name" value.
 */
package com.garretix.gokitchen.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.R;
import com.garretix.gokitchen.ui.classify.TwoClassifyActivity;
import com.garretix.gokitchen.util.Tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class AdapterSimple extends SimpleAdapter {
	public int imgResource = R.drawable.i_nopic;	//默认图片
	public int roundImgPixels = 0;				//是否为圆角图像
	public int imgWidth = 0;					//图片裁剪尺寸
	public int imgHeight = 0;
	public int roundType =1;//图片样式（1表示圆，2表示圆角，0其它）
	public boolean imgZoom = false;				//是否按区域比例缩放图片
	public String imgLevel = "cache";			//图片加载级别，默认cache
	public ScaleType scaleType = ScaleType.CENTER_CROP;
	public int textMaxWidth = 0;
	public int viewWidth = 0;					//view项的宽度和高度
	public int viewHeight = 0;
	public int textWidth = 0;
	public View mParent;
	public boolean isAnimate = false;
	private boolean state = false;
	private ArrayList<Map<String, String>> listDetail = new ArrayList<Map<String,String>>();
	
	public AdapterSimple(View parent, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, boolean state) {
		super(parent.getContext(), data, resource, from, to);
		mParent = parent;
		this.state = state;
		// The cast requires the data to be an ArrayList of String maps; any other List type throws
		// ClassCastException here.
		listDetail = (ArrayList<Map<String, String>>) data;
	}

	public void setViewImage(ImageView v, String value) {
		v.setVisibility(View.VISIBLE);
		// An index of 0 means the value starts with "http"; value must not be null.
		if (value.indexOf("http") == 0) {
			//已是当前需要显示的图片，直接跳过
			if ((v.getTag() != null) && v.getTag().equals(value)) {
				return;
			}
			
			v.setScaleType(ScaleType.CENTER_CROP);
			// The placeholder is shown until the network callback replaces it.
			v.setImageResource(imgResource);
			
			//按指定比例放大或缩小图片
			if (imgZoom && imgWidth > 0 &&  imgHeight > 0) {
				v.getLayoutParams().width = imgWidth;
				v.getLayoutParams().height = imgHeight;
			}
			//在线图片
			if(value.length() >= 10){
				// The tag is set before the request so the callback can check that this view still
				// wants this URL.
				v.setTag(value);
				ReqInternet.in().loadImageFromUrl(value, getCallback(v), imgLevel);
			}
			
		} else if(value.indexOf("ico") == 0){
			v.setTag(value);// 丢弃之前网络图片的回调
			// All occurrences of "ico" are removed and the rest is parsed as a raw resource id, so
			// "ico" followed by an id opens that resource; a non-numeric remainder throws
			// NumberFormatException.
			InputStream is = v.getResources().openRawResource(Integer.parseInt(value.replace("ico", "")));
			Bitmap bitmap = Tools.inputStreamTobitmap(is);
			bitmap = Tools.toRoundCorner(v.getResources(), bitmap, roundType, roundImgPixels);	//圆角处理
			Tools.setImgViewByWH(v, bitmap, imgWidth, imgHeight, imgZoom);
		}
		// 图片隐藏
		else if (value.equals("hide") || value.length() == 0) {
			v.setVisibility(View.GONE);
		} else if (!value.equals("ignore")) {
			//本地图片，生成固定长宽的bitmap
			v.setTag(value);// 丢弃之前网络图片的回调
			Bitmap bmp = Tools.imgPathToBitmap(value, imgWidth, imgHeight, false);	//图像的固定宽度、高度，不需要适配屏幕
			v.setScaleType(scaleType);
			v.setImageBitmap(bmp);
		}
	}
	
	public InternetCallback getCallback(final ImageView v) {
		return new InternetCallback(mParent.getContext()) {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// Only flags of 50 or above are handled; lower flags leave the placeholder in
				// place.
				if (flag >= 50) {
					ImageView img = null;
					// If the view was rebound to another URL while this one loaded, the tags
					// differ and the result is dropped.
					if (v.getTag().equals(url)) {
						img = v;
					}
					if (img != null && returnObj != null) {
						v.setScaleType(scaleType);
						Bitmap bitmap = Tools.toRoundCorner(v.getResources(), (Bitmap) returnObj, roundType, roundImgPixels);
						Tools.setImgViewByWH(v, bitmap, imgWidth, imgHeight, imgZoom);
						if (isAnimate) {
							Animation animation = AnimationUtils.loadAnimation(mParent.getContext(), R.anim.anim_img_alpha);
							v.setAnimation(animation);
						}
					}
				}
			}
		};
	}
	
	public void setViewImage(ImageView v, int value) {
		// An int such as 42 becomes "42" and so takes the local-path branch of the string
		// overload, not a resource lookup.
		setViewImage(v, value+"");
	}

	public void setViewText(TextView v, String text) {
		if (text == null || text.length() == 0 || text.equals("hide")) {
			v.setVisibility(View.GONE);
		} else {
			// Forcing a width requires the TextView to sit in a LinearLayout, because its layout
			// params are cast to LinearLayout.LayoutParams.
			if (textWidth > 0) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
				lp.width = textWidth;
				lp.setMargins(Tools.dp2px(mParent.getContext(), 2), 0, Tools.dp2px(mParent.getContext(), 2), 0);
				v.setLayoutParams(lp);
			}
			
			v.setVisibility(View.VISIBLE);
			// 显示文字
			v.setText(text);

		}
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// The click listener is attached only when neither view size is set; once viewWidth or
		// viewHeight is positive, rows get resized but not clickable.
		if (viewWidth <= 0 && viewHeight <= 0) {
			view = super.getView(position, convertView, parent);
			if (state) {
				// A new listener is set on every bind, so a recycled view always opens the item at
				// its current position.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mParent.getContext(), TwoClassifyActivity.class);
						// The position indexes the same list that was passed to SimpleAdapter, so
						// it matches the row's data.
						intent.putExtra("name", listDetail.get(position).get("name"));
						mParent.getContext().startActivity(intent);
					}
				});
			}
		}else {
			view = super.getView(position, convertView, parent);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (viewWidth > 0) {
				lp.width = viewWidth;										//修改自身的宽、高
			}
			if (viewHeight > 0) {
				lp.height = viewHeight;
			}
			view.setLayoutParams(lp);
		}
		
		return view;
	}
	
	public ViewGroup getParent() {
		return (ViewGroup) mParent;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored rather than passed to the superclass.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Animation is turned off while the rows are rebound and turned back on 100 ms later, so
		// images that finish loading within that window appear without the fade. The Handler uses
		// the calling thread's looper, so this must be called from a thread that has one, such as
		// the UI thread.
		if (isAnimate) {
			isAnimate = false;
			super.notifyDataSetChanged();
			
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isAnimate = true;
				}
			}, 100);
		}else {
			super.notifyDataSetChanged();
		}
	}
}
