/*
 * Builds the app's main screen as a three-page ViewPager. Page 0 is an empty LinearLayout that
 * LeftView fills with the user panel, page 1 is the merged news and forum home, and page 2 is the
 * community center. setView must run first: it inflates the pages, makes the pager layout the
 * activity's content, opens the page stored in HomeConfig and builds the left panel at once. The
 * middle and right pages are built only when FlingPagerListener first sees them selected. Clicks
 * from the left panel, the title bar and the logout confirmation popup all come into onClick, and
 * the login state stored in SharedPreUtil is pushed into LeftView by initLoginInfo and setUserImg.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.client.activity1434.LoginActivity;
import com.torvivex.client.activity1434.MyFavActivity;
import com.torvivex.client.activity1434.MyMsgActivity;
import com.torvivex.client.activity1434.MyPostActivity;
import com.torvivex.client.activity1434.MyTrackActivity;
import com.torvivex.client.activity1434.PersonalInfoActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SetActivity;
import com.torvivex.client.activity1434.SignActivity;
import com.torvivex.client.activity1434.SkinActivity;
import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;
import com.torvivex.client.bean.MyMsgDataDetailBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.config.Global;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.MyMessageService;
import com.torvivex.client.service.PersonalInfoService;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序主视图
 * 
 */
public class Main_Fling_View extends BaseView {

    /**
     * fling is the inflated pager layout that becomes the activity's content; view1 is page 0, an
     * empty LinearLayout that LeftView fills.
     */
    private ViewGroup fling, view1;

    private View view2, view3, view11;// 中，右视图

    private boolean firstTime = true;

    private ViewPager viewPager;

    private LayoutInflater inflater;

    /**
     * onPageSelected swaps this image among pager_1, pager_2 and pager_3, so it marks which of the
     * three pages is showing.
     */
    private ImageView mCusorIV = null;// 指针

    private List<View> mLeftViewItem = null;

    private MergeHome midView;// 主页面，合并了 新闻列表右侧视图跟，论坛版块的视图
    private LeftView leftView;// 私人信息，最近浏览，回复帖子数，我的收藏，个性签名，皮肤设置，设置等信息的视图
    /**
     * Built lazily by managerRigView the first time page 2 is selected, and bound to view3.
     */
    private CommunityCenter rightView;

    /**
     * Receives the notice answer that getMsg asks for; what 4 carries a MyMsgDataDetailBean whose
     * post total decides whether LeftView shows its message marker.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 4:
                    MyMsgDataDetailBean data = (MyMsgDataDetailBean) msg.obj;
                    String count = data.getMyposttotals();
                    // The marker stays GONE only for a null or empty total; any other string, "0"
                    // included, makes it VISIBLE.
                    int visibility = View.GONE;
                    if(count != null && !"".equals(count)){
                        visibility = View.VISIBLE;
                    }
                    // This relies on leftView already existing, which setView ensures through
                    // managerLeftView, so getMsg belongs after setView.
                    leftView.setMsgCount(visibility);
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Only the base initView runs here; nothing is inflated or shown until setView is called.
     */
    public Main_Fling_View(Context context) {
        super.initView(context);
    }

