package com.torvivex.client.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Persists skin type, skin name and style name in a shared preferences file and loads them on
 * construction.
 */
public class ThemeProvider
{
	SharedPreferences mProvider = null;

	/**
	 * 当前皮肤类型
	 */
	int mThemeType = ThemeLoader.THEME_TYPE_APK;

	/**
	 * 当前皮肤名称
	 */
	String mThemeFileName = null;

	/**
	 * 当前主题名称
	 */
	String mStyleFileName = null;

	String TAG = "version_tag";

	final String THEME_FILE_NAME = "theme_info_file.xml";

	final String THEME_TYPE_NAME = "theme_type";

	final String THEME_FILENAME_NAME = "theme_fileName";

	final String STYLE_NAME = "style_file";

	public ThemeProvider(Context context)
	{
		// MODE_PRIVATE: only this app reads and writes the file.
		mProvider = context.getSharedPreferences(THEME_FILE_NAME, Context.MODE_PRIVATE);

		Resources res = context.getResources();
		int id = res.getIdentifier(TAG, "string", context.getPackageName());
		if (id != 0)
		{
			String tag = res.getString(id);
			// With the "blue" tag the stored skin is ignored; the style is read as getThemeInfo
			// reads it.
			if ("blue".equals(tag))
			{
				// 版本tag为blue时，皮肤使用apk中内置的皮肤
				mThemeType = ThemeLoader.THEME_TYPE_APK;
				mThemeFileName = null;
				mStyleFileName = mProvider.getString(STYLE_NAME, "yellow");
				return;
			}
		}

		getThemeInfo();
	}

	/**
	 * 获取当前的皮肤类型
	 *
	 * @return 0：内含在APK中； 1：在文件目录下
	 */
	public int getCurThemeType()
	{
		return mThemeType;
	}

	/**
	 * 获取当前的皮肤名
	 *
	 * @return 皮肤名
	 */
	public String getCurFileThemeName()
	{
		return mThemeFileName;
	}

	/**
	 * 切换皮肤
	 *
	 * @param type 皮肤类型（0：内含在APK中； 1：在文件目录下）
	 * @param name 皮肤名称
	 */
	public void switchSkin(int type, String name)
	{
		mThemeType = type;
		mThemeFileName = name;

		saveThemeInfo();
	}

	/**
	 * 切换主题
	 *
	 * @param name 主题名
	 */
	public void switchTheme(String name)
	{
		mStyleFileName = name;
		// Only the style key is written here; skin type and name are saved by switchSkin.
		mProvider.edit().putString(STYLE_NAME, mStyleFileName).commit();
	}

	/**
	 * 获取当前的主题名称
	 *
	 * @return 主题名称
	 */
	public String getCurStyleName()
	{
		return mStyleFileName;
	}

	/**
	 * 判断是否使用皮肤包
	 *
	 * @return true：使用 false：未使用
	 */
	public boolean hasUsedSkin()
	{
		return mProvider.contains(THEME_FILENAME_NAME);
	}

	/**
	 * 判断是否使用主题包
	 *
	 * @return true：使用 false：未使用
	 */
	public boolean hasUsedStyle()
	{
		return mProvider.contains(STYLE_NAME);
	}

	public void destroy()
	{
		saveThemeInfo();
		// Any later switch or contains check throws NullPointerException.
		mProvider = null;
	}

	private void saveThemeInfo()
	{
		mProvider.edit().putInt(THEME_TYPE_NAME, mThemeType).putString(THEME_FILENAME_NAME, mThemeFileName)
				.putString(STYLE_NAME, mStyleFileName).commit();
	}

	private void getThemeInfo()
	{
		mThemeType = mProvider.getInt(THEME_TYPE_NAME, ThemeLoader.THEME_TYPE_APK);
		mThemeFileName = mProvider.getString(THEME_FILENAME_NAME, null);
		// "yellow" is the default style; ThemeResManager treats it as needing no separate style
		// loader.
		mStyleFileName = mProvider.getString(STYLE_NAME, "yellow");
	}
}
