/*
 * Reads and writes single values in named, private SharedPreferences files. setData picks the
 * typed put method from the value's runtime class. getData picks the typed get method from the
 * class the caller passes. The key constants name entries stored elsewhere in the app.
 */
package com.torvivex.client.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharedPreferences管理类
 * 
 * @ClassName:SharedPreManager
 */
public class SharedPreManager {

	public static final String APP_HEIGHT = "app_height";// 应用可显示的高度
	public static final String CDN_PATH = "cdn";// CDN
	public static final String PREVIOUS_VERSION = "previousVersion";// 存储前一个版本
	public static final String FIRST_VISIT = "firstVisit";// 第一次访问

	/**
	 * 保存值
	 * 
	 * @param context
	 * @param name
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean setData(Context context, String name, String key,
			Object value) {
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Only boxed String, Boolean, Float, Integer and Long values are accepted; any other type,
		// and null, reaches the else branch and throws IllegalArgumentException.
		if (value instanceof String)
			editor.putString(key, (String) value);
		else if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Float)
			editor.putFloat(key, (Float) value);
		else if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Long)
			editor.putLong(key, (Long) value);
		else
			throw new IllegalArgumentException("error value type");

		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	/**
	 * 获取值
	 * 
	 * @param context
	 * @param name
	 * @param key
	 * @param cls
	 * @return
	 */
	public static Object getData(Context context, String name, String key,
			Class<?> cls) {
		try {
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);

			// Missing keys yield "", false or 0. A class outside the five boxed types returns
			// null, e.g. int.class fails the Integer.class test. Reading a key stored under
			// another type throws ClassCastException, which is caught, so the method returns null.
			if (cls.equals(String.class))
				return sp.getString(key, "");
			else if (cls.equals(Boolean.class))
				return sp.getBoolean(key, false);
			else if (cls.equals(Float.class))
				return sp.getFloat(key, 0);
			else if (cls.equals(Integer.class))
				return sp.getInt(key, 0);
			else if (cls.equals(Long.class))
				return sp.getLong(key, 0);
			else
				return null;
		} catch (Exception e) {
		}
		return null;
	}

}
