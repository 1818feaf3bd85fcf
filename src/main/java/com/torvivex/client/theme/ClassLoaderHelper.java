/*
 * Loads a named class from a dex or apk path with a DexClassLoader whose optimized output lives in
 * the app cache under /theme/dex. It then builds an instance through the class's (Context, String)
 * constructor, passing the xml path. The loader is kept in static fields and reused while the same
 * path is requested. The reflection failures it catches are printed and give a null result.
 */
package com.torvivex.client.theme;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ClassLoaderHelper {
    private static final String DEX_FILE_NAME = "leftframe.dex";

    private static final String DEX_IN_CACHE_PATH = "/theme/dex";

    private static DexClassLoader dexLoader = null;

    // The dex path dexLoader was built from; another path (another style) builds a new loader.
    private static String dexLoaderPath = null;

    public static Object loadDexFromSDcard(Context context, String dexPath, String clazzName,
            String xmlPath) {
        Object o = null;

        String cacheDir =
                context.getCacheDir().getAbsolutePath();
        String optimizedDirectory = cacheDir + DEX_IN_CACHE_PATH;

        File file;
        file = new File(optimizedDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Reuse needs both an existing loader and the same path string; the parent loader is the
        // app's own class loader.
        if (dexLoader == null || !dexPath.equals(dexLoaderPath)) {
            dexLoader =
                    new DexClassLoader(dexPath, optimizedDirectory, null, context.getClassLoader());
            dexLoaderPath = dexPath;
        }

        Class<?> clazz;
        try {
            clazz = dexLoader.loadClass(clazzName);
            File dexFile =
                    new File(optimizedDirectory + File.separator + DEX_FILE_NAME);
            if (dexFile.exists()) {
                dexFile.delete();
            }

            // getConstructor finds only a public constructor taking exactly (Context, String); any
            // other shape ends in NoSuchMethodException and a null result.
            Constructor<?> constructor = clazz.getConstructor(Context.class, String.class);
            o = constructor.newInstance(context, xmlPath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return o;
    }
}
