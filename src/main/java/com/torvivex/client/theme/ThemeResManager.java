/*
 * Resolves bitmaps, drawables and colors by resource name from up to three sources in order: a
 * style loader built from a style directory, a loader for the current skin, and finally the app's
 * own resources looked up by name. createResLoader builds both loaders from ThemeLoader's state at
 * construction and again on each themeSwitch, which ThemeLoader.switchTheme calls. The skin loader
 * is destroyed and rebuilt on every switch. The style loader is rebuilt only when the style name
 * differs from the one last recorded, and it is null for the style yellow. Lookups that find
 * nothing give null for images and 0 for colors.
 */
package com.torvivex.client.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torvivex.client.listener.ThemeResLoader;

/**
 * 主题资源加载管理 获取当前主题和第三方控件的资源
 */
public class ThemeResManager
{
	final static boolean DEBUG = true;

	static ThemeResManager _instance = null;

	ThemeLoader mThemeLoader = null;

	ThemeResLoader mSkinResLoader = null;

	ThemeResLoader mThemeResLoader = null;

	/**
	 * This is the style name last used to build mThemeResLoader. It is null before the first
	 * build, so the constructor always builds a style loader entry.
	 */
	String mOldThemeName = null;

	private ThemeResManager(Context context)
	{
		mThemeLoader = ThemeLoader.getInstance(context);
		createResLoader();
	}

	public static ThemeResManager getInstance(Context context)
	{
		if (_instance == null)
		{
			_instance = new ThemeResManager(context);
		}
		return _instance;
	}

	public ThemeLoader getThemeLoader()
	{
		return mThemeLoader;
	}

	/**
	 * 获取一张bitmap
	 */
	public Bitmap getBitmap(Context context, String resName, Bitmap.Config config)
	{
		Bitmap bitmap;
		// The style loader is asked first, so style resources override skin ones. It is null for
		// the yellow style, so the null check is needed. mSkinResLoader is always set by
		// createResLoader.
		if (mThemeResLoader != null && mThemeResLoader.hasBitmap(context, resName))
		{
			bitmap = mThemeResLoader.getBitmap(context, resName, config);
		}
		else if (mSkinResLoader.hasBitmap(context, resName))
		{
			bitmap = mSkinResLoader.getBitmap(context, resName, config);
		}
		else
		{
			// The default drawable is cast to BitmapDrawable. A default resource of any other
			// drawable class makes this throw ClassCastException.
			BitmapDrawable drawable = (BitmapDrawable) getDrawableFromDefault(context, resName);
			if (drawable != null)
			{
				bitmap = drawable.getBitmap();
			}
			else
			{
				bitmap = null;
			}
		}
		return bitmap;
	}

	/**
	 * 获取一张bitmap
	 */
	public Bitmap getBitmap(Context context, String resName, int reqWidth, int reqHeight, Bitmap.Config config)
	{
		Bitmap bitmap;
		if (mThemeResLoader != null && mThemeResLoader.hasBitmap(context, resName))
		{
			bitmap = mThemeResLoader.getBitmap(context, resName, reqWidth, reqHeight, config);
		}
		else if (mSkinResLoader.hasBitmap(context, resName))
		{
			bitmap = mSkinResLoader.getBitmap(context, resName, reqWidth, reqHeight, config);
		}
		else
		{
			// The requested width and height apply only to the two loaders. A default resource
			// comes back at whatever size Resources decoded it.
			BitmapDrawable drawable = (BitmapDrawable) getDrawableFromDefault(context, resName);
			if (drawable != null)
			{
				bitmap = drawable.getBitmap();
			}
			else
			{
				bitmap = null;
			}
		}
		return bitmap;
	}

