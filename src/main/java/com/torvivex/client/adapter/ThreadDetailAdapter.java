/*
 * Feeds a ListView with the rows of one forum thread, where each ThreadDetailBean's item type (0
 * to 6) picks one of seven row layouts: post header, text, picture, gif, block text, quoted
 * picture and quoted gif. A header view set up once through setHeaderView shows the title and an
 * ad gallery that AdService fills by callback; tapping an ad counts it and opens its link.
 * Pictures come from the shared AsyncImageLoader, and each view is tagged with its URL plus row
 * position so that a late load result is drawn only into the view still showing that row. Text
 * sizes come from a preference key ("h", "l" or medium) and from each TextView's plain tag.
 * Callers construct the adapter, call setHeaderView, push data through notifyList, and call myGc
 * to stop the ad timer.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity1434.ImageBrowseActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.UserInfoActivity;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.config.Global;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.ReplyThreadListener;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.AdService;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.AdGallery;

public class ThreadDetailAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * Must be an Activity: image, user and ad clicks cast it to Activity to start screens and set
	 * transitions.
	 */
	private Context mContext = null;
	/**
	 * May be null; getCount then reports 0 rows, so getView is not asked for any.
	 */
	private PostDetialListBean mData = null;
	private LayoutInflater mInflater;
	
	private ReplyThreadListener replyThreadListener;
	
	private AdGalleryAdapter adAdapter = null;
	private AdGallery adGallery = null;
	
	/**
	 * Singleton loader, initialised in the constructor before any row is bound.
	 */
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	private ListView lv;
	
	/**
	 * Only the exact preference value "false" turns images off; a missing or other value leaves
	 * them on.
	 */
	private boolean isShowImg = true;
	/**
	 * "h" and "l" pick the large and small dimensions; any other value, null included, falls to
	 * the medium ones in setTxSize.
	 */
	private String tx_size = "m";
	
	/**
	 * One displayer, built with 500, draws every loaded bitmap and failure icon in this adapter.
	 */
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
	
	public ThreadDetailAdapter(Context c, PostDetialListBean data, ListView listView, ReplyThreadListener replyThreadListener) {
		this.replyThreadListener = replyThreadListener;
		this.mContext = c;
		this.mData = data;
		this.lv = listView;
		mInflater = LayoutInflater.from(mContext);
		if("false".equals(SharedPreUtil.getSetUpInfo(mContext, "img_on_off"))) {
			isShowImg = false;
		}
		tx_size = SharedPreUtil.getDetailTxContentSize(mContext);
		asyncLoader.initImageLoader(mContext);
	}
	
	/**
	 * Hides the gallery until an ad callback delivers at least one ad, so a header with no ads
	 * shows only the title.
	 */
	public void setHeaderView(LinearLayout headView, String postTitle, final Handler mHandler) {
		TextView post_title = (TextView)headView.findViewById(R.id.postlist_top);
		adGallery = (AdGallery)headView.findViewById(R.id.ad_gallery);
		
		adGallery.setVisibility(View.GONE);
		adGallery.setSpacing(10);
		adGallery.setOnItemClickListener(this);
		
		// setTxSize chooses the title dimensions from this tag, so the tag must be set before the
		// call.
		post_title.setTag("title");
		setTxSize(post_title);
		post_title.setText(postTitle);
		AdService adService = AdService.getInstance();
		adService.initService(mContext);
		adService.showAdData(mHandler, false, Global.AD, new AdService.AdDataCallback() {
			@Override
			public void getAdData(AdListBean adListBean) {
				// The callback may run after myGc; only adAdapter is cleared there, so a later
				// callback builds a new gallery adapter.
				if(adGallery != null) {
					if(adListBean != null && adListBean.getData() != null && adListBean.getData().size() >= 1) {
						// start far into the list so the gallery can scroll endlessly in both directions
						if(adAdapter == null) {
							adGallery.setVisibility(View.VISIBLE);
							adAdapter = new AdGalleryAdapter(mContext, adListBean.getData(), adGallery, 0.16666667F);
							adGallery.setAdapter(adAdapter);
							// With 3 ads the selection is 300000000. The product fits an int for
							// up to 21 ads.
							adGallery.setSelection(adListBean.getData().size()*100000000);
						} else {
							adAdapter.notifyData(adListBean.getData());
							adGallery.setSelection(adListBean.getData().size()*100000000);
						}
						// Only an isscroll of "1" starts auto-scrolling on the caller's handler;
						// any other value cancels a running timer.
						if("1".equals(adListBean.getIsscroll())) {
							adAdapter.setTimer(mHandler);
						} else {
							adAdapter.timerCancle();
						}
					}
				}
			}
		});
	}
	
	/**
	 * A null list is still stored, which makes getCount return 0, but no change notification is
	 * sent for it.
	 */
	public void notifyList(PostDetialListBean data) {
		mData = data;
		if(mData != null) {
            notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData != null? mData.getForummsginfo().size():0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null? mData.getForummsginfo().get(position): null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	/**
	 * The values 0 to 6 match item types one to one; getItemViewType returns them and they must
	 * stay below getViewTypeCount, or ListView would reject the type.
	 */
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;
	private final int TYPE_4 = 3;
	private final int TYPE_5 = 4;
	private final int TYPE_6 = 5;
	private final int TYPE_7 = 6;
	
	public int getItemViewType(int position) {
		ThreadDetailBean tdBean = (ThreadDetailBean)getItem(position);
		if(tdBean != null ) {
			if(tdBean.getItemType() == 0) {
				return TYPE_1;
			} else if(tdBean.getItemType() == 1) {
				return TYPE_2;
			} else if(tdBean.getItemType() == 2) {
				return TYPE_3;
			} else if(tdBean.getItemType() == 3) {
				return TYPE_4;
			} else if(tdBean.getItemType() == 4) {
				return TYPE_5;
			} else if(tdBean.getItemType() == 5) {
				return TYPE_6;
			} else if(tdBean.getItemType() == 6) {
				return TYPE_7;
			}
		}
		// unknown or missing items are shown as text
		return TYPE_2;
	}

	/**
	 * Seven separate recycle pools let ListView pass getView a convertView only from a row of the
	 * same type, which is what makes the holder casts below safe.
	 */
	public int getViewTypeCount() {
        return 7;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		ViewHolder4 holder4 = null;
		ViewHolder5 holder5 = null;
		ViewHolder6 holder6 = null;
		ViewHolder7 holder7 = null;
		
		// A new row inflates the layout for its type and stores its holder as the plain tag; a
		// recycled row only reads that holder back.
		if (convertView == null) {
			switch(type) {
				case TYPE_1:
					holder1 = new ViewHolder1();
					convertView = mInflater.inflate(R.layout.view_holder_1, null);
					holder1.personImage = (ImageView) convertView.findViewById(R.id.personal_pic);
					holder1.replyIcon = (ImageView) convertView.findViewById(R.id.thread_reply_icon);
					holder1.username = (TextView) convertView.findViewById(R.id.personal_name);
					holder1.time = (TextView) convertView.findViewById(R.id.post_time);
					holder1.floor = (TextView) convertView.findViewById(R.id.floor);
					convertView.setTag(holder1);
					break;
				case TYPE_2:
					holder2 = new ViewHolder2();
					convertView = mInflater.inflate(R.layout.view_holder_2, null);
					holder2.viewHolder2 = (LinearLayout) convertView.findViewById(R.id.view_hold_2);
					holder2.content = (TextView) convertView.findViewById(R.id.content);
					convertView.setTag(holder2);
					break;
				case TYPE_3:
					holder3 = new ViewHolder3();
					convertView = mInflater.inflate(R.layout.view_holder_3, null);
					holder3.viewHolder3 = (LinearLayout) convertView.findViewById(R.id.view_hold_3);
					holder3.img = (ImageView) convertView.findViewById(R.id.img);
					holder3.loading = (ProgressBar) convertView.findViewById(R.id.loading);
					holder3.progress = (TextView) convertView.findViewById(R.id.progress);
					convertView.setTag(holder3);
					break;
				case TYPE_4:
					holder4 = new ViewHolder4();
					convertView = mInflater.inflate(R.layout.view_holder_4, null);
					holder4.viewHolder4 = (LinearLayout) convertView.findViewById(R.id.view_hold_4);
					holder4.gif = (ImageView) convertView.findViewById(R.id.gif);
					convertView.setTag(holder4);
					break;
				case TYPE_5:
					holder5 = new ViewHolder5();
					convertView = mInflater.inflate(R.layout.view_holder_5, null);
					holder5.viewHolder5 = (LinearLayout) convertView.findViewById(R.id.view_hold_5);
					holder5.content = (TextView) convertView.findViewById(R.id.content);
					convertView.setTag(holder5);
					break;
				case TYPE_6:
					holder6 = new ViewHolder6();
					convertView = mInflater.inflate(R.layout.view_holder_6, null);
					holder6.viewHolder6 = (LinearLayout) convertView.findViewById(R.id.view_hold_6);
					holder6.img = (ImageView) convertView.findViewById(R.id.img);
					convertView.setTag(holder6);
					break;
				case TYPE_7:
					holder7 = new ViewHolder7();
					convertView = mInflater.inflate(R.layout.view_holder_7, null);
					holder7.viewHolder7 = (LinearLayout) convertView.findViewById(R.id.view_hold_7);
					holder7.gif = (ImageView) convertView.findViewById(R.id.gif);
					convertView.setTag(holder7);
					break;
				default:
					break;
			}
		} else {
			switch(type) {
				case TYPE_1:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
				case TYPE_3:
					holder3 = (ViewHolder3) convertView.getTag();
					break;
				case TYPE_4:
					holder4 = (ViewHolder4) convertView.getTag();
					break;
				case TYPE_5:
					holder5 = (ViewHolder5) convertView.getTag();
					break;
				case TYPE_6:
					holder6 = (ViewHolder6) convertView.getTag();
					break;
				case TYPE_7:
					holder7 = (ViewHolder7) convertView.getTag();
					break;
				default:
					break;
			}
		}
		
		// Reads mData directly; getView is only called for positions below getCount, which is 0
		// when mData is null.
		ThreadDetailBean threadBean = mData.getForummsginfo().get(position);
		switch(type) {
			case TYPE_1:
				setTxSize(holder1.username);
				setTxSize(holder1.time);
				setTxSize(holder1.floor);
				
				holder1.username.setText(threadBean.getAuthor());
				holder1.time.setText(threadBean.getDateline());
				holder1.floor.setText(threadBean.getFloor());
				
				// The keyed tag holds the URL for click handlers, while the plain tag set below is
				// the lookup key for the async callback; the two do not overwrite each other.
				holder1.personImage.setTag(R.id.img_url_id, threadBean.getAvatarUrl());
				// The default icon is set first so a recycled row never keeps the previous row's
				// avatar while the new one loads.
				holder1.personImage.setImageResource(R.drawable.default_user_icon);
				// For an avatar "a.png" at position 4 the view tag is "a.png_list_4" and the
				// bitmap tag "a.png_list"; the bitmap tag omits the position, so the same URL in
				// several rows gives one key.
				String viewTag = threadBean.getAvatarUrl() + "_list_" + position;
				holder1.personImage.setTag(viewTag);
				String bmpTag = threadBean.getAvatarUrl() + "_list";
				// If the loader hands back a bitmap right away it is drawn below; otherwise the
				// listener later searches the list for the view tag and draws only if a view with
				// that tag is still attached, so a row recycled for another position is left
				// alone.
				Bitmap headPicBitmap = asyncLoader.imageLoader(viewTag, bmpTag, threadBean.getAvatarUrl(),
				        TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, 0, true, new SimpleImageLoadingListener() {
				            @Override
				            public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
				                View view = lv.findViewWithTag(viewTag);
				                if(view != null && view instanceof ImageView) {
				                    ImageView iv = (ImageView)view;
				                    displayer.display(loadedImage, iv);
				                }
				            }
				        });
				if(headPicBitmap != null) {
				    displayer.display(headPicBitmap, holder1.personImage);
				}
				// A new listener per bind carries this row's user space URL, so a recycled view
				// never opens the previous user.
				holder1.personImage.setOnClickListener(new UserImgOnClickListener(threadBean.getUserSpaceUrl()));
				
				// Captured per bind, so the reply icon always replies to the post this row now
				// shows.
				final String replyUrl = threadBean.getReplyUrl();
				holder1.replyIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						replyThreadListener.reply(replyUrl);
					}
				});
				
				break;
			case TYPE_2:
				if(threadBean.getPdTypeBean() != null) {
					// Spacing multiplier 1.2 with no extra pixels.
					holder2.content.setLineSpacing(0, 1.2f);
					holder2.content.setText(threadBean.getPdTypeBean().getMsg());
					// The plain tag must read "content" before setTxSize runs, which then picks
					// the content dimensions.
					holder2.content.setTag("content");
					setTxSize(holder2.content);
					
					// The reply URL goes under a separate key so it does not replace the "content"
					// tag that setTxSize and the size rules depend on.
					holder2.content.setTag(R.id.thread_detail_view_item_long_click_listener, threadBean.getReplyUrl());
				}
				break;
			case TYPE_3:
			case TYPE_6:// a quoted picture is drawn as a post's own
				// With images switched off in settings, no click handler, placeholder or load is
				// set up for these rows.
				if(isShowImg) {
					final PostDetailTypeBean ptBean = threadBean.getPdTypeBean();
					// Both picture layouts share one binding path and differ only in which
					// holder's ImageView is used.
					ImageView imgView = type == TYPE_3 ? holder3.img : holder6.img;
					
					imgView.setTag(R.id.img_url_id, ptBean.getMsg());
					imgView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The URL is read from the view at click time, so it always matches
							// what the row was last bound to.
							String imgUrl = (String)v.getTag(R.id.img_url_id);
							Intent intent = new Intent(mContext, ImageBrowseActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("imgUrl", imgUrl);
							// The whole thread's picture list goes along with the tapped URL, so
							// the browser gets the full set.
							bundle.putSerializable("imgList", mData.getImgList());
							intent.putExtras(bundle);
							((Activity)mContext).startActivityForResult(intent, Global.OPEN_IMAGE_BROWSE_REQUEST_CODE);
							((Activity)mContext).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
						}
					});
					imgView.setImageResource(R.drawable.nopic);
					
					viewTag = ptBean.getMsg() + "_list_" + position;
					imgView.setTag(viewTag);
					bmpTag = ptBean.getMsg() + "_list";
					// Pictures are requested with a "_thumb" suffix and the other compress type; a
					// failed load shows the load_pic_fail icon in the row that is still tagged for
					// it.
					Bitmap imgBitmap = asyncLoader.imageLoader(viewTag, bmpTag, ptBean.getMsg(),
                            TorvivexBitmapFactory.CompressType.TYPE_1, "_thumb", 0, 0, true, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
                                    View view = lv.findViewWithTag(viewTag);
                                    if(view != null && view instanceof ImageView) {
                                        ImageView iv = (ImageView)view;
                                        displayer.display(loadedImage, iv);
                                    }
                                }
                                @Override
                                public void onLoadingFailed(Object viewTag, String imageUri, FailReason failReason) {
                                    View view = lv.findViewWithTag(viewTag);
                                    if(view != null && view instanceof ImageView) {
                                        ImageView iv = (ImageView)view;
                                        displayer.display(R.drawable.load_pic_fail, iv);
                                    }
                                }
                            });
                    if(imgBitmap != null) {
                        displayer.display(imgBitmap, imgView);
                    }

				}
				break;
			case TYPE_4:
			case TYPE_7:// a quoted gif is drawn as a post's own
				// Unlike the picture rows, gif rows load even when images are switched off, and
				// ptBean must not be null here.
				final PostDetailTypeBean ptBean = threadBean.getPdTypeBean();
				ImageView gifView = type == TYPE_4 ? holder4.gif : holder7.gif;
				
				// The same view tag scheme as the avatar: URL plus "_list_" plus position for the
				// view, URL plus "_list" for the bitmap.
				gifView.setTag(R.id.img_url_id, ptBean.getMsg());
				gifView.setTag(ptBean);
				gifView.setImageResource(R.drawable.noface);
				viewTag = ptBean.getMsg() + "_list_" + position;
                gifView.setTag(viewTag);
                bmpTag = ptBean.getMsg() + "_list";
                Bitmap gifBitmap = asyncLoader.imageLoader(viewTag, bmpTag, ptBean.getMsg(),
                        TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, true, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
                                View view = lv.findViewWithTag(viewTag);
                                if(view != null && view instanceof ImageView) {
                                    ImageView iv = (ImageView)view;
                                    displayer.display(loadedImage, iv);
                                }
                            }
                            @Override
                            public void onLoadingFailed(Object viewTag, String imageUri, FailReason failReason) {
                                View view = lv.findViewWithTag(viewTag);
                                if(view != null && view instanceof ImageView) {
                                    ImageView iv = (ImageView)view;
                                    // A failed gif shows load_face_fail, while noface stays as the
                                    // placeholder during loading.
                                    displayer.display(R.drawable.load_face_fail, iv);
                                }
                            }
                        });
                if(gifBitmap != null) {
                    displayer.display(gifBitmap, gifView);
                } 

				break;
			case TYPE_5:
				if(threadBean.getPdTypeBean() != null) {
					holder5.content.setLineSpacing(0, 1.2f);
					holder5.content.setText(threadBean.getPdTypeBean().getMsg());
					// The tag "block_content" matches neither "title" nor "content", so setTxSize
					// gives these rows the general h_ts, l_ts or m_ts sizes.
					holder5.content.setTag("block_content");
					setTxSize(holder5.content);
					// Stored under the same key as plain text rows, so both text layouts carry
					// their post's reply URL.
					holder5.content.setTag(R.id.thread_detail_view_item_long_click_listener, threadBean.getReplyUrl());
				}
				break;
			default:
				break;
		}
		
		return convertView;
	}

	/**
	 * Stops the ad auto-scroll timer and drops the gallery adapter, then asks the VM for a
	 * collection.
	 */
	public void myGc() {
		if(adAdapter != null) {
			adAdapter.timerCancle();
			adAdapter = null;
		}
		System.gc();
	}
	
	/**
	 * One instance per avatar bind, holding that post's user space URL.
	 */
	private class UserImgOnClickListener implements android.view.View.OnClickListener {
		
		private String userSpaceUrl;
		
		public UserImgOnClickListener(String userSpaceUrl) {
			this.userSpaceUrl = userSpaceUrl;
		}
		
		@Override
		public void onClick(View v) {
			// Only an empty URL shows the toast; a null URL is not equal to "" and so starts
			// UserInfoActivity with a null extra.
			if(!"".equals(userSpaceUrl)) {
				Intent uiIntent = new Intent(mContext, UserInfoActivity.class);
				uiIntent.putExtra("userSpaceUrl", userSpaceUrl);
				mContext.startActivity(uiIntent);
				((Activity)mContext).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			} else {
				Toast.makeText(mContext, R.string.no_visitor_info, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Each holder keeps the views found after inflation so a recycled row is rebound without
	 * searching its layout again; it lives as the row's plain tag.
	 */
	public class ViewHolder1 {
		public LinearLayout viewHolder1;
		public ImageView personImage;
		public ImageView replyIcon;
		public TextView username;
		public TextView time;
		public TextView floor;
	}
	
	public class ViewHolder2 {
		public LinearLayout viewHolder2;
		public TextView content;
	}
	
	public class ViewHolder3 {
		public LinearLayout viewHolder3;
		public ImageView img;
		/**
		 * Filled at inflation but not used when a picture row is bound.
		 */
		public ProgressBar loading;
		public TextView progress;
	}
	
	public class ViewHolder4 {
		public LinearLayout viewHolder4;
		public ImageView gif;
	}
	
	public class ViewHolder5 {
		public LinearLayout viewHolder5;
		public TextView content;
	}
	
	public class ViewHolder6 {
		public LinearLayout viewHolder6;
		public ImageView img;
	}
	
	public class ViewHolder7 {
		public LinearLayout viewHolder7;
		public ImageView gif;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Gallery positions go straight to the ad adapter's getItem, which is given the very large
		// selection index set in setHeaderView.
		AdBean ad = (AdBean)adAdapter.getItem(position);
		// The click is counted before the link is checked, so an ad with no URL is still counted.
		AdService.getInstance().postAdCount(ad.getAdID());
		Uri uri = null;
		// A null web URL makes Uri.parse throw: an ad without a link opens nothing.
		try {
			uri = Uri.parse(ad.getWebUrl());
		} catch (NullPointerException e) {
			return;
		}
		Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			// The stock browser component is tried first; if it is not installed, the catch hands
			// the same URI to any activity that can view it.
			mIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			mContext.startActivity(mIntent);
		} catch (ActivityNotFoundException e) {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
	
	/**
	 * Picks a dimension from two keys: the TextView's plain tag ("title", "content" or anything
	 * else) and tx_size ("h", "l" or anything else). For example, tag "content" with tx_size "l"
	 * uses content_l_ts. getDimension already returns pixels, which is why the unit is
	 * COMPLEX_UNIT_PX.
	 */
	private void setTxSize(TextView tv) {
		if("title".equals(tv.getTag())) {
			if("h".equals(tx_size)) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_h_ts));
			} else if("l".equals(tx_size)) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_l_ts));
			} else {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_m_ts));
			}
		} else if("content".equals(tv.getTag())) {
			if("h".equals(tx_size)) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_h_ts));
			} else if("l".equals(tx_size)) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_l_ts));
			} else {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_m_ts));
			}
		} else {
			if("h".equals(tx_size)) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.h_ts));
			} else if("l".equals(tx_size)) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.l_ts));
			} else {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.m_ts));
			}
		}
	}

	public String getTx_size() {
		return tx_size;
	}

	/**
	 * Rows pick up the new size only when getView binds them again, for example after notifyList
	 * or notifyDataSetChanged; the header title keeps the size set in setHeaderView.
	 */
	public void setTx_size(String tx_size) {
		this.tx_size = tx_size;
	}
}
