/*
 * Keeps one process-wide cover image. It is fetched from the server, saved in a cover folder on
 * the SD card, and cached as JSON in the forum database under the coverPath key. getNewData posts
 * to the server in the background and passes the reply to download. download stores the first
 * image, caches the JSON only once the file size matches the advertised length, and then deletes
 * the other files in the folder. getCoverData later reads that cached JSON, checks the file again
 * and decodes a thumbnail into the shared cover field, which getCover returns.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.CoverDataBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.http.DataService;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.MD5;
import com.torvivex.client.util.TextUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 加载封面服务类
 */
public class CoverService {

	/**
	 * Eager singleton; the cover bitmap below is shared by every caller of getInstance.
	 */
	private static final CoverService instance = new CoverService();

	/**
	 * Null until getCoverData finds a complete file, and set back to null at the start of each
	 * getCoverData run.
	 */
	private Bitmap cover = null;

	private CoverService() {
	}

	public static CoverService getInstance() {
		return instance;
	}

	/**
	 * The fetch runs in a background task whose integer result is 0 on every path, so it carries
	 * no outcome.
	 */
	public void getNewData(final Context mContext) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(
				mContext);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				CoverDataBean cover = getData();

				if (cover == null) {
					return 0;
				}

				// A status "1" reply is cached as is, so getCoverData's later check for status "0"
				// fails and no cover is decoded.
				if ("1".equals(cover.getStatus())) {

					// 移除
					insertData(cover);
					return 0;
				}
				// With no entries there is no image to download, and the cache is left unchanged.
				if (cover.getData() == null || cover.getData().size() < 1) {
					return 0;
				}

				// 下载
				download(cover, mContext);

				return 0;

			}
		});
		asyncTask.execute(0);
	}

	public void getCoverData(final Handler mHandler, final Context mContext) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				mHandler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// Cleared first so that a cover from an earlier run is not kept when the cache no
				// longer yields one.
				setCover(null);

				CacheBean cBean = (CacheBean) ForumDBService
						.queryData(TorvivexConfig.getTorvivexPath("coverPath"));

				if (cBean == null) {
					return 0;
				}

				CoverDataBean cover = JsonUtil
						.parseJson2Object(cBean.getJsonData(),
								CoverDataBean.class);

				if (cover == null) {
					return 0;
				}

				// Only the first entry is used, the same entry download takes its URL and length
				// from, so both sides look at the same file.
				if ("0".equals(cover.getStatus()) && cover.getData() != null
						&& cover.getData().size() > 0) {

					String imgUrl = cover.getData().get(0).getImgUrl();

					if (TextUtil.isEmpty(imgUrl)) {
						return 0;
					}

					// The file name is the MD5 of the URL, the same name download writes to, so a
					// new URL gives a new file.
					String fName = MD5.toMD5(imgUrl);

					String fPath = FileManager.getTorvivexSDFilePath("/cover",
							fName);

					File file = new File(fPath);

					// Long.valueOf throws NumberFormatException if the length is missing or not
					// numeric.
					long length = Long.valueOf(cover.getData().get(0)
							.getImgLength());

					// The size must equal the advertised length exactly: with a length of 20480, a
					// 20480-byte file is decoded and a 10000-byte file is not.
					if (file.exists() && file.length() > 0
							&& file.length() == length) {
						String thumbPath = fPath + "_gallery_thumb";
						Bitmap bmp = null;
						File thumbFile = new File(thumbPath);
						// A thumbnail left by an earlier decode is reused. Otherwise the full file
						// is decoded, with thumbPath passed along; this is the same
						// "_gallery_thumb" name that download's cleanup keeps.
						if (thumbFile.exists()) {
							bmp = BitmapUtil.decodeFile(thumbPath);
						} else {
							bmp = TorvivexBitmapFactory.decodeFile(fPath,
									mContext, 0, 0, thumbPath);
						}
						if (bmp != null) {
							setCover(bmp);
						}
					}

				}

				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Posts the site URL and user id to the coverPath address, the same string used as the cache
	 * key by insertData and getCoverData.
	 */
	private CoverDataBean getData() {
		HashMap<String, String> postParams = new HashMap<String, String>();

		postParams.put("url", TorvivexConfig.getWebUrl());

		postParams.put("uid", TorvivexConfig.getUid());

		return (CoverDataBean) DataService.postData(
				TorvivexConfig.getTorvivexPath("coverPath"),
				CoverDataBean.class, postParams);
	}

	/**
	 * getCoverData parses the stored cover.toString() back with JsonUtil, so that string has to be
	 * the bean's JSON form.
	 */
	public void insertData(CoverDataBean cover) {

		CacheBean cBean = new CacheBean();
		cBean.setCid(TorvivexConfig.getTorvivexPath("coverPath"));
		cBean.setJsonData(cover.toString());
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("cover");
		ForumDBService.insertData(cBean);
	}

	public void download(final CoverDataBean cover, final Context mContext) {

		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(
				mContext);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				// Without an SD card nothing is downloaded, cached or cleaned up.
				if (!CommonUtil.hasSDCard()) {
					return 0;
				}

				String dirP = FileManager.getTorvivexSDDirPath("/cover");

				File dirF = new File(dirP);
				if (!dirF.exists()) {
					dirF.mkdirs();
				}

				String imgUrl = cover.getData().get(0).getImgUrl();

				if (TextUtil.isEmpty(imgUrl)) {
					return 0;
				}

				String fName = MD5.toMD5(imgUrl);

				String fPath = dirP + "/" + fName;

				File file = new File(fPath);

				long length = Long
						.valueOf(cover.getData().get(0).getImgLength());

				// Downloads only when the file is missing or shorter than the advertised length; a
				// longer file is kept and then fails the equality test below.
				if (!file.exists() || file.length() < length) {

					DownloadOptions options = new DownloadOptions.Builder().context(mContext)
							.uri(imgUrl).fPath(fPath).uri(imgUrl).build();

					file = TorvivexDownload.download(options);

				}

				// The JSON is cached only when the file length equals the advertised length, the
				// same test getCoverData repeats before decoding.
				if (file != null && file.exists() && file.length() > 0
						&& file.length() == length) {

					insertData(cover);
				}

				// 清理无用图片文件
				String thumbPath = fPath + "_gallery_thumb";

				// Every other file in the cover folder is deleted, including earlier covers and
				// their thumbnails, and this runs even when the download did not complete.
				for (File item : dirF.listFiles()) {
					if (fPath.equals(item.getPath())
							|| thumbPath.equals(item.getPath())) {
						continue;
					}
					item.delete();
				}

				return 0;
			}
		});
		asyncTask.execute(0);
	}

	public Bitmap getCover() {
		return cover;
	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}

}
