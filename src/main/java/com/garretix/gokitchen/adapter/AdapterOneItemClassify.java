/*
 * Adapter for one category's items. Each cell shows the item name and an image loaded from its
 * URL, and tapping the image opens TwoClassifyActivity with the item's name as the "name" extra.
 * The ImageView is tagged with the URL before the request, and the callback draws only if the tag
 * still matches, so recycled cells do not show stale images. The public fields control how the
 * loaded bitmap is scaled, sized and optionally faded in.
 */
package com.garretix.gokitchen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.R;
import com.garretix.gokitchen.bean.ClassifyDetail;
import com.garretix.gokitchen.ui.classify.TwoClassifyActivity;
import com.garretix.gokitchen.util.Tools;

import java.util.ArrayList;

public class AdapterOneItemClassify extends BaseAdapter {

    private Context context;
    private ArrayList<ClassifyDetail> list;

    public String imgLevel = "cache";
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    public int roundImgPixels = 0;
    public int imgWidth = 0;
    public int imgHeight = 0;
    public int roundType = 1;
    public boolean imgZoom = false;
    public boolean isAnimate = false; // 图片加载后是否渐显

    public AdapterOneItemClassify(Context context, ArrayList<ClassifyDetail> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.classify_one_horizontal_item, null);
            holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
            holder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item_text.setText(list.get(position).getName());
        // The listener is replaced on each bind, so a recycled cell opens the item at its current
        // position.
        holder.item_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TwoClassifyActivity.class);
                intent.putExtra("name", list.get(position).getName());
                context.startActivity(intent);
            }
        });
        // The tag is set before the request so the callback can tell whether this view still shows
        // the same item.
        holder.item_image.setTag(list.get(position).getUrl());
        ReqInternet.in().loadImageFromUrl(list.get(position).getUrl(), getCallback(holder.item_image), imgLevel);
        return convertView;
    }

    /**
     * The callback accepts a result only when flag is 50 or more, the view's tag equals the
     * returned URL, and a bitmap arrived. The bitmap is not rounded here. It is sized through
     * Tools.setImgViewByWH, then also set directly, and when isAnimate is true the anim_img_alpha
     * animation is attached.
     */
    public InternetCallback getCallback(final ImageView v) {
        return new InternetCallback(context) {

            @Override
            public void loaded(int flag, String url, final Object returnObj) {
                if (flag >= 50) {
                    ImageView img = null;
                    // getTag() holds the URL set in getView, so a view that was reused for another
                    // item ignores this older response.
                    if (v.getTag().equals(url))
                        img = v;

                    if (img != null && returnObj != null) {
                        v.setScaleType(scaleType);
                        Bitmap bitmap = (Bitmap) returnObj;
                        Tools.setImgViewByWH(v, bitmap, imgWidth, imgHeight, imgZoom);
                        v.setImageBitmap(bitmap);

                        if (isAnimate) {
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_img_alpha);
                            v.setAnimation(animation);
                        }
                    }
                }
            }
        };
    }

    static class ViewHolder {
        ImageView item_image;
        TextView item_text;
    }
}
