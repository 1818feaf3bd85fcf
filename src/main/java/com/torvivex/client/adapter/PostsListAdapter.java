/*
 * Binds post entries to list rows. Each entry is a map holding a PostsBean under "pb" and a
 * Boolean under "isClick". The constructor decides once, from the first entry, whether the view
 * and reply count columns exist, and getView applies that only when it inflates a new row. The
 * title colour follows "isClick", an attachment icon appears when the attachment field is "0", and
 * the top flag "1", "2" or "3" picks one of three flag icons. notifyList swaps in a new list
 * without re-checking the columns.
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
import java.util.Map;

public class PostsListAdapter extends BaseAdapter {
    private List<Map<String, Object>> postslist;// 装帖子
    private Context context;
    /**
     * Fixed at construction; later lists passed to notifyList do not change it.
     */
    private boolean hasViews = false;
    private boolean hasReply = false;

    /**
     * 带参构造函数
     * 
     * @param context
     * @param dataList
     */
    public PostsListAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        this.postslist = dataList;

        // Column visibility is decided once from the first item; an empty list has none, so both
        // columns count as missing. A null list throws here.
        PostsBean pb = postslist.isEmpty() ? new PostsBean() : (PostsBean)postslist.get(0).get("pb");
        String views = pb.getViews();
        String replys = pb.getReplies();

        // "".equalsIgnoreCase(null) is false, so the separate null test is what makes a null count
        // mean missing.
        if (!"".equalsIgnoreCase(views) && views != null) {
            hasViews = true;
        } else {
            hasViews = false;
        }

        if (!"".equalsIgnoreCase(replys) && replys != null) {
            hasReply = true;
        } else {
            hasReply = false;
        }

    }

    /**
     * 替换列表数据
     * 
     * @param data
     */
    public void notifyList(List<Map<String, Object>> data) {
        // A null list is stored as given, so getCount returns 0. However, no change notification
        // is sent in that case.
        postslist = data;
        if (data != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * 返回数据列表项个数
     */
    @Override
    public int getCount() {
        return postslist == null ? 0 : postslist.size();
    }

    /**
     * 由index返回对应的列表项
     */
    @Override
    public Map<String, Object> getItem(int index) {
        return postslist.get(index);
    }

    /**
     * 列表项ID
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    // 返回列表

    public List<Map<String, Object>> getData() {
        return postslist;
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

            // Inflated with no parent, so the row layout's own root layout parameters are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.posts,
                    null);

            vh.title = (TextView)view.findViewById(R.id.post_title);
            vh.views = (TextView)view.findViewById(R.id.views);
            vh.replies = (TextView)view.findViewById(R.id.replies);
            vh.lastposter = (TextView)view.findViewById(R.id.lastposter);
            vh.lastpost = (TextView)view.findViewById(R.id.lastpost);
            vh.gotPic = (ImageView)view.findViewById(R.id.got_pic);
            vh.topFlag = (ImageView)view.findViewById(R.id.top_flag);

            // A missing reply count hides the view count as well. A missing view count hides only
            // its own column.
            if (!hasReply) {
                vh.replies.setVisibility(View.GONE);
                vh.views.setVisibility(View.GONE);
            }

            if (!hasViews) {
                vh.views.setVisibility(View.GONE);
            }

            view.setTag(vh);
        } else {
            view = convertview;
            vh = (ViewHolder)view.getTag();
        }

        // Every entry must hold a PostsBean under "pb", and a Boolean under "isClick". Unboxing a
        // missing "isClick" value throws a NullPointerException.
        PostsBean pb = (PostsBean)postslist.get(position).get("pb");
        
        boolean isClick = (Boolean) postslist.get(position).get("isClick");
        if(isClick){
        	vh.title.setTextColor(context.getResources().getColor(R.color.post_title_click));
        }else{
        	vh.title.setTextColor(context.getResources().getColor(R.color.post_title_word));
        }
        
        
        // Texts are set even on hidden columns, so they are ready but not shown.
        vh.views.setText(pb.getViews());
        vh.lastposter.setText(pb.getLastposter());
        vh.lastpost.setText(pb.getLastpost());
        vh.replies.setText(pb.getReplies());

        // An attachment value of "0" shows the picture icon; any other value, including null,
        // hides it.
        if ("0".equals(pb.getAttachment())) {
            vh.gotPic.setVisibility(View.VISIBLE);
        } else {
            vh.gotPic.setVisibility(View.GONE);
        }

        String topflag = pb.getTopFlag();
        // Each top flag value selects its own icon. The title gets a leading full-width space only
        // in these three cases.
        if ("1".equals(topflag)) {
            vh.topFlag.setVisibility(View.VISIBLE);
            vh.topFlag.setImageResource(R.drawable.local_top);
            vh.title.setText("　" + pb.getTitle());

        } else if ("2".equals(topflag)) {
            vh.topFlag.setVisibility(View.VISIBLE);
            vh.topFlag.setImageResource(R.drawable.classify_top);
            vh.title.setText("　" + pb.getTitle());
        } else if ("3".equals(topflag)) {
            vh.topFlag.setVisibility(View.VISIBLE);
            vh.topFlag.setImageResource(R.drawable.whole_top);
            vh.title.setText("　" + pb.getTitle());

        } else {
            // Unflagged posts hide the icon and show the bare title, so a recycled row loses both
            // the icon and the space.
            vh.topFlag.setVisibility(View.GONE);
            vh.title.setText(pb.getTitle());
        }
        return view;
    }

    private final class ViewHolder {
        public TextView title;
        public TextView views;
        public TextView lastposter;
        public TextView lastpost;
        public TextView replies;
        public ImageView gotPic;
        public ImageView topFlag;
    }

}
