package com.torvivex.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.config.Global;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.manager.SharedPreManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Miscellaneous helpers: storage, screen size, user agent, POST params, links and quitting.
 */
public class CommonUtil {

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** Screen width in px. */
	public static int getWidthPx(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	/** Screen height in px. */
	public static int getHeightPx(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	/** Width of the app area: the whole screen width. */
	public static int getAppWidthPx(Activity activity) {
		return getWidthPx(activity);
	}

	/** Height of the app area as measured by the splash (prefs torvivex_app/app_height), else the screen height. */
	public static int getAppHeightPx(Activity activity) {
		// 0 means no height has been stored yet; any positive stored value wins over the display
		// metric.
		int h = activity.getSharedPreferences(Global.TORVIVEX_APP_XML, Context.MODE_PRIVATE)
				.getInt(SharedPreManager.APP_HEIGHT, 0);
		return h > 0 ? h : getHeightPx(activity);
	}

	/** The WebView user agent; works off the main thread and builds no WebView. */
	public static String _getDefaultUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	/** One form field per map entry. */
	public static List<NameValuePair> constructPostParams(HashMap<String, String> params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Fields come in HashMap iteration order, not insertion order; a null value is passed on
		// as it is.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/** File path of a MediaStore image Uri, or null when it has none. */
	public static String uri2path(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// The provider may give no cursor at all, for example for a Uri it does not serve.
		if (cursor == null) {
			return null;
		}
		try {
			// Only the DATA column was asked for, so it is index 0. The cursor is closed even when
			// reading fails.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** A link tapped in a page: forum links open as a thread, others in the browser. */
	public static void overrideUrlLoadType(Activity activity, String url) {
		Intent intent;
		String webUrl = TorvivexConfig.getWebUrl();
		// Only links starting with the configured forum URL open in the app. With no configured
		// URL, every link goes to the browser.
		if (url != null && webUrl != null && webUrl.length() > 0 && url.startsWith(webUrl)) {
			intent = new Intent(activity, ThreadDetailActivity.class);
			intent.putExtra("urls", url);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		// Starting an activity throws when nothing can handle the link, for example an unknown
		// scheme; the tap is then ignored.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/** Quits the app: closes every activity of the task. */
	public static void exitOS(Context context) {
		// A non-Activity context has no task to finish, so the call does nothing then.
		if (context instanceof Activity) {
			((Activity) context).finishAffinity();
		}
	}
}
