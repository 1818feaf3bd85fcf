/*
 * Shows the signed-in user's favourite threads as a list inside a host LinearLayout, reusing the
 * activity's title bar, loading panel and login hint. initView builds the screen, and setView asks
 * MyFavThreadService to load the data. Answers to loads and deletes all come back through
 * mHandler, which toggles the loading panel, fills the list or shows the login hint. A tap opens
 * the thread's detail screen, and a long press deletes that one favourite; a reported delete
 * success reloads the list.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.adapter.MyFavThreadListAdapter;
import com.torvivex.client.bean.MyFavForumListBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.service.MyFavThreadService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏列表主视图
 * 
 */
public class MyFavThreadView extends BaseView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private MyInfoListView mListView;
    private MyFavThreadListAdapter adapter;
    /**
     * Keeps the last loaded result, because a delete passes it to the service along with the
     * chosen items.
     */
    private MyFavForumListBean myFavForumListBean;

    public void initView(Context context, LinearLayout mainView) {
        super.initView(context);

        // The host is cleared first, so a repeated initView replaces the content instead of
        // stacking a second copy.
        mainView.removeAllViews();
        View myFavThreadView = LayoutInflater.from(context).inflate(R.layout.my_post_thread_view, null);
        mainView.addView(myFavThreadView);

        // 标题栏
        titleBar = mActivity.findViewById(R.id.title_bar);
        // The title bar, loading panel and login hint are found in the activity's layout rather
        // than in the inflated view, so the activity must contain these ids.
        leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setImageResource(R.drawable.back);
        leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
        title = (TextView) mActivity.findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText(mContext.getResources().getString(R.string.menu_3));
        rightBtn = (ImageView) mActivity.findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.GONE);
        // 加载中提示
        load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
        load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
        load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
        load_layout.setOnClickListener(this);
        login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
        login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The underlined hint opens login with a request code that onViewResult matches to
        // reload.
        login_hint.setOnClickListener(this);
        // 后退
        leftBtn.setOnClickListener(this);
        // The hint stays hidden until the handler receives code 5.
        login_hint.setVisibility(View.GONE);

        mListView = (MyInfoListView) myFavThreadView.findViewById(R.id.myinfo_list);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        ThemeResManager mThemeResMgr = null;
        mThemeResMgr = ThemeResManager.getInstance(mContext);
        mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
        switchTheme();
    }

    /**
     * Each call creates a new service and starts a fresh load, and its results arrive in mHandler.
     */
    public void setView() {
        MyFavThreadService myFavThreadService = new MyFavThreadService(mContext);
        myFavThreadService.initData(mHandler);
    }

    /**
     * When login returns OK with MYFAV_REQUEST_CODE, the hint is hidden and the list is loaded
     * again; other results are ignored.
     */
    public void onViewResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Global.MYFAV_REQUEST_CODE:
                    login_hint.setVisibility(View.GONE);
                    setView();
                    break;
                default:
                    break;
            }
        }
    }

    /***** ======================================事件处理================================ */

    public void onClick(View v) {
        super.onClick(v);
        if (v == load_layout) {
            // 加载失败时，点击重新加载
            setView();
        } else if (v == login_hint) {
            // The base class starts login with this request code, and onViewResult matches it when
            // login returns.
            goLogin(Global.MYFAV_REQUEST_CODE);
        }
    }

    // ---------------------- 列表视图监听 -----------------------
    /**
     * 列表点击监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position值会比当前位置值+1
        PostsBean pb = adapter.getItem(position - 1);
        // 保存refer
        SharedPreUtil.saveReferer(mContext, pb.getUrls());

        // The referer is saved before the detail screen opens with the thread's urls and the
        // favourites title as plate name.
        Intent intent = new Intent(mContext, ThreadDetailActivity.class);
        intent.putExtra("urls", pb.getUrls());
        intent.putExtra("plateName", mContext.getResources().getString(R.string.menu_3));
        mContext.startActivity(intent);
        onGoTransition();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        List<PostsBean> postsBeans = new ArrayList<PostsBean>();
        // Rows are offset by one as in onItemClick: a long press on the first row gives position 1
        // and picks item 0, which is sent alone in the list.
        PostsBean pb = adapter.getItem(position - 1);
        postsBeans.add(pb);
        MyFavThreadService myFavThreadService = new MyFavThreadService(mContext);
        myFavThreadService.del(mHandler, myFavForumListBean, postsBeans);
        // Returning true consumes the long press, so it is not also handled as a click.
        return true;
    }

    // ---------------------- 数据处理 -----------------------

    public Handler mHandler = new Handler() {
        // Answers are handled on the looper of the thread that created this view.
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 shows loading, 2 shows the retry view, 4 delivers data, 5 means not logged
            // in, 6 means no favorites; 9 / 16 answer a delete.
            switch (msg.what) {
            // 获取数据成功
                case 4:
                    // after myGc (the screen is gone) a late answer is dropped
                    if (mListView == null) {
                        break;
                    }
                    dismissLoadingView();
                    myFavForumListBean = (MyFavForumListBean) msg.obj;
                    List<PostsBean> postsBeans = myFavForumListBean.getThreadlist();

                    // An empty list (e.g. the last one deleted) empties the list and shows a toast.
                    if (postsBeans.size() > 0) {
                        // Each load builds a new adapter, so the rows always match the latest
                        // result and not an earlier one.
                        adapter = new MyFavThreadListAdapter(mContext, postsBeans);
                        mListView.setAdapter(adapter);
                    } else {
                        mListView.setAdapter(null);
                        showToastShort(R.string.myfav_nothing);
                    }
                    break;
                case 5:
                    dismissLoadingView();
                    login_hint.setVisibility(View.VISIBLE);
                    // Code 5 also clears the stored login, so the screen treats the user as logged
                    // out until login succeeds again.
                    SharedPreUtil.clearLoginInfo(mContext);
                    break;
                case 1:
                    showLoadingView();
                    break;

                case 2:
                    loadingErrorView();
                    break;
                case 6:
                    dismissLoadingView();
                    showToastShort(R.string.myfav_nothing);
                    break;
                // 删除成功后重新加载；删除失败
                case 9:
                    showToastShort((String) msg.obj);
                    // After a reported delete success the list is reloaded from the service, not
                    // edited in place.
                    setView();
                    break;
                case 16:
                    // A delete failure only shows the message and leaves the list as it is.
                    showToastShort((String) msg.obj);
                    break;
            }

        };
    };

    /*************************** 内存优化：不用时，解除换肤监听 ********************************/
    public void myGc() {
        // Nulling mListView makes the handler's case 4 drop answers that arrive later; System.gc
        // only requests a collection.
        adapter = null;
        mListView = null;
        mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
        System.gc();
    }
}
