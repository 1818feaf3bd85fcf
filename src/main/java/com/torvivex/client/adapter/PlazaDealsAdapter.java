/*
 * Extends SimpleExpandableListAdapter to show groups and child deal rows. The superclass binds the
 * from/to key mappings, and this class adds an icon loaded from each child's "image" URL plus a
 * click that opens DealsListActivity with the child's id and name. The group and child lists are
 * also kept as typed fields, so getChildView and the click listener can read child maps by
 * position. Icons come from the shared AsyncImageLoader, and a late result is matched back to its
 * row by a tag built from the URL and both positions. Several overrides only delegate to the
 * superclass.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.torvivex.client.activity1434.DealsListActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlazaDealsAdapter extends SimpleExpandableListAdapter {
    
    Context mContext = null;
    LayoutInflater mInflater = null;
    
    /**
     * Holds the same lists given to the superclass, cast to String-valued maps; child maps are
     * read by the keys image, id and name.
     */
    private List<Map<String, String>> groups = null;
    private List<List<Map<String, String>>> childs = null;
    private ListView mListView = null;
    private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

    /**
     * This form passes separate expanded and collapsed group layouts and a distinct last-child
     * layout to the superclass.
     */
    public PlazaDealsAdapter(Context context, List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
            int collapsedGroupLayout, String[] groupFrom, int[] groupTo,
            List<? extends List<? extends Map<String, ?>>> childData, int childLayout, int lastChildLayout,
            String[] childFrom, int[] childTo) {
        super(context, groupData, expandedGroupLayout, collapsedGroupLayout, groupFrom, groupTo,
                childData, childLayout, lastChildLayout, childFrom, childTo);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        asyncLoader.initImageLoader(context);
        // Unchecked cast: the map values must be Strings for the later String reads to succeed.
        this.groups = (List<Map<String, String>>) groupData;
        this.childs = (List<List<Map<String, String>>>)childData;
    }
    

    public PlazaDealsAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo,
            List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo, ListView listView ) 
    {
        super(context, groupData,groupLayout,groupFrom,groupTo,childData,childLayout,childFrom,childTo);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        asyncLoader.initImageLoader(context);
        this.groups = (List<Map<String, String>>) groupData;
        this.childs = (List<List<Map<String, String>>>)childData;
        // Only this constructor sets mListView; with the other one, load callbacks search the
        // list the rows are shown in.
        this.mListView = listView;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return super.getChild(groupPosition, childPosition);
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return super.getChildId(groupPosition, childPosition);
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if(convertView==null){
            holder = new ChildHolder();
            // A non-null convertView is always handed to the superclass, so it never inflates its
            // own childLayout; child rows always use deals_list_item, with views cached in
            // ChildHolder.
            convertView = mInflater.inflate(R.layout.deals_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.deals_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.deals_item_title);
            holder.content = (TextView) convertView.findViewById(R.id.deals_item_info);
            convertView.setTag(holder);
        }else{
            holder = (ChildHolder) convertView.getTag();
        }
        // A new listener is attached on every bind, so a recycled row opens the deal at its
        // current positions, not the ones it was created for.
        convertView.setOnClickListener(new ChildItemClickListener(groupPosition,childPosition));
        
        // Resetting to the default icon first stops a recycled row from showing a previous child's
        // picture while the new one loads; it also covers children with no image URL.
        holder.icon.setImageResource(R.drawable.forum_default_icon);
        String imageUrl = childs.get(groupPosition).get(childPosition).get("image");
        if (imageUrl != null && imageUrl.length() > 0) {
            // For example, URL "a.png" in group 1, child 2 gives "a.png1_2", so the same picture
            // in different rows gets different tags.
            String viewTag = imageUrl + groupPosition + "_" + childPosition;
            holder.icon.setTag(viewTag);
            Bitmap bitmap = asyncLoader.imageLoader(viewTag, imageUrl, TorvivexBitmapFactory.CompressType.TYPE_0, null,
                    0, 0, true, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
                            // A row whose tag has since changed to another child is not found, so
                            // it keeps its current icon.
                            ImageView iv = (ImageView) (mListView != null ? mListView : parent).findViewWithTag(viewTag);
                            if (iv != null) iv.setImageBitmap(loadedImage);
                        }
            });
            if (bitmap != null)
                holder.icon.setImageBitmap(bitmap);
        }
        // The superclass reuses this same convertView and binds the childFrom keys into the
        // childTo views, so title and content text come from there; the icon and listener set
        // above remain.
        return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }
    
    @Override
    public View newChildView(boolean isLastChild, ViewGroup parent) {
        return super.newChildView(isLastChild, parent);
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        return super.getChildrenCount(groupPosition);
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return super.getGroup(groupPosition);
    }
    
    @Override
    public int getGroupCount() {
        return super.getGroupCount();
    }
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if(convertView==null){
            // A group row is inflated from deals_plaza_group when none is recycled; the superclass
            // then binds the group data into it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.deals_plaza_group, null);
        }
        // A clickable view handles its touch events itself instead of leaving them to the list it
        // sits in.
        convertView.setClickable(true);
        return super.getGroupView(groupPosition, isExpanded, convertView, parent);
    }
    
    @Override
    public View newGroupView(boolean isExpanded, ViewGroup parent) {
        return super.newGroupView(isExpanded, parent);
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable; the click itself is handled by the listener each
        // row carries.
        return true;
    }
    
    class ChildHolder{
        ImageView icon;
        TextView title;
        TextView content;
    }
    
    class ChildItemClickListener implements android.view.View.OnClickListener {
        
        int groupPosition;
        int childPosition;
        
        public ChildItemClickListener(int groupPosition,int childPosition){
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }
        
        public void onClick(View v) {
            // The cast requires each child map to be a HashMap; its id and name are passed on to
            // the next screen.
            HashMap<String, String> data = (HashMap<String, String>) childs.get(groupPosition).get(childPosition);
            gotoDealsListView(data.get("id"),data.get("name"));
        }
    }
    
     private void gotoDealsListView(String id,String name){
         Intent it = new Intent();
         // The deal name becomes the "title" extra and the id becomes the "id" extra for
         // DealsListActivity.
         it.putExtra("title",name);
         it.putExtra("id",id);
         it.setClass(mContext, DealsListActivity.class);
         mContext.startActivity(it);
         onGoTransition();
     }
    
    /**
     * Must run right after startActivity to affect its transition, and needs the context to be an
     * Activity because of the cast.
     */
    protected void onGoTransition() {
        ((Activity) mContext).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
    }
}
