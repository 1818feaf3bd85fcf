/*
 * Shows one picture, lets the user turn it in 90-degree steps, add a text description or delete
 * it, and hands the outcome back to the calling activity through setResult. A caller runs getView
 * to bind the layout, then one of the two initView overloads to choose create or edit mode, then
 * setView, takePic or openPho to obtain a picture. Loading, copying and rotating are handed to
 * AddPicService and PicEditService, which are given the two Handlers for progress and results.
 * isRotating blocks a second rotate or save while one is pending, and the exit methods end in
 * myGc, which recycles the shown bitmap and unregisters the theme listener.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.ImgDescActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.config.Global;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.service.AddPicService;
import com.torvivex.client.service.PicEditService;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图片编辑基类
 * 
 */
public class PicEditView extends BaseView {

	private ImageView pic;
	private ProgressBar loading;
	private Button left_rotate;
	private Button right_rotate;
	private TextView complete;
	private Button del_pic;
	private Button text_description;
	private TextView text_desc_tv;
	private Bitmap rBmp = null;
	/**
	 * Net rotation in degrees: each left turn adds -90 and each right turn adds +90, so any
	 * multiple of 360 means the picture looks unchanged.
	 */
	private float degree = 0f;
	/**
	 * Set before a rotate or save request and cleared by mHandler cases 5 and 4098, so repeated
	 * taps cannot queue overlapping work on rBmp.
	 */
	private boolean isRotating = false;
	/**
	 * Camera output path, set only by the create-mode initView; onBack2 deletes it when leaving.
	 */
	protected String picTmpFilePath = null;
	/**
	 * Target path of the finished picture; onBack deletes it in create mode and keeps it in edit
	 * mode.
	 */
	protected String picFilePath = null;
	protected boolean isTakePicture = false;
	private BitmapDisplayer bmpDisplay = new FadeInBitmapDisplayer(500);
	protected boolean needThumb = false;	//点击缩略图进入的
	protected String imgDesc = null;
	private View pic_edit_layout;

