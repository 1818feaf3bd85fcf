/*
 * Lays out a flat list of image items as a two-slot grid inside a ListView: each list row binds
 * the item at index columns × row into its first slot and the next index into its second. Each
 * slot shows a title, up and down counts with fallback labels, and a thumbnail fetched through the
 * shared AsyncImageLoader at a size worked out once from the screen width. Tapping a slot opens
 * SquareImgDetailActivity with the item id and the current optionId. Load callbacks find their
 * target views in the ListView by string tags, so a recycled slot is only updated for the item it
 * shows now.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SquareImgDetailActivity;
import com.torvivex.client.bean.Lv2GvItemBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.util.CommonUtil;

import java.util.List;

public class ListView2GridViewAdapter extends BaseAdapter {
    private List<Lv2GvItemBean> mData;
    private Context mContext;
    private ListView mListView;
    /**
     * imgWidth starts as WRAP_CONTENT, but the constructor replaces it with half the usable screen
     * width; it sets both the slot height and the requested bitmap size.
     */
    private int mColumnNum,imgWidth=ViewGroup.LayoutParams.WRAP_CONTENT;

    private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

    private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);//显示动画

    /**
     * Sent as an extra on each click and read at click time, so a notifyList call also changes the
     * value sent by rows that are already bound.
     */
    private int optionId = 0;

    /**
     * c must be an Activity, because getImgWidth and the click handlers cast it; columnNum must be
     * at least 1, because getCount divides by it.
     */
    public ListView2GridViewAdapter(Context c, List<Lv2GvItemBean> data, int columnNum, ListView lv,int optionId) {
        this.mContext = c;
        this.optionId = optionId;
        this.mData = data;
        this.mListView = lv;
        this.mColumnNum = columnNum;
        imgWidth = getImgWidth()/2;
        asyncLoader.initImageLoader(this.mContext);
    }
    
    /**
     * A null list is no data at all: the list is told so, and shows no rows until the next notify.
     */
    public void notifyList(List<Lv2GvItemBean> data,int optionId){
    	this.mData = data;
    	this.optionId = optionId;
    	if (data != null) {
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
    }

    @Override
    public int getCount() {
        // Rows are the item count divided by columns, rounded up: 5 items in 2 columns give 5 / 2
        // = 2, plus 1 for the remainder, so 3 rows.
        int count = 0;
        if (mData != null){
            count = mData.size() / mColumnNum;
            if (mData.size() % mColumnNum > 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.img_gv_2_item, null);

            viewHolder.first_block = (LinearLayout) convertView.findViewById(R.id.first_block);//最外层block
            viewHolder.img_1 = (ImageView) convertView.findViewById(R.id.img_1);
            viewHolder.divider_1 = (ImageView) convertView.findViewById(R.id.divider_1);
            viewHolder.title_1 = (TextView) convertView.findViewById(R.id.title_1);

            viewHolder.first_click_block = (RelativeLayout) convertView.findViewById(R.id.first_click_block);
            viewHolder.favour_iv_1 = (ImageView) convertView.findViewById(R.id.favour_iv_1);
            viewHolder.favour_num_1 = (TextView) convertView.findViewById(R.id.favour_num_1);
            viewHolder.disfavour_iv_1 = (ImageView) convertView.findViewById(R.id.disfavour_iv_1);
            viewHolder.disfavour_num_1 = (TextView) convertView.findViewById(R.id.disfavour_num_1);
            viewHolder.p_1 = (TextView) convertView.findViewById(R.id.p_1);
            // Setting the click block's height to imgWidth before the row is first laid out makes
            // each tile as tall as one column's share of the width.
            ViewGroup.LayoutParams lp1 = viewHolder.first_click_block.getLayoutParams();
            lp1.height = imgWidth;

            viewHolder.second_block = (LinearLayout) convertView.findViewById(R.id.second_block);//最外层block
            viewHolder.img_2 = (ImageView) convertView.findViewById(R.id.img_2);
            viewHolder.divider_2 = (ImageView) convertView.findViewById(R.id.divider_2);
            viewHolder.title_2 = (TextView) convertView.findViewById(R.id.title_2);

            viewHolder.second_click_block = (RelativeLayout) convertView.findViewById(R.id.second_click_block);

            viewHolder.favour_iv_2 = (ImageView) convertView.findViewById(R.id.favour_iv_2);
            viewHolder.favour_num_2 = (TextView) convertView.findViewById(R.id.favour_num_2);
            viewHolder.disfavour_iv_2 = (ImageView) convertView.findViewById(R.id.disfavour_iv_2);
            viewHolder.disfavour_num_2 = (TextView) convertView.findViewById(R.id.disfavour_num_2);
            viewHolder.p_2 = (TextView) convertView.findViewById(R.id.p_2);
            ViewGroup.LayoutParams lp2 = viewHolder.second_click_block.getLayoutParams();
            lp2.height = imgWidth;

            // The holder rides on the row view, so the lookups above run only once per inflated
            // row.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Example with 5 items and 2 columns: row 2 takes index 4 for the first slot; index 5 is
        // out of range, so the second slot stays null and is blanked below.
        Lv2GvItemBean lv2GvItem1 = mData.get(mColumnNum * position);
        Lv2GvItemBean lv2GvItem2 = null;
        if(mColumnNum>1 && (mColumnNum * position + 1) < mData.size()){
            lv2GvItem2 = mData.get(mColumnNum * position + 1);
        }


        // Visibility and clickability are reset on every bind because a recycled row may arrive in
        // any earlier state.
        viewHolder.first_block.setVisibility(View.VISIBLE);
        viewHolder.first_block.setClickable(true);
        //设置标题的数据
        viewHolder.title_1.setText(lv2GvItem1.getTitle());
        //点赞数
        String digg = lv2GvItem1.getDigg();
        // A count that is null, empty, the text "null" or "0" is shown as the label string instead
        // of a number.
        if (digg == null || "".equals(digg) || "null".equals(digg) || "0".equals(digg)) {
        	digg =  mContext.getResources().getString(R.string.favour);
		}
        viewHolder.favour_num_1.setText(digg);
        //点踩数
        digg = lv2GvItem1.getBury();
        if (digg == null || "".equals(digg) || "null".equals(digg) || "0".equals(digg)) {
        	digg =  mContext.getResources().getString(R.string.disfavor);
		}
        viewHolder.disfavour_num_1.setText(digg);
        //设置图片标记
        viewHolder.first_click_block.setTag(R.id.img_url_id,lv2GvItem1.getId());
        
        viewHolder.first_click_block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag(R.id.img_url_id);
				Intent intent = new Intent(mContext, SquareImgDetailActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("optionId", optionId);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
			}
		});
        
        // The flat index goes into the view tag, which keeps two slots with the same URL apart.
        imgLoader(lv2GvItem1.getImgUrl(), viewHolder.img_1, mColumnNum * position, viewHolder.p_1);
        if (lv2GvItem2 != null) {
        	viewHolder.second_block.setVisibility(View.VISIBLE);
        	viewHolder.second_block.setClickable(true);
        	// The divider and both icons are repainted on every bind because the blank-slot branch
        	// below paints them white, and a recycled row would otherwise keep that white.
        	viewHolder.divider_2.setBackgroundResource(R.color.list_divider);
        	
            viewHolder.title_2.setText(lv2GvItem2.getTitle());
            //点赞数
            viewHolder.favour_iv_2.setBackgroundResource(R.drawable.ic_pt_up);
            digg = lv2GvItem2.getDigg();
            if (digg == null || "".equals(digg) || "null".equals(digg) || "0".equals(digg)) {
            	digg =  mContext.getResources().getString(R.string.favour);
    		}
            viewHolder.favour_num_2.setText(digg);
            //点踩数
            viewHolder.disfavour_iv_2.setBackgroundResource(R.drawable.ic_pt_down);
            digg = lv2GvItem2.getBury();
            if (digg == null || "".equals(digg) || "null".equals(digg) || "0".equals(digg)) {
            	digg =  mContext.getResources().getString(R.string.disfavor);
    		}
            viewHolder.disfavour_num_2.setText(digg);
            
            viewHolder.second_click_block.setTag(R.id.img_url_id,lv2GvItem2.getId());
            
            viewHolder.second_click_block.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				String id = (String) v.getTag(R.id.img_url_id);
    				Intent intent = new Intent(mContext, SquareImgDetailActivity.class);
    				intent.putExtra("id", id);
    				intent.putExtra("optionId", optionId);
    				mContext.startActivity(intent);
    				((Activity)mContext).overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
    			}
    		});
            
            imgLoader(lv2GvItem2.getImgUrl(), viewHolder.img_2, mColumnNum * position + 1, viewHolder.p_2);
        }else{
        	// With more than one column the empty slot stays visible, so the first slot keeps its
        	// share of the width; its content is painted white.
        	if (mColumnNum > 1) {
        		viewHolder.second_block.setVisibility(View.VISIBLE);
        		// Cleared, so a load still pending for the slot's earlier item no longer finds it.
        		viewHolder.img_2.setTag(null);
        		viewHolder.img_2.setImageResource(R.color.white);
        		viewHolder.divider_2.setBackgroundResource(R.color.white);
                viewHolder.title_2.setText("");

                viewHolder.favour_iv_2.setBackgroundResource(R.color.white);
                viewHolder.favour_num_2.setText("");
                viewHolder.disfavour_iv_2.setBackgroundResource(R.color.white);
                viewHolder.disfavour_num_2.setText("");
			}else{
				// With one column there is no second slot to show.
				viewHolder.second_block.setVisibility(View.GONE);
			}
        	viewHolder.second_click_block.setClickable(false);
        }
        return convertView;
    }

    /**
     * Caches the child views of both slots, with suffix 1 for the first slot and 2 for the second.
     */
    private class ViewHolder {
        public LinearLayout first_block,second_block;//最外层block
        public ImageView img_1,img_2;
        public ImageView divider_1,divider_2;
        public TextView title_1,title_2;
        public RelativeLayout first_click_block, second_click_block;
        public ImageView favour_iv_1,favour_iv_2;
        public TextView favour_num_1,favour_num_2;
        public ImageView disfavour_iv_1,disfavour_iv_2;
        public TextView disfavour_num_1,disfavour_num_2;
        public TextView p_1,p_2;
    }
    
    /**
     * Starts a thumbnail load for one slot; a URL that is null, empty or "null" shows the failure
     * drawable instead.
     */
    private void imgLoader(String imgUrl, ImageView img, int index, TextView progress) {
        if (imgUrl != null && !"".equals(imgUrl) && !"null".equals(imgUrl)) {
            // viewTag identifies this view for this item, while bmpTag leaves out the index, so
            // every position with the same URL shares it.
            final String viewTag = imgUrl + "_list_" + index;
            img.setTag(viewTag);
            final String bmpTag = imgUrl + "_list";
            progress.setTag(viewTag + "_progress");
            // The white placeholder clears any bitmap left from the item the recycled view showed
            // before.
            img.setImageResource(R.color.white);
            Bitmap bitmap = asyncLoader.imageLoader(viewTag, bmpTag, imgUrl, TorvivexBitmapFactory.CompressType.TYPE_3,
            		"_w50p_thumb", imgWidth, imgWidth, true, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
                    // The view is looked up by tag rather than held, so a view that has since been
                    // rebound to another item carries a different tag and is skipped.
                    View view = mListView.findViewWithTag(viewTag);
                    if (view != null && view instanceof ImageView) {
                        ImageView iv = (ImageView) view;
                        displayer.display(loadedImage, iv);
                    }
                    view = mListView.findViewWithTag(viewTag + "_progress");
                    if (view != null && view instanceof TextView) {
                        TextView progress = (TextView) view;
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                    }
                }
                @Override
                public void onLoadingFailed(Object viewTag, String imageUri, FailReason failReason) {
                	View view = mListView.findViewWithTag(viewTag);
                    if (view != null && view instanceof ImageView) {
                    	ImageView iv = (ImageView) view;
                    	displayer.display(R.drawable.load_pic_fail, iv);
                    }
                    view = mListView.findViewWithTag(viewTag + "_progress");
                    if (view != null && view instanceof TextView) {
                        TextView progress = (TextView) view;
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                    }
                }
                
                @Override
                public void onLoadingSize(Object viewTag, String imageUri, long total, long size) {
                    View view = mListView.findViewWithTag(viewTag + "_progress");
                    if (view != null && view instanceof TextView) {
                        TextView progress = (TextView) view;
                        if (progress != null) {
                            // Shows the size value as given, followed by a percent sign.
                            progress.setText(size + "%");
                            progress.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // A non-null return is shown at once; otherwise the placeholder stays until a callback
            // fires.
            if (bitmap != null) {
                displayer.display(bitmap, img);
            }
        } else {
            displayer.display(R.drawable.load_pic_fail, img);
        }
    }
    
    /**
     * Screen width minus seven margin widths: for example, 1080 px with a 10 px margin gives 1080
     * − 70 = 1010, and the constructor halves that to 505.
     */
    private int getImgWidth() {
        int width = CommonUtil.getWidthPx((Activity)mContext);
        int marginPixel = mContext.getResources().getDimensionPixelSize(R.dimen.grid_img_margin);
        marginPixel *= 7;
        width = width - marginPixel;
        return width;
    }

}
