/*
 * Backs a grid of theme skins, where each cell shows a preview drawable with a shadow layer, a
 * progress bar and a mark over it, to signal whether the theme is in use, being downloaded or
 * still needs downloading. The cell index ties drawables and mThemeNames together. Download state
 * comes from the names in mDLPostion plus a check for a zip file on storage. Callers add and
 * remove download names and push progress, which reaches a cell's bar through the theme name set
 * as its tag.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.manager.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private int loadPosition = -1;
	/**
	 * Index of the theme in use; it stays 0 when the current theme is not found among the names.
	 */
	private int usingPosition = 0;
	// 存放主题的名称
	private String[] mThemeNames = null;
	// 存放正在下载的主题名称
	private List<String> mDLPostion = new ArrayList<String>();
	private GridView mGridView = null;

	public SkinGridViewAdapter(Context context, int[] datas,
			String[] themeNames, String curTheme, GridView gv) {
		this.drawables = datas;
		this.mContext = context;
		this.mThemeNames = themeNames;
		this.mGridView = gv;
		int size = drawables.length;
		// Loops over drawables.length, so themeNames must hold at least as many entries; if
		// several names equal curTheme, the last one wins.
		for (int i = 0; i < size; i++) {
			String theme = mThemeNames[i];
			if (theme.equals(curTheme)) {
				usingPosition = i;
			}
		}
	}

	@Override
	public int getCount() {
		return drawables == null ? 0 : drawables.length;
	}

	@Override
	public Object getItem(int position) {
		return drawables[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// 没有可复用的view，新建
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.skin_grid_adapter_view, null);
			// 皮肤图片
			viewHolder.skinPic = (ImageView) convertView
					.findViewById(R.id.skin_image);
			// 遮罩层
			viewHolder.shadowLayout = (RelativeLayout) convertView
					.findViewById(R.id.skin_loadind_shadow);
			// 加载进度条
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.skin_loading_pb);
			// 下载/选中
			viewHolder.choosed = (ImageView) convertView
					.findViewById(R.id.skin_choosed);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.skinPic.setImageResource(drawables[position]);
		viewHolder.shadowLayout.setVisibility(View.GONE);
		viewHolder.choosed.setVisibility(View.GONE);
		String themeName = mThemeNames[position];
		// The theme name tag lets setDownloadProgress find this bar later with findViewWithTag.
		viewHolder.progressBar.setTag(themeName);
		// Position 0 is never checked for a zip and never offered for download, so the first theme
		// counts as always available.
		if (hasDownloaded(themeName) || position == 0) {
			viewHolder.progressBar.setVisibility(View.GONE);
		}
		// Views are recycled, so the shadow and the mark start hidden; the later blocks override
		// earlier ones, making the in-use state win over downloading.
		if (mDLPostion.contains(themeName)) {
			viewHolder.shadowLayout.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.choosed.setVisibility(View.GONE);
		}
		if (position == usingPosition) {
			viewHolder.shadowLayout.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.choosed.setVisibility(View.VISIBLE);
			viewHolder.choosed.setImageResource(R.drawable.sign_phiz_select);
		}
		// Runs last, so a theme whose zip is missing and that is not downloading shows the
		// download icon even at usingPosition; for example, usingPosition 2 with no zip for that
		// name ends with ic_bg_down, not the selected mark.
		if (!hasDownloaded(themeName) && !mDLPostion.contains(themeName)
				&& position != 0) {
			viewHolder.shadowLayout.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.choosed.setVisibility(View.VISIBLE);
			viewHolder.choosed.setImageResource(R.drawable.ic_bg_down);
		}
		return convertView;
	}

	private final class ViewHolder {
		/**
		 * 传进来的图标
		 */
		public ImageView skinPic;
		/**
		 * 背景阴影层
		 */
		public RelativeLayout shadowLayout;
		/**
		 * 下载状态条
		 */
		public ProgressBar progressBar;
		/**
		 * 选中状态
		 */
		public ImageView choosed;
	}

	public boolean hasDownloaded(String fileName) {
		// Looks only for <skin dir>/<fileName>.zip, so a theme counts as downloaded as soon as
		// that file exists; getView runs this check for every cell it binds.
		String stringPath = FileManager.getTorvivexSDDirPath("/theme/skin")
				+ File.separator + fileName + ".zip";
		File file = new File(stringPath);
		return file.exists();
	}

	public void switchTheme(String theme) {

		int size = mThemeNames.length;
		// The grid is refreshed only when a name matches; an unknown theme leaves both the
		// selection and the views unchanged.
		for (int i = 0; i < size; i++) {
			if (mThemeNames[i].equals(theme)) {
				usingPosition = i;
				this.notifyDataSetChanged();
				break;
			}
		}

	}

	/**置下载进度
	 *theme =文件名（不含.zip）
	 *progress =百分比
	 */
	public void setDownloadProgress(String theme, int progress) {
		System.out.println("theme = " + theme + " progress = " + progress);
		// Only a bar now on screen can be found, so progress for a cell that has scrolled away is
		// dropped, not stored.
		ProgressBar pb = (ProgressBar) mGridView.findViewWithTag(theme);
		if (pb != null) {
			pb.setProgress(progress);
		}

	}
	/**
	 * 添加正在下载的项
	 */
	public void addDownloadItem(String fileName) {
		mDLPostion.add(fileName);
		this.notifyDataSetChanged();
	}
	/**
	 * 移除下载项
	 */
	public void removeDLItem(String fileName) {
		if(mDLPostion.contains(fileName)){
			mDLPostion.remove(fileName);
			}
			
			// The refresh runs even when the name was not in the list.
			this.notifyDataSetChanged();
		
	}
	/**
	 * 是不是正在下载
	 */
	public boolean downloading(String fileName){
		return false;
	}

	/**
	 * 传递进来的皮肤图片组
	 */
	private int[] drawables;
}
