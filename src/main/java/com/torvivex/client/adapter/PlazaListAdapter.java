/*
 * Feeds a ListView with rows for plaza items. Rows can be ordered by a separate list of points,
 * where each point's id indexes the item list and its radius is shown as a distance. setData
 * replaces both lists together. getCount follows the point list when there is one, and otherwise
 * the item list. getView reuses a holder per row and fills in the title, address and view count.
 * For items whose image flag is "1", it asks the shared async loader for a preview and tags the
 * ImageView with the URL plus the position, so the load callback can find that view again through
 * the ListView passed in at construction.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.PlazaItemBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.location.MDBYPoint;

import java.util.ArrayList;
import java.util.List;

public class PlazaListAdapter extends BaseAdapter {
    List<PlazaItemBean> mPlazaItemList = new ArrayList<PlazaItemBean>();
    private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

    Context mContext = null;
    LayoutInflater mInflater = null;
    /**
     * Preview height in pixels: a quarter of the screen height, set once in the constructor. A
     * 1920-pixel-high screen gives 480.
     */
    int mPrevPicHeight = 0;
    LinearLayout.LayoutParams mParams = null;
    private ListView mListView = null;

    public PlazaListAdapter(Context conText,ListView listView) {
        mContext = conText;
        mInflater = LayoutInflater.from(mContext);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mPrevPicHeight = dm.heightPixels / 4;
        // One shared params object makes every preview fill the row width at that fixed height.
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mPrevPicHeight);
        // The loader is initialised here, before any getView call uses it.
        asyncLoader.initImageLoader(mContext);
        mListView=listView;
    }

    // 按距离排列的列表项，id 指向 mPlazaItemList 中的位置
    private List<MDBYPoint> mAboutList = null;

    /**
     * A null data argument is ignored entirely, so the point list only changes together with the
     * items. Passing a null about list with real data returns the rows to plain item order.
     */
    public void setData(List<PlazaItemBean> data, List<MDBYPoint> about) {
        if (data != null) {
            mPlazaItemList = data;
            mAboutList = about;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // With a point list, the row count is the number of points, which may differ from the
        // number of items.
        return (mAboutList != null) ? mAboutList.size() : mPlazaItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes mPlazaItemList by the raw position, without going through mAboutList.
        return mPlazaItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ChildHolder holder;
        if (v == null) {
            holder = new ChildHolder();
            v = mInflater.inflate(R.layout.deals_child_list_item, null);
            holder.prevPic = (ImageView) v.findViewById(R.id.deals_child_list_item_image_prev);
            holder.prevPic.setLayoutParams(mParams);
            holder.title = (TextView) v.findViewById(R.id.deals_child_list_item_title);
            holder.location = (TextView) v.findViewById(R.id.deals_child_list_item_location);
            holder.date = (TextView) v.findViewById(R.id.deals_child_list_item_date);
            // The distance line starts hidden, because only rows backed by a point show it.
            holder.date.setVisibility(View.GONE);
            holder.views = (TextView) v.findViewById(R.id.deals_child_list_item_looked);
            v.setTag(holder);
        } else {
            holder = (ChildHolder) v.getTag();
        }

        // Hidden again on every bind, so a recycled row does not keep the distance from a sorted
        // row it showed before.
        holder.date.setVisibility(View.GONE);

        PlazaItemBean curItem;
        if (mAboutList != null) {
            // The point's id must be a valid index into mPlazaItemList, or get() throws.
            MDBYPoint abPoint = mAboutList.get(position);
            curItem = mPlazaItemList.get(abPoint.getId());
            int m = abPoint.getRadius();
            String distance;
            // Integer.MAX_VALUE marks an unknown distance. Anything over 1000 m is shown in km
            // with two decimals; exactly 1000 stays "1000m".
            if (m == Integer.MAX_VALUE) {
                distance = "未知";
            } else if (m > 1000) {
                // Integer division drops the last metre digit first. For example, 2345 becomes
                // 234, and 234 / 100.0 gives "2.34km".
                m = m / 10;
                distance = (m / 100.0) + "km";
            } else {
                distance = m + "m";
            }
            holder.date.setText(distance);
            holder.date.setVisibility(View.VISIBLE);
        } else {
            curItem = mPlazaItemList.get(position);
        }
        
        mPlazaItemList.get(position);
        holder.title.setText(curItem.getTitle());

        // The location line is hidden when the address is null or empty.
        if (curItem.getAddr() != null && curItem.getAddr().length() != 0) {
            holder.location.setText(curItem.getAddr());
            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setVisibility(View.GONE);
        }

        holder.views.setText(curItem.getViews());

        String image = curItem.getImage();
        // Only the string "1" shows a preview; any other value, including null, hides it.
        if ("1".equals(image)) {
            holder.prevPic.setVisibility(View.VISIBLE);
            // The placeholder is set first, so a recycled row does not show the previous item's
            // picture while this one loads.
            holder.prevPic.setImageResource(R.drawable.ad61);
            String url = curItem.getImageUrl();
            if (url != null && url.length() > 0) {
                // The URL plus the position makes a per-row tag, such as a URL followed by "3" for
                // row 3. If the view has since been re-tagged for another row, the callback's
                // lookup finds nothing and leaves it alone.
                String viewTag=url+position;
                holder.prevPic.setTag(viewTag);
                Bitmap bmp = asyncLoader.imageLoader(
                        viewTag,
                        url,
                        TorvivexBitmapFactory.CompressType.TYPE_0,
                        null,
                        0,
                        0,
                        true,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
                                // Looks the ImageView up by tag instead of using the holder
                                // captured here, because the holder may already belong to a
                                // different row.
                                ImageView iv=(ImageView)mListView.findViewWithTag(tag);
                                if(null!=iv) {
                                    iv.setImageBitmap(loadedImage);
                                }
                            }
                        
                            @Override
                            public void onLoadingFailed(Object tag, String imageUri, FailReason failReason) {
                                
                                ImageView iv=(ImageView)mListView.findViewWithTag(tag);
                                if(null!=iv) {
                                iv.setImageResource(R.drawable.load_pic_fail);
                                }
                            }
                        });
                // A non-null return is shown at once; otherwise the placeholder stays until a
                // listener callback replaces it.
                if (bmp != null) {
                    holder.prevPic.setImageBitmap(bmp);
                }
            }
        } else {
            // Items without the image flag collapse the preview entirely.
            holder.prevPic.setVisibility(View.GONE);
        }
        return v;
    }

    class ChildHolder {
        ImageView prevPic;
        TextView title;
        TextView location;
        TextView date;
        TextView views;
    }
}
