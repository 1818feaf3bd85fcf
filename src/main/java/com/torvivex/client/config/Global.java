/*
 * Holds shared constants: folder subpaths that FileManager appends to the data or SD directory,
 * preference store names, integer request codes, size limits and flag strings. UID is the only
 * mutable field, filled from the config bundle when the class loads.
 */
package com.torvivex.client.config;

public class Global {
	public static final String TORVIVEX_PATH = "/torvivex";
	/**
	 * These are the same subpaths that initTheme builds inline for installed skins and styles.
	 */
	public static final String SKIN_PATH = "/theme/skin";
	public static final String THEME_PATH = "/theme/style";
	public static final String APK_PATH = "/apk";
	public static final String COVER_PATH = "/cover";
	public static final String TMP_PATH = "/tmp";
	public static final String LOG_PATH = "/log";
	public static final String EXPRESSION_PATH="/expression";
	public static final String PHO_PATH = "/pho";
	public static final String PHOTO_PATH = "/photo";
	public static final String PIC_HEADICON = "/pic/headicon";
	public static final String PIC_IMAGE = "/pic/image";
	
	/**
	 * The cover flags use "0" for yes, while the scroll flags below use "1" for yes, so the two
	 * pairs are reversed.
	 */
	public static final String COVER_Y = "0";
	public static final String COVER_N = "1";
	public static final String SCROLL_Y = "1";
	public static final String SCROLL_N = "0";
	
	public static final String TORVIVEX_APP_XML="torvivex_app";
	public static final String LOGIN_INFO_XML = "login_info";
	public static final String SKIN_INFO_XML = "skin_info";
	public static final String UPDATE_XML = "update";
	public static final String SET_UP_XML = "set_up";
	public static final String UPLOAD_SIZE_XML = "upload_size";
	/**
	 * TorvivexConfig.getUrlPath opens a SharedPreferences file with this same name to read the CDN
	 * prefix.
	 */
	public static final String CDN_PATH_XML = "cdn_path";
	public static final String FIRST_VISIT_XML = "first_visit";
	public static final String AUTH_CODE_XML = "auth_code";
	/**
	 * Starts at 0 and is overwritten by the static block below. Static initializers run in source
	 * order, so this initializer runs before that block.
	 */
	public static int UID = 0;
	
	public static final int FROM_MAIN_LEFT_TO_LOGIN = 101;
	public static final int GET_POSTS_REQUEST_CODE = 201;
	public static final int SAVE_THREAD_REQUEST_CODE = 202;
	public static final int OPEN_POST_REQUEST_CODE = 213;
	public static final int GET_PLATESUB_REQUEST_CODE = 204;
	
	public static final int TAKE_PICTURE_REQUEST_CODE = 501;
	public static final int OPEN_PHOTO_REQUEST_CODE = 502;
	public static final int EDIT_PHOTO_REQUEST_CODE = 503;
	public static final int IMG_DESC_REQUEST_CODE = 504;
	public static final int PERSONAL_MSG_REQUEST_CODE = 505;
	public static final int LOCATION_REQUEST_CODE = 600;
	public static final int SIGN_REQUEST_CODE = 506;

	public static final int POST_THREAD_GET_PICTURE_REQUEST_CODE = 401;
	public static final int OPEN_QQLOGIN_REQUEST_CODE = 402;
	
	public static final int MYPOST_REQUEST_CODE = 310;
	public static final int MYREPLY_REQUEST_CODE = 311;
	public static final int MYFAV_REQUEST_CODE = 312;
	public static final int POST_REQUEST_CODE = 313;
	public static final int POST_THREAD_REQUEST_CODE = 313;
	public static final int REPLY_REQUEST_CODE = 314;
	public static final int GET_THREAD_DETAIL_REQUEST_CODE = 315;
	public static final int GET_FORUM_INDEX_REQUEST_CODE = 316;
	public static final int OPEN_REPLY_REQUEST_CODE = 317;
	public static final int OPEN_IMAGE_BROWSE_REQUEST_CODE = 318;
	public static final int SETUP_REQUEST_CODE = 320;
	public static final int PERSONAL_INFO_REQUEST_CODE = 321;
	public static final int USER_INFO_REQUEST_CODE = 322;
	
	//100*1024 byte
	public static final long MAX_IMG_FROM_STREAM = 102400;
	public static final long PARTIAL_DOWNLOAD_SIZE = 102400;
	public static final int UPLOAD_PIC_MAX_WIDTH = 640;
	public static final int UPLOAD_PIC_COMPRESS_QUALITY = 80;
	static {
		try {
			// A uid that is not an integer leaves UID at 0 instead of failing class loading. A
			// missing uid key still throws from the bundle, because only NumberFormatException is
			// caught.
			UID = Integer.valueOf(TorvivexConfig.getUid());
		}catch(NumberFormatException e) {}
		
	}
	
	public static final String AD = "1";
	public static final String AD_PUSH = "2";
	
	public static final String JOKE = "joke";
	public static final String TAIL = "tail";
	public static final String TAIL_TYPE = "5";  
	
    public static final String STAR = "star_fortune"; 
}
