/*
 * Serves theme resources from files in one directory: images as name.9.png, name.png or name.jpg,
 * tried in that order, state lists as name.xml, and colors parsed once from colors.xml into a map.
 * Decoded bitmaps go into an LRU cache measured in bytes, keyed by file path, with the requested
 * size appended for sized lookups. State-list files become StateListDrawables by parsing each item
 * and resolving its drawable or color through this same loader. destroy empties the color map and
 * the bitmap cache.
 */
package com.torvivex.client.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.util.LruCache;

import com.torvivex.client.listener.ThemeResLoader;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileThemeResLoader implements ThemeResLoader {

    String rootPath = "/torvivex/theme";

    private static final String COLOR_FILE_NAME = "colors.xml";

    private static final String PIC_FILE_EXT_JPG_NAME = ".jpg";

    private static final String PIC_FILE_EXT_NAME = ".png";

    private static final String PIC_FILE_EXT_NAME_NINE = ".9.png";

    private static final String RES_XML_EXT = ".xml";

    /**
     * Maps each color name to its int value, filled by XmlParserHelper from colors.xml.
     */
    private final HashMap<String, Integer> colorMap = new HashMap<String, Integer>();

    private boolean colorLoaded = false;

    private String mFileThemeDir = null;

    String mFileName = null;

    /**
     * This is 8 MiB, or 8,388,608 bytes, because sizeOf below counts bytes.
     */
    final int CACHESIZE = 1024 * 1024 * 8;

    public LruCache<String, Bitmap> mMemoryCache;

    public FileThemeResLoader(String fileName) {

        mFileName = fileName;

        mFileThemeDir = FileManager.getTorvivexDataDirPath(fileName);
        
        // The theme directory is the constructor argument itself, replacing the FileManager path
        // just computed.
        mFileThemeDir = mFileName;

        // 初始化缓存
        mMemoryCache = new LruCache<String, Bitmap>(CACHESIZE) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts the bytes each bitmap holds: a 100x50 ARGB_8888 image has 400 bytes per
                // row times 50 rows, or 20,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        // colorLoaded is still false here, so colors are always parsed during construction.
        if (!colorLoaded) {
            loadColors();
        }
    }

    
    public boolean hasBitmap(Context context, String resName) {

        // An xml state list counts even when there is no image file.
        return isStateListDrawable(resName) || (getImageFileAbsPath(resName) != null);
    }

    
    public Bitmap getBitmap(Context context, String resName, Bitmap.Config config) {

        String resPath = getImageFileAbsPath(resName);
        Bitmap bitmap = null;
        String key = resPath;
        // No image file of that name: there is no key to look up, and no bitmap.
        if (key == null) {
            return null;
        }
        // A hit costs two get calls, and each one marks the entry as recently used.
        if (mMemoryCache.get(key) != null) {
            bitmap = mMemoryCache.get(key);
        } else {
            bitmap = BitmapUtil.decodeSampledBitmapFromFile(resPath, config);
            addImageToMemory(key, bitmap);
        }
        return bitmap;
    }

    
    public Bitmap getBitmap(Context context, String resName, int reqWidth, int reqHeight,
            Bitmap.Config config) {

        String resPath = getImageFileAbsPath(resName);
        Bitmap bitmap = null;
        // The sizes are appended with no separator before the width: path /t/bg.png at 200x100
        // gives the key /t/bg.png200_100, distinct from the unsized key.
        String key = resPath + reqWidth + "_" + reqHeight;
        if (mMemoryCache.get(key) != null) {
            bitmap = mMemoryCache.get(key);
        } else {
            bitmap = BitmapUtil.decodeSampledBitmapFromFile(resPath, reqWidth, reqHeight, config);
            addImageToMemory(key, bitmap);
        }
        return bitmap;
    }

    
    public Drawable getDrawable(Context context, String resName) {

        Drawable drawable = null;

        if (isStateListDrawable(resName)) {
            // 如果drawable res是state list
            drawable = getStateListDrawable(context, resName);
        } else {
            // Asks for RGB_565, a config with no alpha channel.
            Bitmap bitmap = getBitmap(context, resName, Bitmap.Config.RGB_565);
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
        }
        return drawable;
    }

    
    public Drawable getDrawable(Context context, String resName, int reqWidth, int reqHeight) {

        Drawable drawable = null;

        if (isStateListDrawable(resName)) {// 如果drawable res是state list
            drawable = getStateListDrawable(context, resName);
        } else {
            Bitmap bitmap = getBitmap(context, resName, reqWidth, reqHeight, Bitmap.Config.RGB_565);
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            }
        }

        return drawable;
    }

    
    public boolean hasColor(Context context, String resName) {

        if (!colorLoaded) {
            loadColors();
        }
        return colorMap.containsKey(resName);
    }

    
    public int getColor(Context context, String resName) {

        // A missing name gives 0, the same value as transparent black.
        return hasColor(context, resName) ? (colorMap.get(resName)) : 0;
    }

    
    public void destroy() {

        colorMap.clear();
        mMemoryCache.evictAll();
    }

    private void addImageToMemory(String key, Bitmap bitmap) {

        // Null bitmaps are not cached, so a failed decode is tried again on the next request.
        if ((key != null) && (bitmap != null) && (mMemoryCache.get(key) == null)) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * colorLoaded is set before parsing, so hasColor does not retry a missing or unreadable
     * colors.xml; parse errors are printed and leave whatever the parser had already added.
     */
    private synchronized boolean loadColors() {

        boolean load = false;

        colorMap.clear();

        colorLoaded = true;

        try {
            String path = getResFileAbsPath(COLOR_FILE_NAME);
            if (path != null) {
                load = XmlParserHelper.parserColorFile(path, colorMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return load;
    }

    private String getResFileAbsPath(String fileName) {

        String path = mFileThemeDir + File.separator + fileName;
        if (!isFileExists(path)) {
            path = null;
        }

        return path;
    }

    private String getImageFileAbsPath(String fileName) {

        // The first existing file wins, so bg.9.png hides bg.png, which in turn hides bg.jpg.
        String path = mFileThemeDir + File.separator + fileName + PIC_FILE_EXT_NAME_NINE;
        if (!isFileExists(path)) {
            path = mFileThemeDir + File.separator + fileName + PIC_FILE_EXT_NAME;
            if (!isFileExists(path)) {
                path = mFileThemeDir + File.separator + fileName + PIC_FILE_EXT_JPG_NAME;
                if (!isFileExists(path)) {
                    path = null;
                }
            }
        }
        return path;
    }

    private String getStateListDrawablePath(String fileName) {

        String path = mFileThemeDir + File.separator + fileName + RES_XML_EXT;
        if (!isFileExists(path)) {
            path = null;
        }
        return path;
    }

    private boolean isStateListDrawable(String fileName) {

        return getStateListDrawablePath(fileName) != null;
    }

    private boolean isFileExists(String path) {

        File file = new File(path);
        return file.exists();
    }

    /**
     * StateListDrawable checks states in the order added and takes the first match, so the empty
     * default set must come last. Pressed, selected and focused all share the pressed drawable,
     * which may be null, while a missing normal drawable becomes a transparent ColorDrawable.
     */
    protected StateListDrawable getNewStateListDrawable(Drawable drawableNormal,
            Drawable drawablePress) {

        StateListDrawable listDrawable = new StateListDrawable();
        // pressed
        listDrawable.addState(new int[] {
            android.R.attr.state_pressed
        }, drawablePress);
        // selected
        listDrawable.addState(new int[] {
            android.R.attr.state_selected
        }, drawablePress);
        // focused
        listDrawable.addState(new int[] {
            android.R.attr.state_focused
        }, drawablePress);
        // default
        if (drawableNormal == null) {
            drawableNormal = new ColorDrawable(0);
        }
        listDrawable.addState(new int[] {}, drawableNormal);
        return listDrawable;
    }

    private Drawable getStateListDrawable(Context context, String resName) {

        Drawable drawable = null;
        String fileName = resName + RES_XML_EXT;

        String filepath = getResFileAbsPath(fileName);
        ArrayList<HashMap<String, String>> stateList =
                XmlParserHelper.parserStateListDrawableFile(filepath);

        if (stateList != null) {
            int size = stateList.size();

            Drawable normalDrawable = null;
            Drawable pressedDrawable = null;
            Drawable icon;
            // An item with android:state_pressed="true" sets the pressed drawable and every other
            // item sets the normal one; a later item of the same kind overwrites an earlier one.
            for (int i = 0; i < size; i++) {
                HashMap<String, String> item = stateList.get(i);
                String value = item.get("android:state_pressed");
                String resValue = item.get("android:drawable");
                // A single item without android:drawable makes the whole state list null.
                if (resValue == null) {
                    return null;
                }
                // "@drawable/" is 10 characters long, so "@drawable/btn_bg" resolves btn_bg
                // through getDrawable, which can itself be another state list. Any other value is
                // cut after 7 characters and used as a color name, so "@color/title_bg" gives
                // title_bg.
                if (resValue.startsWith("@drawable/")) {
                    icon = getDrawable(context, resValue.substring(10));
                } else {
                    // 如果icon 是color值，
                    icon = new ColorDrawable(getColor(context, resValue.substring(7)));
                }

                if ("true".equals(value)) {
                    pressedDrawable = icon;
                } else {
                    normalDrawable = icon;
                }
            }
            drawable = getNewStateListDrawable(normalDrawable, pressedDrawable);
        }
        return drawable;
    }
}
