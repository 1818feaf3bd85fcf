/*
 * Base for the post and reply screens. Subclasses fill in the views and implement sendData, and
 * mHandler reacts to each send outcome. picListData holds one map per picture under the key
 * "data", with the add cell always last. New pictures are inserted before the add cell, and the
 * list is saved and restored by path and description. Pictures come from PicEditActivity through
 * onViewResult, and editItem remembers which picture is out for editing across that round trip.
 * Upload callbacks arrive on the upload thread and are posted to mHandler, which finds the
 * picture's cell by tag.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.PicEditActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.AddPicAdapter;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.PostThreadBean;
import com.torvivex.client.bean.ReplyInfoDataBean;
import com.torvivex.client.image.loader.ImageDisplayer;
import com.torvivex.client.listener.AddPicListener;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.service.BasePostService;
import com.torvivex.client.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发帖/回复的基类: captcha, the picture grid (its last entry is always the add cell), upload
 * progress, the send result and leaving with an unsent draft.
 */
public abstract class PostBaseView extends BaseView implements UploadPicListener, AddPicListener {

	/**
	 * Both request codes let onViewResult tell a new picture from an edited one.
	 */
	private static final int REQ_ADD_PIC = 401;// 拍照或相册
	private static final int REQ_EDIT_PIC = 402;// 编辑已选图片

	protected ImageView vcode;// 验证码图片
	protected ProgressBar progressbar_vcode;
	protected EditText edit_vcode;
	protected EditText subject;
	protected EditText message;
	protected ImageView add_picture;
	protected ImageView add_face;
	protected NoScrollGridView add_pic_gv;
	protected PostThreadBean postThread = new PostThreadBean();
	/**
	 * Cleared by each send outcome, messages 4, 5 and 2.
	 */
	protected boolean isSending = false;
	protected ReplyInfoDataBean replyInfoData;// 回复所需信息(ReplyCommentView)
	/** 图片列表, 每项的"data"为图片; 最后一项为添加按钮 */
	protected ArrayList<HashMap<String, AddPicItemBean>> picListData = new ArrayList<HashMap<String, AddPicItemBean>>();
	private AddPicAdapter picAdapter;
	/**
	 * Set by onEditPic, saved by path in onSaveInstanceState, and cleared once the edit result is
	 * handled.
	 */
	private AddPicItemBean editItem;// 正在编辑的图片

	/**
	 * 发送数据
	 */
	public abstract void sendData();

	/**
	 * Send results: 6 captcha bitmap, 1 sending, 8 uploads started, 4 success, 5 fail message,
	 * 2 failure.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:// 验证码
				// The captcha image replaces its spinner once the bitmap arrives.
				vcode.setImageBitmap((Bitmap) msg.obj);
				vcode.setVisibility(View.VISIBLE);
				progressbar_vcode.setVisibility(View.GONE);
				break;
			case 1:// 发送中
				showToastShort(R.string.send_ing);
				break;
			case 8:// 开始上传图片
				add_pic_gv.setVisibility(View.VISIBLE);
				picAdapter.notifyDataSetChanged();
				break;
			case 4:// 发送成功
				isSending = false;
				showToastShort(R.string.send_success);
				// RESULT_OK is set before finish so the starting screen learns that the post went
				// out.
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
				onBackTransition();
				break;
			case 5:// 发送失败, 带服务器提示
				isSending = false;
				// Shows the server's message when there is one, otherwise the generic failure
				// text.
				showToastLong(msg.obj != null ? (String) msg.obj : mContext.getString(R.string.send_fail));
				break;
			case 2:// 发送失败(图片上传失败时显示重发按钮)
				isSending = false;
				if (picAdapter != null) {
					picAdapter.notifyDataSetChanged();
				}
				showToastLong(R.string.send_fail);
				break;
			}
		}
	};

	/**
	 * 页面初始化: 图片列表
	 */
	public void setView() {
		initPicGrid();
	}

	/**
	 * 发帖信息加载后: 可添加图片
	 */
	public void initData() {
		add_picture.setVisibility(View.VISIBLE);
	}

