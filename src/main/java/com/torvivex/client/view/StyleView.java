/*
 * Shows a grid of two skin thumbnails and switches the app's style when one is tapped. If the
 * adapter reports that a style has not been downloaded yet, tapping it starts a download instead.
 * initView must run before any click or handler message, because it builds the adapter that both
 * the listener and mHandler use. Download results come back to mHandler, which clears the item's
 * download mark in the adapter and shows a toast.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.StyleListAdapter;
import com.torvivex.client.service.SkinService;
import com.torvivex.client.theme.SwitchThemeUtil;

/**
 *	修改皮肤界面
 */
public class StyleView extends BaseView{
	
	View mParent = null;
	private GridView mGridView = null;
	private StyleListAdapter mAdapter = null;
	private int clickPosition = -1;
	/**
	 * This array and mThemeNames are indexed in parallel by grid position, so position 1 means
	 * drawable bg_theme_b and style name "blue".
	 */
	private int[] styles = {R.drawable.bg_theme_a,R.drawable.bg_theme_b};
	private String[] mThemeNames = {"yellow","blue"};
	private String[] mDisplayNames = {"樱草黄", "自由蓝"};
	/**
	 * 
	 * @param context
	 * @param parent 包含皮肤列表的父视图
	 */
	public void initView(Context context,View parent) {
		
		super.initView(context);
		mParent = parent;
		
		mGridView = (GridView) mParent.findViewById(R.id.skin_grid);
		// The current style name is passed so the adapter can tell which item is the active one.
		mAdapter = new StyleListAdapter(context,styles, mThemeNames,mThemeResMgr.getThemeLoader().getCurStyleName());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new GridViewListener());
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.center_default_style:
			//切换样式
			SwitchThemeUtil.getInstance().switchStyle(mContext, "yellow");
			break;
		case R.id.center_blue_style:
			SwitchThemeUtil.getInstance().switchStyle(mContext, "blue");
			break;
		}
	}
	
	@Override
	public void switchTheme() {
		super.switchTheme();
	}

	class GridViewListener implements OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// 选项0 为黄色  1为蓝色
			if(position != 0){
				String fileName = mThemeNames[position];
				if(mAdapter.hasDownloaded(fileName)){ //已经下载过,切换主题
					SwitchThemeUtil.getInstance().switchStyle(mContext, fileName);
					mAdapter.switchTheme(fileName);
				}else{									//没有下载过,需要开始下载
					// The name is marked in the adapter before the request starts. Each handler
					// case that carries a style name removes that mark again.
					mAdapter.addDownloadItem(fileName);
					downloadTheme(fileName);
				}
			}else{
				SwitchThemeUtil.getInstance().switchStyle(mContext, "yellow");
				mAdapter.switchTheme("yellow");
			}
		}
	}
	
	/**
	 * 下载样式
	 * @param themeName
	 */
	private void downloadTheme(String themeName){
		// A new SkinService is created for each download, and it reports back through mHandler.
		SkinService service = new SkinService(mActivity);
		service.downloadStyle(mHandler, themeName);
	}
	
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Cases 4 and 4098 unmark the style and toast success, 6 unmarks it silently, and 4099
			// unmarks it and toasts failure. Case 5 only shows the no-network toast and leaves the
			// mark in place. Codes not listed are ignored.
			switch(msg.what){
			case 4:
				String style = (String) msg.obj;
				mAdapter.removeDLItem(style);
				Toast.makeText(mContext, "主题下载成功", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				showToastLong(R.string.no_net);
				break;
			case 6:
				style = (String) msg.obj;
				mAdapter.removeDLItem(style);
				break;
			case 4097:
				String filePath = (String) msg.obj;
				int dlPosition = msg.arg1;
				break;
			case 4098:
				style = (String) msg.obj;
				mAdapter.removeDLItem(style);
				Toast.makeText(mContext, "主题下载成功", Toast.LENGTH_SHORT).show();
				break;
			case 4099:
				style = (String) msg.obj;
				mAdapter.removeDLItem(style);
				Toast.makeText(mContext, "主题下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
