/*
 * Runs the client's start-up setup through one shared instance. initConfig opens the forum
 * database, starts the start-up service, creates cache folders on a background task, sends device
 * info and uploads logs. It then makes sure a usable theme style and skin are installed, unzipping
 * the configured default from assets when the saved one's files are missing. openDB and closeDB
 * share the ForumDB field.
 */
package com.torvivex.client.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvavio.mobileinfo.MDBYMobileInfoGetMobileInfo;
import com.torvivex.client.activity1434.UpdateService;
import com.torvivex.client.db.ForumDB;
import com.torvivex.client.http.DataService;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.service.StrartUpService;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.theme.ThemeLoader;
import com.torvivex.client.theme.ThemeProvider;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.FileUtil;

import java.io.File;

public class AppConfig {
	/**
	 * Name of the built-in style and skin. A saved choice with this name counts as present and
	 * needs no files copied.
	 */
	final String DEFAULT = "yellow";
	private static final AppConfig instance = new AppConfig();
	/**
	 * Stays null until openDB runs, so closeDB checks for null and can safely be called first.
	 */
	private ForumDB forumDB=null;

	private AppConfig(){}
	
	public static final AppConfig getInstance() {
		return instance;
	}
	
	/**
	 * The context must be an Activity because getMobileInfo casts it. A bad context fails only
	 * after the database is open and the start-up service has been called.
	 */
	public void initConfig(Context context) {
		this.openDB(context);
		StrartUpService.getInstance().startUp(context);
		this.createCacheFloder(context);
		this.getMobileInfo((Activity)context);
		DataService.uploadLog(context);
		this.initTheme(context);
	}
	
	/**
	 * Handles style and skin in two passes with the same shape: decide whether the saved choice is
	 * usable, and if not, install the configured default.
	 */
	private void initTheme(Context context) {
		boolean isExist = false;
		ThemeProvider themProvider = new ThemeProvider(context);
		String defaultThemeName = TorvivexConfig.getDefaultStyle();
		if (themProvider.hasUsedStyle()) {// 存过当前使用样式名
			String styleThemeName = themProvider.getCurStyleName();
			if (DEFAULT.equals(styleThemeName)) {// 默认样式无需拷贝
				isExist = true;
			} else {
				File styleConfigFile = null;
				String pathString = context.getFilesDir().getAbsolutePath()
						+ "/theme/style";
				pathString = pathString + File.separator
						+ styleThemeName;
				// A non-default style counts as installed only when
				// files/theme/style/<name>/config.xml exists. With no saved style at all, the
				// default is installed.
				pathString = pathString + File.separator + "config.xml";// 样式配置文件
				styleConfigFile = new File(pathString);
				if (styleConfigFile.exists()) {// 判断当前使用样式文件是否存在
					isExist = true;
				} else {
					isExist = false;
				}
			}
		} else {
			isExist = false;
		}
		if (!isExist) {// 如果当前使用样式的配置文件不存在
			// When the configured default is the built-in one, nothing is copied and no switch is
			// made.
			if (defaultThemeName != null && !DEFAULT.equals(defaultThemeName)) {
				// For a default style "blue", blue_style.zip is copied from assets to
				// <SD>/theme/style/blue.zip. Then files/theme/style/blue is deleted and the zip is
				// unzipped into files/theme/style.
				String assetsPath = defaultThemeName + "_style.zip";
				String outputPath = FileManager.getTorvivexSDDirPath("/theme/style")
						+ File.separator;
				boolean copyRes = FileUtil.copyAssetFile2SD(context, assetsPath, outputPath
						+ defaultThemeName + ".zip");
				String sdUnZipfilePath = outputPath + defaultThemeName + ".zip";
				String outputPathStyle = context.getFilesDir().getAbsolutePath()
						+ "/theme/style";
				// 删除原来文件
				String styleSDFolderPath = outputPathStyle + File.separator
						+ defaultThemeName;
				// The old folder is deleted and the unzip is attempted even if the copy failed.
				// The result check below then falls back to the built-in style.
				FileUtil.deleteFolder(styleSDFolderPath);
				boolean unzipRes = FileUtil.unZipFile(sdUnZipfilePath, outputPathStyle);
				// Both the copy and the unzip must succeed; otherwise the built-in style is
				// selected instead of the configured default.
				if (copyRes && unzipRes) {// 拷贝解压成功
					themProvider.switchTheme(defaultThemeName);
				} else {
					themProvider.switchTheme(DEFAULT);
				}
			}
		}

		isExist = false;
		defaultThemeName = TorvivexConfig.getDefaultSkin();
		if (themProvider.hasUsedSkin()) {// 存过当前使用皮肤名
			String skinClassName = themProvider.getCurFileThemeName();
			// A skin named after the app's own package is treated as local, like the built-in one,
			// so no config file is checked.
			if (DEFAULT.equals(skinClassName)
					|| context.getPackageName().equals(skinClassName)) {// 用本地皮肤，无需拷贝
				isExist = true;
			} else {// 其他从网络下载的皮肤
				File skinConfigFile = null;
				String pathString = context.getFilesDir().getAbsolutePath()
						+ "/theme/skin";
				pathString = pathString + File.separator + skinClassName;
				pathString = pathString + File.separator + "config.xml";
				skinConfigFile = new File(pathString);
				if (skinConfigFile.exists()) {// 判断当前使用皮肤文件是否存在
					isExist = true;
				} else {
					isExist = false;
				}
			}
		} else {
			isExist = false;
		}
		if (!isExist) {// 如果当前使用皮肤的配置文件不存在
			if (defaultThemeName != null && !DEFAULT.equals(defaultThemeName)) {
				String assetsPath = defaultThemeName + "_android.zip";
				String outputPath = FileManager.getTorvivexSDDirPath("/theme/skin")
						+ File.separator;
				boolean copyRes = FileUtil.copyAssetFile2SD(context, assetsPath, outputPath
						+ defaultThemeName + ".zip");
				String outputPathSkin = context.getFilesDir().getAbsolutePath()
						+ "/theme/skin";
				String sdUnZipfilePathSkin = outputPath + defaultThemeName
						+ ".zip";
				// 删除原来的文件
				String skinSDFolderPath = outputPathSkin + File.separator
						+ defaultThemeName;
				FileUtil.deleteFolder(skinSDFolderPath);
				boolean unzipRes = FileUtil.unZipFile(sdUnZipfilePathSkin, outputPathSkin);
				if (copyRes && unzipRes) {
					// An installed default skin is selected as a file-type skin, and the fallback
					// selects the APK-type built-in skin.
					themProvider.switchSkin(ThemeLoader.THEME_TYPE_FILE,
							defaultThemeName);
				} else {
					themProvider.switchSkin(ThemeLoader.THEME_TYPE_APK, DEFAULT);
				}
			}

		}
		themProvider.destroy();
	}
	
	
	public void checkUpdate(Context context) {
		Intent service = new Intent(context, UpdateService.class);
		service.putExtra("op", 1);
		context.startService(service);
	}
	
