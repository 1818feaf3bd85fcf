/*
 * Keeps app state in several private SharedPreferences files through static helpers that open the
 * named file on every call: update details, a first-visit marker, login fields, per-file upload
 * byte counts, settings, and an "auth_code" file shared by the captcha data, charset, cookie and
 * referer. Writers use commit(), which writes synchronously. Readers build new bean objects whose
 * unsaved fields come back as default strings. Because several helpers share the "auth_code" and
 * "set_up" files, clearing or writing one key there can change what other getters return.
 */
package com.torvivex.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.torvivex.client.bean.AuthData;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.config.TorvivexConfig;

/*
 * SharedPreferences存储/取出数据 
 */
public class SharedPreUtil {
    
    //保存版本升级数据
    public static void saveUpdateData(Context context, UpdateBean updateBean) {
        SharedPreferences spf = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        edit.putString("neekUpdate", updateBean.getNeekUpdate());
        edit.putString("updateUrl", updateBean.getUpdateUrl());
        edit.putString("versionCode", updateBean.getVersionCode());
        edit.putString("versionShow", updateBean.getVersionShow());
        edit.putString("fileSize", updateBean.getFileSize());
        edit.putString("fileName", updateBean.getFileName());
        edit.putString("content", updateBean.getContent());
        // commit() blocks until the data is written; its boolean result is dropped, so a failed
        // write goes unnoticed by callers.
        edit.commit();
    }

    //获取版本升级数据
    public static UpdateBean getUpdateData(Context context) {
        SharedPreferences spf = context.getSharedPreferences("update", Context.MODE_PRIVATE);
        
        UpdateBean updateBean = new UpdateBean();
        // Keys must match those written in saveUpdateData; with nothing saved yet, every field of
        // the returned bean is the empty string.
        updateBean.setNeekUpdate(spf.getString("neekUpdate", ""));
        
        updateBean.setUpdateUrl(spf.getString("updateUrl", ""));
        updateBean.setVersionCode(spf.getString("versionCode", ""));
        updateBean.setVersionShow(spf.getString("versionShow", ""));
        updateBean.setFileSize(spf.getString("fileSize", ""));
        updateBean.setFileName(spf.getString("fileName", ""));
        updateBean.setContent(spf.getString("content", ""));
        
        return updateBean;
    }
    