	/**
	 * Passed to AddPicService.addPic in onViewResult: 1 and 3 show and hide the spinner, 8195
	 * stores the produced path as a tag on the image view, 8196 reveals the edit controls and
	 * shows the decoded bitmap, and 8197 reports failure with a toast.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loading.setVisibility(View.VISIBLE);
				break;
			case 3:
				loading.setVisibility(View.GONE);
				break;
			case 8195:
				loading.setVisibility(View.GONE);
				String fPath = (String) msg.obj;
				pic.setTag(R.id.post_thread_add_pic_pic_path_id,
						fPath);
				break;
			case 8196:
				loading.setVisibility(View.GONE);
				pic_edit_layout.setVisibility(View.VISIBLE);
				left_rotate.setVisibility(View.VISIBLE);
				right_rotate.setVisibility(View.VISIBLE);
				complete.setVisibility(View.VISIBLE);
				// Kept so that rotate and complete act on the picture now shown, and so that myGc
				// can recycle it.
				rBmp = (Bitmap) msg.obj;
				bmpDisplay.display(rBmp, pic);
				break;
			case 8197:
				loading.setVisibility(View.GONE);
				showToastShort(R.string.add_pic_error);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The rotate buttons and complete start hidden and appear only when a bitmap arrives as
	 * message 4 or 8196.
	 */
	public void getView(Context c) {
		super.initView(c);
		// 初始化布局
		mActivity.setContentView(R.layout.pic_edit);
		pic_edit_layout = mActivity.findViewById(R.id.pic_edit_layout);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		complete = (TextView) mActivity.findViewById(R.id.complete);
		text_desc_tv = (TextView) mActivity.findViewById(R.id.text_desc_tv);
		right_rotate = (Button) mActivity.findViewById(R.id.right_rotate);
		left_rotate = (Button) mActivity.findViewById(R.id.left_rotate);
		del_pic = (Button) mActivity.findViewById(R.id.del_pic);
		text_description = (Button) mActivity
				.findViewById(R.id.text_description);
		text_description.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		complete.setOnClickListener(this);
		right_rotate.setOnClickListener(this);
		left_rotate.setOnClickListener(this);
		del_pic.setOnClickListener(this);
		left_rotate.setVisibility(View.GONE);
		right_rotate.setVisibility(View.GONE);
		complete.setVisibility(View.GONE);
		pic = (ImageView) mActivity.findViewById(R.id.pic);
		loading = (ProgressBar) mActivity.findViewById(R.id.loading);
		titleBar = mActivity.findViewById(R.id.title_bar);
		// myGc removes this listener again when the screen is left.
		mThemeResMgr.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	@Override
	public void switchTheme() {
		super.switchTheme();
		complete.setTextColor(mThemeResMgr.getColor(mContext, "titlebar_title_text"));
	}

	/**
	 * 创建操作
	 * 
	 * @param picPath
	 *            图片路径
	 */
	public void initView(String picPath, String picTmpPath) {
		// Create mode: needThumb stays false, so backing out deletes picFilePath; the edit panel
		// and delete button stay hidden until message 8196 reveals the panel.
		picFilePath = picPath;
		picTmpFilePath = picTmpPath;
		pic_edit_layout.setVisibility(View.GONE);
		del_pic.setVisibility(View.GONE);
	}

	/**
	 * 编辑操作
	 * 
	 * @param picPath
	 *            图片路径
	 */
	public void initView(String picPath) {
		// Edit mode on an existing picture: needThumb makes onBack keep the file and is passed to
		// copyBitmap on save, and the delete button is shown.
		needThumb = true;
		picFilePath = picPath;
		pic_edit_layout.setVisibility(View.VISIBLE);
		del_pic.setVisibility(View.VISIBLE);
	}

	public void setView() {
		// The load result comes back on mHandler, where message 4 shows the bitmap and the edit
		// controls.
		PicEditService.getInstance().createBitmap(mContext, mHandler,
				picFilePath);
	}

	/**
	 * 打开拍照
	 */
	public void takePic() {
		// picTmpFilePath must already be set by the create-mode initView, because new File(null)
		// throws a NullPointerException.
		File picTmpFile = new File(picTmpFilePath);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("orientation", 0);
		// With EXTRA_OUTPUT the camera writes the full image to the temp file, which is why the
		// camera branch of onViewResult reads that file and ignores data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picTmpFile));
		// This flag is saved with the state. Once the shot has been made into the picture file,
		// onRestoreInstanceState replays the camera result from it, so a recreated screen shows it
		// again; before that, the camera's own result still comes.
		isTakePicture = true;
		mActivity.startActivityForResult(intent, Global.TAKE_PICTURE_REQUEST_CODE);
	}

	/**
	 * 打开相册
	 */
	public void openPho() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		mActivity.startActivityForResult(intent, Global.OPEN_PHOTO_REQUEST_CODE);
		onGoTransition();
	}

