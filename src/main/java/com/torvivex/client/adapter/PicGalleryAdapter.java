/*
 * Feeds an AdGallery with pictures from an ImgListBean in an endless loop: the count is reported
 * as Integer.MAX_VALUE, and each position maps onto the real list by modulo. Each cell shows a
 * progress bar until its image arrives. The image is either returned at once by the shared
 * AsyncImageLoader or delivered later to a listener, which finds the cell in the gallery by its
 * per-position tag. notifyData swaps the bean and refreshes; setData swaps it without a refresh.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.view.AdGallery;

public class PicGalleryAdapter extends BaseAdapter {
    private Context mContext;
    // 列表的数据
    private ImgListBean mData;
    private LayoutInflater mInflater;
    private AdGallery picGallery;
    private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

    public PicGalleryAdapter(Context context, ImgListBean data, AdGallery picGallery) {
        this.mContext = context;
        this.mData = data;
        this.picGallery = picGallery;
        this.mInflater = LayoutInflater.from(this.mContext);
        asyncLoader.initImageLoader(context);
    }

    public void notifyData(ImgListBean data) {
        this.mData = data;
        notifyDataSetChanged();
    }
    
    public void setData(ImgListBean data) {
        // Does not call notifyDataSetChanged, so cells already built keep their content until the
        // gallery requests them again.
        this.mData = data;
    }

    public int getCount() {
        // The huge count lets the gallery scroll as though the images never end; getItem and
        // getView fold each position back onto the real list by modulo.
        return Integer.MAX_VALUE;
    }

    public Object getItem(int position) {
        // Maps a position onto the real list; for example, with 3 images, position 7 gives index 7
        // % 3 = 1. A position equal to the list size returns a new plain Object instead of a bean.
        return position == getDataSize() ? new Object() :
                mData.getImgList().get(position % getDataSize());
    }

    public long getItemId(int position) {
        return position;
    }
    
    public int getDataSize() {
        // This size is the modulo divisor, so the image list must be non-empty before the gallery
        // asks for items; otherwise the modulo throws ArithmeticException.
        return mData.getImgList().size();
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.pic_show_item, null);
            holder.imgView = (ImageView) convertView.findViewById(R.id.pic);
            holder.loadBar = (ProgressBar) convertView.findViewById(R.id.load_bar);
            Gallery.LayoutParams param = new Gallery.LayoutParams(
                    Gallery.LayoutParams.FILL_PARENT,
                    Gallery.LayoutParams.FILL_PARENT);
            // Each cell is sized to fill the gallery in both directions.
            convertView.setLayoutParams(param);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PostDetailTypeBean dataBean =
            mData.getImgList().get(position % getDataSize());
        // 网络图片的标识
        String imgUrl = dataBean.getMsg();
        // viewTag includes the position, so two cells showing the same URL stay distinct for the
        // callback lookup; bmpTag omits it, so every cell for a URL passes the same value. For
        // example, URL "u" at position 4 gives "u_list_4" and "u_list".
        String viewTag = imgUrl + "_list_" + position;
        String bmpTag = imgUrl + "_list";
        holder.imgView.setTag(viewTag);
        holder.imgView.setTag(R.id.img_url_id, imgUrl);
        // A null or empty URL skips loading, and the cell keeps whatever image and progress bar
        // state it already had.
        if(imgUrl != null && !"".equals(imgUrl)) {
            Bitmap bitmap = asyncLoader.imageLoader(viewTag, bmpTag, imgUrl,
                        TorvivexBitmapFactory.CompressType.TYPE_1, "_thumb", 0, 0, true,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
                                // Looks up the cell still tagged with this viewTag; a cell rebound
                                // to another position no longer matches, so the result is ignored.
                                ImageView iv = (ImageView) picGallery.findViewWithTag(tag);
                                if (iv != null) {
                                    // The loaded picture hides the cell's loadBar, as a bitmap that
                                    // was immediately available does.
                                    iv.setImageBitmap(loadedImage);
                                    ((View) iv.getParent()).findViewById(R.id.load_bar).setVisibility(View.GONE);
                                }
                            }
            });
            // The result was available immediately, so the bar is hidden and the picture shown
            // now; otherwise the bar stays visible until the listener fires.
            if(bitmap != null){
                holder.loadBar.setVisibility(View.GONE);
                holder.imgView.setImageBitmap(bitmap);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView imgView;
        public ProgressBar loadBar;
    }
}
