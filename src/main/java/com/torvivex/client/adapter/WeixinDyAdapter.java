/*
 * Fills a ListView with one row per WeiXinDyItem: a header with the item's name and icon, and
 * beneath it an optional block with the item's content title, date and thumbnail. getView reuses
 * rows through ViewHolder and rebinds text, click listeners and images on every call. Images come
 * from the shared AsyncImageLoader, and its callbacks find their target by a string tag in
 * mListView. A result whose row now shows another item therefore finds no view and is dropped.
 * Tapping the header opens RSSListActivity, and tapping the content block opens RSSDetailActivity.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.RSSDetailActivity;
import com.torvivex.client.activity1434.RSSListActivity;
import com.torvivex.client.bean.WeiXinDyItem;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 微信订阅（动态）
 */
public class WeixinDyAdapter extends BaseAdapter{

	/**
	 * Held by reference, not copied, so the caller's list is what the rows show; a null list makes
	 * getCount throw.
	 */
	List<WeiXinDyItem> mWxDyList = null;
	Context mContext = null;
	LayoutInflater mInflater = null;
	
	ListView mListView = null;
	/**
	 * Thumbnail size in pixels is 90 by 70 dp times screen density, with the fraction cut off:
	 * density 1.5 gives 135x105 and density 2.0 gives 180x140.
	 */
	int mImageWidth = 0;
	int mImageHeight = 0;
	
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	private  int[] defaultDrawableIds = new int[]{(R.drawable.comment)};
	
	public WeixinDyAdapter(Context context,List<WeiXinDyItem> list,ListView listview){
		this.mContext = context;
		this.mWxDyList = list;
		mInflater = LayoutInflater.from(mContext);
		asyncLoader.initImageLoader(mContext);
		
		this.mListView = listview;
		
		mImageWidth = (int) (90 * mContext.getResources().getDisplayMetrics().density);
		mImageHeight = (int) (70 * mContext.getResources().getDisplayMetrics().density);
	}
	
	@Override
	public int getCount() {
		return this.mWxDyList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mWxDyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.plaza_dy_item_layout, null);
			
			holder.listLayout = convertView.findViewById(R.id.list_type_layout);
			holder.listIcon = (ImageView) convertView.findViewById(R.id.list_type_icon);
			holder.listName = (TextView) convertView.findViewById(R.id.list_type_name);
			holder.listBtn = (ImageView) convertView.findViewById(R.id.list_type_btn);
			
			holder.contentLayout = convertView.findViewById(R.id.list_content_layout);
			holder.contentTitle = (TextView) convertView.findViewById(R.id.list_content_title);
			holder.contentIcon = (ImageView) convertView.findViewById(R.id.list_content_icon);
			holder.contentDate = (TextView) convertView.findViewById(R.id.list_content_date);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//订阅内容
		final WeiXinDyItem itemData = this.mWxDyList.get(position);
		// A new listener is made on every bind, so a recycled row never keeps the previous item's
		// id, name or source URL.
		holder.listLayout.setOnClickListener(new ListTypeListener(itemData.getId(),itemData.getName(),itemData.getSourceurl()));
		
		holder.listName.setText(itemData.getName());
		
