/*
 * Shows a three-tab community screen (read, life, resource) whose tabs swap which child of one
 * content container is visible, while a cursor image slides under the selected tab. initView must
 * run first: it measures the cursor, adds the three frames, then selects tab 0. setView starts a
 * PlazaService load that reports back through mHandler. mHandler updates per-tab "no data" flags,
 * and each message ends with showPrompt for the current tab. mCursorIndex is the shared
 * selected-tab state read by the handler, onClick, cursor and cursorInitLoc.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.service.PlazaService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.Random;

@SuppressWarnings("deprecation")
public class CommunityCenter extends BaseView{
	public View mParentView = null;
	private View mTitleBar = null;
	private TextView mTitleText = null;
	
	private TextView  mReadTv = null;
	private TextView mLifeTv = null;
	private TextView mResourceTv = null;

	// 当前显示的内容
	private LinearLayout mContentView = null;
	
	// 图标移动时使用
	private ImageView mCursorIv = null;
	private int bmpW;// 动画图片宽度

	View mLoadView = null;
	ProgressBar mLoadPb = null;
	TextView mLoadPromptTv = null;
	boolean LOADING = false;
	
	PlazaService mService = null;
	
	View mPromptLayout = null;
	TextView mPromptTv = null;
	
	View mReadView = null;
	ExpandableListView mLifeView = null;
	TextView mResView = null;
	
	PlazaView mRead = null;
	LifeView mLife = null;
	
	private int offset = 0;// 动画图片偏移量
	/**
	 * Field initializers run while bmpW is still 0, so one and two start at 0; initCursorView
	 * recomputes both from the screen width.
	 */
	int one = offset * 2 + bmpW;// 移动一个页卡的偏移量

	int two = one * 2;
	
	/**
	 * Index of the selected tab (0 read, 1 life, 2 resource); cursor compares against it before
	 * overwriting it.
	 */
	int mCursorIndex = 0;
	
	boolean mShowReadPrompt = false;
	boolean mShowLifePrompt = false;
	/**
	 * The resource tab starts with its prompt enabled, and only this initial true value is
	 * assigned in this class.
	 */
	boolean mShowResPrompt = true;
	
	Random mRandom = null;
	
	/**
	 * Every message first clears LOADING, so a later tap on the load view can retry. It then calls
	 * showPrompt(mCursorIndex) so the prompt matches whichever tab is on screen.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			LOADING = false;
			switch( msg.what )
			{
			// 阅读数据加载完成
			case 262:
			{
				mLoadView.setVisibility(View.GONE);
				mContentView.setVisibility(View.VISIBLE);
				String json = (String) msg.obj;
				// A missing body, the literal text "null" or an empty string all count as no data;
				// otherwise showFeedContent reports whether anything was shown.
				if (json == null || json.equals("null")
						|| json.length() == 0) {
					mShowReadPrompt = true;
				} else {
					boolean have = mRead.showFeedContent(json);
					mShowReadPrompt = !have;
				}
			}
			break;
			
			// 生活数据加载完成
			case 261:
			{
				mLoadView.setVisibility(View.GONE);
				mContentView.setVisibility(View.VISIBLE);
				PlazaService.DealsPlateList list = (PlazaService.DealsPlateList) msg.obj;
				// Life data counts as present when either the child or the group collection is
				// non-empty; a null list sets the prompt but is still passed to showDealsList.
				if( list != null && (list.getChilds().size() > 0 || list.getGroups().size() > 0) )
				{
					mShowLifePrompt = false;
				}
				else
				{
					mShowLifePrompt = true;
				}
				mLife.showDealsList(list);
			}
			break;	
			
			case 260:
				mShowLifePrompt = true;
				break;
				
			// 加载失败
			case 2:
				// On failure the load view stays visible with an error text, so tapping it goes
				// through the retry branch in onClick. setPromptInfo also keeps the prompt hidden
				// while that view is visible.
				mLoadPb.setVisibility(View.GONE);
				mLoadPromptTv.setText(R.string.load_error);
				break;
			default:
				break;
			}
			showPrompt(mCursorIndex);
		};
	};
	
	/**
	 * Four icons; setPromptInfo picks with nextInt(4), which matches this length.
	 */
	private int[] PROMPT_ICON = new int[]{R.drawable.ic_prompt_1, R.drawable.ic_prompt_2, 
			R.drawable.ic_prompt_3, R.drawable.ic_prompt_4,};
	
	/**
	 * Both arrays must be non-empty because showPrompt indexes them with Random.nextInt(length),
	 * which throws on 0.
	 */
	private String[] NO_DATA_STR = null;
	private String[] NOT_ADDED_STR = null;
	
	public void initView(Context context, View mainView) 
	{
		super.initView(context);
		SharedPreUtil.saveReferer(context, "");
		mParentView = mainView;
		
		mRandom = new Random();
		NO_DATA_STR = mContext.getResources().getStringArray(R.array.community_no_data_prompty);
		NOT_ADDED_STR = mContext.getResources().getStringArray(R.array.community_no_added_prompty);
		
		mTitleBar = mParentView.findViewById(R.id.community_title_bar);
		mTitleText = (TextView) mParentView.findViewById(R.id.community_title_text);
		mTitleText.setText(HomeConfig.getPlazaName(mContext));
		mReadTv = (TextView) mParentView.findViewById(R.id.read);
		mReadTv.setOnClickListener(this);
		
		mLifeTv = (TextView) mParentView.findViewById(R.id.life);
		mLifeTv.setOnClickListener(this);
		
		mResourceTv = (TextView) mParentView.findViewById(R.id.resource);
		mResourceTv.setOnClickListener(this);
		
		mCursorIv = (ImageView) mParentView.findViewById(R.id.community_cursor);
		
		mLoadView = mParentView.findViewById(R.id.plaza_load_data_view);
		mLoadPb = (ProgressBar) mParentView.findViewById(R.id.plaza_load_data_progressBar);
		mLoadPromptTv = (TextView) mParentView.findViewById(R.id.plaza_load_data_textView);
		mLoadView.setOnClickListener(this);
		
		mPromptLayout = mParentView.findViewById(R.id.no_data_prompt);
		mPromptTv = (TextView) mParentView.findViewById(R.id.no_data_prompt_textView);
		mPromptTv.setVisibility(View.GONE);
		
		// Must run before showFrame(0) so that one and two hold real widths before any cursor
		// animation.
		initCursorView();
		
		mContentView = (LinearLayout) mParentView.findViewById(R.id.community_content);
		addFrame();
		// mCursorIndex is already 0, so this colors the read tab and shows its frame without
		// animating the cursor.
		showFrame(0);
		// 皮肤
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		// Registered as a theme listener and also applied once now, so the title bar is colored
		// before the first theme switch.
		switchTheme();
	}

	/**
	 * 添加frame布局
	 */
	private void addFrame() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mReadView = inflater.inflate(R.layout.plaza_view, null);
		mLifeView = (ExpandableListView) inflater.inflate(R.layout.community_life_layout, null);
		mResView = new TextView(mContext);
		mResView.setGravity(Gravity.CENTER_HORIZONTAL);

		// FILL_PARENT in both directions. The three frames are stacked in one LinearLayout, so
		// only one can be visible at a time for it to fill the area.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mContentView.addView(mReadView,params);
		mContentView.addView(mLifeView,params);
		mContentView.addView(mResView,params);
		
		mLife = new LifeView();
		mLife.initView(mContext, mLifeView);
		
		mRead = new PlazaView();
		mRead.initView(mContext, mReadView);

	}
	
	/**
	 * 初始化动画
	 */
	private void initCursorView() {
		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) mCursorIv.getLayoutParams();
		// Each tab gets one third of the display width. For example, 1080 px gives bmpW = 360, one
		// = 360 and two = 720.
		l.width = (mActivity.getWindowManager().getDefaultDisplay().getWidth() / 3);
		mCursorIv.setLayoutParams(l);
		bmpW = mActivity.getWindowManager().getDefaultDisplay().getWidth() / 3;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		offset = 0;
		one = offset * 2 + bmpW;
		two = one * 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mCursorIv.setImageMatrix(matrix);// 设置初始值
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.read:
			// Tapping the already selected tab does nothing, so no frame reset or animation runs.
			if( mCursorIndex != 0)
			{
				showFrame(0);
			}
			break;
		case R.id.life:
			if( mCursorIndex != 1 )
			{
				showFrame(1);
			}
			break;
		case R.id.resource:
			if( mCursorIndex != 2)
			{
				showFrame(2);
			}
			break;
		case R.id.plaza_load_data_view:
			// Retries only when no load is pending. It shows the spinner and loading text, starts
			// a new PlazaService and hides any prompt.
			if( !LOADING )
			{
				mLoadPb.setVisibility(View.VISIBLE);
				mLoadPromptTv.setText(R.string.load_ing);
				setView();
				closePrompt();
			}
			break;
		}
		super.onClick(v);
	}
	
	public void setView() {
		// A fresh service is created on each call, and mHandler receives its result messages.
		mService = new PlazaService(mContext);
		mService.initData(mHandler);
		LOADING = true;
	}
	
	/**
	 * 转换文字颜色
	 * @param position
	 */
	private void selectedItem(int position) {
		// All three tabs are reset to the unselected color before one is highlighted, so the
		// previous highlight never lingers.
		mReadTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_unselect));
		mLifeTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_unselect));
		mResourceTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_unselect));
		
		switch (position) {
		case 0:
			mReadTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_select));
			break;

		case 1:
			mLifeTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_select));
			break;

		case 2:
			mResourceTv.setTextColor(mContext.getResources().getColor(R.color.theme_title_select));
			break;
		default:
			break;
		}
		// Called last: cursor compares position with the old mCursorIndex, and it updates that
		// index itself.
		cursor(position);
	}
	
	private void cursor(int position) {
		// Builds the slide from the old tab's x to the new one. For example, moving from 0 to 2
		// with one = 360 animates 0 to 720 px in 300 ms, and fillAfter keeps the image there.
		if( position != mCursorIndex)
		{
			TranslateAnimation animation = null;
			switch (position) {
			case 0:
				if (mCursorIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (mCursorIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
	
			case 1:
				if (mCursorIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (mCursorIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
	
			case 2:
				if (mCursorIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (mCursorIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
			default:
				break;
			}
			mCursorIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			mCursorIv.startAnimation(animation);
		}

	}
	
	/**
	 * 显示动画初始位置
	 */
	public void cursorInitLoc() {
		// Re-applies the cursor position for the current tab with a near-instant 3 ms animation.
		// Tab 0 needs none because the cursor already sits at offset 0.
		TranslateAnimation animation = null;
		switch (mCursorIndex) {
		case 0:

			return;

		case 1:
			animation = new TranslateAnimation(offset, one, 0, 0);
			break;
		case 2:
			animation = new TranslateAnimation(offset, two, 0, 0);

			break;

		default:
			break;
		}
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(3);
		mCursorIv.startAnimation(animation);
	}

	/**
	 * 切换显示内容 
	 * @param position
	 */
	private void showFrame(int position) {
		switch( position )
		{
		case 0:
			showReadFrame();
			break;
		case 1:
			showLifeFrame();
			break;
		case 2:
			showResFrame();
			break;
		}
		// Always runs after the frame switch, so text colors and cursor follow the same position.
		selectedItem(position);
	}
	
	private void showReadFrame()
	{
		// Exactly one of the three frames is made visible in each show*Frame method.
		mReadView.setVisibility(View.VISIBLE);
		mRead.headViewRequestFoucs();
		mLifeView.setVisibility(View.GONE);
		mResView.setVisibility(View.GONE);
		showPrompt(0);
	}
	
	private void showLifeFrame()
	{
		mReadView.setVisibility(View.GONE);
		mLifeView.setVisibility(View.VISIBLE);
		mResView.setVisibility(View.GONE);
		showPrompt(1);
	}
	
	private void showResFrame()
	{
		mReadView.setVisibility(View.GONE);
		mLifeView.setVisibility(View.GONE);
		mResView.setVisibility(View.VISIBLE);
		showPrompt(2);
	}
	
	public void closePrompt() {
		mPromptTv.setVisibility(View.GONE);
	}
	
	/**
	 * Read and life draw from the no-data strings and resource from the not-added strings, picking
	 * a random entry on each call.
	 */
	private void showPrompt( int position )
	{
		switch (position) 
		{
		case 0:
			setPromptInfo(mShowReadPrompt, NO_DATA_STR[mRandom.nextInt(NO_DATA_STR.length)]);
			break;

		case 1:
			setPromptInfo(mShowLifePrompt, NO_DATA_STR[mRandom.nextInt(NO_DATA_STR.length)]);
			break;
			
		case 2:
			setPromptInfo(mShowResPrompt, NOT_ADDED_STR[mRandom.nextInt(NOT_ADDED_STR.length)]);
			break;
		}
	}
	
	public void setPromptInfo(boolean visi, String prompt)
	{
		boolean show = false;
		// The prompt appears only when the tab's flag is set and the load view is not visible.
		// While loading or after an error, the load view takes precedence.
		if( visi && mLoadView.getVisibility() != View.VISIBLE)
		{
			show = true;
		}
		
		if( show )
		{
			int id = PROMPT_ICON[mRandom.nextInt(4)];
			mPromptTv.setVisibility(View.VISIBLE);
			// The random icon is placed above the text as the top compound drawable.
			mPromptTv.setCompoundDrawablesWithIntrinsicBounds( 0, id, 0, 0);
			mPromptTv.setText(prompt);
		}
		else
		{
			mPromptTv.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void switchTheme() {
		// Theme colors are looked up by key name; the same keys are used in DealsContentView.
		super.switchTheme();
		int titleBarColor = mThemeResMgr.getColor(mContext, "titlebar_back");
		mTitleBar.setBackgroundColor(titleBarColor);

		int titleColor = mThemeResMgr.getColor(mContext, "titlebar_title_text");
		mTitleText.setTextColor(titleColor);
	}
	
    public void myGc(){
    }
}
