/*
 * List adapter for saved dishes. Each row shows a remotely loaded image, the dish text, and a
 * delete button whose visibility follows the adapter-wide state flag. Images load asynchronously
 * through ReqInternet, and the row's ImageView is tagged with its URL so a late callback draws
 * only into a view that still shows that URL. Deleting a row removes it from the shared list,
 * refreshes the view, deletes the dish by code from DishSqlite, and tells the host through
 * FavoriteDataInterface whether any rows remain.
 */
package com.garretix.gokitchen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obtarel.basic.InternetCallback;
import obtarel.basic.ReqInternet;

import com.garretix.gokitchen.R;
import com.garretix.gokitchen.bean.DishData;
import com.garretix.gokitchen.db.DishSqlite;
import com.garretix.gokitchen.util.Tools;

import java.util.ArrayList;

public class AdapterFavorite extends BaseAdapter {

    /**
     * These public image fields configure getCallback: the cache level passed to the loader, the
     * scale type, the corner rounding and the target size and zoom.
     */
    public String imgLevel = "cache";
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    public int roundImgPixels = 0;
    public int imgWidth = 0;
    public int imgHeight = 0;
    public int roundType = 1;
    public boolean imgZoom = false;
    private ArrayList<DishData> list;
    private Context context;
    /**
     * true hides every delete button and false shows them. After setState, notifyDataSetChanged
     * must be called before rows already drawn change.
     */
    private boolean state = true;
    private FavoriteDataInterface datainterface;

    public AdapterFavorite(Context context, ArrayList<DishData> list,
                           FavoriteDataInterface datainterface) {
        this.list = list;
        this.context = context;
        this.datainterface = datainterface;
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
    public View getView(final int position, View contenview, ViewGroup root) {
        final ViewHolder holder;
        // Rows are recycled. A view is inflated only when none is passed in, and the holder stored
        // in the tag caches its child views.
        if (contenview == null) {
            holder = new ViewHolder();
            contenview = LayoutInflater.from(context).inflate(R.layout.favorite_list_item, null);
            holder.favorite_listview_image = (ImageView) contenview.findViewById(R.id.favorite_listview_image);
            holder.favorite_listview_delete = (ImageView) contenview.findViewById(R.id.favorite_listview_delete);
            holder.favorite_listview_text = (TextView) contenview.findViewById(R.id.favorite_listview_text);
            holder.favorite_rela = (RelativeLayout) contenview.findViewById(R.id.favorite_rela);
            contenview.setTag(holder);
        } else {
            holder = (ViewHolder) contenview.getTag();
        }
        final DishData data = list.get(position);
        String url = data.getImageUrl();
        if (url != null && url.length() > 0) {
            // The URL tag is the key that getCallback checks, so a recycled row that now shows
            // another dish ignores the earlier image.
            holder.favorite_listview_image.setTag(url);
            ReqInternet.in().loadImageFromUrl(url, getCallback(holder.favorite_listview_image), imgLevel);
        }
        holder.favorite_listview_text.setText(data.getText());
        if (state) {
            holder.favorite_listview_delete.setVisibility(View.GONE);
        } else {
            holder.favorite_listview_delete.setVisibility(View.VISIBLE);
        }
        // Only the last row gets a dp_15 bottom margin. The else branch resets the params so that
        // a recycled former last row loses that margin.
        if (position == list.size() - 1) {
            int bottomMargin = (int) context.getResources().getDimension(R.dimen.dp_15);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setMargins(0, 0, 0, bottomMargin);
            holder.favorite_rela.setLayoutParams(layout);
        } else {// 复用的最后一行去掉底部间距
            holder.favorite_rela.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // position and data are captured when the row is bound. The list entry is removed before
        // the database delete, and the count after removal chooses the callback value: 3 rows
        // become 2, so state(false) is sent; 1 row becomes 0, so state(true) is sent.
        holder.favorite_listview_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                notifyDataSetChanged();
                DishSqlite dishSqite = DishSqlite.getInstance(context);
                dishSqite.deleteCode(data.getCode());
                if (list.size() > 0) {
                    datainterface.state(false);
                } else {
                    datainterface.state(true);
                }
            }
        });
        return contenview;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * The returned callback draws only when flag is 50 or more, the view's tag still equals the
     * loaded URL, and a bitmap arrived. The bitmap is rounded with roundType and roundImgPixels
     * before it is sized into the view.
     */
    public InternetCallback getCallback(final ImageView v) {
        return new InternetCallback(context) {
            @Override
            public void loaded(int flag, String url, final Object returnObj) {
                if (flag >= 50) {
                    ImageView img = null;
                    if (v.getTag().equals(url)) img = v;
                    if (img != null && returnObj != null) {
                        v.setScaleType(scaleType);
                        Bitmap bitmap = Tools.toRoundCorner(v.getResources(), (Bitmap) returnObj, roundType, roundImgPixels);
                        Tools.setImgViewByWH(v, bitmap, imgWidth, imgHeight, imgZoom);
                    }
                }
            }
        };
    }

    static class ViewHolder {
        ImageView favorite_listview_image;
        ImageView favorite_listview_delete;
        TextView favorite_listview_text;
        RelativeLayout favorite_rela;
    }

    /**
     * Told after each delete whether the list is now empty (true) or still has rows (false).
     */
    public interface FavoriteDataInterface {
        public void state(boolean state);
    }
}