	public Drawable getDrawable(Context context, String resName)
	{
		Drawable drawable;

		// Presence of a drawable is checked with hasBitmap, the same test used for bitmaps.
		if (mThemeResLoader != null && mThemeResLoader.hasBitmap(context, resName))
		{
			drawable = mThemeResLoader.getDrawable(context, resName);
		}
		else if (mSkinResLoader.hasBitmap(context, resName))
		{
			drawable = mSkinResLoader.getDrawable(context, resName);
		}
		else
		{
			drawable = getDrawableFromDefault(context, resName);
		}
		return drawable;
	}

	public int getColor(Context context, String resName)
	{
		int color;
		if (mThemeResLoader != null && mThemeResLoader.hasColor(context, resName))
		{
			color = mThemeResLoader.getColor(context, resName);
		}
		else if (mSkinResLoader.hasColor(context, resName))
		{
			color = mSkinResLoader.getColor(context, resName);
		}
		else
		{
			// getColorFromDefault returns 0 when no color of that name exists. That is the same
			// value as fully transparent black, so callers cannot tell the two apart.
			color = getColorFromDefault(context, resName);
		}
		return color;
	}

	int getColorFromDefault(Context context, String resName)
	{
		int color;
		int resId = getDefaultResIdByName(context, resName, "color");
		if (resId != 0)
		{
			color = context.getResources().getColor(resId);
		}
		else
		{
			color = 0;
		}
		return color;
	}

	Drawable getDrawableFromDefault(Context context, String resName)
	{
		Drawable drawable;
		int resId = getDefaultResIdByName(context, resName, "drawable");
		if (resId != 0)
		{
			drawable = context.getResources().getDrawable(resId);
		}
		else
		{
			drawable = null;
		}
		return drawable;
	}

	int getDefaultResIdByName(Context context, String resName, String type)
	{
		Resources res = context.getResources();
		// getIdentifier returns the generated id for, say, type color and name title_bg, or 0 when
		// no such resource exists in this package.
		return res.getIdentifier(resName, type, context.getPackageName());
	}

	public void themeSwitch()
	{
		// The old skin loader is destroyed before being replaced. The style loader is not touched
		// here.
		if (mSkinResLoader != null)
		{
			mSkinResLoader.destroy();
		}
		createResLoader();
	}

	private void createResLoader()
	{
		// The factory picks the loader class from the skin type; unknown types get the APK loader.
		mSkinResLoader = ThemeResLoaderFactory.createThemeResLoader(mThemeLoader.getThemeType(),
				mThemeLoader.getAbsSkinRootPath());

		String themeName = mThemeLoader.getCurStyleName();
		// For example, a style night becomes <filesDir>/theme/style/night, while yellow becomes
		// null, so no style loader is built. The raw style name, not the path, is recorded for the
		// next comparison.
		if (!themeName.equals(mOldThemeName))
		{
			if (!themeName.equals("yellow"))
			{
				themeName = mThemeLoader.getAbsThemeRootPath();
			}
			else
			{
				themeName = null;
			}

			mThemeResLoader = ThemeResLoaderFactory.createThemeResLoader(themeName);
			// 记录主题名，用于下次比较
			mOldThemeName = mThemeLoader.getCurStyleName();
		}
	}

	static class ThemeResLoaderFactory
	{
		public static ThemeResLoader createThemeResLoader(int type, String themeName)
		{
			ThemeResLoader loader;
			switch (type)
			{
			case ThemeLoader.THEME_TYPE_APK:
				loader = new ApkThemeResLoader(themeName);
				break;
			case ThemeLoader.THEME_TYPE_FILE:
				loader = new FileThemeResLoader(themeName);
				break;
			default:
				loader = new ApkThemeResLoader(themeName);
				break;
			}
			return loader;
		}

		public static ThemeResLoader createThemeResLoader(String themeName)
		{
			// A null path yields a null loader, which the getters skip.
			ThemeResLoader loader = null;
			if (themeName != null)
			{
				loader = new FileThemeResLoader(themeName);
			}
			return loader;
		}
	}

}