    //记录已访问及当前版本
    public static void setFirstVisit(Context context) {
        SharedPreferences spf = context.getSharedPreferences("first_visit", 
                Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        // Storing the current version code next to the flag is what lets isFirstVisit report true
        // again after an upgrade.
        edit.putBoolean("firstVisit", false);
        edit.putInt("previousVersion", 
                AppInfoUtil.getVersionCode(context));
        edit.commit();
    }
    
    //判断是否第一次访问
    public static boolean isFirstVisit(Context context) {
        SharedPreferences spf = context.getSharedPreferences("first_visit", 
                Context.MODE_PRIVATE);
        boolean firstVisit = spf.getBoolean("firstVisit", true);
        int previousVersion = spf.getInt("previousVersion", -1);
        int currentVersion = AppInfoUtil.getVersionCode(context);
        // With nothing stored, firstVisit is true and previousVersion is -1, so the result is
        // true. After setFirstVisit at version code 5, it is false while the code stays 5 and true
        // again once the installed code is 6.
        return firstVisit || (currentVersion > previousVersion);
    }
    
    //保存登录信息
    public static void saveLoginInfo(Context context, LoginData loginData) {
        SharedPreferences spf = context.getSharedPreferences("login_info", 
                Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        edit.putString("messageText", loginData.getMessageText());
        edit.putString("nick", loginData.getNick());
        edit.putString("uid", loginData.getUid());
        edit.putString("usergroup", loginData.getUsergroup());
        edit.putString("success", loginData.getSuccess());
        edit.putString("webcharset", loginData.getWebcharset());
        edit.putString("username", loginData.getUsername());
        edit.putString("password", loginData.getPassword());
        edit.putString("userSpaceUrl", loginData.getUserSpaceUrl());
        edit.commit();
    }
    
    //获取登录信息
    public static LoginData getLoginInfo(Context context) {
        SharedPreferences spf = context.getSharedPreferences("login_info", 
                Context.MODE_PRIVATE);
        // The same keys as saveLoginInfo are read back, each defaulting to the empty string when
        // no login was saved.
        LoginData loginData = new LoginData();
        loginData.setNick(spf.getString("nick", ""));
        loginData.setUid(spf.getString("uid", ""));
        loginData.setUsergroup(spf.getString("usergroup", ""));
        loginData.setSuccess(spf.getString("success", ""));
        loginData.setWebcharset(spf.getString("webcharset", ""));
        loginData.setUsername(spf.getString("username", ""));
        loginData.setPassword(spf.getString("password", ""));
        loginData.setUserSpaceUrl(spf.getString("userSpaceUrl", ""));
        return loginData;
    }
    
    //清除登录信息
    public static boolean clearLoginInfo(Context context) {
        SharedPreferences spf = context.getSharedPreferences("login_info", 
                Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        // username is not blanked here, so getLoginInfo still returns it after a clear; the
        // password is. The return value is the commit result.
        edit.putString("messageText", "");
        edit.putString("nick", "");
        edit.putString("uid", "");
        edit.putString("usergroup", "");
        edit.putString("success", "");
        edit.putString("webcharset", "");
        edit.putString("password", "");
        edit.putString("userSpaceUrl", "");
        return edit.commit();
    }
    
    //保存上传文件大小
    public static void saveUploadSize(Context context, String fileName, long uploadSize) {
        SharedPreferences spf = context.getSharedPreferences("upload_size", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        // The file name itself is the key, so two uploads with the same name share one counter and
        // the later save overwrites the earlier one.
        edit.putLong(fileName, uploadSize);
        edit.commit();
    }
    
    //获取上传文件大小
    public static long getUploadSize(Context context, String fileName) {
        SharedPreferences spf = context.getSharedPreferences("upload_size", Context.MODE_PRIVATE);
        long uploadSize = 0L;
        try {
            // getLong throws ClassCastException if this key holds a value of another type; that
            // case is treated as 0, the same as an absent key.
            uploadSize = spf.getLong(fileName, 0L);
        }catch (ClassCastException e) {
            uploadSize = 0L;
        }
        return uploadSize;
    }
    
    //清除文件上传大小
    public static void clearUploadSize(Context context, String fileName) {
        SharedPreferences spf = context.getSharedPreferences("upload_size", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        // Only this file's entry is removed; the no-argument overload below wipes the whole
        // upload_size file.
        edit.remove(fileName);
        edit.commit();
    }
    
    //清除所有上传大小
    public static void clearUploadSize(Context context) {
        SharedPreferences spf = context.getSharedPreferences("upload_size", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        edit.clear();
        edit.commit();
    }
    
  //获取皮肤信息
    public static String getSkinInfo(Context context, String key) {
        SharedPreferences spf = context.getSharedPreferences("skin_info", Context.MODE_PRIVATE);
        // No method in this class writes to skin_info, so the result is "" unless some other code
        // has stored the key.
        return spf.getString(key, "");
    }
    
    //保存设置信息
    public static void saveSetUpInfo(Context context, String key, String value) {
        // The set_up file also holds "tx_size" and "float_side", so passing either as the key here
        // overwrites those settings.
        SharedPreferences spf = context.getSharedPreferences("set_up", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        edit.putString(key, value);
        edit.commit();
    }
    
    //获取设置信息
    public static String getSetUpInfo(Context context, String key) {
        SharedPreferences spf = context.getSharedPreferences("set_up", Context.MODE_PRIVATE);
        return spf.getString(key, "");
    }
    
    //保存内容字体设置
    public static void saveDetailTxContentSize(Context context, String contentSize) {
        SharedPreferences spf = context.getSharedPreferences("set_up", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        edit.putString("tx_size", contentSize);
        edit.commit();
    }
    
  //获取内容字体设置
    public static String getDetailTxContentSize(Context context) {
        SharedPreferences spf = context.getSharedPreferences("set_up", Context.MODE_PRIVATE);
        // Unlike the other string getters, the default here is "m" rather than "".
        return spf.getString("tx_size", "m");
    }
    
    //保存悬浮窗口停靠位置
    public static void saveFloatSide(Context context, String floatSide) {
        SharedPreferences spf = context.getSharedPreferences("set_up", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        // There is no dedicated getter; getSetUpInfo(context, "float_side") reads this value back,
        // returning "" when it was never saved.
        edit.putString("float_side", floatSide);
        edit.commit();
    }
    
    //保存登录验证码
    public static void saveAuthCode(Context context, AuthData authData) {
        SharedPreferences spf = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        edit.putString("formhash", authData.getFormhash());
        edit.putString("referer", authData.getReferer());
        edit.putString("sechash", authData.getSechash());
        edit.putString("loginurl", authData.getLoginurl());
        edit.putString("imgurl", authData.getImgurl());
        // This is the same key that saveWebcharset writes, so whichever call runs last decides
        // what getWebcharset returns. The login_info file keeps a separate webcharset value.
        edit.putString("webcharset", authData.getWebcharset());
        edit.commit();
    }
    
  //获取登录验证码
    public static AuthData getAuthCode(Context context) {
        SharedPreferences spf = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
        AuthData authData = new AuthData();
        authData.setFormhash(spf.getString("formhash", ""));
        authData.setReferer(spf.getString("referer", ""));
        authData.setSechash(spf.getString("sechash", ""));
        authData.setLoginurl(spf.getString("loginurl", ""));
        authData.setImgurl(spf.getString("imgurl", ""));
        // The charset falls back to "utf-8" when absent; every other captcha field falls back to
        // "".
        authData.setWebcharset(spf.getString("webcharset", "utf-8"));
        return authData;
    }
    
    //保存编码
    public static void saveWebcharset(Context context, String webcharset) {
        SharedPreferences spf = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        edit.putString("webcharset", webcharset);
        edit.commit();
    }
    
    //获取编码
    public static String getWebcharset(Context context) {
        SharedPreferences spf = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
        return spf.getString("webcharset", "utf-8");
    }
    
    //保存Cookie信息
    public static void saveCookie(Context context, String cookie) {
        // A null, empty or literal "null" cookie is ignored, leaving any previously stored cookie
        // in place.
        if(null == cookie || "".equals(cookie) || "null".equals(cookie)) {
            return;
        }
        SharedPreferences spf = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        edit.putString("cookie", cookie);
        edit.commit();
    }
    
    //获取Cookie信息
    public static String getCookie(Context context) {
        SharedPreferences spf = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
        return spf.getString("cookie", "");
    }
    
    public static boolean clearCookie(Context context) {
        SharedPreferences spf = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        // clear() empties the whole auth_code file, not only the cookie. Captcha fields, the
        // charset (back to "utf-8") and the request referer (back to the configured site address)
        // are reset as well. The commit result is returned.
        edit.clear();
        return edit.commit();
    }
    
    //保存请求来源页面
    public static void saveReferer(Context context, String referer) {
        SharedPreferences spf = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
        Editor edit = spf.edit();
        // Stored as "requestReferer", which is separate from the captcha "referer" key written by
        // saveAuthCode.
        edit.putString("requestReferer", referer);
        edit.commit();
    }
    
    //获取请求来源页面
    public static String getReferer(Context context) {
        SharedPreferences spf = context.getSharedPreferences("auth_code", Context.MODE_PRIVATE);
        // With no saved referer, the site address from TorvivexConfig is used.
        return spf.getString("requestReferer", TorvivexConfig.getWebUrl());
    }
}
