/*
 * Shows favourite threads as rows with a title, last-post text and an attachment flag, drawn from
 * a list the caller can swap with notifyList. Only the single last-post field is shown; the other
 * stat fields in the layout are hidden when a row is first inflated.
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

public class MyFavThreadListAdapter extends BaseAdapter {
    private Context context;
    private List<PostsBean> postslist;

    public MyFavThreadListAdapter(Context context,List<PostsBean> postslist) {
        this.context = context;
        this.postslist = postslist;
    }
    public void notifyList(List<PostsBean> postslist){
        this.postslist = postslist;
        // A null list is stored without notifying; getCount then reports 0 on the next refresh.
        if (postslist!=null) {
            this.notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return postslist == null ? 0 : postslist.size();
    }

    @Override
    public PostsBean getItem(int i) {
        // No null check here: callers need a non-null list and a position below getCount.
        return postslist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    
    /**
     * Returns the stored list itself, so changes made to it show after the next notify.
     */
    public List<PostsBean> getData(){
        return postslist;   
    }
  //构造列表项视图
    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        ViewHolder viewholder;
        if (view == null) {
            viewholder = new ViewHolder();                        
            view = LayoutInflater.from(context).inflate(R.layout.posts, null);
            viewholder.title = (TextView) view.findViewById(R.id.post_title);
            viewholder.views = (TextView) view.findViewById(R.id.views);
            viewholder.replies = (TextView) view.findViewById(R.id.replies);
            viewholder.lastposter = (TextView) view.findViewById(R.id.lastposter);
            viewholder.lastpost = (TextView) view.findViewById(R.id.lastpost);
            viewholder.onlyLastpost =(TextView) view.findViewById(R.id.only_lastpost);
            viewholder.gotPic = (ImageView)view.findViewById(R.id.got_pic);
            // Hidden once at inflate time; recycled rows keep this state, so binding never has to
            // reset it.
            viewholder.lastposter.setVisibility(View.GONE);
            viewholder.views.setVisibility(View.GONE);
            viewholder.replies.setVisibility(View.GONE);
            viewholder.lastpost.setVisibility(View.GONE);
            viewholder.onlyLastpost.setVisibility(View.VISIBLE);
            view.setTag(viewholder);
        }else{
            viewholder = (ViewHolder)view.getTag();
        }
        PostsBean postsbean = postslist.get(position);
        viewholder.onlyLastpost.setText(postsbean.getLastpost());
        viewholder.title.setText(postsbean.getTitle());
        viewholder.onlyLastpost.setText(postsbean.getLastpost());
        // The picture flag shows only when the attachment value is exactly "0"; any other value,
        // null included, hides it.
        if ("0".equals(postsbean.getAttachment())) {//是否有附件
            viewholder.gotPic.setVisibility(View.VISIBLE);
        }else{
            viewholder.gotPic.setVisibility(View.GONE);
        }
        return view;
    }
    private final class ViewHolder{
        public TextView title;
        public TextView views;
        public TextView replies;
        public TextView lastposter;
        public TextView lastpost;
        public TextView onlyLastpost;
        public ImageView gotPic; 
    }
}
