/*
 * Fetches a verification-code descriptor from the server on a background task, saves its cookie,
 * code data and web charset in shared preferences, and reports to the caller's Handler with a
 * fixed series of messages: 4100 with the code data, 16 or 17 about questions, then 4 with a 0 or
 * 1 flag. A missing reply or a status other than "0" posts only 5. When an image is needed,
 * getData starts getVcodeImageData, a second background task that downloads the picture, scales it
 * to the configured width and posts it as message 6. Because that task runs on its own, message 6
 * can arrive before or after message 4.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.AuthCode;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class VcodeService {

    private Context mContext;

    public VcodeService(Context context) {
        this.mContext = context;
    }

    /**
     * Runs the request off the caller's thread; results go back only through mHandler, so the
     * Handler decides which thread handles them.
     */
    public void getData(final Handler mHandler) {
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(this.mContext);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
                    throws Exception {
                String vcodeUrl =
                        MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "seccodePath"),
                                TorvivexConfig.getWebType());
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("url", TorvivexConfig.getWebUrl());
                // The stored cookie goes with the request, and on success the reply's cookie
                // replaces it, carrying the session between calls.
                postParams.put("cookie", SharedPreUtil.getCookie(mContext));
                AuthCode authCode =
                        (AuthCode) DataService.postData(vcodeUrl, AuthCode.class, postParams);
                // Success needs a reply, status "0" and data; anything else, including a null
                // reply, ends with message 5 and saves nothing.
                if (authCode != null && "0".equals(authCode.getStatus())
                        && authCode.getData() != null) {
                    // 保存cookie
                    SharedPreUtil.saveCookie(mContext, authCode.getCookie());
                    // 保存客户端验证码
                    SharedPreUtil.saveAuthCode(mContext, authCode.getData());
                    SharedPreUtil.saveWebcharset(mContext, authCode.getData().getWebcharset());
                    Message d_msg = mHandler.obtainMessage();
                    d_msg.what = 4100;
                    d_msg.obj = authCode.getData();
                    mHandler.sendMessage(d_msg);

                    // 如果有多个问题
                    Message q_msg = mHandler.obtainMessage();
                    // Only two or more questions count as several: a null list, an empty list or a
                    // single question all give 17 with no object.
                    if (authCode.getData().getQuestions() != null
                            && authCode.getData().getQuestions().size() > 1) {
                        q_msg.what = 16;
                        q_msg.obj = authCode.getData().getQuestions();
                    } else {
                        q_msg.what = 17;
                    }
                    mHandler.sendMessage(q_msg);

                    Message msg = mHandler.obtainMessage();
                    msg.what = 4;
                    // A sechash of "none" means there is no image code, so the flag is 1 and
                    // nothing is downloaded; any other value gives flag 0 and starts the image
                    // task with the reply's image URL and referer.
                    if ("none".equals(authCode.getData().getSechash())) {
                        msg.obj = 1;
                    } else {
                        msg.obj = 0;
                        getVcodeImageData(mHandler, authCode.getData().getImgurl(), authCode
                                .getData().getReferer());
                    }
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(5);
                }
                // The return value is always 0; success or failure is told only through the
                // messages above.
                return 0;
            }

        });
        asyncTask.execute(new Integer[] {
            0
        });
    }

    /**
     * 获取用户验证码图片
     * 
     * @param mHandler
     * @param url
     * @param referer
     */
    public void getVcodeImageData(final Handler mHandler, final String url, final String referer) {
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(this.mContext);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
                    throws Exception {
                // Message 6 is sent in both branches, carrying either the placeholder image or the
                // scaled download.
                Message msg = mHandler.obtainMessage();
                msg.what = 6;
                Bitmap bitmap =
                        HttpDataUtil.getVcodeImageData(mContext, url, referer,
                                CommonUtil._getDefaultUserAgent(mContext));
                // 验证码获取失败
                if (bitmap == null) {
                    // A failed download is replaced by the bundled novcode image, which is posted
                    // unscaled.
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.novcode);
                    msg.obj = bitmap;
                } else {
                    int bw = bitmap.getWidth();
                    int bh = bitmap.getHeight();
                    int nw = mContext.getResources().getDimensionPixelSize(R.dimen.vcode_img_w);
                    // The height keeps the aspect ratio using integer division: a 100x33 image
                    // with a 150-pixel target gives nh = 4950/100 = 49, so scaleWidth is 1.5 and
                    // scaleHeight is about 1.485.
                    int nh = (nw * bh) / bw;
                    // 计算缩放比例
                    float scaleWidth = (float) nw / bw;
                    float scaleHeight = (float) nh / bh;
                    // 取得想要缩放的matrix参数
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    // 得到新的图片
                    Bitmap nBitmap =
                            Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true);
                    msg.obj = nBitmap;
                }
                mHandler.sendMessage(msg);
                return 0;
            }

        });
        asyncTask.execute(new Integer[] {
            0
        });
    }

}
