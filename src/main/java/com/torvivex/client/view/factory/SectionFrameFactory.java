/*
 * Chooses the section frame for the current style. "yellow" gets DefaultSectionFrame. Other styles
 * load BlueSectionFrame from the style's leftframe.jar, the same jar the left frame uses, but only
 * if section_child_layout.xml exists. When no frame was obtained, it falls back to the default.
 */
package com.torvivex.client.view.factory;

import android.content.Context;

import com.torvivex.client.theme.ClassLoaderHelper;
import com.torvivex.client.theme.ThemeLoader;
import com.torvivex.client.view.DefaultSectionFrame;

import java.io.File;

public class SectionFrameFactory {

	public static SectionFrame createSectionFrame(Context context){
		ThemeLoader loader = ThemeLoader.getInstance(context);
		String style = loader.getCurStyleName();
		SectionFrame frame = null;
		if("yellow".equals(style)){	//默认主题
			frame = new DefaultSectionFrame(context);
		}else{					//其他主题,从外部jar加载
			String jarName = "leftframe.jar";
			String className = "com.torvivex.client.view.BlueSectionFrame";
			String dexPath = loader.getAbsStyleResByName(jarName);
			String xmlPath = loader.getAbsStyleResByName("section_child_layout.xml");
			
			File xmlFile = new File(xmlPath);
			// Only the XML file is checked; a null from the loader falls through to the default
			// below.
			if(xmlFile.exists()){
				frame = (SectionFrame) ClassLoaderHelper.loadDexFromSDcard(context, dexPath, className, xmlPath);
			}
		}
		if(frame == null){
			frame = new DefaultSectionFrame(context);
		}
		return frame;
	}
}
