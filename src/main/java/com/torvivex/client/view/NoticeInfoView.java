/*
 * Shows one usage notice loaded from a URL. getNoticeInfo saves the URL and asks NoticeService to
 * load it, and the service reports back through mHandler by message code. Code 1 starts the
 * title-bar spinner, 4 carries the NoticeBean to showNoticeInfo, 2, 3 and 6 are error states, and
 * 5 and 6 offer a login link. Tapping the error line repeats the load with the saved URL, and a
 * successful login comes back through onViewResult to load it again.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.NoticeBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.config.Global;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.NoticeService;

/**
 * 使用公告详情
 *
 */
public class NoticeInfoView extends BaseView {
    /**
     * Starts as the title-bar text, but initView then points it at the notice heading, so later
     * setText calls change the heading and not the bar.
     */
    private TextView title;
    private ImageView personImg;
    private TextView author;
    private TextView time;
    private TextView content;
    private ProgressBar progressBar;
   // 数据获取地址
    private String url;

     private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    progressBar.setVisibility(View.GONE);
                    // a retry after an error: the error line goes
                    dismissLoadingView();
                    // For code 4, msg.obj must be a NoticeBean, or the cast fails.
                    NoticeBean data = (NoticeBean) msg.obj;
                    showNoticeInfo(data);
                    break;
                case 2:
                    // the error line (tap to retry) is hidden until an error; 3 also ends every
                    // load, so it does not show it
                    load_layout.setVisibility(View.VISIBLE);
                    loadingErrorView();
                    progressBar.setVisibility(View.GONE);
                    break;
                case 3:
                    loadingErrorView();
                    progressBar.setVisibility(View.GONE);
                    break;
                // Like 2, but the error line shows the string carried in msg.obj, and the login
                // link appears for a load that needs a signed-in user.
                case 6:
                    load_layout.setVisibility(View.VISIBLE);
                    loadingErrorView();
                    progressBar.setVisibility(View.GONE);
                    String hintMsg = (String) msg.obj;
                    load_tv.setText(hintMsg);
                    login_hint.setVisibility(View.VISIBLE);
                    break;
                // Only stops the spinner and offers login, without showing an error line.
                case 5:
                    progressBar.setVisibility(View.GONE);
                    login_hint.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void initView(Context context) {
        super.initView(context);
        mActivity.setContentView(R.layout.notice_detail);
        leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
        leftBtn.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) mActivity.findViewById(R.id.title_bar_progressBar);
        title = (TextView) mActivity.findViewById(R.id.title_text);
        title.setText(R.string.use_notice);
        leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
        leftBtn.setImageResource(R.drawable.back);
        leftBtn.setOnClickListener(this);
        // From here on, title is the notice heading; the bar keeps the use_notice text set above.
        title = (TextView) mActivity.findViewById(R.id.notice_title);
        personImg = (ImageView) mActivity.findViewById(R.id.notice_person_img);
        author = (TextView) mActivity.findViewById(R.id.notice_author);
        time = (TextView) mActivity.findViewById(R.id.notice_time);
        content = (TextView) mActivity.findViewById(R.id.notice_content);
        // 加载数据界面
        load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
        load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
        load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
        load_layout.setOnClickListener(this);
        login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
        login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        login_hint.setOnClickListener(this);
        // Hidden at start; only codes 5 and 6 make it visible.
        login_hint.setVisibility(View.GONE);

        titleBar = mActivity.findViewById(R.id.title_bar);
        // Registers this view with the theme loader so it hears about later theme switches, then
        // applies the current theme once.
        mThemeResMgr.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
        switchTheme();
    }

    public void onViewResult(int requestCode, int resultCode, Intent data) {
        // The request code must match the one passed to goLogin in onClick.
        if (resultCode == Activity.RESULT_OK) {
            // 登录成功后重新加载
            if (requestCode == Global.PERSONAL_MSG_REQUEST_CODE) {
                login_hint.setVisibility(View.GONE);
                // Uses the URL saved by the last getNoticeInfo call.
                getNoticeInfo(url);
            }
        }
    }

 

    public void getNoticeInfo(String url) {
        // Saved so that a retry tap or a reload after login can fetch the same notice again.
        this.url = url;
        // A new service is made on each call; its results reach the view only through mHandler.
        NoticeService serviceInstance = new NoticeService(mContext);
        serviceInstance.getMsg(mHandler, url);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_hint:
                // Opens login; on success, onViewResult hides the link and fetches the saved URL
                // again.
                goLogin(Global.PERSONAL_MSG_REQUEST_CODE);
                break;
            case R.id.load_layout:
                // A retry uses the saved URL, so it depends on getNoticeInfo having run once
                // before.
                getNoticeInfo(url);
                break;

        }
    }


    public void showNoticeInfo(NoticeBean data) {
        title.setText(data.getTitle());
        author.setText(data.getUserName());
        time.setText(data.getPosttime());
        content.setText(data.getMessage());
        // 显示人物头像
        // 获取头像
        final BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
        AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
        asyncLoader.initImageLoader(mContext);
        // The bean goes in as the tag along with the avatar URL. A non-null return is shown
        // straight away below, and an image that finishes later is shown by the listener. Both
        // paths use the same displayer, created with 500 for its fade-in.
        Bitmap headPicBitmap = asyncLoader.imageLoader(data, data.getAvtUrl(),
                TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, 0, false,
                new SimpleImageLoadingListener() {

                    public void onLoadingComplete(Object tag, String imgUrl,
                                                  Bitmap loadedImage) {
                        displayer.display(loadedImage, personImg);
                    }

                });
        if (headPicBitmap != null) {
            displayer.display(headPicBitmap, personImg);
        }

    }
}
