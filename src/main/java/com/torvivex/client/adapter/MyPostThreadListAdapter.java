/*
 * Binds thread summaries (PostsBean) to rows that show title, view and reply counts, last poster,
 * last post, an attachment icon and a pin icon. Whether the count columns appear is decided once,
 * in the constructor, from the first item only. That decision is applied only when a row is first
 * inflated. notifyList swaps in a new list for later refreshes. getView then reads each bean to
 * fill the text, choose icon visibility and pick the pin drawable.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.PostsBean;

import java.util.List;

public class MyPostThreadListAdapter extends BaseAdapter {
    private Context context;
    private List<PostsBean> postslist;
    // 是否有回复数和浏览量
    private boolean hasViews = false;
    /**
     * Both flags are computed only in the constructor; notifyList does not recompute them for a
     * new list.
     */
    private boolean hasReply = false;
    
    public MyPostThreadListAdapter(Context context, List<PostsBean> postslist) {
        this.context = context;
        this.postslist = postslist;
        // 取第一条数据进行判断，如果为空则说明无回复数和浏览数量
        // An empty list has no first item: both columns count as missing.
        String views = this.postslist.isEmpty() ? null : this.postslist.get(0).getViews();
        String reply = this.postslist.isEmpty() ? null : this.postslist.get(0).getReplies();
        // Both the empty string and null count as absent. For example, a first item with views
        // "120" and replies "" gives hasViews true and hasReply false.
        if(!"".equalsIgnoreCase(views) && views != null) {
        	hasViews = true;
        }else {
        	hasViews = false;
        }
        if(!"".equalsIgnoreCase(reply) && reply != null) {
        	hasReply = true;
        }else {
        	hasReply = false;
        }
    }
    
    /**
     * 该方法执行刷新数据操作
     * @param postslist
     */
    public void notifyList(List<PostsBean> postslist) {
    	// A null list is stored as is, so getCount then reports 0, but no refresh is requested.
    	this.postslist = postslist;
    	if(postslist != null) this.notifyDataSetChanged();
    }
    
    public int getCount() {
        return postslist == null ? 0 : postslist.size();
    }
    
    public PostsBean getItem(int position) {
        return postslist.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Returns the adapter's own list reference, so changes made through it show up after the next
     * notifyDataSetChanged.
     */
    public List<PostsBean> getData() {
    	return this.postslist;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PostsBean postsBean = postslist.get(position);
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.posts, null);
            holder.title = (TextView) convertView.findViewById(R.id.post_title);
            holder.views = (TextView) convertView.findViewById(R.id.views);
            holder.replies = (TextView) convertView.findViewById(R.id.replies);
            holder.lastposter = (TextView) convertView.findViewById(R.id.lastposter);
            holder.lastpost = (TextView) convertView.findViewById(R.id.lastpost);
            holder.onlyLastpost = (TextView) convertView.findViewById(R.id.only_lastpost);
            holder.gotPic = (ImageView) convertView.findViewById(R.id.got_pic);
            holder.topFlag = (ImageView) convertView.findViewById(R.id.top_flag);
            // Missing replies hide both count views, not only the replies view; in the example
            // above, views "120" is hidden as well. Visibility is set only here, when a row is
            // inflated, and the flags never change afterwards.
            if(!hasReply){
            	holder.replies.setVisibility(View.GONE);
            	holder.views.setVisibility(View.GONE);
            }
            if(!hasViews){
            	holder.views.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Text is set even on hidden views, so the values are correct whichever columns are
        // visible.
        holder.views.setText(postsBean.getViews());
        holder.replies.setText(postsBean.getReplies());
        holder.lastposter.setText(postsBean.getLastposter());
        holder.lastpost.setText(postsBean.getLastpost());
        
        // Only an attachment value of "0" shows the picture icon; any other value, including null,
        // hides it.
        if("0".equals(postsBean.getAttachment())){
        	holder.gotPic.setVisibility(View.VISIBLE);
        }else{
        	holder.gotPic.setVisibility(View.GONE);
        }
        
        String topFlag = postsBean.getTopFlag();
        // 如果为1，则为本版顶
        if("1".equals(topFlag)) {
        	holder.topFlag.setVisibility(View.VISIBLE);
        	holder.topFlag.setImageResource(R.drawable.local_top);
        	holder.title.setText("　" + postsBean.getTitle());
        // 如果为2，则为分类版顶
        }else if("2".equals(topFlag)) {
        	holder.topFlag.setVisibility(View.VISIBLE);
        	holder.topFlag.setImageResource(R.drawable.classify_top);
        	holder.title.setText("　" + postsBean.getTitle());
        // 如果为3，则为全站顶
        }else if("3".equals(topFlag)) {
        	holder.topFlag.setVisibility(View.VISIBLE);
        	holder.topFlag.setImageResource(R.drawable.whole_top);
        	holder.title.setText("　" + postsBean.getTitle());
        // 如果为0，则无任何显示
        }else{
        	holder.topFlag.setVisibility(View.GONE);
        	holder.title.setText(postsBean.getTitle());
        }
        return convertView;
    }
    
    private final class ViewHolder {
        public TextView title;
        public TextView views;
        public TextView replies;
        public TextView lastposter;
        public TextView lastpost;
        public TextView onlyLastpost;
        public ImageView gotPic;
        public ImageView topFlag;
    }
}
