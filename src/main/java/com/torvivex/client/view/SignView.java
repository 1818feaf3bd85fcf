/*
 * Runs the sign-in screen. getInfo asks SignService for the current sign-in state, and mHandler
 * turns the numbered replies into fields: the form parameters, the mood list, the post URL, the
 * plugin type and whether the user has already signed. The send button reads those fields to
 * choose one of two posting paths, both answered on postHandler. A successful post records the
 * time and calls getInfo again to refresh the screen. After a successful login, onViewResult also
 * reloads the state. The mood grid and the quick-reply popup fill qdxq and the text field that the
 * post uses.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.SignGridViewAdapter;
import com.torvivex.client.bean.SignFastReplylistBean;
import com.torvivex.client.bean.SignPostParamBean;
import com.torvivex.client.bean.SignQdxqlistBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.service.SignService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.List;

/**
 * 签到界面
 */
public class SignView extends BaseView {
	private PopupWindow signPatternPopwin = null;
	private TextView signTip;
	private TextView signInfo;
	private String qdxq;
	private EditText todaySay;
	private SignGridViewAdapter adapter = null;
	/**
	 * Set only when mHandler gets what 9; once true, send only shows the "signed" toast.
	 */
	private boolean signFlag = false;
	private GridView gridView;
	/**
	 * Grid position whose marker is currently visible. It starts at 0 to match qdxq, which
	 * defaults to the first mood entry.
	 */
	private int selectFaceId = 0;
	private SignPostParamBean signPostBean;
	private List<SignQdxqlistBean> QdxgList;
	private LinearLayout signLayout;
	private String postUrl;
	private String plugClass;
	/**
	 * Starts true and becomes false only on mHandler what 6. After that, send refuses with the
	 * no-sign-function toast.
	 */
	private boolean hasPlug = true;

