/*
 * Supplies grid cells for the sign-in images, one per SignQdxqlistBean. Each cell asks the shared
 * async loader for its bean's image, using the bean itself as the load tag and the image view's
 * tag, so the callback can find the matching cell on the GridView and fade the bitmap in. The
 * first cell also shows a selection mark.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.SignQdxqlistBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 签到时显示图片
 */
public class SignGridViewAdapter extends BaseAdapter {
	private List<SignQdxqlistBean> faceUrls = null;
	private Context mContext;
	private GridView gv;
	/**
	 * One fade-in displayer, built with 500, serves both immediate and late bitmaps.
	 */
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	public SignGridViewAdapter(Context context,List<SignQdxqlistBean> faceUrls,GridView gv) {
		super();
		mContext = context;
		this.faceUrls = faceUrls;
		this.gv=gv;
		
		asyncLoader.initImageLoader(mContext);
	}

	public int getCount() {
		// The list must not be null, because the count reads its size directly.
		return faceUrls.size();
	}

	public Object getItem(int position) {
		return faceUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView=convertView;
		ViewHolder vh=null;
		if(contentView==null) {
			vh=new ViewHolder();
			
			contentView= LayoutInflater.from(mContext).inflate(R.layout.sign_grid_adapter_view, null);
			vh.signFace=(ImageView)contentView.findViewById(R.id.sign_face);
			vh.selectFace=(ImageView)contentView.findViewById(R.id.sign_selected_face);
			contentView.setTag(vh);
			
		}else{
			vh=(ViewHolder)contentView.getTag();
		}
		
		// The mark view carries its cell's position as its tag.
		vh.selectFace.setTag(position);
		
		// findViewWithTag matches by equals(), so the callback only finds this view while it still
		// holds the same bean. A cell that has been rebound to another bean is skipped.
		vh.signFace.setTag(faceUrls.get(position));
		vh.signFace.setTag(R.id.img_url_id,faceUrls.get(position).getImgurl());
		
		// The image is requested with TYPE_0 compression, no suffix and a zero width and height.
		Bitmap gifBitmap=asyncLoader.imageLoader(faceUrls.get(position), faceUrls.get(position).getImgurl(), TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, true,
				new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
						ImageView iv=(ImageView)gv.findViewWithTag(tag);
						if(iv!=null) {
							displayer.display(loadedImage, iv);
						}
					}
		});
		// A bitmap that is already available is faded in at once; otherwise the view keeps
		// whatever it showed until the callback arrives.
		if(gifBitmap!=null) {
			displayer.display(gifBitmap, vh.signFace);
		}
		// The first cell shows the selected mark; other cells hide it, so a recycled view does
		// not keep it.
		if(position==0){
			vh.selectFace.setVisibility(View.VISIBLE);
		}else{
			vh.selectFace.setVisibility(View.GONE);
		}
		
		return contentView;
	}
	
	private final class ViewHolder {
	    public ImageView signFace;// 签到内容
	    public ImageView selectFace;// 被选中的标记
	}
}
