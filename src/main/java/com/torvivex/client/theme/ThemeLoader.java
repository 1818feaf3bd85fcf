/*
 * Keeps the current skin, either bundled in the APK or held in a file directory, and the current
 * style in one shared instance. That state is seeded from ThemeProvider, which persists it.
 * Switching a skin stores the new type and name through the provider, rebuilds ThemeResManager's
 * loaders, and then calls each registered listener's switchTheme. Switching a style saves the
 * style name first and then reruns the skin switch with the unchanged skin, so the same rebuild
 * and notification happen. The path helpers turn the current names into absolute paths under the
 * app's files directory.
 */
package com.torvivex.client.theme;

import android.content.Context;

import com.torvivex.client.listener.ThemeSwitchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题样式加载管理
 */
public class ThemeLoader
{
	/**
	 * 皮肤类型，在apk内
	 */
	public static final int THEME_TYPE_APK = 0;

	/**
	 * 皮肤类型，在文件目录
	 */
	public static final int THEME_TYPE_FILE = 1;

	static ThemeLoader _instance = null;

	ThemeProvider mThemeProvider = null;

	/**
	 * 主题根目录
	 */
	String THEME_ROOT_PATH = "/torvivex/theme";

	/**
	 * 主题名称
	 */
	String mStyleName = null;

	/**
	 * This is the context from the first getInstance call. The path helpers and switchTheme use it
	 * rather than any context passed in later.
	 */
	Context mContext = null;

	/**
	 * 皮肤类型
	 */
	int mSkinType;

	String mSkinName;

	/**
	 * destroy sets this to null, so after destroy any add, remove or switch call on this loader
	 * throws NullPointerException.
	 */
	List<ThemeSwitchListener> mListenerList = null;

	private ThemeLoader(Context context)
	{
		mThemeProvider = new ThemeProvider(context);
		mSkinType = mThemeProvider.getCurThemeType();
		mSkinName = mThemeProvider.getCurFileThemeName();
		mStyleName = mThemeProvider.getCurStyleName();

		mListenerList = new ArrayList<ThemeSwitchListener>();
		mContext = context;
	}

	/**
	 * The instance is built once and kept, so the context argument matters only on the first call.
	 */
	public static ThemeLoader getInstance(Context context)
	{
		if (_instance == null)
		{
			_instance = new ThemeLoader(context);
		}
		return _instance;
	}

	/**
	 * 获取皮肤类型
	 *
	 * @return 皮肤类型（0：内含在APK中 ；1：在文件目录下）
	 */
	public int getThemeType()
	{
		return mSkinType;
	}

	/**
	 * 返回当前使用皮肤名称
	 *
	 * @return 皮肤名称
	 */
	public String getThemeName()
	{
		return mSkinName;
	}

	/**
	 * 获取当前的主题名
	 *
	 * @return 主题名
	 */
	public String getCurStyleName()
	{
		// This reads the provider rather than mStyleName. switchStyle updates both, and
		// ThemeResManager compares this value with the last style it built.
		return mThemeProvider.getCurStyleName();
	}

	public void addThemeSwitchListener(ThemeSwitchListener listener)
	{
		// The contains check keeps each listener registered at most once, so each switch notifies
		// it once.
		if (!mListenerList.contains(listener))
		{
			mListenerList.add(listener);
		}
	}

	public void removeThemeSwitchListener(ThemeSwitchListener listener)
	{
		if (mListenerList.contains(listener))
		{
			mListenerList.remove(listener);
		}
	}

	private void notifyListener()
	{
		int count = mListenerList.size();
		for (int i = 0; i < count; i++)
		{
			// Listeners are called in the order they were added.
			mListenerList.get(i).switchTheme();
		}
	}

	/**
	 * 切换皮肤
	 *
	 * @param type     皮肤类型（0：内含在APK中 ；1：在文件目录下）
	 * @param fileName 皮肤名称
	 */
	public void switchTheme(Context context, int type, String fileName)
	{
		// These fields must be set before the ThemeResManager rebuild, because createResLoader
		// reads getThemeType and getAbsSkinRootPath from this loader.
		mSkinType = type;
		mSkinName = fileName;

		mThemeProvider.switchSkin(type, fileName);

		// 切换资源管理器的皮肤
		ThemeResManager.getInstance(mContext).themeSwitch();

		notifyListener();
	}

	/**
	 * 切换主题
	 *
	 * @param name 主题名称
	 */
	public void switchStyle(String name)
	{
		// The provider is updated first, because the rebuild triggered below reads the style name
		// back through getCurStyleName.
		mThemeProvider.switchTheme(name);

		mStyleName = name;

		switchTheme(mContext, mSkinType, mSkinName);
	}

	/**
	 * 释放资源
	 */
	public void destroy()
	{
		mListenerList.clear();
		mListenerList = null;
	}

	public String getAbsResPathByName(String name)
	{
		String filePath = null;
		if (name != null && getAbsSkinRootPath() != null)
		{
			// For a file skin named dark, the name bg.png gives <filesDir>/theme/skin/dark/bg.png.
			// For an APK skin the root is the package name, giving <package>/bg.png.
			filePath = getAbsSkinRootPath() + File.separator + name;
		}
		return filePath;
	}

	public String getAbsStyleResByName(String name)
	{
		String filePath = null;
		if (name != null && getAbsThemeRootPath() != null)
		{
			filePath = getAbsThemeRootPath() + File.separator + name;
		}
		return filePath;
	}

	public String getAbsThemeRootPath()
	{
		return mContext.getFilesDir().getAbsolutePath() + "/theme/style" + File.separator + mStyleName;
	}

	public String getAbsSkinRootPath()
	{
		String path;
		if (mSkinType == THEME_TYPE_FILE)
		{
			path = mContext.getFilesDir().getAbsolutePath() + "/theme/skin" + File.separator + mSkinName;
		}
		else
		{
			// For APK skins the root is the package name, not a directory. ApkThemeResLoader
			// receives it as its argument.
			path = mContext.getPackageName();
		}
		return path;
	}
}
