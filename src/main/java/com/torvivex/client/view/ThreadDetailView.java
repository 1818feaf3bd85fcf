/*
 * Shows one forum thread as a paged list with pull-down refresh, and drives its loading, paging,
 * replies, favorites, text size and floating menu. Every fetch goes through setView, which cancels
 * the running ThreadDetailService and starts a new one that reports back by message to one of
 * three handlers: handler for full loads, refreshHandler for pull-down and loadHandler for page
 * up, page down, jumps and post-reply loads, while saveHandler takes the favorite results.
 * detailData holds the page on screen and is shared by all handlers and click paths; page up,
 * jumps and post-reply loads set it to null while the request runs, while page down keeps it so
 * loadHandler appends. initView must run first because it finds every widget and registers the
 * listeners, and myGc cancels the service and drops the adapter before the activity finishes.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.LoginActivity;
import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ReplyCommentActivity;
import com.torvivex.client.adapter.ThreadDetailAdapter;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostDetialDataBean;
import com.torvivex.client.bean.ThreadPathDetailBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.floatview.FloatMenuItem;
import com.torvivex.client.floatview.FloatMenuView;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.FloatChildMenuLinster;
import com.torvivex.client.listener.ReplyThreadListener;
import com.torvivex.client.listener.TVSizeChangeListener;
import com.torvivex.client.service.PostFavoriteService;
import com.torvivex.client.service.ThreadDetailService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.List;

public class ThreadDetailView extends BaseView implements
		TVSizeChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	/**
	 * Built by whichever handler first delivers a page; loadHandler builds a new one when
	 * detailData was cleared, and onViewResult sets it to null for a reload of a thread without a
	 * page total.
	 */
	private ThreadDetailAdapter adapter = null;
	private ThreadDetailListView threadDetailList = null;
	private View title_bar;
	private LayoutInflater mInFlater = null;
	private LinearLayout headView = null;
	private LinearLayout pageTip = null;
	/**
	 * Thread address from initView, loaded by setView() for the first load and for reloads, and
	 * appended to the share text.
	 */
	private String urls;
	/**
	 * When it equals "push", the back button opens MainActivity before finishing.
	 */
	private String action;
	/**
	 * Page currently shown; null before the first load and while a page-up, jump or post-reply
	 * request is replacing the list.
	 */
	private PostDetialDataBean detailData;
	/**
	 * Only the latest service is kept; setView marks the previous one cancelled with
	 * setCancle(true) before replacing it.
	 */
	private ThreadDetailService serviceInstance = null;
	private TextView floor;
	/**
	 * Taken from the first post's getNofollowUrl on a successful load through handler while
	 * changeFloor is false; the floor button loads this address.
	 */
	private String floorUrl;
	/**
	 * False means the next success on handler captures floorUrl again; the floor button resets it,
	 * so each toggle takes the address from the newly loaded page.
	 */
	private boolean changeFloor = false;
	/**
	 * Flipped by the floor button; it only picks that button's background and text colour, since
	 * the request always goes to floorUrl.
	 */
	private boolean allFloor = true;// 看所有楼层
	private PopupWindow threadIWin = null;
	private LinearLayout smallT;
	private LinearLayout midT;
	private LinearLayout bigT;
	private ProgressBar titleProgressBar;
	/**
	 * Set after a reply returns; the next success on handler or loadHandler scrolls to the last
	 * row and clears it.
	 */
	private boolean fromReply = false;
	/**
	 * Total pages of the page last shown, written by setPageNumber.
	 */
	private String wholePages;// 总页数
	private PopupWindow pageWin;
	/**
	 * Recreated each time openPageJumpPop opens and read when page_ok is tapped.
	 */
	private EditText pageNum;// 页数输入框
	private PopupWindow threadTrack;
	private TextView titleImage;
	private FloatMenuView floatMenuView;
	// 处理帖子数据加载消息
	private Handler handler = new Handler() {
		// Results of full loads started by setView(), reloads and the floor button, plus title bar
		// show and hide requests from hideOrShowListener.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 正在加载
				showLoadingView();
				break;
			case 4:// 加载成功
				detailData = (PostDetialDataBean) msg.obj;
				if (detailData != null) {
					// Captures the floor-toggle address from the first post only once per toggle,
					// so later pages do not overwrite it.
					if (!changeFloor) {
						floorUrl = detailData.getData().getForummsginfo()
								.get(0).getNofollowUrl();
						changeFloor = true;
					}
					dismissLoadingView();
					// The first page builds the adapter and header; later loads through this
					// handler swap its data with notifyList instead of rebuilding.
					if (adapter == null) {
						adapter = new ThreadDetailAdapter(mContext,
								detailData.getData(), threadDetailList,replyThreadListener);
						threadDetailList.setAdapter(adapter);
						// Inside the anonymous Handler, this is the handler itself, not the view,
						// so the header receives a Handler.
						adapter.setHeaderView(headView, detailData.getData()
								.getTitle(), this);
						// The title stays hidden from initView until data exists, so its popup
						// cannot open on an empty thread.
						titleImage.setVisibility(View.VISIBLE);
					} else {
						adapter.notifyList(detailData.getData());
					}
					if (fromReply) {
						threadDetailList.setSelection(adapter.getCount());
						fromReply = false;
					}
					// No page toast on a full load; only the paging paths pass true.
					setPageNumber(false);
				}
				break;
			// Loading ends with a toast and no error view, leaving whatever was shown before.
			case 2:
				dismissLoadingView();
				showToastLong(R.string.load_empty_data);
				break;
			case 4103:
				// Both error cases show the error view with the text carried in msg.obj.
				loadingErrorView();
				String hintMsg = (String) msg.obj;
				load_tv.setText(hintMsg);
				break;
			case 4102:
				loadingErrorView();
				String error = (String) msg.obj;
				load_tv.setText(error);
				// This case also shows the underlined login link, whose tap starts login with
				// GET_THREAD_DETAIL_REQUEST_CODE; onViewResult then hides it and reloads.
				login_hint.setVisibility(View.VISIBLE);
				break;
			// Sent by hideOrShowListener for any type other than 1.
			case 4097:
				showTitleBar();
				break;
			case 4098:
				hideTitleBar();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Receives PostFavoriteService results started in saveFavorite. Case 9 opens the login dialog,
	 * whose OK starts LoginActivity with SAVE_THREAD_REQUEST_CODE so a successful login reloads
	 * the thread.
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showToastShort(R.string.saving);
				break;
			case 7:
				showToastShort(R.string.save_success);
				break;
			case 8:
				String failMsg = (String) msg.obj;
				showToastShort(failMsg);
				break;
			case 2:
				loadingErrorView();
				break;
			case 9:
				openLoginDialog(R.string.login_tip);
				break;
			case 4096:
				String message = (String) msg.obj;
				showToastShort(message);
				break;
			}
		}
	};
	/**
	 * Results of the pull-down refresh. Every outcome ends the refresh indicator; on success the
	 * previous page replaces the list and the page number is shown as a toast.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
			case 4102:
			case 4103:
				threadDetailList.onRefreshComplete();
				break;
			case 4:// 加载成功
				detailData = (PostDetialDataBean) msg.obj;
				if (adapter == null) {
					adapter = new ThreadDetailAdapter(mContext,
							detailData.getData(), threadDetailList,replyThreadListener);
					threadDetailList.setAdapter(adapter);
					adapter.setHeaderView(headView, detailData.getData()
							.getTitle(), this);
				} else {
					adapter.notifyList(detailData.getData());
				}
				setPageNumber(true);
				showPageTip();
				threadDetailList.onRefreshComplete();
				break;
			case 5:
				threadDetailList.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	/** 下拉刷新监听类 */
	private ThreadDetailListView.OnRefreshListener refreshListener = new ThreadDetailListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Pull-down moves one page back. It needs a known total and a current page other than
			// "1"; for example current "3" with swipe URL S requests S + "2".
			if (detailData != null) {
				PageInfo pageInfo = detailData.getData().getPageinfo();
				if (!"".equals(pageInfo.getTotalPage())
						&& !"1".equals(pageInfo.getCurrentPageNum())) {
					if (!"".equals(pageInfo.getSwipeUrl())) {
						int page = Integer.parseInt(pageInfo
								.getCurrentPageNum());
						String pageUrl = pageInfo.getSwipeUrl() + (page - 1);
						setView(pageUrl, refreshHandler);
						// Cleared until refreshHandler stores the earlier page; a second pull in
						// the meantime takes the else branch and only ends the indicator.
						detailData = null;
					} else {
						showToastLong(R.string.make_pageurl_error);
						threadDetailList.onRefreshComplete();
					}
				} else {
					showToastLong(R.string.already_page_1);
					threadDetailList.onRefreshComplete();
				}
			} else {
				// no page yet (loading, or a failed load cleared it): nothing to refresh from
				threadDetailList.onRefreshComplete();
			}
		}
	};

	/**
	 * Results of the page-up, page-down, jump and post-reply loads. Every outcome hides the title
	 * progress bar and ends the list's load state.
	 */
	private Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				threadDetailList.onLoadError();
				titleProgressBar.setVisibility(View.GONE);
				break;
			case 4:// 加载成功
				PostDetialDataBean dData = (PostDetialDataBean) msg.obj;
				// Only page down leaves detailData set, so its posts and images are appended and
				// the page info is replaced, letting the next page-down continue from the new
				// page.
				if (detailData != null) {
					detailData.getData().getForummsginfo()
							.addAll(dData.getData().getForummsginfo());
					detailData
							.getData()
							.getImgList()
							.getImgList()
							.addAll(dData.getData().getImgList().getImgList());
					detailData.getData().setPageinfo(dData.getData().getPageinfo());
					adapter.notifyList(detailData.getData());
				} else {
					// Page up, jumps and post-reply loads cleared detailData, so the new page
					// replaces the list with a fresh adapter.
					detailData = dData;
					adapter = new ThreadDetailAdapter(mContext,
							detailData.getData(), threadDetailList,replyThreadListener);
					threadDetailList.setAdapter(adapter);
					adapter.setHeaderView(headView, detailData.getData()
							.getTitle(), this);
				}
				if (fromReply) {
					threadDetailList.setSelection(adapter.getCount());
					fromReply = false;
				}
				titleProgressBar.setVisibility(View.GONE);
				setPageNumber(true);
				showPageTip();
				threadDetailList.onLoadComplete();
				break;
			case 5:
			case 4102:
			case 4103:
				threadDetailList.onLoadError();
				titleProgressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/** 加载监听类 */
	private ThreadDetailListView.OnLoadListener loadListener = new ThreadDetailListView.OnLoadListener() {
		// Page info of the shown page, refreshed by initPageInfo before each paging action.
		private PageInfo pageinfo;

		// Returns true only when a page with page info is shown. With no page it starts loading
		// urls into loadHandler and returns false, so the caller does nothing more.
		public boolean initPageInfo() {
			boolean state = false;
			if (detailData == null) {
				setView(urls, loadHandler);
				threadDetailList.onLoadComplete();
			} else {
				pageinfo = detailData.getData().getPageinfo();
				if (pageinfo != null) {
					state = true;
				} else {
					showToastLong(R.string.page_analysis_error);
					threadDetailList.onLoadComplete();
				}
			}
			return state;
		}

		@Override
		public void onLoadPageUp() {

			if (initPageInfo()) {
				// Same rule as the pull-down: with a known total and current page "3", swipe URL S
				// gives S + "2", and clearing detailData makes loadHandler replace the list.
				if (!"".equals(pageinfo.getTotalPage())
						&& !"1".equals(pageinfo.getCurrentPageNum())) {
					if (!"".equals(pageinfo.getSwipeUrl())) {
						int page = Integer.parseInt(pageinfo
								.getCurrentPageNum());
						String pageUrl = pageinfo.getSwipeUrl() + (page - 1);
						setView(pageUrl, loadHandler);
						detailData = null;
						threadDetailList.onHideOrShow(0, true);
						titleProgressBar.setVisibility(View.VISIBLE);
					} else {
						showToastLong(R.string.make_pageurl_error);
						threadDetailList.onLoadComplete();
					}
				} else {
					showToastLong(R.string.already_page_1);
					threadDetailList.onLoadComplete();
				}
			}
		}

		@Override
		public void onLoadPageDown() {
			if (initPageInfo()) {
				// Moves forward only when the total is known, the current page differs from it, a
				// next URL exists and hasNext is not "0"; for example page "2" of "5" requests the
				// next URL and keeps detailData so the page is appended.
				if (!"".equals(pageinfo.getTotalPage())
						&& !(pageinfo.getTotalPage().equals(pageinfo
								.getCurrentPageNum()))
						&& !"".equals(pageinfo.getNextPageUrl())&&!"0".equals(pageinfo.getHasNext())) {
					String pageUrl = pageinfo.getNextPageUrl();
					if (!"".equals(pageUrl)) {
						setView(pageUrl, loadHandler);
						threadDetailList.onHideOrShow(0, true);
						titleProgressBar.setVisibility(View.VISIBLE);
					} else {
						showToastLong(R.string.no_next_page_url);
						threadDetailList.onLoadComplete();
					}
				}else{
					showToastLong(R.string.no_next_page);
					threadDetailList.onLoadComplete();
				}
			}
		}

		@Override
		public void onLoadPageTo() {
			if (initPageInfo()) {
				// An empty total is treated as a single-page thread, so no jump popup opens.
				if ("".equals(pageinfo.getTotalPage())) {
					showToastLong(R.string.current_only_1page);
					threadDetailList.onLoadComplete();
				} else {
					openPageJumpPop();
				}
			}
		}
	};
	/** 显示隐藏标题栏 */
	private ThreadDetailListView.OnHideOrShowListener hideOrShowListener = new ThreadDetailListView.OnHideOrShowListener() {
		@Override
		public void onHideOrShowBar(int type) {
			// Type 1 hides the title bar and any other value shows it; both go through handler so
			// the animation runs on its thread.
			if (type == 1)
				handler.sendEmptyMessage(4098);
			else
				handler.sendEmptyMessage(4097);
		}
	};
	/** 向右滑监听类 */
	private ThreadDetailListView.OnSlideToRightListener slideToRightListener = new ThreadDetailListView.OnSlideToRightListener() {
		public void onSlideToRight() {
			// Releases the service, images and adapter before the activity finishes.
			myGc();
			System.gc();
			mActivity.finish();
		}
	};
	/** 楼层回复监听类 */
	private ReplyThreadListener replyThreadListener = new ReplyThreadListener() {
		@Override
		public void reply(String replyUrl) {
			// Called by the adapter for a reply on a single post; the float menu gets the touch
			// first, as for other title-bar taps.
			if (floatMenuView != null)
				floatMenuView.responseTouch();
			onReplyComment(replyUrl);
		}
	};

	/**
	 * Must run before any setView call: it stores the thread address and action, finds all
	 * title-bar and loading widgets, and registers the list listeners.
	 */
	public void initView(Context context, String urls, String action,
			String plateName) {
		super.initView(context);
		this.urls = urls;
		this.action = action;
		mInFlater = LayoutInflater.from(context);
		title_bar = mActivity.findViewById(R.id.titlebar);
		headView = (LinearLayout) mInFlater.inflate(
				R.layout.thread_detail_list_header, null);
		LinearLayout pageTipMsg = (LinearLayout) mInFlater.inflate(
				R.layout.page_tip_msg, null);
		pageTip = (LinearLayout) pageTipMsg.findViewById(R.id.page_tip);
		threadDetailList = (ThreadDetailListView) mActivity
				.findViewById(R.id.thread_detail_list);
		threadDetailList.setOnTouchListener(this);
		threadDetailList.setOnItemClickListener(this);
		threadDetailList.setonRefreshListener(refreshListener);
		threadDetailList.setonLoadListener(loadListener);
		threadDetailList.setOnHideOrShowListener(hideOrShowListener);
		threadDetailList.setOnSlideToRightListener(slideToRightListener);
		// Two headers: headView carries the thread title set by the adapter, and pageTipMsg holds
		// page_tip, which showPageTip shows once earlier pages exist.
		threadDetailList.addHeaderView(headView);
		threadDetailList.addHeaderView(pageTipMsg);
		titleBar = mActivity.findViewById(R.id.title_bar);
		titleProgressBar = (ProgressBar) mActivity
				.findViewById(R.id.title_bar_progressBar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		titleImage = (TextView) mActivity.findViewById(R.id.title_image);
		titleImage.setText(plateName);// 设置初始标题
		titleImage.setEms(7);
		titleImage.setVisibility(View.GONE);
		titleImage.setOnClickListener(this);
		floor = (TextView) mActivity.findViewById(R.id.left_to_btn_right);
		floor.setVisibility(View.VISIBLE);
		floor.setText(R.string.only_author_thread);
		floor.setBackgroundResource(R.drawable.titlebar_btn_check_off);
		floor.setOnClickListener(this);
		rightBtn = (ImageView) mActivity.findViewById(R.id.btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.talk);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		rightBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		topView = (LinearLayout) mActivity.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		login_hint = (TextView) this.mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility(View.GONE);
		floatMenuView = (FloatMenuView) this.mActivity
				.findViewById(R.id.float_menu_view);
		// Icon order gives the indexes 0 to 3 that ThreadFloatView switches on.
		floatMenuView.createView(new int[] { R.drawable.fpersonal,
				R.drawable.fmask, R.drawable.fshare, R.drawable.fgotop },
				R.drawable.flyicon);
		floatMenuView.setFloatChildMenuLinster(new ThreadFloatView());
		// The listener is removed again in myGc.
		this.mThemeResMgr.getInstance(mContext).getThemeLoader()
				.addThemeSwitchListener(this);
		// Applies the current theme at once, not only on a later switch.
		switchTheme();
	}

	/**
	 * Recolours the title text and title bar from the theme after the base view's own changes.
	 */
	public void switchTheme() {
		super.switchTheme();
		int titleColor = this.mThemeResMgr.getColor(mContext,
				"titlebar_title_text");
		titleImage.setTextColor(titleColor);
		int titleBarColor = this.mThemeResMgr.getColor(mContext,
				"titlebar_back");
		title_bar.setBackgroundColor(titleBarColor);
	}

	/**
	 * 加载数据
	 */
	public void setView() {
		if (serviceInstance != null) {
			serviceInstance.setCancle(true);
		}
		serviceInstance = new ThreadDetailService(mContext, urls, handler);
		serviceInstance.getData();
	}

	/**
	 * Same as setView() but for any address and handler, which chooses how the result is merged
	 * into the list.
	 */
	public void setView(String url, Handler mHandler) {
		if (serviceInstance != null) {
			serviceInstance.setCancle(true);
		}
		serviceInstance = new ThreadDetailService(mContext, url, mHandler);
		serviceInstance.getData();
	}

	/**
	 * One click handler for the title bar, error view, login dialog and the three popups.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_layout:
			popDialog.dismiss();
			break;
		case R.id.dialog_button_ok:// 确定登陆
			popDialog.dismiss();
			Intent loginIntent = new Intent(mContext, LoginActivity.class);
			mActivity.startActivityForResult(loginIntent, Global.SAVE_THREAD_REQUEST_CODE);
			onGoTransition();
			break;
		case R.id.dialog_button_cancle:
			popDialog.dismiss();
			break;
		case R.id.login_hint:
			goLogin(Global.GET_THREAD_DETAIL_REQUEST_CODE);
			break;
		case R.id.btn_left:// 后退的按钮的处理事件
			// With action "push", MainActivity is opened before this activity finishes.
			if ("push".equals(action)) {
				Intent intent = new Intent(mContext, MainActivity.class);
				mActivity.startActivity(intent);
				onBackTransition();
			}
			mActivity.finish();
			break;
		case R.id.load_layout:// 重新加载
			setView();
			break;
		case R.id.pop_page:
			pageWin.dismiss();
			threadDetailList.onLoadComplete();
			break;
		case R.id.page_cancle:
			pageWin.dismiss();
			threadDetailList.onLoadComplete();
			break;
		case R.id.page_ok:
			// The number is checked as text first: "0" or empty is rejected, and the current page
			// is rejected. A number above the total is rejected next; otherwise, for total "5" and
			// input "3", swipe URL S + "3" is loaded into a cleared list.
			String num = pageNum.getText().toString().trim();
			pageWin.dismiss();
			if (detailData.getData().getPageinfo() != null) {
				String currentNum = detailData.getData().getPageinfo()
						.getCurrentPageNum();
				String whole = detailData.getData().getPageinfo()
						.getTotalPage();
				if (num.equals("0") || num.equals("")) {
					showToastLong(R.string.input_greater_than_0page);
					threadDetailList.onLoadComplete();
				} else if (num.equals(currentNum)) {
					showToastLong(R.string.already_current_page);
					threadDetailList.onLoadComplete();
				} else {
					if (Integer.parseInt(num) > Integer.parseInt(whole)) {
						showToastLong(R.string.over_page);
						threadDetailList.onLoadComplete();
					} else {
						String swipe = detailData.getData().getPageinfo()
								.getSwipeUrl();
						if (!"".equals(swipe)) {
							String pageUrl = swipe + num;
							detailData = null;
							threadDetailList.onHideOrShow(0, true);
							titleProgressBar.setVisibility(View.VISIBLE);
							setView(pageUrl, loadHandler);
						} else {
							showToastLong(R.string.make_pageurl_error);
						}
					}
				}
			} else {
				showToastLong(R.string.page_analysis_error);
				threadDetailList.onLoadComplete();
			}
			break;
		case R.id.text_size_small:// 小
			// Sizes are stored as "l", "m" and "h" for small, medium and large: saved to
			// preferences, applied to the rows on screen, passed to the adapter for new rows, and
			// marked in the popup.
			threadIWin.dismiss();
			SharedPreUtil.saveDetailTxContentSize(mContext, "l");
			onSizeChange("l");
			adapter.setTx_size("l");
			setViewPress("l");
			break;
		case R.id.text_size_mid:// 中
			threadIWin.dismiss();
			SharedPreUtil.saveDetailTxContentSize(mContext, "m");
			onSizeChange("m");
			adapter.setTx_size("m");
			setViewPress("m");
			break;
		case R.id.text_size_big:// 大
			threadIWin.dismiss();
			SharedPreUtil.saveDetailTxContentSize(mContext, "h");
			onSizeChange("h");
			adapter.setTx_size("h");
			setViewPress("h");
			break;
		case R.id.thread_page_to:
			threadIWin.dismiss();
			// The jump needs a loaded page; an empty total means there is only one page.
			if (detailData != null && !"".equals(detailData.toString())) {
				if ("".equals(detailData.getData().getPageinfo()
						.getTotalPage())) {
					showToastLong(R.string.current_only_1page);
					threadDetailList.onLoadComplete();
				} else {
					openPageJumpPop();
				}
			} else {
				showToastShort(R.string.get_data_before);
			}
			break;
		case R.id.thread_track:
			if (detailData != null) {
				List<ThreadPathDetailBean> pathList = detailData.getData()
						.getThreadpaths();
				openThradTrack(pathList);
			}
			break;
		// A tap on the track list closes it and the thread popup under it.
		case R.id.thread_track_contain:
			if (threadTrack.isShowing()) {
				threadTrack.dismiss();
			}
			if (threadIWin.isShowing()) {
				threadIWin.dismiss();
			}
			break;
		case R.id.title_image:
			if (floatMenuView != null)
				floatMenuView.responseTouch();
			// The popup opens only when at least one post is loaded.
			if (detailData != null && detailData.getData() != null
					&& detailData.getData().getForummsginfo() != null
					&& detailData.getData().getForummsginfo().size() >= 1) {
				openThreadWin();
			}
			break;
		case R.id.btn_right:// 发帖的按钮的处理事件
			if (floatMenuView != null)
				floatMenuView.responseTouch();
			if (detailData == null) {
				showToastShort(R.string.get_data_before);
			} else {
				postReplyHost();
			}
			break;
		case R.id.left_to_btn_right:
			if (detailData == null) {
				showToastShort(R.string.get_data_before);
			} else {
				// Toggling resets changeFloor so the next success through handler takes the floor
				// address from the newly loaded page.
				allFloor = !allFloor;
				changeFloor = false;
				if (allFloor) {
					floor.setBackgroundResource(R.drawable.titlebar_btn_check_off);
					floor.setTextColor(mContext.getResources().getColor(
							R.color.titlebar_title_text));
				} else {
					floor.setBackgroundResource(R.drawable.titlebar_btn_check_on);
					floor.setTextColor(mContext.getResources().getColor(
							R.color.floor_word));
				}
				setView(floorUrl, handler);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The logins reload the thread. A finished reply opens the last page. Coming back from the
	 * image browser only refreshes the adapter.
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == Global.REPLY_REQUEST_CODE) {
			setView();
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == Global.SAVE_THREAD_REQUEST_CODE) {
			setView();
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == Global.OPEN_REPLY_REQUEST_CODE) {
			// Marks the next loaded page to scroll to its last row, showing the new reply.
			fromReply = true;
			if (detailData != null) {
				PageInfo pageInfo = detailData.getData().getPageinfo();
				// Without a page total the thread is reloaded in full, and dropping the adapter
				// makes handler build a new one.
				if ("".equals(pageInfo.getTotalPage())
						|| pageInfo.getTotalPage() == null) {
					setView();
					adapter = null;
				} else {
					String swipUrl = pageInfo.getSwipeUrl();
					if (!"".equals(swipUrl)) {
						// A reply lands on the last page, which it may have opened: the page after
						// the known last one (the forum answers a page past the end with its last).
						int page = Integer.parseInt(pageInfo.getTotalPage()) + 1;
						String pageUrl = swipUrl + page;
						setView(pageUrl, loadHandler);
						detailData = null;
						threadDetailList.onHideOrShow(0, true);
						titleProgressBar.setVisibility(View.VISIBLE);
					} else {
						showToastLong(R.string.make_pageurl_error);
						threadDetailList.onRefreshComplete();
					}
				}
				System.gc();
			}
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == Global.GET_THREAD_DETAIL_REQUEST_CODE) {
			login_hint.setVisibility(View.GONE);
			setView();
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == Global.OPEN_IMAGE_BROWSE_REQUEST_CODE) {
			// The data is unchanged; the rows are only redrawn.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replies to the first post with its reply URL; an empty URL or the text "null" counts as no
	 * right to reply. The reply screen is started with floor_info "host" and
	 * OPEN_REPLY_REQUEST_CODE, so onViewResult loads the last page when it returns.
	 */
	private void postReplyHost() {
		if (detailData != null && detailData.getData() != null
				&& detailData.getData().getForummsginfo() != null
				&& detailData.getData().getForummsginfo().size() >= 1) {
			String replyUrl = detailData.getData().getForummsginfo().get(0)
					.getReplyUrl();
			boolean canRely = (!"".equals(replyUrl) && !"null".equals(replyUrl));
			if (canRely) {
				Intent intent = new Intent(mContext, ReplyCommentActivity.class);
				Bundle extras = new Bundle();
				extras.putString("replyUrl", detailData.getData()
						.getForummsginfo().get(0).getReplyUrl());
				extras.putString("floor_info", "host");
				intent.putExtras(extras);
				mActivity.startActivityForResult(intent, Global.OPEN_REPLY_REQUEST_CODE);
				onGoTransition();
			} else {
				showToastShort(R.string.unlogin_or_norights);
			}
		} else {
			showToastLong(R.string.get_data_before);
		}
	}

	/**
	 * Replies to the post whose URL the adapter passed, with floor_info "appoint" and the same
	 * request code and URL checks as the first-post reply.
	 */
	private void postReplyComment(String replyUrl) {
		boolean canRely = (!"".equals(replyUrl) && !"null".equals(replyUrl));
		if (canRely) {
			Intent intent = new Intent(mContext, ReplyCommentActivity.class);
			Bundle extras = new Bundle();
			extras.putString("replyUrl", replyUrl);
			extras.putString("floor_info", "appoint");
			intent.putExtras(extras);
			mActivity.startActivityForResult(intent, Global.OPEN_REPLY_REQUEST_CODE);
			onGoTransition();
		} else {
			showToastShort(R.string.unlogin_or_norights);
		}
	}

	public void onReplyHost() {
		postReplyHost();
	}

	public void onReplyComment(String replyUrl) {
		postReplyComment(replyUrl);
	}

	/**
	 * Resizes only the rows currently on screen, walking each row's view tree; rows made later
	 * take the size from the adapter.
	 */
	@Override
	public void onSizeChange(String size) {
		if (threadDetailList != null) {
			int childCount = threadDetailList.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = threadDetailList.getChildAt(i);
				if (v instanceof ViewGroup) {
					getTxView((ViewGroup) v, size);
				} else if (v instanceof TextView) {
					setTxSize((TextView) v, size);
				}
			}
			// Past the first positions the header is looked up by id as well, so its text is
			// resized too.
			if (threadDetailList.getFirstVisiblePosition() > 1) {
				View v = threadDetailList.findViewById(R.id.list_header);
				if (v instanceof ViewGroup) {
					getTxView((ViewGroup) v, size);
				} else if (v instanceof TextView) {
					setTxSize((TextView) v, size);
				}
			}
		}
	}

	/**
	 * Depth-first walk that resizes every TextView under the group, however deep.
	 */
	private void getTxView(ViewGroup vg, String size) {
		int chilCount = vg.getChildCount();
		for (int i = 0; i < chilCount; i++) {
			View v = vg.getChildAt(i);
			if (v instanceof ViewGroup) {
				getTxView((ViewGroup) v, size);
			} else if (v instanceof TextView) {
				setTxSize((TextView) v, size);
			}
		}
	}

	// 设置TextView字体大小
	private void setTxSize(final TextView tv, final String size) {
		// Posted to handler so the change runs later on its thread. The view's tag picks the
		// dimension set ("title", "content" or any other), and any size but "h" or "l" gets the
		// medium dimension.
		handler.post(new Runnable() {
			public void run() {
				if ("title".equals((String) tv.getTag())) {
					if ("h".equals(size)) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
								.getResources().getDimension(
										R.dimen.title_h_ts));
					} else if ("l".equals(size)) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
								.getResources().getDimension(
										R.dimen.title_l_ts));
					} else {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
								.getResources().getDimension(
										R.dimen.title_m_ts));
					}
				} else if ("content".equals((String) tv.getTag())) {
					if ("h".equals(size)) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
								.getResources().getDimension(
										R.dimen.content_h_ts));
					} else if ("l".equals(size)) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
								.getResources().getDimension(
										R.dimen.content_l_ts));
					} else {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
								.getResources().getDimension(
										R.dimen.content_m_ts));
					}
				} else {
					if ("h".equals(size)) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
								.getResources().getDimension(R.dimen.h_ts));
					} else if ("l".equals(size)) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
								.getResources().getDimension(R.dimen.l_ts));
					} else {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
								.getResources().getDimension(R.dimen.m_ts));
					}
				}
			}
		});
	}

	/**
	 * 显示标题栏
	 */
	private void showTitleBar() {
		// Slides the title bar from one bar height above down to its place in 200 ms; fill-after
		// keeps it there when the animation ends.
		TranslateAnimation tlAnim = new TranslateAnimation(0, 0,
				-title_bar.getHeight(), 0);
		tlAnim.setDuration(200L);
		tlAnim.setStartOffset(0);
		tlAnim.setFillAfter(true);
		title_bar.startAnimation(tlAnim);

	}

	/**
	 * 隐藏标题栏
	 */
	private void hideTitleBar() {
		// Inverse of showTitleBar: slides the bar up by its own height and keeps it there.
		TranslateAnimation tlAnim = new TranslateAnimation(0, 0, 0,
				-title_bar.getHeight());
		tlAnim.setDuration(200L);
		tlAnim.setStartOffset(0);
		tlAnim.setFillAfter(true);
		title_bar.startAnimation(tlAnim);
	}

	/**
	 * Full-screen focusable popup showing the given message. A tap on its layout or Cancel closes
	 * it; OK starts LoginActivity with SAVE_THREAD_REQUEST_CODE.
	 */
	private void openLoginDialog(int id) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.btn2_dialog_layout, null);
		LinearLayout dialogTip = (LinearLayout) view
				.findViewById(R.id.dialog_layout);
		dialogTip.setOnClickListener(this);
		TextView ok = (TextView) view.findViewById(R.id.dialog_button_ok);
		ok.setText(R.string.ok);
		TextView quit = (TextView) view.findViewById(R.id.dialog_button_cancle);
		quit.setText(R.string.cancle);
		TextView describe = (TextView) view.findViewById(R.id.dialog_content);
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		dialogTitle.setText(R.string.hint_dialog_title);
		describe.setText(id);
		popDialog = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		popDialog.setBackgroundDrawable(new BitmapDrawable());
		popDialog.showAtLocation((View) mActivity.findViewById(R.id.thread_detail_list),
				Gravity.CENTER_HORIZONTAL, 0, 0);
		popDialog.update();
		ok.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

	// 页数跳转布局实现
	private void openPageJumpPop() {
		// Shows "current/total页" from the page info, or "1/1页" when either value is empty. A tap
		// on the background or Cancel closes it and ends the list's load state; OK is handled by
		// page_ok in onClick.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_page_jump, null);
		LinearLayout popPage = (LinearLayout) view.findViewById(R.id.pop_page);
		pageNum = (EditText) popPage.findViewById(R.id.page_num);
		TextView showPageNum = (TextView) popPage
				.findViewById(R.id.show_page_num);
		TextView pageCancle = (TextView) popPage.findViewById(R.id.page_cancle);
		TextView pageOk = (TextView) popPage.findViewById(R.id.page_ok);
		if (detailData.getData().getPageinfo() != null) {
			String currentNum = detailData.getData().getPageinfo()
					.getCurrentPageNum();
			String whole = detailData.getData().getPageinfo().getTotalPage();
			if (!"".equals(whole) && !"".equals(currentNum)) {
				showPageNum.setText(currentNum + "/" + whole + "页");
			} else {
				showPageNum.setText("1/1页");
			}
		} else {
			showToastLong(R.string.page_analysis_error);
		}
		pageWin = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		pageWin.setBackgroundDrawable(new BitmapDrawable());
		pageWin.showAtLocation((View) mActivity.findViewById(R.id.titlebar), Gravity.LEFT | Gravity.TOP,
				0, 0);
		pageWin.setAnimationStyle(R.style.PoppupAlphaAnimation);
		pageWin.update();
		popPage.setOnClickListener(this);
		pageCancle.setOnClickListener(this);
		pageOk.setOnClickListener(this);
	}

	// 帖子收藏
	public void saveFavorite() {
		if (detailData != null && detailData.getData() != null
				&& detailData.getData().getForummsginfo() != null
				&& detailData.getData().getForummsginfo().size() >= 1) {
			String isAllowFavorite = detailData.getData().getFavoriteUrl();
			if (isAllowFavorite == null) {
				showToastShort(R.string.not_allowto_save);
			} else {
				PostFavoriteService postFavoriteService = PostFavoriteService
						.getInstance();
				postFavoriteService.initService(mContext);
				postFavoriteService.postFavorite(saveHandler, detailData);
			}
		} else {
			showToastLong(R.string.get_data_before);
		}
	}

	/**
	 * Cancels the running service, frees the image loader and adapter, and removes the theme
	 * listener.
	 */
	public void myGc() {
		if (serviceInstance != null)
			serviceInstance.setCancle(true);
		serviceInstance = null;
		BasicAsyncImgLoader.myGc();
		if (adapter != null)
			adapter.myGc();
		adapter = null;
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap at list position 3 asks the list to load the previous page.
		if (position == 3) {
			threadDetailList.onLoadPageUp();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (floatMenuView != null)
			floatMenuView.responseTouch();
		return false;
	}

	/**
	 * Updates the list's page display from the shown page; showToast is true on the paging paths
	 * and false on full loads.
	 */
	public void setPageNumber(boolean showToast) {
		if (detailData.getData().getPageinfo() != null) {
			String currentNum = detailData.getData().getPageinfo()
					.getCurrentPageNum();
			if (showToast)
			showToastLong("第 " + currentNum + " 页");
			// the total of the pages shown now ("only the author" and replies change it)
			wholePages = detailData.getData().getPageinfo().getTotalPage();
			threadDetailList.setPageNumber(currentNum, wholePages);
		} else {
			showToastLong(R.string.page_analysis_error);
		}
	}

	private void showPageTip() {
		// The tip is shown when the current page is known and is not "1", that is, when earlier
		// pages exist.
		if (detailData != null) {
			PageInfo pageInfo = detailData.getData().getPageinfo();
			if (!"".equals(pageInfo.getCurrentPageNum())
					&& !"1".equals(pageInfo.getCurrentPageNum()))
				pageTip.setVisibility(View.VISIBLE);
			else
				pageTip.setVisibility(View.GONE);
		}
	}

	// 贴内弹窗提示
	private void openThreadWin() {
		// Thread popup with the three text sizes, page jump and thread track; the highlighted size
		// comes from the saved preference.
		View view = mInFlater.inflate(R.layout.thread_inside_pop_window, null);
		smallT = (LinearLayout) view.findViewById(R.id.text_size_small);
		midT = (LinearLayout) view.findViewById(R.id.text_size_mid);
		bigT = (LinearLayout) view.findViewById(R.id.text_size_big);
		view.findViewById(R.id.thread_page_to).setOnClickListener(this);
		view.findViewById(R.id.thread_track).setOnClickListener(this);
		String tx_size = SharedPreUtil.getDetailTxContentSize(mContext);
		setViewPress(tx_size);
		smallT.setOnClickListener(this);
		midT.setOnClickListener(this);
		bigT.setOnClickListener(this);
		threadIWin = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		threadIWin.setBackgroundDrawable(new BitmapDrawable());
		threadIWin.showAtLocation((View) mActivity.findViewById(R.id.titlebar),
				Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
				(int) mContext.getResources().getDimension(
						R.dimen.popup_padding_top));
		threadIWin.update();
	}

	private void setViewPress(String tx_size) {
		Resources resource = mContext.getResources();
		// An empty value, meaning no saved size, counts as medium. The chosen size gets the solid
		// colour and stops taking clicks, and any other value leaves the items unchanged.
		if ("".equals(tx_size) || "m".equals(tx_size)) {
			midT.setBackgroundColor(resource
					.getColor(R.color.plate_popwin_select_on));
			smallT.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			bigT.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			midT.setClickable(false);
			smallT.setClickable(true);
			bigT.setClickable(true);
		} else if ("l".equals(tx_size)) {
			midT.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			smallT.setBackgroundColor(resource
					.getColor(R.color.plate_popwin_select_on));
			bigT.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			midT.setClickable(true);
			smallT.setClickable(false);
			bigT.setClickable(true);
		} else if ("h".equals(tx_size)) {
			midT.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			smallT.setBackgroundResource(R.drawable.plate_popwin_item_selector);
			bigT.setBackgroundColor(resource
					.getColor(R.color.plate_popwin_select_on));
			midT.setClickable(true);
			smallT.setClickable(true);
			bigT.setClickable(false);
		}
	}
	
	/**
	 * 新贴轨迹
	 * @param pathList //每一层贴路径所代表的对象
	 */
	private void openThradTrack(List<ThreadPathDetailBean> pathList){
		// One row per path entry, in list order, stacked in a popup under the title bar's right
		// side; tapping the list closes it.
		View view = mInFlater.inflate(R.layout.thread_track_list, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.thread_track_contain);
		layout.setOnClickListener(this);
		for (int i = 0; i < pathList.size(); i++) {
			TextView text = makeTextView();
			text.setText(pathList.get(i).getText());
			layout.addView(text);
		}
		threadTrack = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		threadTrack.setBackgroundDrawable(new BitmapDrawable());
		threadTrack.showAtLocation((View) mActivity.findViewById(R.id.titlebar),
				Gravity.RIGHT | Gravity.TOP, 0,
				(int) mContext.getResources().getDimension(
						R.dimen.thread_track_margin_top));
		threadTrack.update();
	}
	
	private TextView makeTextView(){
		// Single-line marquee text at 14 sp, white at 80% opacity with 8-pixel padding.
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(8, 8, 8, 8);
		textView.setTextSize(14);
		textView.setLines(1);
		textView.setAlpha(0.8f);		
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundResource(R.drawable.plate_popwin_item_selector);
		return textView;
	}

	/**
	 * Float menu actions; index follows the icon order given to createView in initView.
	 */
	private class ThreadFloatView implements FloatChildMenuLinster {

		@Override
		public void didSelectedItem(FloatMenuItem item, int index) {
			// An open login dialog is closed before any menu action runs.
			if (popDialog != null && popDialog.isShowing()) {
				popDialog.dismiss();
			}
			switch (index) {
			case 0:// 个人中心
				Intent mainIntent = new Intent(mContext, MainActivity.class);
				// Opens MainActivity with fromDetail set to "personalCenter" and leaves this
				// screen open.
				mainIntent.putExtra("fromDetail", "personalCenter");
				mActivity.startActivity(mainIntent);
				onBackTransition();
				break;
			case 1:// 收藏
				if (detailData == null) {
					showToastShort(R.string.get_data_before);
				} else {
					saveFavorite();
				}
				break;
			case 2:// 分享
				if (detailData == null) {
					showToastShort(R.string.get_data_before);
				} else {
					// Shares the thread title and its address, separated by a newline, as plain
					// text through the system chooser.
					StringBuilder shareContent = new StringBuilder();
					shareContent.append(detailData.getData().getTitle())
							.append("\n").append(urls);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					intent.putExtra(Intent.EXTRA_TEXT, shareContent.toString());
					mActivity.startActivity(Intent.createChooser(intent, ""));

				}
				break;
			case 3:// 回顶部
				if (detailData == null) {
					showToastShort(R.string.get_data_before);
				} else {
					threadDetailList.setSelection(0);
					// Scrolling to the top shows the title bar again if the list reports it
					// hidden.
					if (!threadDetailList.isShowOrHide) {
						showTitleBar();
					}
				}
				break;
			default:
				break;
			}

		}
	}
}
