/*
 * Switches the app's skin or style in two steps across threads. switchSkin or switchStyle posts
 * 257 to show a progress dialog, and then a worker thread prepares the files; for skins this means
 * unzipping name.zip from the SD theme folder into the app's files directory and checking for
 * config.xml. The worker posts 259 or 260 back to the handler, which applies the change through
 * ThemeResManager's loader and then posts 258 to close the dialog; 261 and 262 close it with an
 * error toast. The singleton, the static manager and mContext are shared, and each call overwrites
 * mContext.
 */
package com.torvivex.client.theme;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.FileUtil;

import java.io.File;

public class SwitchThemeUtil {

    // 单例模式
    public static SwitchThemeUtil _instance = null;

    protected static ThemeResManager mThemeResMgr = null;

    final String CONFIG_FILE = "config.xml";

    Context mContext = null;

    ProgressDialog mSwitchThemeDialog = null;

    /**
     * Created on the first call and then held in the static field; the handler field is built
     * along with it.
     */
    public static SwitchThemeUtil getInstance() {
        if (_instance == null) {
            _instance = new SwitchThemeUtil();
        }
        return _instance;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the instance, so
     * getInstance must first run on a thread with a looper, normally the main thread, for the
     * dialog and toasts to work.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 257:
                    showDialog();
                    break;
                case 258:
                    dimisssDialog();
                    break;
                case 259:
                    String apply = (String) msg.obj;
                    int type = msg.arg1;
                    // Applying runs on the handler's thread, and 258 is queued after it, so the
                    // dialog closes only once switchTheme returns.
                    mThemeResMgr.getThemeLoader().switchTheme(mContext, type, apply);
                    mHandler.sendEmptyMessage(258);

                    break;
                case 260:
                    String name = (String) msg.obj;
                    mThemeResMgr.getThemeLoader().switchStyle(name);
                    mHandler.sendEmptyMessage(258);

                    break;
                case 261:
                    dimisssDialog();
                    Toast.makeText(mContext, "主题版本过低,使用失败,请下载最新版本主题", Toast.LENGTH_SHORT).show();
                    break;
                case 262:
                    dimisssDialog();
                    Toast.makeText(mContext, "使用主题失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void showDialog() {
        // 显示进度对话框
        mSwitchThemeDialog = ProgressDialog.show(mContext, "", "努力切换中...");
        mSwitchThemeDialog.show();
    }

    private void dimisssDialog() {
        // Guards against a dismiss that arrives before any dialog was shown.
        if (mSwitchThemeDialog != null) {
            mSwitchThemeDialog.dismiss();
        }
    }

    /**
     * 切换主题
     * 
     * @param context
     * @param type
     * @param themeName
     */
    public void switchSkin(final Context context, final int type, final String themeName) {
        if (SwitchThemeUtil.mThemeResMgr == null) {
            SwitchThemeUtil.mThemeResMgr = ThemeResManager.getInstance(context);
        }
        String curTheme = SwitchThemeUtil.mThemeResMgr.getThemeLoader().getThemeName();

        // A null current theme counts as "yellow", so asking for yellow in that case does nothing.
        if (themeName.equals(curTheme) || (themeName.equals("yellow") && curTheme == null)) {
            Toast.makeText(context, "不需要切换主题", Toast.LENGTH_SHORT).show();
            return;
        }
        // mContext must be set before 257 is posted, because showDialog and the later apply step
        // both read it.
        mContext = context;
        mHandler.sendEmptyMessage(257);

        new Thread() {

            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Only file themes need unpacking; other types go straight to message 259.
                if (type == ThemeLoader.THEME_TYPE_FILE) {
                    String themePath =
                            FileManager.getTorvivexSDDirPath("/theme/skin");
                    String sourcePath = themePath + File.separator + themeName + ".zip";

                    String basePath =
                            FileManager
                                    .getTorvivexDataDirPath("/theme/skin");
                    // The unzip target is the app's internal files directory; the FileManager
                    // value above is replaced.
                    basePath =
                            mContext.getFilesDir().getAbsolutePath()
                                    + "/theme/skin";
                    // The archive must unpack into a folder named after the theme: for "red",
                    // red.zip in the SD theme/skin folder is expected to yield
                    // <files>/theme/skin/red/config.xml. Any existing folder of that name is
                    // deleted first, so old files do not mix with new ones.
                    String destPath = basePath + File.separator + themeName;
                    // 删除原有文件夹
                    FileUtil.deleteFolder(destPath);
                    boolean result = FileUtil.unZipFile(sourcePath, basePath);
                    if (!result) {
                        // 解压失败
                        mHandler.sendEmptyMessage(262);
                        return;
                    }
                    String configPath = destPath + File.separator + CONFIG_FILE;
                    boolean hasConfig = new File(configPath).exists();
                    if (!hasConfig) {
                        // 删除无效主题
                        FileUtil.deleteFolder(destPath);
                        // Without config.xml the theme is rejected, and both the unpacked folder
                        // and the source zip are removed before 261 reports the failure.
                        FileUtil.deleteFolder(sourcePath);
                        mHandler.sendEmptyMessage(261);
                        return;
                    }
                }
                // sendToTarget delivers to mHandler, so the apply step runs on the handler's
                // thread and not on this worker.
                Message msg = mHandler.obtainMessage();
                msg.what = 259;
                msg.obj = themeName;
                msg.arg1 = type;
                msg.sendToTarget();
            }
        }.start();
    }

    // 风格
    public void switchStyle(final Context context, final String name) {
        if (SwitchThemeUtil.mThemeResMgr == null) {
            SwitchThemeUtil.mThemeResMgr = ThemeResManager.getInstance(context);
        }
        // Compares against the current style name, with the same rule as switchSkin that a null
        // name means yellow.
        String curTheme = SwitchThemeUtil.mThemeResMgr.getThemeLoader().getCurStyleName();

        if (name.equals(curTheme) || (name.equals("yellow") && curTheme == null)) {
            Toast.makeText(context, "不需要切换样式", Toast.LENGTH_SHORT).show();
            return;
        }
        mContext = context;
        mHandler.sendEmptyMessage(257);

        new Thread() {

            @Override
            public void run() {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Only the "blue" style is unpacked, into the app's files directory under
                // theme/style; 260 is posted whatever unZipFile returns.
                if ("blue".equals(name)) {
                    String themePath =
                            FileManager.getTorvivexSDDirPath("/theme/style");
                    String sourcePath = themePath + File.separator + name + ".zip";

                    String basePath =
                            FileManager
                                    .getTorvivexDataDirPath("/theme/style");
                    basePath =
                            mContext.getFilesDir().getAbsolutePath()
                                    + "/theme/style";
                    String destPath = basePath + File.separator + name;
                    // 删除原有文件夹
                    FileUtil.deleteFolder(destPath);
                    FileUtil.unZipFile(sourcePath, basePath);
                }
                Message msg = mHandler.obtainMessage();
                msg.what = 260;
                msg.obj = name;
                msg.sendToTarget();
            }
        }.start();
    }

}
