/*
 * Binds the rows of a post's detail list, where each SquareImgDetailBean is drawn as one of five
 * row kinds chosen from its item type: title, text, image, vote buttons with source, or comment.
 * getView first picks the type, then inflates or reuses the matching holder, then fills it from
 * the bean. Images go through the shared AsyncImageLoader. When a load finishes later, the
 * callbacks look the target view up in mListView by the tag set here, so a row already reused for
 * another item is not painted. Vote taps record the choice in the bean's map and send it with the
 * id given to the constructor.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity1434.ImageBrowseActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bean.SquareImgDetailBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.config.Global;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.SquareImgDetailService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SquareImgDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<SquareImgDetailBean> mData;
	private ListView mListView;
	private LayoutInflater mInflater;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	// 显示器，控制图片如何被展示给用户
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
	/**
	 * The id sent with every vote by setDigBury.
	 */
	private String mId;

	public SquareImgDetailAdapter(Context c, List<SquareImgDetailBean> data,
			ListView lv, String id) {
		mContext = c;
		mId = id;
		this.mData = data;
		this.mListView = lv;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// 本方法是，分别使用TYPE_1到TYPE_5五个类型的view
	@Override
	public int getViewTypeCount() {
		// Must match the five constants TYPE_1 to TYPE_5 (values 0 to 4), since the list expects
		// every view type to be below this count.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		SquareImgDetailBean bean = (SquareImgDetailBean) getItem(position);
		// An unknown item type falls back to TYPE_2, so the row is drawn as a text row.
		int result = TYPE_2;
		if (bean != null) {
			if (bean.getItemType() == 0) {
				result = TYPE_1;
			} else if (bean.getItemType() == 1) {
				result = TYPE_2;
			} else if (bean.getItemType() == 2) {
				result = TYPE_3;
			} else if (bean.getItemType() == 3) {
				result = TYPE_4;
			} else if (bean.getItemType() == 4) {
				result = TYPE_5;
			}
		}
		return result;
	}

	// 本地常量TYPE_1等，值必须0 、1、2、3、4 这样排列返回
	private final int TYPE_1 = 0, TYPE_2 = 1, TYPE_3 = 2, TYPE_4 = 3,
			TYPE_5 = 4;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderTitle vh_t = null;
		ViewHolderContent vh_c = null;
		ViewHolderIv vh_iv = null;
		ViewHolderSo vh_so = null;
		ViewHolderCm vh_cm = null;
		// The type is fixed before convertView is checked because the list only passes back a view
		// built for the same type, and that is what makes the holder casts line up.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				vh_t = new ViewHolderTitle();
				convertView = mInflater.inflate(R.layout.view_holder_title,
						null);
				vh_t.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(vh_t);
				break;
			case TYPE_2:
				vh_c = new ViewHolderContent();
				convertView = mInflater.inflate(R.layout.view_holder_content,
						null);
				vh_c.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(vh_c);
				break;
			case TYPE_3:
				vh_iv = new ViewHolderIv();
				convertView = mInflater.inflate(R.layout.view_holder_img, null);
				vh_iv.iv = (ImageView) convertView.findViewById(R.id.img);
				vh_iv.p_d = (TextView) convertView.findViewById(R.id.p_d);
				convertView.setTag(vh_iv);
				break;
			case TYPE_4:// 赞、踩、来源
				vh_so = new ViewHolderSo();
				convertView = mInflater.inflate(R.layout.view_holder_source,
						null);
				vh_so.favour = (Button) convertView.findViewById(R.id.favour);
				vh_so.disfavour = (Button) convertView
						.findViewById(R.id.disfavour);
				vh_so.source = (TextView) convertView.findViewById(R.id.source);
				convertView.setTag(vh_so);
				break;
			case TYPE_5:// 评论
				vh_cm = new ViewHolderCm();
				convertView = mInflater.inflate(R.layout.view_holder_comment,
						null);
				vh_cm.comment_layout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
				vh_cm.personal_name = (TextView) convertView
						.findViewById(R.id.personal_name);
				vh_cm.personal_pic = (ImageView) convertView
						.findViewById(R.id.personal_pic);
				vh_cm.post_time = (TextView) convertView
						.findViewById(R.id.post_time);
				vh_cm.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(vh_cm);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				vh_t = (ViewHolderTitle) convertView.getTag();
				break;
			case TYPE_2:
				vh_c = (ViewHolderContent) convertView.getTag();
				break;
			case TYPE_3:
				vh_iv = (ViewHolderIv) convertView.getTag();
				break;
			case TYPE_4:
				vh_so = (ViewHolderSo) convertView.getTag();
				break;
			case TYPE_5:
				vh_cm = (ViewHolderCm) convertView.getTag();
				break;
			default:
				break;
			}
		}
		// Reads mData directly; getCount returns 0 when mData is null, so this only runs when a
		// list is present.
		SquareImgDetailBean bean = mData.get(position);
		switch (type) {
		case TYPE_1:
			vh_t.title.setText(bean.getTitle());
			break;
		case TYPE_2:
			vh_c.content.setText(bean.getContent());
			break;
		case TYPE_3:
			// The placeholder is set first, so a reused row never shows the previous item's
			// picture while the new one loads.
			vh_iv.iv.setImageResource(R.drawable.nopic);
			// Example: URL u at position 3 gives view tag u_detail_3, progress tag
			// u_detail_3_progress and bitmap tag u_detail; the position keeps two rows with the
			// same URL apart, while the bitmap tag is shared between them.
			final String viewTag = bean.getImgUrl() + "_detail_" + position;
			String bmpTag = bean.getImgUrl() + "_detail";
			// The URL goes under its own key because the plain tag already holds viewTag; the
			// click handler reads it back from there.
			vh_iv.iv.setTag(R.id.img_url_id, bean.getImgUrl());
			vh_iv.iv.setTag(viewTag);
			vh_iv.p_d.setTag(viewTag + "_progress");
			vh_iv.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String imgUrl = (String) v.getTag(R.id.img_url_id);
					// mContext must be an Activity, since the handler casts it to start the
					// browser for a result and to set the transition.
					Intent intent = new Intent(mContext,
							ImageBrowseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("imgUrl", imgUrl);
					// 组装只含这一张图片的图片列表
					ImgListBean imgBean = new ImgListBean();
					List<PostDetailTypeBean> imgList = new ArrayList<PostDetailTypeBean>();
					PostDetailTypeBean dataBean = new PostDetailTypeBean();
					dataBean.setMsg(imgUrl);
					imgList.add(dataBean);
					imgBean.setImgList(imgList);
					bundle.putSerializable("imgList", imgBean);
					intent.putExtras(bundle);
					((Activity) mContext).startActivityForResult(intent, Global.OPEN_IMAGE_BROWSE_REQUEST_CODE);
					((Activity) mContext).overridePendingTransition(
							R.anim.activity_left_in,
							R.anim.activity_left_out);
				}
			});
			Bitmap bitmap = asyncLoader.imageLoader(viewTag, bmpTag,
					bean.getImgUrl(), TorvivexBitmapFactory.CompressType.TYPE_1, "_thumb",
					0, 0, true, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(Object objTag,
								String imageUri, Bitmap loadedImage) {
							// The view is looked up at callback time, so if the row now carries
							// another item's tag the lookup misses and nothing is drawn.
							View v = mListView.findViewWithTag(objTag);
							if (v != null && v instanceof ImageView) {
								ImageView iv = (ImageView) v;
								displayer.display(loadedImage, iv);
							}
							v = mListView.findViewWithTag(objTag + "_progress");
							if (v != null && v instanceof TextView) {
								TextView progress = (TextView) v;
								if (progress != null) {
									progress.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onLoadingFailed(Object objTag,
								String imageUri, FailReason failReason) {
							View v = mListView.findViewWithTag(objTag);
							if (v != null && v instanceof ImageView) {
								ImageView iv = (ImageView) v;
								displayer.display(R.drawable.loading_fail, iv);
							}
							v = mListView.findViewWithTag(objTag + "_progress");
							if (v != null && v instanceof TextView) {
								TextView progress = (TextView) v;
								if (progress != null) {
									progress.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onLoadingSize(Object objTag,
								String imageUri, long totalLenth, long loadLength) {
							// Shows loadLength followed by a percent sign and makes the label
							// visible; totalLenth is not used.
							View v = mListView.findViewWithTag(objTag + "_progress");
							if (v != null && v instanceof TextView) {
								TextView progress = (TextView) v;
								if (progress != null) {
									progress.setText(loadLength + "%");
									progress.setVisibility(View.VISIBLE);
								}
							}
						}

					});

			// A non-null result is drawn at once; otherwise the listener above fills the view when
			// loading ends.
			if (bitmap != null) {
				displayer.display(bitmap, vh_iv.iv);
			}
			break;
		case TYPE_4:
			vh_so.source.setText(bean.getTitle());
			HashMap<String, Object> map = bean.getMap();
			// Both buttons carry the bean, so setDigBury can read and update the vote state from
			// whichever view was clicked.
			vh_so.favour.setTag(bean);
			vh_so.disfavour.setTag(bean);
			// A missing setDigBury entry leaves both buttons with their current background; the
			// map itself must not be null here.
			if ("digg".equals(map.get("setDigBury"))) {
				vh_so.favour.setBackgroundResource(R.drawable.favour_yet_btn);
			} else if ("bury".equals(map.get("setDigBury"))) {
				vh_so.disfavour.setBackgroundResource(R.drawable.disfavour_yet_btn);
			}
			vh_so.favour.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setDigBury(v, "digg");
				}
			});
			vh_so.disfavour.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setDigBury(v, "bury");
				}
			});
			break;
		case TYPE_5:
			vh_cm.personal_name.setText(bean.getTitle());
			vh_cm.post_time.setText(bean.getTime());
			vh_cm.content.setText(bean.getContent());
			vh_cm.personal_pic.setImageResource(R.drawable.default_user_icon);
			// Uses the same tagging scheme as the image row, with _comment in place of _detail,
			// and passes a null suffix to the loader.
			final String headViewTag = bean.getImgUrl() + "_comment_" + position;
			String headBmpTag = bean.getImgUrl() + "_comment";
			vh_cm.personal_pic.setTag(headViewTag);
			Bitmap headBmp = asyncLoader.imageLoader(headViewTag, headBmpTag,
					bean.getImgUrl(), TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, 0, true,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(Object objTag,
								String imageUri, Bitmap loadedImage) {
							// Only personal_pic carries this tag, so the view found is that
							// ImageView.
							ImageView iv = (ImageView) mListView
									.findViewWithTag(objTag);
							if (iv != null) {
								displayer.display(loadedImage, iv);
							}
						}
					});
			if (headBmp != null) {
				displayer.display(headBmp, vh_cm.personal_pic);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	private class ViewHolderTitle {
		public TextView title;
	}

	private class ViewHolderContent {
		public TextView content;
	}

	private class ViewHolderIv {
		public ImageView iv;
		/**
		 * The text label that shows the image's load progress and is hidden once loading ends.
		 */
		public TextView p_d;
		public LinearLayout v_h_lLayout;
	}

	private class ViewHolderSo {
		public ImageView favour_img;
		public TextView source;
		public Button favour, disfavour;
	}
	
	private class ViewHolderCm {
		public RelativeLayout comment_layout;
		public TextView personal_name,post_time,content;
		public ImageView personal_pic;
	}

	/**
	 * 设置赞/踩
	 * 
	 * @param v
	 * @param type
	 *            digg/bury
	 */
	private void setDigBury(View v, String type) {
		Object tag = v.getTag();
		// Views whose tag is not a bean are ignored.
		if (tag instanceof SquareImgDetailBean) {
			SquareImgDetailBean bean = (SquareImgDetailBean) tag;
			String digg_burry = (String) bean.getMap().get("setDigBury");
			// One vote per bean: once the map holds digg or bury, any further tap on either button
			// only shows a toast naming the earlier choice.
			if ("digg".equals(digg_burry) || "bury".equals(digg_burry)) {//如果点击过赞/踩
				if ("digg".equals(digg_burry)) {
					Toast.makeText(mContext, R.string.favour_yet,
							Toast.LENGTH_SHORT).show();
				} else if ("bury".equals(digg_burry)) {
					Toast.makeText(mContext, R.string.disfavor_yet,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// The map is updated before the service call, so a later redraw of the row keeps
				// the new background. Example: a first tap on favour stores digg, calls
				// setDiggBury(mId, "digg") and swaps to favour_yet_btn; a later tap on disfavour
				// then shows favour_yet.
				bean.getMap().put("setDigBury", type);
				SquareImgDetailService.getInstance().setDiggBury(mId, type);
				if ("digg".equals(type)) {
					v.setBackgroundResource(R.drawable.favour_yet_btn);
				} else {
					v.setBackgroundResource(R.drawable.disfavour_yet_btn);
				}
			}
		}
	}
}
