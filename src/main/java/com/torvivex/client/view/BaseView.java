/*
 * Gives an activity's screen logic shared UI behaviour: a progress dialog, an inline
 * loading/error/empty area, toasts, page transitions, a login prompt and activity navigation.
 * initView must run first, because almost every other method goes through mContext or mActivity,
 * and switchTheme goes through mThemeResMgr. The view fields are never assigned in this class. The
 * loading helpers assume load_layout, load_pb and load_tv are set, while topView and the title-bar
 * widgets are null-checked. Clicks on the left title button are handled as a back press.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity1434.LoginActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.theme.ThemeResManager;

/*
 * Activity中UI接口
 */
public class BaseView implements View.OnClickListener, ThemeSwitchListener {

    protected Activity mActivity;
    protected Context mContext;
    
    protected LinearLayout topView;//顶部提示
    protected LinearLayout load_layout;
    protected ProgressBar load_pb;
    protected TextView load_tv;
    
    protected PopupWindow popDialog;
    protected ProgressDialog pd = null;
    
    protected View titleBar;
    protected TextView barText;
    protected TextView title;
    protected EditText title_edit;
    protected ImageView leftBtn;
    protected ImageView rightBtn;
    protected TextView login_hint;//登录提示
    // 主题适配
    protected ThemeResManager mThemeResMgr = null;

    public void initView(Context context) {
        this.mContext = context;
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.mActivity = (Activity) context;
        mThemeResMgr = ThemeResManager.getInstance(mContext);
    }
    
    protected void showProgress() {
        // Each showProgress variant creates a fresh dialog and replaces pd, so dismissProgress
        // reaches only the most recently shown one.
        pd = new ProgressDialog(mContext);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(mContext.getString(R.string.dialog_tv));
        pd.show();
    }
    
    protected void showProgress(String msg) {
        pd = new ProgressDialog(mContext);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(msg);
        pd.show();
    }
    
    protected void showProgressNoMsg() {
        pd = new ProgressDialog(mContext);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The custom layout is installed after show(), once the dialog window exists, so it
        // replaces the dialog's standard content and no message is shown.
        pd.getWindow().setContentView(R.layout.prog_dialog_layout);
    }
    
    protected void dismissProgress() {
        // Any exception from dismiss is swallowed, so this can be called whether or not a dialog
        // is still attached to a window.
        try {
            if(null != pd)
                pd.dismiss();
        }catch (Exception e) {}
    }
    
  //显示加载提示
    protected void showLoadingView() {
        // topView is optional, but load_layout, load_pb and load_tv must already be assigned or
        // these calls throw NullPointerException.
        if(null != topView)
            topView.setVisibility(View.VISIBLE);
        load_layout.setVisibility(View.VISIBLE);
        load_pb.setVisibility(View.VISIBLE);
        load_tv.setVisibility(View.VISIBLE);
        load_tv.setText(R.string.load_ing);
    }
    
    //加载失败提示
    protected void loadingErrorView() {
        // Only the spinner is hidden; the text and area stay visible with the error message until
        // dismissLoadingView runs.
        load_pb.setVisibility(View.GONE);
        load_tv.setText(R.string.load_error_tv);
    }
  //加载失败提示
    protected void loadingErrorView(String msg) {
        load_pb.setVisibility(View.GONE);
        load_tv.setText(msg);
    }
  //加载失败提示
    protected void loadingErrorView(int failId) {
        load_pb.setVisibility(View.GONE);
        // failId is treated as a string resource id, which TextView.setText(int) resolves.
        load_tv.setText(failId);
    }
    
    //加载无数据视图
    protected void loadingEmptyView() {
        load_pb.setVisibility(View.GONE);
        load_tv.setText(R.string.load_empty_data);
    }
    //关闭加载提示
    protected void dismissLoadingView() {
        if(null != topView)
            topView.setVisibility(View.GONE);
        load_layout.setVisibility(View.GONE);
        load_pb.setVisibility(View.GONE);
        load_tv.setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        // Only the left title button is handled; any other registered view's click does nothing
        // unless a subclass overrides this.
        switch (v.getId()) {
        case R.id.btn_left:
            onBackPressed();
            break;
        default:
            break;
        }
            
    }
    
   //点击按钮back
    public void onBackPressed() {
        try {
            // The backward animation is requested after the activity handles back, and any
            // exception from either step is ignored.
            mActivity.onBackPressed();
            onBackTransition();
        }catch (Exception e) {}
    }
    
    //提示
    protected void showToastLong(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
    }
    //提示
    protected void showToastLong(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
    //提示
    protected void showToastShort(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }
    //提示
    protected void showToastShort(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
    //切换页面右侧切入
    protected void onGoTransition() {
        mActivity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);       
    }
  //切换页面左侧切入
    protected void onBackTransition() {
        mActivity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);     
    }
    //跳转到登录界面
    protected void goLogin(String hintMsg, int requestCode) {
        String msg;
        // A null or empty hint falls back to the go_login string resource.
        if(null == hintMsg || "".equals(hintMsg)) {
            msg = mContext.getResources().getString(R.string.go_login);
        }else {
            msg = hintMsg;
        }
        
        new AlertDialog.Builder(mContext)
        .setTitle(R.string.hint_dialog_title)
        .setMessage(msg)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the confirm button opens the login screen; if the dialog is dismissed some
                // other way, the user stays on the current page.
                goLogin(requestCode);
            }
        })
        .show();
    }

    //跳转到登录界面
    protected void goLogin(int requestCode) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        // The login result returns to the host activity's onActivityResult with this requestCode.
        // Unlike onStartActivity, the current activity is not finished.
        mActivity.startActivityForResult(intent, requestCode); 
        onGoTransition();
    }
    //启动Activity
    protected void onStartActivity (Context packageContext, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(packageContext, cls);
        onStartActivity(intent);
    }
   //启动Activity
    protected void onStartActivity (Context packageContext, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(packageContext, cls);
        intent.putExtras(bundle);
        onStartActivity(intent);
    }
    
  //启动Activity
    protected void onStartActivity (Intent intent) {
        mActivity.startActivity(intent);
        onGoTransition();
        // The current activity is finished after the new one starts, so back from the new screen
        // does not return here.
        mActivity.finish();
    }
    
    @Override
    public void switchTheme() {
        // 主题适配
        if (titleBar != null) {
            // Colours and drawables are looked up by name through the theme manager. Each widget
            // is null-checked, so screens without a title bar or button are simply skipped.
            int titleBarColor = mThemeResMgr.getColor(mContext, "titlebar_back");
            titleBar.setBackgroundColor(titleBarColor);
        }
        if (leftBtn != null) {
            leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "barbut_selector"));
        }
        if (title != null) {
            int titleColor = mThemeResMgr.getColor(mContext, "titlebar_title_text");
            title.setTextColor(titleColor);
        }
        if (barText != null) {
            int titleColor = mThemeResMgr.getColor(mContext, "titlebar_title_text");
            barText.setTextColor(titleColor);
        }
        if (title_edit != null) {
            int titleColor = mThemeResMgr.getColor(mContext, "titlebar_title_text");
            title_edit.setTextColor(titleColor);
        }
        if (rightBtn != null) {
            rightBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "barbut_selector"));
        }
    }
   
}
