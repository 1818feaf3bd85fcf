/*
 * Shows theme previews in a list, with each row marked as in use, downloading, or still to
 * download. The in-use position is found by name in the constructor and can be moved with
 * switchTheme. Callers add a theme name to the downloading list when its download starts and
 * remove it when it ends, and each change redraws the list. Whether a theme is downloaded depends
 * only on whether a zip file with the theme's name exists on storage.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.manager.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 样式列表adapter
 */
public class StyleListAdapter extends BaseAdapter {

    private int loadPosition=-1;
	// 当前使用的主题位置
	private int usingPosition=0;

	/**
	 * Preview resource ids, matched by index to mThemeNames; their count sets the row count.
	 */
	private int[] drawables;// demo drawables

	private String[] mThemeNames = null;

	private Context mContext;
	
	
	// 正在下载的主题名称
	private List<String> mDLPostion = new ArrayList<String>();

	public StyleListAdapter(Context mContext, int[] drawableids,
			String[] themeNames,String curTheme) {
	
		this.drawables = drawableids;
		this.mContext = mContext;
		this.mThemeNames = themeNames;
		// The loop runs over the drawable ids, so themeNames needs at least as many entries; the
		// last name equal to curTheme wins, and with no match usingPosition stays 0.
		for (int i = 0; i < drawableids.length; i++) {
			String themeName = mThemeNames[i];
			if(themeName.equals(curTheme)){
				this.usingPosition=i;
			}
	
		}

	}

	// drawable长度
	public int getCount() {
		return drawables == null ? 0 : drawables.length;
	}

	public Object getItem(int position) {
		return drawables[position];
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.style_item, null);

			holder.stylePre = (ImageView) convertView
					.findViewById(R.id.style_preview);
			holder.downloading = (ProgressBar) convertView
					.findViewById(R.id.style_downloading);
            holder.state=(ImageView) convertView
                    .findViewById(R.id.style_state);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置预览drawable
		holder.stylePre.setImageResource(drawables[position]);

        // The state icon is reset first because a recycled row may still show another position's
        // icon.
        holder.state.setVisibility(View.GONE);
		
		// 拿到主题名称
		final String themeName = mThemeNames[position];
		// 本地是否已有zip内容
		if (hasDownloaded(themeName)||position==0) {
			holder.downloading.setVisibility(View.GONE);
		}

		if (mDLPostion.contains(themeName)) {
			holder.downloading.setVisibility(View.VISIBLE);
			holder.state.setVisibility(View.GONE);
		}
		
		// This runs after the downloading check, so the in-use row shows the select sign instead
		// of a progress bar.
		if(position==usingPosition){
        	
              holder.downloading.setVisibility(View.GONE);

              holder.state.setVisibility(View.VISIBLE);
              holder.state.setImageResource(R.drawable.sign_phiz_select);
          }
		// This runs last and overrides the in-use sign: a row with no zip that is not downloading
		// and is not position 0 shows the download icon.
		if (!hasDownloaded(themeName) && !mDLPostion.contains(themeName)&&position!=0) {
			holder.downloading.setVisibility(View.GONE);
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setImageResource(R.drawable.ic_bg_down);
			
		}

		return convertView;

	}

	/**
	 * 是否下载
	 * 
	 * @param filename
	 * @return
	 */
	public boolean hasDownloaded(String filename) {

		// Builds <style dir>/<name>.zip; for example, the name "blue" checks for blue.zip.
		String filepath = FileManager.getTorvivexSDDirPath("/theme/style")
				+ File.separator + filename + ".zip";

		File file = new File(filepath);

		return file.exists();

	}

	
	public void switchTheme(String curStyle) {
		int size = this.mThemeNames.length;
		for (int i = 0; i < size; i++) {
			// Only the first matching name is used; with no match, neither usingPosition nor the
			// list changes.
			if (this.mThemeNames[i].equals(curStyle)) {
				this.usingPosition=i;
				notifyDataSetChanged();
				break;

			}
		}

	}

	// 缓存
	private final class ViewHolder {
		public ImageView stylePre;
		public ProgressBar downloading;
        public ImageView state;
		
	}

	/**
	 * 添加下载项目
	 * 
	 * @param dlName
	 */
	public void addDownloadItem(String dlName) {
		// Duplicates are kept, so a name added twice needs two removeDLItem calls before its
		// progress bar is hidden.
		mDLPostion.add(dlName);
		notifyDataSetChanged();
	}

	/**
	 * 取消下载项目
	 * 
	 * @param dlName
	 */
	public void removeDLItem(String dlName) {
		if (mDLPostion.contains(dlName)) {
			mDLPostion.remove(dlName);
		}

		// The list is redrawn even when the name was not in it.
		notifyDataSetChanged();
	}

	// 始终返回false
	public boolean downloading(String dlName) {
		return false;
	}
}