	public void openDB(Context context) {
		this.forumDB = new ForumDB(context);
		forumDB.openDB();
	}
	
	public void closeDB() {
		if(forumDB != null) {
			forumDB.close();
		}
	}
	
	/**
	 * The folders are created in the task's callback, and the argument passed to execute is never
	 * read. The log folder sits under the data directory and is always created; the others are
	 * created only when an SD card is present.
	 */
	public void createCacheFloder(final Context context) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(context);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer,Void,Integer>(){

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,Integer[] params) throws Exception {
				File file = new File(FileManager.getTorvivexDataDirPath(Global.LOG_PATH));
				if(!file.exists()) {
					file.mkdirs();
				}
				if(CommonUtil.hasSDCard()) {
					//建立图片缓存目录
					file = new File(FileManager.getTorvivexSDDirPath(Global.PIC_IMAGE));
					if(!file.exists()) {
						file.mkdirs();
					}
					file = new File(FileManager.getTorvivexSDDirPath(Global.TMP_PATH));
					if(!file.exists()) {
						file.mkdirs();
					}
					file = new File(FileManager.getTorvivexSDDirPath(Global.COVER_PATH));
					if(!file.exists()) {
						file.mkdirs();
					}
					file = new File(FileManager.getTorvivexSDDirPath(Global.APK_PATH));
					if(!file.exists()) {
						file.mkdirs();
					}
					file = new File(FileManager.getTorvivexSDDirPath(Global.EXPRESSION_PATH));
					if(!file.exists()) {
						file.mkdirs();
					}
					file = new File(FileManager.getTorvivexSDDirPath(Global.PHO_PATH));
					if(!file.exists()) {
						file.mkdirs();
					}
					file = new File(FileManager.getTorvivexSDDirPath(Global.PHOTO_PATH));
					if(!file.exists()) {
						file.mkdirs();
					}
				}
				return 0;
			}
			
		});
		asyncTask.execute(0);
	}
	
	public void getMobileInfo(Activity activity) {
		MDBYMobileInfoGetMobileInfo getMobileInfo = new MDBYMobileInfoGetMobileInfo(activity);
		getMobileInfo.sendMobileInfo();
	}
	
	/**
	 * Deletes only what sits directly inside the APK folder. listFiles returns null when the path
	 * cannot be listed as a directory, and File.delete does not remove non-empty subfolders.
	 */
	public void clearAPKFile() {
		if(CommonUtil.hasSDCard()) {
			File file = new File(FileManager.getTorvivexSDDirPath(Global.APK_PATH));
			if(file.exists()) {
				File[] files = file.listFiles();
				if(files != null) {
					for(File f : files) {
						f.delete();
					}
				}
			}
		}
	}
}
