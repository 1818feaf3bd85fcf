/*
 * Binds RSS entries to rows showing a title, a publish time and an optional thumbnail. Thumbnails
 * come from the shared async loader at the size given by two dimension resources. Each image view
 * is tagged with the URL plus "_list_" plus the position, so the load callback can find the
 * still-matching view on the ListView and hand the bitmap to a fade-in displayer. notifyList
 * replaces the data list.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.RSSListBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

public class RSSListAdapter extends BaseAdapter {
    private List<RSSListBean> rssList;// 装新闻列表图片和文字
    private Context context;
    /**
     * One displayer, built with 500, is shared by every row's image.
     */
    private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
    private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

    /**
     * Defaults only: the constructor overwrites both with the rss_list_img_w and rss_list_img_h
     * dimension resources.
     */
    private int w = 70;
    private int h = 60;

    private ListView lv;

    public RSSListAdapter(Context context, List<RSSListBean> rssList, ListView lv) {
        this.context = context;
        this.rssList = rssList;
        this.lv = lv;

        asyncLoader.initImageLoader(context);

        w = context.getResources().getDimensionPixelOffset(R.dimen.rss_list_img_w);
        h = context.getResources().getDimensionPixelOffset(R.dimen.rss_list_img_h);
    }

    /**
     * 替换列表数据
     * 
     * @param data
     */
    public void notifyList(List<RSSListBean> data) {
        // A null list is kept as given, so getCount returns 0, but no change notification is sent.
        rssList = data;
        if (data != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * 返回数据列表项个数
     */
    @Override
    public int getCount() {
        return rssList == null ? 0 : rssList.size();
    }

    /**
     * 由index返回对应的列表项
     */
    @Override
    public RSSListBean getItem(int index) {
        return rssList.get(index);
    }

    /**
     * 列表项ID
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    // 返回列表

    public List<RSSListBean> getData() {
        return rssList;
    }

    /**
     * 生成列表项视图
     */
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        View view = null;
        ViewHolder vh = null;
        if (convertview == null) {
            vh = new ViewHolder();

            // Inflated without a parent, so the row layout's root layout parameters are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.rss_list_item, null);

            vh.title = (TextView) view.findViewById(R.id.title);
            vh.date = (TextView) view.findViewById(R.id.date);
            vh.img = (ImageView) view.findViewById(R.id.img);

            view.setTag(vh);
        } else {
            view = convertview;
            vh = (ViewHolder) view.getTag();
        }

        RSSListBean cur = rssList.get(position);
        vh.title.setText(cur.getTitle());
        vh.date.setText(cur.getPublishtime());
        String imgUrl = cur.getImgurl();

        // The literal text "null" is treated like an empty URL and hides the thumbnail.
        if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
            vh.img.setVisibility(View.VISIBLE);
            // For a URL "u" at row 2, the view tag is "u_list_2" and the bitmap tag is "u_list".
            // The position keeps the view tag unique per row, while the bitmap tag is the same for
            // every row using that URL.
            String tag = imgUrl + "_list_" + position;
            String bmpTag = imgUrl + "_list";
            vh.img.setTag(tag);
            // Stores the URL on the view under a separate key, alongside the position-based lookup
            // tag.
            vh.img.setTag(R.id.img_url_id, imgUrl);
            // The thumbnail is requested with TYPE_3 compression, the "_thumb" suffix and the w by
            // h size.
            Bitmap bmp = asyncLoader.imageLoader(tag, bmpTag, imgUrl, TorvivexBitmapFactory.CompressType.TYPE_3, "_thumb", w, h, true,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
                            // findViewWithTag returns a plain View, so the type is checked before
                            // casting. A null result means the row was rebound to another position
                            // and this image is dropped.
                            View view = lv.findViewWithTag(tag);
                            if (view != null) {
                                if (view instanceof ImageView) {
                                    ImageView iv = (ImageView) view;
                                    displayer.display(loadedImage, iv);
                                }
                            }
                        }
                    });
            if (bmp != null) {
                vh.img.setImageBitmap(bmp);
            } else {
                // Not cached yet: the row's earlier picture gives way to the placeholder.
                vh.img.setImageResource(R.drawable.nopic);
            }
        } else {
            // Rows without a usable URL hide the image view.
            vh.img.setVisibility(View.GONE);
        }
        return view;
    }

    private final class ViewHolder {
        public TextView title;
        public TextView date;
        public ImageView img;
    }
}
