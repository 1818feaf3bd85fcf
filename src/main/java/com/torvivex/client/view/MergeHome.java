/*
 * Hosts the merged home page. A title bar with two buttons switches one content area between a
 * news list layout and a forum board layout. Both layouts are inflated and added at once, but only
 * one is visible; mCurPage records which one (0 for news, 1 for boards). RightListView and
 * HomeView are created only when their layout is first shown. initView must run before anything
 * else, and switching plays paired 400 ms slide animations and restyles both buttons from the
 * theme.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.config.HomeConfig;

/**
 * 主程序视图(包含新闻帖子等信息的界面)
 * 
 */
public class MergeHome extends BaseView {

    /**
     * The content area that receives both child layouts stacked vertically, with only one of them
     * visible at a time.
     */
    LinearLayout mContentView = null;
    private View mMainView = null;
    private LayoutInflater mInflater = null;
    private HomeView mChildPlateView = null; // 论坛版块
    private RightListView mChildNewsView = null; // 新闻右侧列表
    /**
     * The outer pager from Main_Fling_View, handed to the news list controller.
     */
    private ViewPager mViewPager = null;

    private Button mNewsBtn;
    private Button mPlateBtn;
    private View mTitleBar;
 
    private View mNewsView;
    private View mPlateView;

    TranslateAnimation mNewsShowAction = null;
    TranslateAnimation mPlateCloseAction = null;
    TranslateAnimation mPlateShowAction = null;
    TranslateAnimation mNewsCloseAction = null;

    // 0:新闻及右侧列表 1:论坛版块
    private int mCurPage = 0;
    
    private MyDialog gesture;

    public void initView(Context context, View mainView, ViewPager viewpager) {
        super.initView(context);
        mInflater = LayoutInflater.from(context);
        mMainView = mainView;
        mViewPager = viewpager;
        // titlebar

        mTitleBar = mMainView.findViewById(R.id.merge_home_bar);
        mNewsBtn = (Button) mMainView.findViewById(R.id.merge_home_bar_news_btn);
        mNewsBtn.setOnClickListener(this);
        mPlateBtn = (Button) mMainView.findViewById(R.id.merge_home_bar_plate_btn);
        mPlateBtn.setOnClickListener(this);

        // content
        mContentView = (LinearLayout) mainView.findViewById(R.id.content_view);

        mNewsView = mInflater.inflate(R.layout.main_right, null);

        mPlateView = mInflater.inflate(R.layout.main_mid, null);

        createAnim();

        // The start page comes from HomeConfig; fristShow treats 0 as news and any other value as
        // boards.
        mCurPage = HomeConfig.getContextIndex(mContext);
        // Runs before the layouts are added to mContentView; it only sets visibility, button
        // backgrounds and colours, and builds the first controller.
        fristShow(mCurPage);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        // Both layouts are added at full size; the visibility set by fristShow keeps only one of
        // them showing.
        mContentView.addView(mNewsView, params);
        mContentView.addView(mPlateView, params);

        mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
        switchTheme();
    } // END initView

    /**
     * The first show plays no animation and builds only the controller for the page shown.
     */
    private void fristShow(int position) {
        if (position == 0) {
            showNewsView();
            managerRigView();
        } else {
            showPlateView();
            managerMidView();
        }
    }

    /**
     * 外观换肤
     */
    public void switchTheme() {
        super.switchTheme();
        // 新闻 论坛背景色
        int titleBarColor = mThemeResMgr.getColor(mContext, "titlebar_back");
        mTitleBar.setBackgroundColor(titleBarColor);
    }

    /**
     * Created once; mNewsView must already be inflated, which initView does before calling
     * fristShow.
     */
    public void managerRigView() {
        if (mChildNewsView == null) {
            mChildNewsView = new RightListView();
            mChildNewsView.initView(mContext, mViewPager, mNewsView);
            mChildNewsView.setView();
        }
    }

    /**
     * HomeView receives the activity rather than the context, and is created once.
     */
    public void managerMidView() {
        if (mChildPlateView == null) {
            mChildPlateView = new HomeView();
            mChildPlateView.initView(mActivity, mPlateView);
            mChildPlateView.setView();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch checks mCurPage, so tapping the button that is already selected does nothing
        // before the base click handling.
        if (v == mNewsBtn) {
            if (mCurPage == 1) {
                showNewsAnim();
                showNewsView();

                managerRigView();
            }
        } else if (v == mPlateBtn) {
            if (mCurPage == 0) {
                showPlateAnim();
                showPlateView();

                managerMidView();
            }
        }
        // Base click handling runs for every click, after any page switch.
        super.onClick(v);
    }

    private void showNewsAnim() {
        mNewsView.startAnimation(mNewsShowAction);
        mPlateView.startAnimation(mPlateCloseAction);
    }

    private void showPlateAnim() {
        mNewsView.startAnimation(mNewsCloseAction);
        mPlateView.startAnimation(mPlateShowAction);
    }

    /**
     * Updating mCurPage here keeps the guards in onClick in step with the layout that is actually
     * visible.
     */
    private void showNewsView() {
        mCurPage = 0;
        mPlateView.setVisibility(View.GONE);
        mNewsView.setVisibility(View.VISIBLE);
        mNewsBtn.setBackgroundResource(R.drawable.home_btn_left_press);
        mPlateBtn.setBackgroundResource(R.drawable.home_btn_right_normal);
        //调整文字颜色
        mNewsBtn.setTextColor(mThemeResMgr.getColor(mContext, "merge_home_title_select"));
        // Button text colours are read from the theme at each switch, with the select colour on
        // the active button.
        mPlateBtn.setTextColor(mThemeResMgr.getColor(mContext, "merge_home_title_normal"));
    }

    private void showPlateView() {
        mCurPage = 1;
        mPlateView.setVisibility(View.VISIBLE);
        mNewsView.setVisibility(View.GONE);
        mNewsBtn.setBackgroundResource(R.drawable.home_btn_left_normal);
        mPlateBtn.setBackgroundResource(R.drawable.home_btn_right_press);
      //调整文字颜色
        mNewsBtn.setTextColor(mThemeResMgr.getColor(mContext, "merge_home_title_normal"));
        mPlateBtn.setTextColor(mThemeResMgr.getColor(mContext, "merge_home_title_select"));
    }

    /**
     * 创建动画
     */
    private void createAnim() {
        // Offsets are fractions of each view's own width. News shows by sliding from -1 (one width
        // to the left) to 0, while boards close from 0 to 1, so news enters from the left as
        // boards leave to the right.
        mNewsShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mNewsShowAction.setDuration(400);

        mPlateCloseAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mPlateCloseAction.setDuration(400);

        // This is the reverse pair: news closes from 0 to -1 while boards show from 1 to 0,
        // entering from the right.
        mNewsCloseAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mNewsCloseAction.setDuration(400);

        mPlateShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mPlateShowAction.setDuration(400);
    }

    /**
     * 内存优化：不用时，解除换肤监听
     */
    public void myGc() {
        // Only the theme registration from initView is removed here; the child controllers get no
        // call.
        mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
    }

}
