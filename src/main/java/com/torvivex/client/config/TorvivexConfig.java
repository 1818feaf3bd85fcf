package com.torvivex.client.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ResourceBundle;

/**
 * Reads the torvivex_config resource bundle. Every getter throws MissingResourceException if its key
 * is absent, and none of them return null.
 */
public class TorvivexConfig {

	public static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("torvivex_config");
	}

	/**
	 * 放资源的路径
	 * 
	 * @return
	 */
	public static String getBasePath() {
		return getBundle().getString("basePath");
	}

	public static String getWebType() {
		return getBundle().getString("webType");
	}

	public static String getWebUrl() {
		return getBundle().getString("url");
	}

	/**
	 * 如果cdn路径存在那么返回cdn路径，否则返回默认路径
	 * 
	 * @param context
	 * @param pathParam
	 * @return
	 */
	public static String getUrlPath(Context context, String pathParam) {
		// The CDN prefix from the "cdn_path" preferences (key "cdn", where the start-up and CDN
		// services store it) is used when it is set; an empty value or the literal text "null"
		// falls back to basePath. In both cases the value stored under
		// pathParam is appended to the prefix.
		ResourceBundle bundle = getBundle();
		SharedPreferences perf = context.getSharedPreferences("cdn_path", Context.MODE_PRIVATE);
		String cdnPath = perf.getString("cdn", "");
		StringBuilder sb = new StringBuilder();
		if (cdnPath != null && !"".equals(cdnPath) && !"null".equals(cdnPath)) {
			sb.append(cdnPath);
			sb.append(bundle.getString(pathParam));
		} else {
			sb.append(bundle.getString("basePath"));
			sb.append(bundle.getString(pathParam));
		}
		return sb.toString();
	}

	public static String getUid() {
		return getBundle().getString("uid");
	}

	/**
	 * 讯飞语音的key
	 * 
	 * @return
	 */
	public static String getXunFeiKey() {
		return getBundle().getString("xunFeiKey");
	}

	public static String getAid() {
		return getBundle().getString("aid");
	}

	/**
	 * pathParam is a bundle key, not a path; its value is appended to productBasePath.
	 */
	public static String getTorvivexPath(String pathParam) {
		ResourceBundle bundle = getBundle();
		String torvivexPath = bundle.getString("productBasePath");
		return torvivexPath + bundle.getString(pathParam);
	}

	/**
	 * 得到默认样式
	 * 
	 * @return
	 */
	public static String getDefaultStyle() {
		return getBundle().getString("defaultStyle");
	}

	/**
	 * 得到默认皮肤
	 * 
	 * @return
	 */
	public static String getDefaultSkin() {
		return getBundle().getString("defaultSkin");
	}
}
