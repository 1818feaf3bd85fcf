/*
 * Binds a list of personal message beans to rows that show title, post time, user name and avatar,
 * and reuses row views through a ViewHolder kept in the row's tag. radioId is fixed at
 * construction and selects the mode. In mode 0, titles get a fixed prefix and tapping an avatar
 * opens UserInfoActivity for that user's space URL. Avatars come from the shared AsyncImageLoader:
 * a bitmap returned at once is shown directly, and a later one is routed back through the ListView
 * to the ImageView whose tag matches.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.UserInfoActivity;
import com.torvivex.client.bean.MyMessageBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

public class MyMsgListAdapter extends BaseAdapter {
    private Context context;
    private List<MyMessageBean> msgList;
    /**
     * Mode selector that getView compares against 0; the constructor always overwrites the default
     * -1.
     */
    private int radioId = -1;
    /**
     * A single displayer serves both the immediate path and the callback path, so an avatar is
     * presented the same way whichever route delivers it.
     */
    private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
    private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
    /**
     * The load callback searches this ListView rather than the row, because the row may show a
     * different item by the time a download completes.
     */
    private ListView lv;

    public MyMsgListAdapter(Context context, List<MyMessageBean> msglist, int radioId, ListView listView) {
        this.context = context;
        this.msgList = msglist;
        this.radioId = radioId;
        this.lv = listView;
        // The shared loader is initialised with this context before any getView call can request
        // an image.
        asyncLoader.initImageLoader(context);
    }

    public int getCount() {
        // A null list yields zero rows instead of throwing; getItem and getView still index the
        // list directly.
        return msgList == null ? 0 : msgList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return msgList.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            // A new row is inflated and its child views are looked up once, then cached in the
            // tag; a recycled row reuses those references without calling findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.my_message_row, null);
            holder.title = (TextView) convertView.findViewById(R.id.my_msg_title);
            holder.posttime = (TextView) convertView.findViewById(R.id.my_msg_time);
            holder.userName = (TextView) convertView.findViewById(R.id.my_msg_person_name);
            holder.avtUrl = (ImageView) convertView.findViewById(R.id.my_msg_person_img);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        MyMessageBean myMessageBean = msgList.get(position);
        if(this.radioId==0){
            holder.title.setText("回复帖子："+myMessageBean.getTitle());
        }else{
            holder.title.setText(myMessageBean.getTitle());
        }
        holder.posttime.setText(myMessageBean.getPosttime());
        holder.userName.setText(myMessageBean.getUserName());
        if(this.radioId==0){
            // Only in mode 0 does the avatar get a listener, and that listener captures this row's
            // user space URL.
            holder.avtUrl.setOnClickListener(new AvtUrlOnClickListener(myMessageBean.getUserSpaceUrl()));
        }
        // The plain tag is the bean itself, and the load callback uses it with findViewWithTag;
        // the keyed tag under img_url_id stores the URL separately and plays no part in that
        // lookup.
        holder.avtUrl.setTag(myMessageBean);
        holder.avtUrl.setTag(R.id.img_url_id, myMessageBean.getAvtUrl());
        Bitmap headPicBitmap = asyncLoader.imageLoader(myMessageBean, myMessageBean.getAvtUrl(),
                TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, 0, true, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
                        // Finds the avatar whose plain tag equals the tag delivered with the
                        // result; if no visible row still matches, for example because the row now
                        // shows another message, the bitmap is not drawn.
                        ImageView iv = (ImageView) lv.findViewWithTag(tag);
                        if (iv != null) {
                            displayer.display(loadedImage, iv);
                        }
                    }
        });
        // A non-null result was available immediately and is shown now; otherwise the avatar keeps
        // its current image until the listener fires.
        if(headPicBitmap!=null){
            displayer.display(headPicBitmap, holder.avtUrl);
        }
        return convertView;
    }
    
    private final class ViewHolder {
        public TextView title;
        public TextView posttime;
        public TextView userName;
        public ImageView avtUrl;
    }
    
    class AvtUrlOnClickListener implements View.OnClickListener {
        private String userSpaceUrl = null;
        public AvtUrlOnClickListener(String userSpaceUrl) {
            this.userSpaceUrl = userSpaceUrl;
        }
        public void onClick(View v) {
            // An empty URL shows a toast instead of opening UserInfoActivity.
            if (!"".equals(this.userSpaceUrl)) {
                Intent uiIntent = new Intent(context, UserInfoActivity.class);
                uiIntent.putExtra("userSpaceUrl", this.userSpaceUrl);
                // After starting the activity, the context is cast to Activity to override the
                // transition, so the adapter must be built with an Activity context.
                context.startActivity(uiIntent);
                ((Activity) context).overridePendingTransition(R.anim.activity_left_in,
                        R.anim.activity_left_out);
            } else {
                Toast.makeText(context, R.string.no_visitor_info, Toast.LENGTH_SHORT)
                .show();
            }
        }
    }
}
