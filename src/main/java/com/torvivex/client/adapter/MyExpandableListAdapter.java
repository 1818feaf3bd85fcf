/*
 * Extends SimpleExpandableListAdapter so that one child, picked by group and child position, gets
 * a pressed background colour while every other child uses a selector drawable. Group and child
 * rows are inflated here when no recycled view exists, then handed to the superclass, which fills
 * them from the data maps. Child rows also hide the forum icon once, when first inflated.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

public class MyExpandableListAdapter extends SimpleExpandableListAdapter {
    private Context context;
    /**
     * Holds the highlighted group and child; group -1 matches no group, so at first nothing is
     * highlighted.
     */
    private int[] selects = { -1, 0 };
    List<? extends List<? extends Map<String, ?>>> mChildData;

    private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

    public MyExpandableListAdapter(Context context, List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
            String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
            int childLayout, String[] childFrom, int[] childTo,ListView listView) {
        super(context, groupData, expandedGroupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        this.context = context;
        asyncLoader.initImageLoader(context);
        mChildData = childData;
        mListView = listView;
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The superclass binds data into the view passed in, so inflating here decides which
            // layout it fills.
            convertView = LayoutInflater.from(context).inflate(R.layout.group, null);
        }
        // Set on every bind, recycled views included.
        convertView.setClickable(true);
        return super.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();          
            convertView = LayoutInflater.from(context).inflate(R.layout.child, null);// 获得子ITEM布局文件                          
            viewholder.forumIcon = (ImageView)convertView.findViewById(R.id.forum_icon);            
            // Hidden only at inflate time; recycled rows keep the hidden state.
            viewholder.forumIcon.setVisibility(View.GONE);
            viewholder.childView = (RelativeLayout)convertView.findViewById(R.id.child_layout);
            viewholder.childText = (TextView)convertView.findViewById(R.id.childname);      
            convertView.setTag(viewholder);
        }else{
            viewholder = (ViewHolder)convertView.getTag();
        }       
        // Both positions must match, and the background is set on every bind so that a recycled
        // row loses an earlier highlight.
        if (groupPosition == selects[0] && childPosition == selects[1]) {
            viewholder.childView.setBackgroundColor(context.getResources().getColor(R.color.child_press_true));
        } else {
            viewholder.childView.setBackgroundResource(R.drawable.child_list_item_selector);
        }
        return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    /**
     * Only stores the pair; rows change when they are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setChildColor(int group, int child) {
        selects[0] = group;
        selects[1] = child;
    }
    
    private final class ViewHolder{     
        public TextView childText;
        public RelativeLayout childView;
        public ImageView forumIcon;     
    }
    ListView mListView = null;
    /**
     * Sets the bitmap on the ImageView in mListView whose tag equals the image URI, when one is
     * found.
     */
    SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
        public void onLoadingComplete(String imageUri, Bitmap loadedImage) {
            ImageView iv = (ImageView) mListView.findViewWithTag(imageUri);
            if (iv != null) {
                iv.setImageBitmap(loadedImage);
            }
        }
    };
}