	/**
	 * 拍摄完成后回调函数
	 * 
	 * @param requestCode
	 *            请求类型
	 * @param resultCode
	 *            请求成功状态
	 * @param data
	 *            相机返回的数据
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// Any other request, or a cancelled camera or gallery result, deletes the temporary and
		// picture files and leaves.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == Global.TAKE_PICTURE_REQUEST_CODE) {
			// Both paths are needed: addPic gets the temp file as its source and picFilePath as
			// its target, and reports on handler.
			if (picFilePath != null && picTmpFilePath != null) {
				File picTmpFile = new File(picTmpFilePath);
				if (picTmpFile.exists()) {
					AddPicService.getInstance().addPic(mContext, handler,
							picTmpFilePath, picFilePath);
				} else {
					showToastShort(R.string.add_pic_error);
				}
			} else {
				showToastShort(R.string.add_pic_error);
			}
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == Global.OPEN_PHOTO_REQUEST_CODE) {
			if (data != null) {
				// A gallery pick carries the chosen image in data, so the whole intent is passed
				// on together with the target path.
				AddPicService.getInstance().addPic(mContext, handler, data,
						picFilePath);
			} else {
				showToastShort(R.string.add_pic_error);
			}
		} else if (requestCode == Global.IMG_DESC_REQUEST_CODE) {
			if (data != null) {
				setImgDesc(data.getStringExtra("imgDesc"));
			}
		} else {
			onBack2();
		}
	}

	/**
	 * Each key here is read back in onRestoreInstanceState; the bitmap itself is not saved, only
	 * the paths, flags, rotation and description.
	 */
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isTakePicture", isTakePicture);
		outState.putString("picFilePath", picFilePath);
		outState.putString("picTmpFilePath", picTmpFilePath);
		outState.putFloat("degree", degree);
		outState.putBoolean("needThumb", needThumb);
		outState.putString("imgDesc", imgDesc);// 评论图片描述
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {

		isTakePicture = savedInstanceState.getBoolean("isTakePicture", false);
		picFilePath = savedInstanceState.getString("picFilePath", null);
		picTmpFilePath = savedInstanceState.getString("picTmpFilePath", null);
		degree = savedInstanceState.getFloat("degree", 0f);
		// A missing key restores needThumb as false, which is create mode.
		needThumb = savedInstanceState.getBoolean("needThumb");
		imgDesc = savedInstanceState.getString("imgDesc", null);// 评论图片描述
		if (isTakePicture && picFilePath != null && new File(picFilePath).exists()) {
			// Passing null data is safe here because the camera branch reads only the saved paths and
			// never reads data.
			onViewResult(Global.TAKE_PICTURE_REQUEST_CODE, Activity.RESULT_OK, null);
		}

	}

	/**
	 * Given to PicEditService: 1 and 3 toggle the spinner, 4 shows the first bitmap, 5 shows a
	 * turned bitmap with arg1 as the direction, 4098 ends a rotation without a new bitmap, 6 goes
	 * back, and 7 and 8 finish with a result.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loading.setVisibility(View.VISIBLE);
				break;
			case 3:
				loading.setVisibility(View.GONE);
				break;
			case 4:
				rBmp = (Bitmap) msg.obj;
				bmpDisplay.display(rBmp, pic);
				left_rotate.setVisibility(View.VISIBLE);
				right_rotate.setVisibility(View.VISIBLE);
				complete.setVisibility(View.VISIBLE);
				break;
			case 4098:
				isRotating = false;
				break;
			case 5:
				// An exception while showing the bitmap or counting is swallowed, and finally
				// still clears isRotating so the buttons keep working; for example, arg1 = 1 turns
				// degree from 0 to -90.
				try {
					rBmp = (Bitmap) msg.obj;
					if (rBmp != null && !rBmp.isRecycled()) {
						pic.setImageBitmap(rBmp);
					}
					degreeCount(msg.arg1);
				} catch (Exception e) {
					;
				} finally {
					isRotating = false;
				}
				break;
			case 6:
				onBackPressed();
				break;
			case 7:
				onResult();
				break;
			case 8:
				Bitmap thumb = (Bitmap) msg.obj;
				onResult(thumb);
				break;
			}
		}
	};

	/**
	 * 点击事件
	 * 
	 * @param v
	 *            view容器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBack();
			break;
		case R.id.complete:
			if (!isRotating) {
				isRotating = true;
				// Example: after four left turns degree is -360, and abs(-4) % 4 is 0, so the
				// untouched file is returned without copying; after one right turn 1 % 4 is 1, so
				// copyBitmap is asked to save rBmp.
				if (Math.abs(degree / 90) % 4 == 0) {// 即没有旋转过
					onResult();
					break;
				}
				PicEditService.getInstance().copyBitmap(mContext, mHandler,
						picFilePath, rBmp, needThumb);
			}
			break;
		case R.id.left_rotate:
			if (!isRotating) {
				isRotating = true;
				// degreeCount treats direction 1 as -90 and any other value as +90.
				PicEditService.getInstance().rotateBitmap(mContext, mHandler,
						rBmp, 1);
			}
			break;
		case R.id.right_rotate:
			if (!isRotating) {
				isRotating = true;
				PicEditService.getInstance().rotateBitmap(mContext, mHandler,
						rBmp, 0);
			}
			break;
		case R.id.del_pic:
			// del_pic is visible only in edit mode, where needThumb is true, so onBack2 keeps
			// picFilePath while the caller receives "del".
			onResult(true);
			break;
		case R.id.text_description:
			// The current description is sent along so ImgDescActivity can show it; its reply is
			// handled in onViewResult.
			Intent i = new Intent(mContext, ImgDescActivity.class);
			i.putExtra("imgDesc", imgDesc);
			mActivity.startActivityForResult(i, Global.IMG_DESC_REQUEST_CODE);
			onGoTransition();
			break;
		}
	}

	/**
	 * 记录旋转层数
	 * 
	 * @param r
	 *            旋转方向
	 */
	private void degreeCount(int r) {
		if (r == 1) {
			degree += -90;
		} else {
			degree += 90;
		}
	}

