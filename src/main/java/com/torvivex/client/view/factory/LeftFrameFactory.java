/*
 * Picks the left-menu frame for the current style. "yellow" gets DefaultLeftFrame. Any other style
 * loads BlueLeftFrame from that style's leftframe.jar through ClassLoaderHelper, but only if
 * main_left.xml exists. When frame is still null, the default is used, so a null is never
 * returned.
 */
package com.torvivex.client.view.factory;

import android.content.Context;

import com.torvivex.client.theme.ClassLoaderHelper;
import com.torvivex.client.theme.ThemeLoader;
import com.torvivex.client.view.DefaultLeftFrame;
import com.torvivex.client.view.LeftFrame;

import java.io.File;

public class LeftFrameFactory {

	public static LeftFrame createCenterFrame(Context context){
		ThemeLoader loader = ThemeLoader.getInstance(context);
		String style = loader.getCurStyleName();
		LeftFrame frame = null;
		if("yellow".equals(style)){//默认主题
			frame = new DefaultLeftFrame(context);
		}else{//其他主题,从外部jar加载
			String jarName = "leftframe.jar";
			String className = "com.torvivex.client.view.BlueLeftFrame";
			String dexPath = loader.getAbsStyleResByName(jarName);
			String xmlPath = loader.getAbsStyleResByName("main_left.xml");
			File xmlFile = new File(xmlPath);
			// Only the XML file's existence is checked here, not the jar's.
			if(xmlFile.exists()){
				frame = (LeftFrame) ClassLoaderHelper.loadDexFromSDcard(context,dexPath,className,xmlPath);
			}
		}
		// This covers both a missing XML file and a null from the class loader.
		if(frame == null){
			frame = new DefaultLeftFrame(context);
		}
		return frame;
	}
}