	@Override
	public void initView(Context context) {
		super.initView(context);
		mActivity.setContentView(R.layout.sign_activity);
		gridView = (GridView) mActivity.findViewById(R.id.sign_grid);
		// titlebar
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.sign_page);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		signLayout = (LinearLayout) mActivity.findViewById(R.id.sign_layout);
		TextView signBtn = (TextView) mActivity.findViewById(R.id.send);
		signBtn.setText(R.string.sign);
		signBtn.setTextColor(Color.parseColor("#ffffff"));
		signBtn.setBackgroundResource(R.drawable.finish_button_selector);
		signBtn.setOnClickListener(this);
		todaySay = (EditText) mActivity.findViewById(R.id.today_say_word);
		todaySay.setOnClickListener(this);
		signInfo = (TextView) mActivity.findViewById(R.id.sign_info);
		ImageView sayMore = (ImageView) mActivity.findViewById(R.id.today_say_word_more);
		sayMore.setOnClickListener(this);
		signTip = (TextView) mActivity.findViewById(R.id.sign_flag);
		// loading部分
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		// 未登录
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);

		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);// 注册主题切换监听器
		switchTheme();// 启动加载对应主题的资源
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn1_dialog_button_ok:
			onBackPressed();
			break;
		case R.id.login_hint:
			// onViewResult checks this request code before reloading the sign-in info.
			goLogin(Global.SIGN_REQUEST_CODE);
			break;
		case R.id.today_say_word_more:
			if (signPostBean != null) {
				int frSize = signPostBean.getFastReply().size();
				if (frSize > 0)
					openSignPatternmWin(signPostBean.getFastReply());
				else {
					showToastShort(R.string.no_fastsign_set_yet);
				}
			}

			break;
		case R.id.send:
			if (!hasPlug) {
				showToastShort(R.string.no_sign_function_yet);
			} else if (signFlag) {
				showToastShort(R.string.signed);
			} else if (signPostBean == null && (postUrl == null || "".equals(postUrl))) {
				showToastShort(R.string.sign_msg_loading);
			} else {
				// The "ljdaka" path posts only postUrl, which arrives through mHandler what 17.
				// The other path takes the URL, formhash and charset from signPostBean. It
				// requires at least 3 typed characters, so "ok" is rejected while "good" is
				// posted. Mode "1" and fast-reply id "0" are always sent.
				if ("ljdaka".equals(plugClass)) {
					postLJSignInfo(postUrl);
				} else {
					postUrl = signPostBean.getPostUrl();
					String todaysay = todaySay.getEditableText().toString();
					if (todaysay == null || todaysay.length() < 3) {
						showToastShort(R.string.please_input_wrod);
					} else {
						String qdmode = "1";
						String forhash = signPostBean.getFormhash();
						String fastreplyId = "0";
						String webcharset = signPostBean.getWebcharset();
						postSignInfo(postUrl, forhash, qdxq, qdmode, todaysay, fastreplyId, webcharset);
					}
				}
			}
			break;
		}
	}

	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the login screen opened with SIGN_REQUEST_CODE returns RESULT_OK; any
		// other result leaves the login hint showing.
		if (resultCode == Activity.RESULT_OK && requestCode == Global.SIGN_REQUEST_CODE) {
			login_hint.setVisibility(View.GONE);
			getInfo();
		}
	}

	public void getInfo() {
		SignService signService = new SignService(mContext);
		signService.getSignInfo(mHandler);
	}

	public void postSignInfo(String postUrl, String forhash, String qdxq, String qdmode, String todaysay,
			String fastreply, String webcharset) {
		SignService signService = new SignService(mContext);
		signService.postSignInfo(postHandler, postUrl, forhash, qdxq, qdmode, todaysay, fastreply, webcharset);
	}

	public void postLJSignInfo(String postUrl) {
		SignService signService = new SignService(mContext);
		signService.postLJSignInfo(postHandler, postUrl);
	}

	/**
	 * handler处理获取签到信息
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reply codes from getSignInfo. 1 shows the loading view, and most other codes dismiss
			// it. 8 only sets the info text and leaves loading alone. 16 only records the plugin
			// type.
			switch (msg.what) {
			case 1: {
				showLoadingView();
				break;
			}
			case 2:
				dismissLoadingView();
				showToastLong(R.string.no_data_yet);
				break;
			case 8:
				String signstr = (String) msg.obj;
				signInfo.setText(signstr);
				break;
			// Form parameters arrived. The first mood entry becomes the default qdxq, matching
			// selectFaceId 0. The first quick reply, if there is one, pre-fills the text field.
			case 4:
				dismissLoadingView();
				signLayout.setVisibility(View.VISIBLE);
				signPostBean = (SignPostParamBean) msg.obj;
				QdxgList = signPostBean.getQdxq();
				qdxq = QdxgList.get(0).getValue();
				adapter = new SignGridViewAdapter(mContext, QdxgList, gridView);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new GridViewListener());
				if (signPostBean.getFastReply().size() > 0) {
					todaySay.setText(signPostBean.getFastReply().get(0).getFastreplyName());
				}
				break;
			case 5:
				dismissLoadingView();
				showToastLong(R.string.no_net);
				break;
			case 7: {
				dismissLoadingView();
				login_hint.setVisibility(View.VISIBLE);
				break;
			}
			case 6: {
				dismissLoadingView();
				hasPlug = false;
				openHintDialog(R.string.no_sign_function_yet);
				break;
			}
			case 17: {
				dismissLoadingView();
				postUrl = (String) msg.obj;
				break;
			}
			case 16: {
				// Only "dsu_paulsign" shows the form and only "ljdaka" hides it; any other value
				// leaves its visibility unchanged.
				plugClass = (String) msg.obj;
				if ("dsu_paulsign".equals(plugClass)) {
					signLayout.setVisibility(View.VISIBLE);
				}
				if ("ljdaka".equals(plugClass)) {
					signLayout.setVisibility(View.GONE);
				}
				break;
			}
			case 9: {
				// Already signed: the current time in milliseconds is stored in the setup info
				// under the logged-in user's uid. The form is hidden and the signed marker is
				// shown.
				dismissLoadingView();
				String time = String.valueOf(System.currentTimeMillis());
				SharedPreUtil.saveSetUpInfo(mContext, SharedPreUtil.getLoginInfo(mContext).getUid(), time);
				signFlag = true;// 已签到
				signTip.setVisibility(View.VISIBLE);// 显示已签到
				signLayout.setVisibility(View.GONE);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * handler处理发送签到请求
	 */
	public Handler postHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reply codes from the two post calls. On success (4) the loading view is not
			// dismissed here; the refresh started by getInfo sends its own loading messages. On
			// failure (6), the server's message in msg.obj is shown as the toast.
			switch (msg.what) {
			case 1: {
				showLoadingView();
				break;
			}
			case 2:
				dismissLoadingView();
				showToastLong(R.string.load_empty_data);
				break;
			case 4:
				showToastShort(R.string.sign_in_succces);
				String time = String.valueOf(System.currentTimeMillis());
				SharedPreUtil.saveSetUpInfo(mContext, SharedPreUtil.getLoginInfo(mContext).getUid(), time);
				SignView.this.getInfo();// 刷新信息
				break;
			case 5:
				dismissLoadingView();
				showToastLong(R.string.no_net);
				break;
			case 6: {
				dismissLoadingView();
				String signFali = (String) msg.obj;
				showToastLong(signFali);
				break;
			}
			}
		}
	};

	/**
	 * 定义一个gridview的监听器
	 */
	class GridViewListener implements AdapterView.OnItemClickListener {
		/**
		 * parent：发生点击动作的AdapterView view:在AdapterView中被点击的视图 position:视图在adapter中的位置 id:被点击元素的行id
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tags are Integer positions, so the int is boxed and matched by equals. The old
			// marker is hidden before the new one is shown, so tapping the selected item again
			// keeps it visible.
			parent.findViewWithTag(selectFaceId).setVisibility(View.GONE);
			qdxq = QdxgList.get(position).getValue();
			parent.findViewWithTag(position).setVisibility(View.VISIBLE);
			selectFaceId = position;
		}

	}

	/**
	 * 自定义快速回复的adapter
	 */
	private class SignPatternListAdapter extends BaseAdapter {
		private List<SignFastReplylistBean> fastReplylistBeans;

		public SignPatternListAdapter(List<SignFastReplylistBean> fastReplylistBeans) {
			this.fastReplylistBeans = fastReplylistBeans;
		}

		@Override
		public int getCount() {
			// A null list yields an empty popup list instead of failing in getCount.
			return fastReplylistBeans != null ? fastReplylistBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return fastReplylistBeans != null ? fastReplylistBeans.get(position) : new Object();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			// Inflates and caches the TextView only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sign_pattern_item, null);
				viewholder.pattern = (TextView) convertView.findViewById(R.id.sign_pattern);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			String question = fastReplylistBeans.get(position).getFastreplyName();
			viewholder.pattern.setText(question);
			return convertView;

		}

		public final class ViewHolder {
			public TextView pattern;
		}
	}

	/**
	 * 快速签到选择列表
	 * 
	 * @param fastReplylistBeans
	 */
	private void openSignPatternmWin(final List<SignFastReplylistBean> fastReplylistBeans) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.sign_pattern_popwin, null);
		ListView signPatternList = (ListView) view.findViewById(R.id.sign_pattern_list);
		SignPatternListAdapter signPatternAdapter = new SignPatternListAdapter(fastReplylistBeans);
		signPatternList.setAdapter(signPatternAdapter);
		// The listener reads signPatternPopwin only when an item is tapped, and by then the popup
		// below has been assigned. A pick replaces the text field's content with the reply's name.
		signPatternList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				signPatternPopwin.dismiss();
				todaySay.setText(fastReplylistBeans.get(position).getFastreplyName());
			}
		});
		// The popup matches the text field's width and opens just below it. For example, a field
		// at window position (20, 300) with a height of 48 opens the list at (20, 348).
		int viewWidth = todaySay.getWidth();
		signPatternPopwin = new PopupWindow(view, viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		signPatternPopwin.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		todaySay.getLocationInWindow(location);
		int locX = location[0];
		int locY = location[1];
		signPatternPopwin.showAtLocation((View) mActivity.findViewById(R.id.today_say_word), Gravity.LEFT | Gravity.TOP, locX,
				locY + todaySay.getHeight());
		signPatternPopwin.update();
	}

	/**
	 * 提示弹框
	 * 
	 * @param id
	 */
	@SuppressWarnings("deprecation")
	private void openHintDialog(int id) {
		// Single-button variant of the hint popup. Its OK button reaches onClick as
		// btn1_dialog_button_ok, which calls onBackPressed. It is shown when mHandler reports that
		// the sign plugin is missing.
		View view = LayoutInflater.from(mContext).inflate(R.layout.btn1_dialog_layout, null);
		LinearLayout dialogTip = (LinearLayout) view.findViewById(R.id.btn1_dialog_layout);
		dialogTip.setOnClickListener(this);
		TextView ok = (TextView) view.findViewById(R.id.btn1_dialog_button_ok);
		ok.setText(R.string.ok);
		TextView describe = (TextView) view.findViewById(R.id.btn1_dialog_content);
		TextView title = (TextView) view.findViewById(R.id.btn1_dialog_title);
		title.setText(R.string.hint_dialog_title);
		describe.setText(id);
		popDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popDialog.setBackgroundDrawable(new BitmapDrawable());
		popDialog.showAtLocation((View) mActivity.findViewById(R.id.title_bar), Gravity.CENTER_HORIZONTAL, 0, 0);
		popDialog.update();
		ok.setOnClickListener(this);
	}

}