	/**
	 * 保存旋转图片后返回
	 */
	private void onResult() {
		// Returns the path, which may hold a newly saved rotation, plus the description; myGc runs
		// after finish because the result carries only the path.
		Intent data = new Intent();
		data.putExtra("picFilePath", picFilePath);
		data.putExtra("imgDesc", imgDesc);
		mActivity.setResult(Activity.RESULT_OK, data);
		mActivity.finish();
		onBackTransition();
		myGc();
	}

	/**
	 * 获取编辑完成的bitmap好后的返回处理
	 * 
	 * @param thumb
	 */
	private void onResult(Bitmap thumb) {
		// The result tag "thumb" lets the caller tell this bitmap result apart from the path
		// result and from "del".
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", "thumb");
		bundle.putParcelable("thumb", thumb);
		data.putExtra("imgDesc", imgDesc);
		data.putExtras(bundle);
		mActivity.setResult(Activity.RESULT_OK, data);
		mActivity.finish();
		onBackTransition();
		myGc();
	}

	/**
	 * 删除图片
	 */
	private void onResult(boolean del) {
		Intent data = new Intent();
		data.putExtra("result", "del");
		mActivity.setResult(Activity.RESULT_OK, data);
		onBack2();
	}

	public void onBack() {
		// Only create mode deletes picFilePath; in edit mode the picture was supplied from outside
		// and is kept.
		if (picFilePath != null && !needThumb) {
			File pFile = new File(picFilePath);
			if (pFile != null && pFile.exists()) {
				pFile.delete();
			}
		}
		onBackPressed();
		myGc();
	}

	/**
	 * Removes the camera temp file first, then follows onBack's rules for picFilePath.
	 */
	private void onBack2() {
		if (picTmpFilePath != null) {
			File pTmpFile = new File(picTmpFilePath);
			if (pTmpFile != null && pTmpFile.exists()) {
				pTmpFile.delete();
			}
		}
		onBack();
	}

	/**
	 * Recycles rBmp unless it is already recycled, drops the image view reference and removes the
	 * theme listener registered in getView.
	 */
	public void myGc() {

		if (rBmp != null) {
			if (!rBmp.isRecycled()) {
				rBmp.recycle();
			}
		}
		rBmp = null;
		if (pic != null) {
			@SuppressWarnings("unused")
			WeakReference<View> pic = new WeakReference<View>(this.pic);
		}
		pic = null;
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		System.gc();
	}

	public String getImgDesc() {
		return imgDesc;
	}

	public void setImgDesc(String imgDesc) {
		this.imgDesc = imgDesc;
		// A null description and an empty one both hide the label and clear its text.
		if (imgDesc == null || "".equals(imgDesc)) {
			text_desc_tv.setVisibility(View.GONE);
			text_desc_tv.setText("");
		} else {
			text_desc_tv.setText(imgDesc);
			text_desc_tv.setVisibility(View.VISIBLE);
		}
	}

}