	private void initPicGrid() {
		// Builds the grid only once; later calls leave the list and adapter as they are.
		if (picAdapter != null) {
			return;
		}
		// The add cell: not a picture and has no path.
		picListData.add(newPicItem(false, null, null));
		picAdapter = new AddPicAdapter(mContext, picListData, add_pic_gv, this);
		add_pic_gv.setAdapter(picAdapter);
		// Shown at first only when pictures exist besides the add cell, as after a restore.
		add_pic_gv.setVisibility(picListData.size() > 1 ? View.VISIBLE : View.GONE);
	}

	private HashMap<String, AddPicItemBean> newPicItem(boolean isPic, String picPath, String imgDesc) {
		AddPicItemBean item = new AddPicItemBean();
		item.setAddPic(isPic);
		item.setPicPath(picPath);
		item.setImgDesc(imgDesc);
		HashMap<String, AddPicItemBean> map = new HashMap<String, AddPicItemBean>();
		map.put("data", item);
		return map;
	}

	public void onSaveInstanceState(Bundle outState) {
		// Pictures are kept by path and description; the add cell is rebuilt on restore.
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> descs = new ArrayList<String>();
		// Stops before the last entry to skip the add cell; with 3 entries, 2 pictures are saved.
		for (int i = 0; i < picListData.size() - 1; i++) {
			AddPicItemBean item = picListData.get(i).get("data");
			paths.add(item.getPicPath());
			descs.add(item.getImgDesc());
		}
		outState.putStringArrayList("picPaths", paths);
		outState.putStringArrayList("imgDescs", descs);
		outState.putString("editPicPath", editItem != null ? editItem.getPicPath() : null);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		ArrayList<String> paths = savedInstanceState.getStringArrayList("picPaths");
		ArrayList<String> descs = savedInstanceState.getStringArrayList("imgDescs");
		String editPath = savedInstanceState.getString("editPicPath");
		// Paths and descriptions pair up by index. initPicGrid appends the add cell only when the
		// grid was not built yet.
		picListData.clear();
		if (paths != null) {
			for (int i = 0; i < paths.size(); i++) {
				HashMap<String, AddPicItemBean> map = newPicItem(true, paths.get(i), descs.get(i));
				// The edited picture is found again by its path.
				if (paths.get(i) != null && paths.get(i).equals(editPath)) {
					editItem = map.get("data");
				}
				picListData.add(map);
			}
		}
		initPicGrid();
		initData();
	}

	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty result leaves the list as it is.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQ_ADD_PIC) {
			String picPath = data.getStringExtra("picFilePath");
			if (picPath != null) {
				// 加在添加按钮之前
				picListData.add(picListData.size() - 1,
						newPicItem(true, picPath, data.getStringExtra("imgDesc")));
				add_pic_gv.setVisibility(View.VISIBLE);
				picAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQ_EDIT_PIC && editItem != null) {
			String result = data.getStringExtra("result");
			if ("del".equals(result)) {
				for (int i = 0; i < picListData.size(); i++) {
					// Compared by identity, so only the exact item being edited is removed.
					if (picListData.get(i).get("data") == editItem) {
						picListData.remove(i);
						break;
					}
				}
			} else {
				editItem.setImgDesc(data.getStringExtra("imgDesc"));
				if ("thumb".equals(result)) {
					// 图片已旋转并覆盖原文件: 需重新上传, 缩略图重新读取
					editItem.setUploadStatus(0);
					editItem.setProgress("");
					ImageDisplayer.myGc();
				}
			}
			// Cleared so that a later result cannot act on a stale item.
			editItem = null;
			picAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// 标题栏返回与返回键一样先询问是否放弃编辑
			if (!onKeyCodeBackDown()) {
				onBackPressed();
			}
			break;
		case R.id.add_picture:
			add_pic_gv.setVisibility(add_pic_gv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		}
	}

	/**
	 * 返回键: 有未发送的内容时询问是否放弃; true表示已处理
	 */
	public boolean onKeyCodeBackDown() {
		// No pictures and no text: back proceeds without asking.
		if (!hasContent()) {
			return false;
		}
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.hint_dialog_title)
		.setMessage(R.string.give_up_edit)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 删除已选图片及上传记录
				BasePostService postService = new BasePostService();
				postService.initService(mContext);
				postService.clearData();
				mActivity.finish();
				onBackTransition();
			}
		})
		.setNegativeButton(R.string.cancle, null)
		.show();
		// true means the dialog now decides whether the screen closes.
		return true;
	}

	private boolean hasContent() {
		// More than one entry means at least one picture besides the add cell.
		return picListData.size() > 1
				|| (subject != null && subject.getText().length() > 0)
				|| (message != null && message.getText().length() > 0);
	}

	public void onMyGc() {
		// Stops listening for theme switches and releases the images shown.
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		ImageDisplayer.myGc();
	}

	@Override
	public void onAddPic(AddPicItemBean addPicItemBean) {
		// Pictures are written under SD card paths, so adding is refused without a card.
		if (!CommonUtil.hasSDCard()) {
			showToastShort(R.string.no_sdcard);
			return;
		}
		String[] items = { mContext.getString(R.string.take_pic), mContext.getString(R.string.open_photo) };
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.add_pic_title)
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Unique names: the upload progress is kept per file name.
				String name = System.currentTimeMillis() + ".jpg";
				Intent intent = new Intent(mContext, PicEditActivity.class);
				intent.putExtra("picFilePath", FileManager.getTorvivexSDFilePath("/pho", name));
				// Item 0 takes a photo into the tmp path first; item 1 opens the album.
				if (which == 0) {
					intent.putExtra("action", "takePic");
					intent.putExtra("picTmpFilePath", FileManager.getTorvivexSDFilePath("/tmp", name));
				} else {
					intent.putExtra("action", "openPho");
				}
				mActivity.startActivityForResult(intent, REQ_ADD_PIC);
				onGoTransition();
			}
		})
		.show();
	}

	@Override
	public void onEditPic(AddPicItemBean addPicItemBean) {
		editItem = addPicItemBean;
		Intent intent = new Intent(mContext, PicEditActivity.class);
		intent.putExtra("action", "editPho");
		intent.putExtra("picPath", addPicItemBean.getPicPath());
		intent.putExtra("imgDesc", addPicItemBean.getImgDesc());
		mActivity.startActivityForResult(intent, REQ_EDIT_PIC);
		onGoTransition();
	}

	@Override
	public void onReSend() {
		// Resending runs the whole send again through the subclass.
		sendData();
	}

	// 上传回调在上传线程中, 界面更新交给主线程
	@Override
	public void onUploadPicStart(AddPicItemBean addPic) {
		postUpdateCell(addPic);
	}

	@Override
	public void onUploadPicProgress(AddPicItemBean addPic) {
		postUpdateCell(addPic);
	}

	@Override
	public void onUploadPicComplete(AddPicItemBean addPic) {
		postUpdateCell(addPic);
	}

	@Override
	public void onUploadPicError(AddPicItemBean addPic) {
		// null: the upload could not start; message 2 follows and refreshes the grid
		if (addPic != null) {
			postUpdateCell(addPic);
		}
	}

	/**
	 * 按tag找到该图片的进度视图并更新
	 */
	private void postUpdateCell(final AddPicItemBean addPic) {
		// Runs on the main thread, because views may not be touched from the upload thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String path = addPic.getPicPath();
				// The tags are the path plus a suffix; if the cell is not on screen, nothing is
				// found and the update is skipped.
				View stateLayout = add_pic_gv.findViewWithTag(path + "upload_state_layout");
				TextView progressView = (TextView) add_pic_gv.findViewWithTag(path + "progress_view");
				View control = add_pic_gv.findViewWithTag(path + "upload_control");
				if (stateLayout == null || progressView == null || control == null) {
					return;
				}
				String progress = addPic.getProgress();
				stateLayout.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.VISIBLE);
				// No progress yet shows as 0%.
				progressView.setText(progress == null || "".equals(progress) ? "0%" : progress);
				// Only upload status 2 shows the control view.
				control.setVisibility(addPic.getUploadStatus() == 2 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
