/*
 * Binds post entries for a side list. Each entry is a map with a PostsBean under "pb" and a
 * Boolean under "isClick". Unlike the posts adapter, each row picks its icon from the post type
 * ("new", "hot" or anything else) and works out the visibility of the view and reply counts per
 * item. notifyList turns a null list into an empty one, so the list is non-null after any call to
 * it.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RightListAdapter extends BaseAdapter {
    private List<Map<String, Object>> postslist;// 装帖子
    private Context context;

    /**
     * 带参构造函数
     * 
     * @param context
     * @param dataList
     */
    public RightListAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        this.postslist = dataList;
    }

    /**
     * 替换列表数据
     * 
     * @param data
     */
    public void notifyList(List<Map<String, Object>> data) {
        // Null is replaced with an empty list, so the notification always goes out and the list
        // shows no rows.
        postslist = data;
        if (data == null) {
            postslist = new ArrayList<Map<String, Object>>();
        }
        notifyDataSetChanged();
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

            // Inflated without a parent, so the row layout's root layout parameters are not
            // applied.
            view = LayoutInflater.from(context)
                    .inflate(R.layout.right_list_row, null);

            vh.title = (TextView) view.findViewById(R.id.post_title);
            vh.views = (TextView) view.findViewById(R.id.views);
            vh.replies = (TextView) view.findViewById(R.id.replies);
            vh.lastposter = (TextView) view.findViewById(R.id.lastposter);
            vh.lastpost = (TextView) view.findViewById(R.id.lastpost);
            vh.gotPic = (ImageView) view.findViewById(R.id.got_pic);
            vh.topFlag = (ImageView) view.findViewById(R.id.top_flag);

            view.setTag(vh);
        } else {
            view = convertview;
            vh = (ViewHolder) view.getTag();
        }

        // Every entry must hold "pb" and a Boolean under "isClick"; a missing "isClick" throws
        // when unboxed.
        PostsBean pb = (PostsBean) postslist.get(position).get("pb");

        boolean isClick = (Boolean) postslist.get(position).get("isClick");
        if (isClick) {
            vh.title.setTextColor(context.getResources().getColor(
                    R.color.post_title_click));
        } else {
            vh.title.setTextColor(context.getResources().getColor(
                    R.color.post_title_word));
        }

        // getType() must not be null or equals() throws. Types other than "new" and "hot" get the
        // reply icon.
        if (pb.getType().equals("new")) {
            vh.topFlag.setImageResource(R.drawable.new_thread);
        } else if (pb.getType().equals("hot")) {
            vh.topFlag.setImageResource(R.drawable.hot_thread);
        } else {
            vh.topFlag.setImageResource(R.drawable.reply_thread);
        }

        // The title always gets the leading full-width space here, because every row shows a type
        // icon.
        vh.title.setText("　" + pb.getTitle());
        vh.lastposter.setText(pb.getLastposter());
        vh.lastpost.setText(pb.getLastpost());
        String views = pb.getViews();
        String replies = pb.getReplies();

        // Both columns are shown first, so a recycled row does not keep those hidden for an
        // earlier item; an empty count then hides them.
        vh.replies.setVisibility(View.VISIBLE);
        vh.views.setVisibility(View.VISIBLE);
        // A missing reply count hides the view count too. A missing view count hides only its own
        // column.
        if (replies == null || "".equals(replies)) {
            vh.replies.setVisibility(View.GONE);
            vh.views.setVisibility(View.GONE);
        }
        if (views == null || "".equals(views)) {
            vh.views.setVisibility(View.GONE);
        }
        // Texts are filled even into hidden columns.
        vh.views.setText(pb.getViews());
        vh.replies.setText(pb.getReplies());

        // An attachment value of "0" shows the picture icon; any other value hides it.
        if ("0".equals(pb.getAttachment())) {
            vh.gotPic.setVisibility(View.VISIBLE);
        } else {
            vh.gotPic.setVisibility(View.GONE);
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
