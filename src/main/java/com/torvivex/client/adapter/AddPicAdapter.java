/*
 * Lays out the picture-upload grid. Each item is a HashMap whose "data" entry is an
 * AddPicItemBean, drawn as a square cell as wide as a column of the NoScrollGridView. Beans with
 * isAddPic false show the add_pic image and call AddPicListener.onAddPic on tap. The others load
 * their picture through ImageDisplayer, show an upload overlay by status, call onEditPic on tap
 * and call onReSend from the control button. Each cell's image view carries its bean as tag, so
 * the asynchronous image callbacks can find the cell that currently shows that bean.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.compat.Compat;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.ImageDisplayer;
import com.torvivex.client.listener.AddPicListener;
import com.torvivex.client.listener.SimpleImageDisplayingListener;
import com.torvivex.client.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @info 图片上传配置
 */
public class AddPicAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInFlater = null;
	private ArrayList<HashMap<String, AddPicItemBean>> mData = null;
	private NoScrollGridView gridView = null;
	private AddPicListener addPicListener = null;

	public AddPicAdapter(Context c, ArrayList<HashMap<String, AddPicItemBean>> linkList, NoScrollGridView gridView,
			AddPicListener addPicListener) {
		mContext = c;
		mInFlater = LayoutInflater.from(c);
		mData = linkList;
		this.gridView = gridView;
		this.addPicListener = addPicListener;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// A position one past the end returns a fresh placeholder Object. Since getCount returns
		// the size, the grid itself never asks for that position.
		return position == mData.size() ? new Object() : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("AddPicAdapter--getView=>" + position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInFlater.inflate(R.layout.add_pic_item, null);
			holder.upload_state_layout = (RelativeLayout) convertView.findViewById(R.id.upload_state_layout);
			holder.pic_layout = (RelativeLayout) convertView.findViewById(R.id.pic_layout);
			holder.pic_img = (ImageView) convertView.findViewById(R.id.pic_img);
			holder.progress_view = (TextView) convertView.findViewById(R.id.progress_view);
			holder.upload_control = (ImageButton) convertView.findViewById(R.id.upload_control);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AddPicItemBean addPicItemBean = mData.get(position).get("data");
		// The bean is given its current grid position on every bind, so listeners that receive it
		// know which cell it belongs to.
		addPicItemBean.setPosition(position);
		// findViewWithTag matches tags by equals, so the image callbacks below find this cell by
		// its bean, and the click handlers read the bean back from the view.
		holder.pic_img.setTag(addPicItemBean);
		holder.pic_img.setImageResource(R.drawable.add_pic);
		// Both layouts become a square: width and height each take the column width.
		int wh = Compat.getGridViewColumnWidth(gridView, mContext);
		android.view.ViewGroup.LayoutParams lp_layout = holder.pic_layout.getLayoutParams();
		lp_layout.height = wh;
		lp_layout.width = wh;

		lp_layout = holder.upload_state_layout.getLayoutParams();
		lp_layout.height = wh;
		lp_layout.width = wh;

		// These tags are built by appending a suffix to the picture path; for example, a path
		// "/a.jpg" gives "/a.jpgprogress_view". They let a view be found by path through
		// findViewWithTag.
		holder.upload_state_layout.setTag(addPicItemBean.getPicPath() + "upload_state_layout");
		holder.progress_view.setTag(addPicItemBean.getPicPath() + "progress_view");
		holder.upload_control.setTag(addPicItemBean.getPicPath() + "upload_control");

		if (!addPicItemBean.isAddPic()) {
			holder.upload_state_layout.setVisibility(View.GONE);
			holder.pic_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddPicItemBean addPicItemBean = (AddPicItemBean) v.getTag();
					addPicListener.onAddPic(addPicItemBean);
				}
			});
		} else {
			// Status 1 shows "100%" without the control button. Status 2 shows the stored progress
			// with the button. Status 3 shows the progress, or "0%" when it is empty, without the
			// button. Any other status leaves the overlay as the recycled view last had it.
			if (addPicItemBean.getUploadStatus() == 1) {
				holder.upload_state_layout.setVisibility(View.VISIBLE);
				holder.progress_view.setVisibility(View.VISIBLE);
				holder.upload_control.setVisibility(View.GONE);
				holder.progress_view.setText("100%");
			} else if (addPicItemBean.getUploadStatus() == 2) {
				holder.upload_state_layout.setVisibility(View.VISIBLE);
				holder.progress_view.setVisibility(View.VISIBLE);
				holder.upload_control.setVisibility(View.VISIBLE);
				
				// Unlike status 3, there is no "0%" fallback here.
				holder.progress_view.setText(addPicItemBean.getProgress());
			} else if (addPicItemBean.getUploadStatus() == 3) {
				holder.upload_state_layout.setVisibility(View.VISIBLE);
				holder.progress_view.setVisibility(View.VISIBLE);
				holder.upload_control.setVisibility(View.GONE);
				if (addPicItemBean.getProgress() == null || "".equals(addPicItemBean.getProgress())) {
					holder.progress_view.setText("0%");
				}else{
					holder.progress_view.setText(addPicItemBean.getProgress());
				}
			}
			
			// The displayer is one shared instance, so init and the thumb width are set again on
			// every bind before displaying.
			ImageDisplayer imgdisplayser = ImageDisplayer.getInstance();
			imgdisplayser.init(mContext);
			imgdisplayser.setThumb_bmp_w(wh);
			imgdisplayser.displayImage(addPicItemBean, new SimpleImageDisplayingListener() {
				@Override
				public void onLoadingStarted(AddPicItemBean picItem) {
				}

				@Override
				public void onLoadingFailed(AddPicItemBean picItem, FailReason failReason) {
					// The cell is looked up by bean, so a recycled cell that now shows another
					// bean is skipped.
					ImageView pic_img = (ImageView) gridView.findViewWithTag(picItem);
					if (pic_img != null) {
						pic_img.setImageResource(R.drawable.noface);
					}
				}

				@Override
				public void onLoadingComplete(AddPicItemBean picItem, Bitmap loadedImage) {
					ImageView pic_img = (ImageView) gridView.findViewWithTag(picItem);
					// Recycled bitmaps are skipped, and any exception from setImageBitmap is
					// swallowed.
					if (pic_img != null && loadedImage != null && !loadedImage.isRecycled()) {
						try {
							pic_img.setImageBitmap(loadedImage);
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onLoadingCancelled(AddPicItemBean picItem) {
				}
			});

			holder.pic_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddPicItemBean addPicItemBean = (AddPicItemBean) v.getTag();
					addPicListener.onEditPic(addPicItemBean);
				}
			});

			holder.upload_control.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The resend request carries no item, so the listener decides what to resend.
					addPicListener.onReSend();
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		public RelativeLayout upload_state_layout;
		public RelativeLayout pic_layout;

		public ImageView pic_img;
		public TextView progress_view;
		public ImageButton upload_control;
	}
}
