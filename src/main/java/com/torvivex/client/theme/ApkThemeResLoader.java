/*
 * Looks up theme resources by name in another installed package, resolving each name with
 * getIdentifier against the stored package name. The package's Resources are fetched once through
 * a package context and cached for all later calls. Drawable lookups fall back to a color resource
 * wrapped in a ColorDrawable, and missing colors read as 0.
 */
package com.torvivex.client.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.torvivex.client.listener.ThemeResLoader;
import com.torvivex.client.util.BitmapUtil;

public class ApkThemeResLoader implements ThemeResLoader {

    String mPackageName = null;

    Resources mResources = null;

    public ApkThemeResLoader(String packageName) {

        this.mPackageName = packageName;
    }

    
    public boolean hasBitmap(Context context, String resName) {

        // A color alone counts as a bitmap here, which matches getDrawable's fallback from
        // drawable to color.
        return hasRes(context, resName, "drawable") || hasRes(context, resName, "color");
    }

    
    public Bitmap getBitmap(Context context, String resName, Bitmap.Config config) {

        int id = getResource(context).getIdentifier(resName, "drawable", mPackageName);
        return BitmapUtil.decodeSampledBitmapFromResource(getResource(context), id, config);
    }

    
    public Bitmap getBitmap(Context context, String resName, int reqWidth, int reqHeight,
            Bitmap.Config config) {

        int id = getResource(context).getIdentifier(resName, "drawable", mPackageName);

        return BitmapUtil.decodeSampledBitmapFromResource(getResource(context), id, reqWidth,
                reqHeight, config);
    }

    
    public Drawable getDrawable(Context context, String resName) {

        return getDrawable(context, resName, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    
    public Drawable getDrawable(Context context, String resName, int reqWidth, int reqHeight) {

        Drawable drawable = null;

        int id = getResource(context).getIdentifier(resName, "drawable", mPackageName);
        // getIdentifier returns 0 when no resource of that name and type exists, so 0 means try
        // the next type; with neither type found, null is returned.
        if (id != 0) {
            drawable = getResource(context).getDrawable(id);
        } else {
            id = getResource(context).getIdentifier(resName, "color", mPackageName);
            if (id != 0) {
                int color = getResource(context).getColor(id);
                drawable = new ColorDrawable(color);
            }
        }

        return drawable;
    }

    
    public boolean hasColor(Context context, String resName) {

        return hasRes(context, resName, "color");
    }

    
    public int getColor(Context context, String resName) {

        int id = getResource(context).getIdentifier(resName, "color", mPackageName);

        // A missing color returns 0, which is also the value of fully transparent black.
        return id != 0 ? getResource(context).getColor(id) : 0;
    }

    
    public void destroy() {

    }

    private Resources getResource(Context context) {

        // Only the first caller's context is used to fill the cache; later contexts are ignored.
        if (mResources == null) {

            try {
                Context othercontext =
                        context.createPackageContext(mPackageName, Context.CONTEXT_INCLUDE_CODE);
                mResources = othercontext.getResources();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package is not installed, the app's own resources are used instead, and
                // they are still queried with mPackageName.
                mResources = context.getResources();
            }
        }

        return mResources;
    }

    private boolean hasRes(Context context, String resName, String resType) {

        int resId = getResource(context).getIdentifier(resName, resType, mPackageName);
        return resId != 0;
    }
}