		// Reset first so a recycled row doesn't show the previous item's picture while loading, or
		// when this item has no image URL.
		holder.listIcon.setImageResource(R.drawable.forum_default_icon);
		// Cleared, so a load still pending for the row's earlier item no longer finds it.
		holder.listIcon.setTag(null);
		String imageUrl = itemData.getImageUrl();
		if(null != imageUrl && imageUrl.length() > 0){
			//先加位置，保证唯一性
			String viewTag = imageUrl + "_" + position;
			// findViewWithTag returns the first match, so the position keeps two rows with the
			// same URL apart. For a.png at positions 3 and 4 the tags are a.png_3 and a.png_4, and
			// each callback reaches its own row.
			holder.listIcon.setTag(viewTag);
			
			// A non-null return is drawn at once; otherwise the listener draws the bitmap later if
			// a view with this tag is still in the list. The header icon is requested with no size
			// or suffix.
			Bitmap imgBmp = asyncLoader.imageLoader(viewTag, imageUrl,TorvivexBitmapFactory.CompressType.TYPE_0,null,0,0, true, new SimpleImageLoadingListener() {
				
				@Override
				public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
					ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
					if(null != imageView){
						imageView.setImageBitmap(loadedImage);
					}
				}
			});
			if(null != imgBmp){
				holder.listIcon.setImageBitmap(imgBmp);
			}
		}
		
		WeiXinDyItem.ContentBean rss=itemData.getContent();
		
		// A recycled row may have hidden this block, so the other branch sets it visible again.
		if(null == rss){
			holder.contentLayout.setVisibility(View.GONE);
		}else{
			holder.contentLayout.setVisibility(View.VISIBLE);
			// The detail page gets the content's id with the subscription's name as its title, and
			// no source URL.
			holder.contentLayout.setOnClickListener(new WxdyInfoListener(rss.getId(),itemData.getName(),rss.getSourceurl()));
			
			holder.contentTitle.setText(rss.getTitle());
			holder.contentDate.setText(rss.getPublishtime());
			
			holder.contentIcon.setImageResource(R.drawable.noface);
			String contentimgUrl = rss.getImgUrl();
			if(null != contentimgUrl && contentimgUrl.length() > 0){
				//先加位置，保证唯一性
				String viewTag = contentimgUrl + "_" + position;
				holder.contentIcon.setTag(viewTag);
				
				// Requested at mImageWidth by mImageHeight with the "_wxdy" suffix; a failed load
				// shows the same placeholder used when there is no URL.
				Bitmap imgBmp = asyncLoader.imageLoader(viewTag, contentimgUrl,TorvivexBitmapFactory.CompressType.TYPE_3,"_wxdy",mImageWidth,mImageHeight, true, new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
						ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
						if(null != imageView){
							imageView.setImageBitmap(loadedImage);
						}
					}
					
					@Override
					public void onLoadingFailed(Object tag, String imageUri,
							FailReason failReason) {
						ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
						if(null != imageView){
							imageView.setImageResource(R.drawable.ic_community_center_photo);
						}
					}
				});
				if(null != imgBmp){
					holder.contentIcon.setImageBitmap(imgBmp);
				}
			}else{
				// With no image URL the placeholder is shown directly, and the tag is cleared so a
				// load still pending for the row's earlier item no longer finds it.
				holder.contentIcon.setTag(null);
				holder.contentIcon.setImageResource(R.drawable.ic_community_center_photo);
			}
		}
		
		return convertView;
	}

	/**
	 * Keeps a row's child views so they are looked up once per inflated row; it is stored as the
	 * row's tag.
	 */
	class ViewHolder{
		View listLayout;
		ImageView listIcon;
		TextView listName;
		ImageView listBtn;
		
		View contentLayout;
		TextView contentTitle;
		ImageView contentIcon;
		TextView contentDate;
	}
	
	//列表分类名称处理
	class ListTypeListener implements View.OnClickListener{

		String mId = null;
		String mTitle = null;
		String mSourceUrl = null;
		public ListTypeListener(String id,String title,String sourceUrl){
			this.mId = id;
			this.mTitle = title;
			this.mSourceUrl = sourceUrl;
		}
		
		@Override
		public void onClick(View v) {
			// Sends the item's id, its name as title and its source URL under "referer"; the cast
			// below needs the adapter's context to be an Activity.
			Intent intent = new Intent(mContext, RSSListActivity.class);
			intent.putExtra("id", this.mId);
			intent.putExtra("title", this.mTitle);
			intent.putExtra("referer", this.mSourceUrl);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
		}
		
	}
	
	class WxdyInfoListener implements View.OnClickListener{

		String mId = null;
		String mTitle = null;
		String mSourceUrl = null;
		public WxdyInfoListener(String id,String title,String sourceUrl){
			this.mId = id;
			this.mTitle = title;
			this.mSourceUrl = sourceUrl;
		}
		
		@Override
		public void onClick(View v) {
			//跳转到详情
			Intent intent = new Intent(mContext, RSSDetailActivity.class);
			intent.putExtra("id", this.mId);
			intent.putExtra("title", this.mTitle);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
		}
		
	}
	
}
