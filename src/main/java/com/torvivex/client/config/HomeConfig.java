/*
 * Keeps the plaza name, home index and content index in the private "home_config_file"
 * preferences. The getters fall back to "社区中心", 2 and 0 when nothing has been saved.
 */
package com.torvivex.client.config;

import android.content.Context;
import android.content.SharedPreferences;

public class HomeConfig {
	static String FILE_NAME = "home_config_file";
	static String PLAZA_NAME = "plaza_name";
	static String HOME_INDEX = "home_index";
	static String CONTEXT_INDEX ="context_index"; 
	
	// 获取保存配置信息的文件
	private static SharedPreferences getFile(Context cx) {
		return cx.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取广场名称
	 * @param cx
	 * @return
	 */
	public static String getPlazaName(Context cx){
		return getFile(cx).getString(PLAZA_NAME, "社区中心");
	}
	
	public static int getHomeIndex(Context cx){
		return getFile(cx).getInt(HOME_INDEX, 2);
	}
	
	public static int getContextIndex(Context cx){
		return getFile(cx).getInt(CONTEXT_INDEX, 0);
	}
	
	/**
	 * 保存社区配置
	 * @param cx
	 * @param name 广场名称
	 * @param homeIndex
	 * @param contentIndex
	 */
	public static void saveConfig(Context cx,String name,int homeIndex,int contentIndex){
		// All three values go into one editor and are written by a single synchronous commit,
		// whose boolean result is ignored.
		getFile(cx).edit().putString(PLAZA_NAME, name)
				          .putInt(HOME_INDEX, homeIndex)
				          .putInt(CONTEXT_INDEX, contentIndex)
				          .commit();
	}
}