    /**
     * The order matters: the page views must exist before the adapter receives them, and fling
     * must be inflated before switchTheme sets its background.
     */
    public void setView() {
        inflater = LayoutInflater.from(mContext);
        ArrayList<View> pagerViews = new ArrayList<View>();
        // The order of this list fixes the page indexes used throughout: 0 is the left panel, 1
        // the merged home, 2 the community center.
        view1 = new LinearLayout(mContext);
        pagerViews.add(view1);
        view2 = inflater.inflate(R.layout.merge_home_view, null);
        pagerViews.add(view2);
        view3 = inflater.inflate(R.layout.community_center_layout, null);
        pagerViews.add(view3);
        fling = (ViewGroup) inflater.inflate(R.layout.torvivex_main_viewpager, null);
        // From here on, the activity shows the pager layout, and the three page views are
        // displayed inside the pager rather than directly.
        mActivity.setContentView(fling);
        mCusorIV = ((ImageView) fling.findViewById(R.id.cur_page_pointer));
        viewPager = (ViewPager) fling.findViewById(R.id.fling_view);
        Torvivex_lib_GuidePagerAdapter pageAdapter = new Torvivex_lib_GuidePagerAdapter(pagerViews);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new FlingPagerListener());
        // Opens the page index saved in HomeConfig; the left panel is built on the next line
        // whichever page opens.
        viewPager.setCurrentItem(HomeConfig.getHomeIndex(mContext));
        // Built eagerly, unlike the other two pages, so that initLoginInfo, setUserImg and both
        // handlers can use leftView right away.
        managerLeftView();
        // Registers for theme switches and then applies the current theme once; myGc removes this
        // registration.
        mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
        switchTheme();
    }

    /**
     * The adapter holds three pages, so num is expected to be 0, 1 or 2.
     */
    public void setViewCurrentPager(int num) {
        viewPager.setCurrentItem(num);
    }

    /**
     * CommunityCenter is created and set up only once, but cursorInitLoc runs on every call, so it
     * resets each time page 2 is selected.
     */
    public void managerRigView() {
        if (rightView == null) {
            rightView = new CommunityCenter();
            rightView.initView(mContext, view3);
            rightView.setView();
        }
        rightView.cursorInitLoc();
    }

    /**
     * Repeated selection of page 0 reuses the same LeftView; login info is filled in only when it
     * is first built.
     */
    public void managerLeftView() {
        if (leftView == null) {
            leftView = new LeftView(mActivity);
            leftView.initView(view1, this);
            // 初始化是否显示登陆信息
            initLoginInfo();
        }
    }

    /**
     * MergeHome also receives the outer pager, which it passes on to its news list.
     */
    public void managerMidView() {
        if (midView == null) {
            midView = new MergeHome();
            midView.initView(mActivity, view2, viewPager);
        }

    }

    // 初始化是否显示登陆信息
    public void initLoginInfo() {
        // Does nothing until leftView exists. A login counts as active only when the stored
        // success flag equals "1"; any other value takes the logged-out branch, which also shows
        // the user as not signed in.
        if (leftView != null) {
            if ("1".equals(SharedPreUtil.getLoginInfo(mContext).getSuccess())) {
                leftView.setLoginTextView(false);

                // 获取本机保存的签到信息
                String time = SharedPreUtil.getSetUpInfo(mContext, SharedPreUtil.getLoginInfo(mContext).getUid());

                // The sign-in time is stored under the user's uid, and an empty string means no
                // sign-in has been stored.
                if (!"".equals(time)) {
                    // Sign-in shows as done only when TimeUtil places the stored time on today, so
                    // a sign-in from yesterday shows as not done.
                    boolean flag = TimeUtil.isToday(time);
                    leftView.setSignInfo(flag);
                }else{
                    leftView.setSignInfo(false);
                }
            }else{
                leftView.setLoginTextView(true);
                leftView.setSignInfo(false);
            }

        }
    }

    /**
     * 监听器
     */
    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first, and then the ids below are matched.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.dialog_layout:
                // These three ids belong to the popup that openLoginDialog creates and stores in
                // popDialog.
                popDialog.dismiss();
                break;
            case R.id.dialog_button_ok:
                popDialog.dismiss();
                // The && short-circuits, so login info is not cleared when clearing the cookie
                // returns false, and the panel is refreshed only if both calls return true;
                // setUserImg runs in either case.
                if (SharedPreUtil.clearCookie(mContext) && SharedPreUtil.clearLoginInfo(mContext)) {
                    initLoginInfo();
                }
                setUserImg();
                break;
            case R.id.dialog_button_cancle:
                popDialog.dismiss();
                break;
            case R.id.use_name:
                intent = new Intent(mContext, PersonalInfoActivity.class);
                mActivity.startActivity(intent);
                onGoTransition();
                break;

            case R.id.use_sign:
                // The sign screen opens only for an active login; otherwise a login hint toast is
                // shown.
                if ("1".equals(SharedPreUtil.getLoginInfo(mContext).getSuccess())) {
                    intent = new Intent(mContext, SignActivity.class);
                    mActivity.startActivity(intent);
                    onGoTransition();
                }else{
                    showToastShort(R.string.login_tip);
                }
                break;
                
            case R.id.use_login:
                // The same button logs in or out depending on the stored flag; when logged in it
                // asks for confirmation, and logout is carried out in the dialog_button_ok case.
                if ("1".equals(SharedPreUtil.getLoginInfo(mContext).getSuccess())) {
                    openLoginDialog(R.string.sure_to_quit);
                } else {
                    // This request code is matched in onViewResult to refresh the login info and
                    // fetch the avatar.
                    intent = new Intent(mContext, LoginActivity.class);
                    // The request code is matched in onViewResult to refresh login info and fetch
                    // the avatar.
                    mActivity.startActivityForResult(intent, Global.FROM_MAIN_LEFT_TO_LOGIN);
                    onGoTransition();
                }
                break;
            
            case R.id.use_theme_layout:
                intent = new Intent(mContext, MyPostActivity.class);
                mActivity.startActivity(intent);
                onGoTransition();
                break;
            case R.id.use_save_layout:
                intent = new Intent(mContext, MyFavActivity.class);
                mActivity.startActivity(intent);
                onGoTransition();
                break;
            case R.id.use_message:
                intent = new Intent(mContext, MyMsgActivity.class);
                mActivity.startActivity(intent);
                onGoTransition();
                break;
            case R.id.use_track_layout:
                intent = new Intent(mContext, MyTrackActivity.class);
                mActivity.startActivity(intent);
                onGoTransition();
                break;
            case R.id.myset:
                intent = new Intent(mContext, SetActivity.class);
                mActivity.startActivity(intent);
                onGoTransition();
                break;
            case R.id.skin_icon:
                Intent skinActivity = new Intent(mContext,SkinActivity.class);
                mActivity.startActivity(skinActivity);
                onGoTransition();
                break;
            // The title bar's left block and right button jump straight to page 0 or page 2.
            case R.id.titlebar_left_block:
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_right:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Maps each selected page to the lazy build of its content and to the matching pointer image.
     */
    class FlingPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    managerLeftView();
                    mCusorIV.setImageResource(R.drawable.pager_1);
                    break;
                case 1:
                    managerMidView();
                    mCusorIV.setImageResource(R.drawable.pager_2);
                    break;
                case 2:
                    managerRigView();
                    mCusorIV.setImageResource(R.drawable.pager_3);
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /** 设置用户头像 */
    public void setUserImg() {
        // The default icon is shown first in both branches, so a previous user's avatar does not
        // stay visible while a new one loads or when no URL is stored.
        Bitmap defaultIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.default_user_icon)).getBitmap();
        if ("1".equals(SharedPreUtil.getLoginInfo(mContext).getSuccess())) {
            leftView.setUserIcon(defaultIcon);
            SharedPreUtil.getSetUpInfo(mContext, "userImgUrl");

            String imgStr = SharedPreUtil.getSetUpInfo(mContext, "userImgUrl");
            // An empty stored URL means there is no saved avatar, so the default icon stays.
            if (!"".equals(imgStr)) {
                AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
                asyncLoader.initImageLoader(mContext);
                // The loader may return a bitmap directly, and the listener also sets the icon
                // when loading completes, so the icon is updated on both paths.
                Bitmap headPicBitmap = asyncLoader.imageLoader(imgStr, imgStr, TorvivexBitmapFactory.CompressType.TYPE_0, null, 0,
                        0, 0, false, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
                                leftView.setUserIcon(loadedImage);
                            }
                        });

                if (headPicBitmap != null) {
                    leftView.setUserIcon(headPicBitmap);
                }
            }
        } else {
            leftView.setUserIcon(defaultIcon);
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled login leaves the panel unchanged.
     */
    public void onViewResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Global.FROM_MAIN_LEFT_TO_LOGIN:
                    // 刷新左边的登录信息
                    if (leftView != null) {
                        // The login text and sign state are refreshed first, then personal info is
                        // fetched; its answer reaches personHandler, which reloads the avatar.
                        initLoginInfo();
                        // 刷新完信息后 获取个人信息以更新头像
                        getPersonInfo();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Each call creates a new service, and its answer is delivered to personHandler.
     */
    public void getPersonInfo() {
        PersonalInfoService serviceInstance = new PersonalInfoService();
        serviceInstance.initData(personHandler, mContext);
    }

    /**
     * Both what 4 and what 4100 redraw the avatar from stored settings, and other codes are
     * ignored.
     */
    private Handler personHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    setUserImg();
                    break;
                case 4100:
                    setUserImg();
                    break;
            }
        };
    };

    /**
     * id is the string resource for the popup's body text, for example sure_to_quit when logging
     * out.
     */
    private void openLoginDialog(int id) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.btn2_dialog_layout, null);

        LinearLayout dialogLayout = (LinearLayout) view.findViewById(R.id.dialog_layout);
        dialogLayout.setOnClickListener(this);

        TextView ok = (TextView) view.findViewById(R.id.dialog_button_ok);
        ok.setText(R.string.ok);
        TextView quit = (TextView) view.findViewById(R.id.dialog_button_cancle);
        quit.setText(R.string.cancle);
        TextView describe = (TextView) view.findViewById(R.id.dialog_content);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(R.string.hint_dialog_title);
        describe.setText(id);
        // The popup fills the screen and takes focus, and dialog_layout covers it, so a tap
        // outside the two buttons dismisses it through onClick.
        popDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popDialog.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the main_left view found in the activity, so that view must be present in
        // the current content.
        popDialog.showAtLocation((View) mActivity.findViewById(R.id.main_left), Gravity.CENTER_HORIZONTAL, 0, 0);
        popDialog.update();

        // 交给子类去处理
        ok.setOnClickListener(this);
        // Button clicks come back to this class's onClick, which dismisses popDialog.
        quit.setOnClickListener(this);
    }

    /**
     * 获取消息通知
     */
    public void getMsg() {
        // The notice answer is delivered to the handler field above.
        MyMessageService serviceInstance = new MyMessageService(mContext);
        serviceInstance.getNotice(handler);
    }
    
    @Override
    public void switchTheme() {
        // fling must already be inflated, which setView does before its own call here; after that,
        // the root background and any left items are restyled on each theme switch.
        super.switchTheme();
        Drawable bg = mThemeResMgr.getDrawable(mContext, "bg");
        fling.setBackgroundDrawable(bg);
        if (null != mLeftViewItem) {
            for (View v : mLeftViewItem) {
                v.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "left_block_selector"));
            }
        }
    }

    /**
     * 内存优化：不用时，解除换肤监听
     */
    public void myGc() {
        // Unregisters this view, then forwards myGc to whichever of midView and rightView have
        // been built.
        mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
        if (null != midView) {
            midView.myGc();
        }
        if (null != rightView) {
            rightView.myGc();
        }
    }

}
