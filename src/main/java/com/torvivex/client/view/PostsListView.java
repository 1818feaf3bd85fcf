/*
 * Shows a forum board's thread list with pull-to-refresh, paging at the bottom, a popup for
 * switching between the board's full list, its sub-boards and its thread categories, and links to
 * posting and to thread detail. initView wires the layout and listeners, then setView asks the
 * shared PostService to fetch the current address c_url. Results come back as Message codes on one
 * of four handlers: handler for the first load or a board switch, refreshHandler for pull-down,
 * loadHandler for further pages and saveHandler for saving the board. p_url and firstData keep the
 * board first entered, so picking its full list again can replay firstData instead of fetching it
 * again. noDataTrack keeps the popup and the posting button closed until a code-4 result has
 * arrived.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.PlateSubActivity;
import com.torvivex.client.activity1434.PlateThemeActivity;
import com.torvivex.client.activity1434.PostMsgActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.adapter.PostsListAdapter;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.bean.ThreadType;
import com.torvivex.client.config.Global;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.service.PostService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.SharedPreUtil;

import java.util.List;
import java.util.Map;

public class PostsListView extends BaseView implements AdapterView.OnItemClickListener {

	private String p_url;// 当前进入板块时的板块地址
	/**
	 * Starts equal to p_url and is switched to a sub-board or category address; p_url itself is
	 * only set in initView.
	 */
	private String c_url;// 下拉刷新使用的地址
	private PullToRefreshPostsListView postslistView;
	private PostsListAdapter postsAdapter;
	private PostService postService;
	/**
	 * Replaced by each code-4 result in handler and refreshHandler, while loadHandler appends
	 * later pages to its forum list.
	 */
	private PostsDataBean postsData = null;// 点击板块或切换主题或子版块是使用的总数据
	private PostsDataBean firstData = null;// 进入某一板块是获取的第一组数据

	private TextView title_image;
	private TextView title_text;

	/**
	 * Stays true until handler receives its first code-4 data; while true, the title and write
	 * buttons only show a toast.
	 */
	private boolean noDataTrack = true;
	private String plateName = null;// 当前板块的名字
	/**
	 * Board name captured on the first successful load; restored when the full list is picked
	 * again and passed on to thread detail.
	 */
	private String pName = null;
	private boolean isFirstTime = true;// 是否第一次进入某一板块
	private List<HomeChildren> mData;// 所有子版块
	private List<ThreadType> types;// 所有主题分类
	private LayoutInflater inflater;
	private LinearLayout f_List;

	private boolean selectFL = true;// 是否选中板块列表(在主题、子版块进入后使用)
	private PopupWindow plateWin;

	private View title_bar;

	/**
	 * p_url and c_url both start at urls. Must run before setView, because setView reads c_url and
	 * the handlers update the views found here.
	 */
	public void initView(Context context, String urls, String plateName) {
		super.initView(context);
		mActivity.setContentView(R.layout.posts_list_view);

		p_url = urls;
		c_url = urls;
		this.plateName = plateName;

		inflater = LayoutInflater.from(mContext);

		title_bar = mActivity.findViewById(R.id.title_bar);
		title_bar.setOnClickListener(this);

		postslistView = (PullToRefreshPostsListView) mActivity
				.findViewById(R.id.posts_listview);
		postslistView.setonRefreshListener(refreshListener);
		postslistView.setonLoadListener(loadListener);
		postslistView.setOnHideOrShowListener(hideOrShowListener);
		postslistView.setOnItemClickListener(this);
		postslistView.setLongClickable(true);

		title_image = (TextView) mActivity.findViewById(R.id.title_image);
		title_image.setVisibility(View.VISIBLE);
		title_image.setText(plateName);
		title_text = (TextView) mActivity.findViewById(R.id.title_text);
		title_text.setVisibility(View.GONE);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn = (ImageView) mActivity.findViewById(R.id.btn_right);

		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		rightBtn.setImageResource(R.drawable.write_thread_btn);
		rightBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);

		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		title_image.setOnClickListener(this);

		topView = (LinearLayout) mActivity.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility(View.GONE);

		ThemeResManager.getInstance(mContext).getThemeLoader()
				.addThemeSwitchListener(this);
		// Registered as a theme listener above and applied once here, so the title bar is coloured
		// before any data arrives.
		switchTheme();
	}

	@Override
	public void switchTheme() {
		super.switchTheme();
		// Colours are looked up by name in the current theme, so each theme switch re-reads them.
		int titleBarColor = mThemeResMgr
				.getColor(mContext, "titlebar_back");
		title_bar.setBackgroundColor(titleBarColor);
		int titleColor = mThemeResMgr.getColor(mContext,
				"titlebar_title_text");
		title_image.setTextColor(titleColor);
		title_text.setTextColor(titleColor);
		leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext,
				"barbut_selector"));

	}

	/**
	 * Used for the first load, for a retry from load_layout, after login and after a sub-board or
	 * category pick; results go to handler.
	 */
	public void setView() {
		postService = PostService.getInstance();
		postService.initService(mContext, c_url);
		postService.initData(handler);
	}

	public void savePlate(String url) {
		postService = PostService.getInstance();
		// No list address is needed here, because the save call is given its own url; results go
		// to saveHandler.
		postService.initService(mContext, null);
		postService.savePlate(saveHandler, url);
	}

	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// GET_POSTS_REQUEST_CODE comes back from login, OPEN_POST_REQUEST_CODE from posting a
		// thread, GET_PLATESUB_REQUEST_CODE from the sub-board or theme pickers.
		if (resultCode == Activity.RESULT_OK && requestCode == Global.GET_POSTS_REQUEST_CODE) {
			login_hint.setVisibility(View.GONE);
			setView();
		} else if (resultCode == Activity.RESULT_OK && requestCode == Global.OPEN_POST_REQUEST_CODE) {
			// 发表主题返回后，重新刷新列表以显示发表的主题
			postslistView.simulatePullToRefresh();
		} else if (resultCode == Activity.RESULT_OK && requestCode == Global.GET_PLATESUB_REQUEST_CODE) {
			// plateWin must already exist here; a picker result is only requested from inside the
			// popup that openPlateWin creates.
			if (plateWin.isShowing())
				plateWin.dismiss();

			// A true "tolist" asks to go back to the board's full list: p_url and pName are
			// restored and firstData is replayed through handler as code 4, with no network
			// request.
			boolean tolist = data.getBooleanExtra("tolist", false);
			if (tolist) {
				selectFL = true;
				c_url = p_url;
				plateName = pName;
				title_image.setText(plateName);
				Message msg = new Message();
				msg.what = 4;
				msg.obj = firstData;
				handler.sendMessage(msg);
			} else {
				// Otherwise the picker's title and url become the current board, and setView
				// fetches it.
				plateName = data.getStringExtra("title");
				c_url = data.getStringExtra("url");
				selectFL = false;

				title_image.setText(plateName);
				setView();
				// Hidden until handler gets a non-empty code-4 list, which makes it visible again.
				postslistView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 打开板块弹出框，切换
	 */
	private void openPlateWin() {
		View view = inflater.inflate(R.layout.plate_inside_pop_window, null);
		f_List = (LinearLayout) view.findViewById(R.id.plate_forum_list);
		f_List.setOnClickListener(this);
		// While the full list is already showing, its row is highlighted and made unclickable.
		if (selectFL) {
			f_List.setClickable(false);
			f_List.setBackgroundColor(mContext.getResources().getColor(
					R.color.plate_popwin_select_on));
		} else {
			f_List.setClickable(true);
			f_List.setBackgroundResource(R.drawable.plate_popwin_item_selector);
		}
		view.findViewById(R.id.plate_sub).setOnClickListener(this);
		view.findViewById(R.id.plate_theme_list).setOnClickListener(this);
		view.findViewById(R.id.plate_save).setOnClickListener(this);

		// The final true makes the popup focusable; with the background drawable set below, an
		// outside touch or Back closes it.
		plateWin = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		plateWin.setBackgroundDrawable(new BitmapDrawable());
		// Anchored under the title bar, horizontally centred and offset down by popup_padding_top.
		plateWin.showAtLocation((View) mActivity.findViewById(R.id.title_bar),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				0,
				(int) (mContext.getResources().getDimension(R.dimen.popup_padding_top)));
		plateWin.update();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_hint:
			goLogin(Global.GET_POSTS_REQUEST_CODE);
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.load_layout:
			setView();
			break;
		case R.id.plate_forum_list:
			selectFL = true;
			// With firstData cached, the full list is replayed at once. Otherwise p_url is fetched
			// again with isFirstTime reset, so the next code-4 result becomes firstData and sets
			// pName.
			if (firstData != null) {
				c_url = p_url;
				plateName = pName;
				title_image.setText(plateName);

				Message msg = new Message();
				msg.what = 4;
				msg.obj = firstData;
				handler.sendMessage(msg);
			} else {
				isFirstTime = true;
				title_image.setText(pName);
				postService.initService(mContext, p_url);
				postService.initData(handler);
			}
			plateWin.dismiss();
			break;
		case R.id.plate_sub:
			Intent plateSubIntent = new Intent(mContext, PlateSubActivity.class);
			Bundle bundle = new Bundle();

			// At least one sub-board is needed. Sub-boards and categories travel to the picker as
			// their toString text.
			if (mData.size() < 1) {
				showToastShort(R.string.no_sub_forum_yet);
				return;
			}
			String str = mData.toString();
			plateSubIntent.putExtra("title", plateName);
			bundle.putString("themelist", types.toString());
			bundle.putString("plateSub", str);
			plateSubIntent.putExtras(bundle);

			mActivity.startActivityForResult(plateSubIntent, Global.GET_PLATESUB_REQUEST_CODE);
			plateWin.dismiss();
			onGoTransition();
			break;
		case R.id.plate_theme_list:
			Intent plateThemeIntent = new Intent(mContext,
					PlateThemeActivity.class);
			Bundle themeBundle = new Bundle();
			// The category picker opens only with more than one category; with one or none a toast
			// is shown.
			if (types.size() > 1) {
				String themeStr = types.toString();
				plateThemeIntent.putExtra("title", plateName);
				themeBundle.putString("plateTheme", themeStr);
				plateThemeIntent.putExtras(themeBundle);

				mActivity.startActivityForResult(plateThemeIntent, Global.GET_PLATESUB_REQUEST_CODE);
				plateWin.dismiss();
				onGoTransition();
			} else {
				showToastShort(R.string.no_plate_theme);
			}
			break;
		case R.id.plate_save:
			// Read from the latest postsData. Saving is skipped when the url is null, empty or the
			// text "null", but the popup closes either way.
			String favoriteUrl = postsData.getFavoriteUrl();
			if (favoriteUrl != null && !"".equals(favoriteUrl)
					&& !"null".equals(favoriteUrl))
				savePlate(favoriteUrl);
			plateWin.dismiss();
			break;
		case R.id.title_image:
			if (noDataTrack) {
				showToastLong(R.string.get_data_before);
				return;
			}
			openPlateWin();
			break;
		case R.id.btn_right:
			if (noDataTrack) {
				showToastLong(R.string.get_data_before);
				return;
			}
			// Posting info comes from the current postsData; a RESULT_OK for
			// OPEN_POST_REQUEST_CODE makes onViewResult run a simulated pull-to-refresh.
			Intent intent = new Intent(mContext, PostMsgActivity.class);
			intent.putExtra("postdatainfo", postsData.getPostdatainfo());
			mActivity.startActivityForResult(intent, Global.OPEN_POST_REQUEST_CODE);
			onGoTransition();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter index is the list position minus 2, so position 2 reads item 0.
		Map<String, Object> map = postsAdapter.getItem(position - 2);
		PostsBean pb = (PostsBean) map.get("pb");
		// The isClick flag lives in the adapter row's map, so the read colour is set once and kept
		// for that row.
		boolean isClick = (Boolean) map.get("isClick");
		if (!isClick) {
			map.put("isClick", true);
			TextView title = (TextView) view.findViewById(R.id.post_title);
			title.setTextColor(mContext.getResources().getColor(
					R.color.post_title_click));
		}

		// Records the opened thread in the cache table as type "read", keyed by its url, with its
		// JSON text and the current time in milliseconds.
		CacheBean cBean = new CacheBean();
		cBean.setCid(pb.getUrls());
		cBean.setJsonData(pb.toString());
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("read");
		ForumDBService.insertData(cBean);
		ForumDBService
				.ControlTableCount(21, new String[] { "read" });

		// The referer is saved before the detail screen opens; detail receives pName, the board
		// first entered, not the current sub-board name.
		SharedPreUtil.saveReferer(mContext, pb.getUrls());
		Intent intent = new Intent(mContext, ThreadDetailActivity.class);
		intent.putExtra("urls", pb.getUrls());
		intent.putExtra("plateName", pName);
		mActivity.startActivity(intent);
		onGoTransition();
	}

	/**
	 * Codes: 1 shows loading, 2 and 5 show the error view, 4 delivers data, 6 shows an error text
	 * plus the login link, 7 an error text only, and 4097/4098 slide the title bar in or out.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			case 4:
				dismissLoadingView();
				postsData = (PostsDataBean) msg.obj;
				types = postsData.getThreadtypes();
				noDataTrack = false;
				mData = postsData.getSubforumlist();
				// Only the first code-4 result after isFirstTime is set becomes firstData and
				// fixes pName; later sub-board loads leave them alone, so the full list can be
				// restored.
				if (isFirstTime) {
					firstData = postsData;
					pName = plateName;
					isFirstTime = false;
				}
				// An empty list leaves the adapter's old rows in place and only shows a toast,
				// though postsData has already been replaced.
				if (postsData.getForumlist().size() > 0) {
					if (postsAdapter == null) {
						postsAdapter = new PostsListAdapter(mContext,
								postsData.getForumlist());
						postslistView.setAdapter(postsAdapter);
					} else {
						postsAdapter.notifyList(postsData.getForumlist());
					}
					// New data always scrolls back to the top.
					postslistView.setSelection(0);
					postslistView.setVisibility(View.VISIBLE);
				} else {
					showToastShort(R.string.load_empty_data);
				}
				break;
			case 5:
				loadingErrorView();
				break;
			case 6:
				loadingErrorView();
				String hintMsg = (String) msg.obj;
				load_tv.setText(hintMsg);
				login_hint.setVisibility(View.VISIBLE);
				break;
			case 7:
				loadingErrorView();
				hintMsg = (String) msg.obj;
				load_tv.setText(hintMsg);
				break;
			case 4097:
				// 标题栏滑入
				TranslateAnimation tlAnim = new TranslateAnimation(0, 0, -title_bar.getHeight(), 0);
				tlAnim.setDuration(200);
				tlAnim.setStartOffset(0);
				tlAnim.setFillAfter(true);
				title_bar.startAnimation(tlAnim);
				break;
			case 4098:
				// 标题栏滑出
				TranslateAnimation tlAnims = new TranslateAnimation(0, 0, 0, -title_bar.getHeight());
				tlAnims.setDuration(200);
				tlAnims.setStartOffset(0);
				tlAnims.setFillAfter(true);
				title_bar.startAnimation(tlAnims);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pull-to-refresh result: replaces the whole list. Codes 2, 5, 6 and 7 only end the refresh
	 * spinner.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				// A refresh replaces postsData but leaves firstData, types, mData and pName
				// untouched.
				postsData = (PostsDataBean) msg.obj;
				if (postsAdapter == null) {
					postsAdapter = new PostsListAdapter(mContext,
							postsData.getForumlist());
					postslistView.setAdapter(postsAdapter);
				} else {
					postsAdapter.notifyList(postsData.getForumlist());
				}
				postslistView.onRefreshComplete();
				break;
			case 5:
				postslistView.onRefreshComplete();
				break;
			case 2:
			case 6:
			case 7:
				postslistView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Code 4 appends the next page to the current list and takes its page info, so the next onLoad
	 * reads the following page's url; with no postsData yet, the page becomes the whole list.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				PostsDataBean pData = (PostsDataBean) msg.obj;
				if (postsData == null) {
					postsData = pData;
					postsAdapter = new PostsListAdapter(mContext,
							postsData.getForumlist());
					postslistView.setAdapter(postsAdapter);
				} else {
					postsData.getForumlist().addAll(pData.getForumlist());
					postsData.setPageinfo(pData.getPageinfo());
					postsAdapter.notifyList(postsData.getForumlist());
				}
				postslistView.onLoadComplete();
				break;
			case 5:
				postslistView.onLoadError();
				break;
			case 2:
			case 6:
			case 7:
				postslistView.onLoadError();
				break;
			default:
				break;
			}
		}
	};

	private PullToRefreshPostsListView.OnRefreshListener refreshListener = new PullToRefreshPostsListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Refreshes c_url, i.e. whichever board, sub-board or category is current.
			postService.initService(mContext, c_url);
			postService.initData(refreshHandler);
		}
	};

	private PullToRefreshPostsListView.OnLoadListener loadListener = new PullToRefreshPostsListView.OnLoadListener() {

		@Override
		public void onLoad() {
			// Paging stops when there is no page info or hasNext is not "1"; for example hasNext
			// "0" calls onLoadOver without a request.
			PageInfo pageinfo = postsData.getPageinfo();
			if (pageinfo == null) {
				postslistView.onLoadOver();
				return;
			}
			String hasNext = pageinfo.getHasNext();
			if ("1".equals(hasNext)) {
				postService.initService(mContext, pageinfo.getNextPageUrl());
				postService.initData(loadHandler);
			} else {
				postslistView.onLoadOver();
			}
		}
	};

	private PullToRefreshPostsListView.OnHideOrShowListener hideOrShowListener = new PullToRefreshPostsListView.OnHideOrShowListener() {

		@Override
		public void onHideOrShowBar(int type) {
			// Type 1 hides the bar (4098, slide out); any other value shows it (4097, slide in).
			// Going through handler runs the animation on its thread.
			if(type == 1)
				handler.sendEmptyMessage(4098);
			else
				handler.sendEmptyMessage(4097);
			
		}
	};

	/**
	 * Codes: 4 shows the success toast, 5 the message text from msg.obj, 2 the error view, 1 the
	 * "saving" toast.
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				showToastShort(R.string.save_success);
				break;
			case 5:
				String message = (String) msg.obj;
				showToastShort(message );
				break;
			case 2:
				loadingErrorView();
				break;
			case 1:
				showToastShort(R.string.saving );
				break;

			default:
				break;
			}
		}
	};
}
