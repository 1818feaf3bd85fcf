/*
 * Shows a grid of four skins and switches the app theme when one is tapped, downloading a skin
 * first when the adapter reports that it is not present yet. initView wires up the title bar,
 * builds the adapter with the current theme name and registers this view as a theme-switch
 * listener. A tap either applies the theme or starts a SkinService download. The download's
 * progress and end messages come back on mHandler and update the adapter's download items.
 * switchTheme recolours the title bar each time the theme changes.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.SkinGridViewAdapter;
import com.torvivex.client.service.SkinService;
import com.torvivex.client.theme.SwitchThemeUtil;
import com.torvivex.client.theme.ThemeLoader;

/**
 * 
 * @ClassName SkinGridView
 * @Description 换肤
 */
public class SkinGridView extends BaseView {

	private GridView gridView;

	private SkinGridViewAdapter adapter = null;

	private int clickPosition = -1;

	/**
	 * Kept in step with mThemeNames: grid position n shows skins[n] and is named mThemeNames[n].
	 */
	private int[] skins = { R.drawable.bg_skin_yellow,
			R.drawable.bg_skin_black, R.drawable.bg_skin_blue,
			R.drawable.bg_skin_green };

	private String mThemeNames[] = { "yellow", "black", "blue", "green" };

	private View mParent = null;

	/**
	 * parent holds the skin_grid view, while the title bar widgets are looked up on the activity.
	 * switchTheme runs last so the themed back-button background replaces the
	 * titlebar_backbut_selector set a few lines below.
	 */
	public void initView(Context context, View parent, View skinMain) {
		super.initView(context);
		gridView = (GridView) parent.findViewById(R.id.skin_grid);
		mParent = skinMain;

		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.theme_choice);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setOnClickListener(this);

		adapter = new SkinGridViewAdapter(context, skins, mThemeNames,
				mThemeResMgr.getThemeLoader().getThemeName(), gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new GridViewListener());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	class GridViewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 switches back to the app's own package resources and needs no download;
			// other positions use a downloaded skin file.
			if (position != 0) {
				// The position picks the name directly, e.g. position 2 gives "blue", and the
				// adapter is asked whether that skin file is already there.
				String fileName = mThemeNames[position];
				if (adapter.hasDownloaded(fileName)) {
					// 选中切换主题
					SwitchThemeUtil.getInstance().switchSkin(mActivity,
							ThemeLoader.THEME_TYPE_FILE, fileName);
					adapter.switchTheme(fileName);
				} else {
					// The name is added to the adapter's download items before the request starts.
					// mHandler later reports progress for that name and removes it.
					adapter.addDownloadItem(fileName);
					downloadTheme(fileName);
				}
			} else {
				// 选中切换主题
				SwitchThemeUtil.getInstance().switchSkin(mActivity,
						ThemeLoader.THEME_TYPE_APK, mContext.getPackageName());
				adapter.switchTheme("yellow");
			}
		}
	}

	/**
	 * A new SkinService is made for each download and is given mHandler, where its replies are
	 * handled by message code.
	 */
	public void downloadTheme(String themeName) {
		SkinService skinService = new SkinService(mContext);
		skinService.downloadSkin(mHandler, themeName);
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj carries the skin name in every case that reads it. Codes 4 and 4098 drop the
			// name from the download items and show the same toast, 6 drops it silently, and 4099
			// drops it and shows a different toast. Code 4097 passes arg1 as the progress value,
			// and 5 shows the no_net string without touching the adapter.
			switch (msg.what) {
			case 4:
				String themeName = (String) msg.obj;
				adapter.removeDLItem(themeName);
				Toast.makeText(mContext, "\u4e3b\u9898\u4e0b\u8f7d\u6210\u529f", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				String theme = (String) msg.obj;
				adapter.removeDLItem(theme);
				break;
			case 4097:
				String skin = (String) msg.obj;
				int progress = msg.arg1;
				adapter.setDownloadProgress(skin, progress);
				break;
			case 4098:
				String skin1 = (String) msg.obj;
				adapter.removeDLItem(skin1);
				Toast.makeText(mContext, "\u4e3b\u9898\u4e0b\u8f7d\u6210\u529f", Toast.LENGTH_SHORT).show();
				break;
			case 4099:
				String skin2 = (String) msg.obj;
				adapter.removeDLItem(skin2);
				Toast.makeText(mContext, "\u4e3b\u9898\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				showToastLong(R.string.no_net);
				break;
			}
		}
	};

	/**
	 * Called at the end of initView and again through the theme-switch listener. The title bar
	 * colour and back-button drawable are looked up by name in whichever theme is active.
	 */
	@Override
	public void switchTheme() {
		super.switchTheme();
		int title_bg = mThemeResMgr.getColor(mContext, "titlebar_back");
		titleBar.setBackgroundColor(title_bg);
		leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext,
				"barbut_selector"));
	}
}
