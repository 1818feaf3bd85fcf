/*
 * Uploads the queued pictures one at a time to a configured endpoint in resumable 8 KB chunks and
 * reports progress through an UploadPicListener. uploadPic() walks the queue and skips entries
 * that are not picture items or are already uploaded (status 1). It retries each remaining picture
 * up to five times, one second apart. The per-picture uploadPic(AddPicItemBean) sends each chunk
 * on a fresh connection from getConnection. It stores the bytes sent per file name in
 * SharedPreUtil, so a retry or a later run resumes from that offset. Status values used: 1
 * uploaded, 2 failed, 3 uploading.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.UploadPicResponseBean;
import com.torvivex.client.bean.UploadPicResponseDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadPicService {

    /**
     * Chunk size: each POST carries at most 8192 bytes of the file.
     */
    public static final int BUF_SIZE = 8 * 1024;

    /**
     * Connection for the latest chunk, shared by both uploadPic methods so the outer finally can
     * disconnect it.
     */
    private HttpURLConnection conn = null;
    private Context mContext = null;

    /**
     * Built by uploadPic() and read by the per-picture upload.
     */
    private URL uri = null;
    private String uploadUrl = null;
    private UploadPicListener upListener;
    /**
     * Each entry holds its AddPicItemBean under the key "data".
     */
    public ArrayList<HashMap<String, AddPicItemBean>> queue = null;

    public UploadPicService(Context mContext, ArrayList<HashMap<String, AddPicItemBean>> linkList,
                            UploadPicListener uploadListener) {
        this.mContext = mContext;
        this.queue = linkList;
        this.upListener = uploadListener;
        // The upload path is a MessageFormat pattern filled with the uid and aid from
        // TorvivexConfig.
        uploadUrl = MessageFormat.format(TorvivexConfig.getTorvivexPath("uploadPicPath"), TorvivexConfig.getUid(), TorvivexConfig.getAid());
    }

    public boolean uploadPic() {
        try {
            // Up to five attempts to build the URL. If it still fails, the listener gets
            // onUploadPicError(null) and the method returns false.
            for (int j = 0; j < 5; j++) {
                try {
                    uri = new URL(uploadUrl);
                } catch (MalformedURLException e) {

                }
                if (uri == null) continue;
                else break;
            }
            if (uri == null) {
                upListener.onUploadPicError(null);
                return false;
            }

            // 遍历所有要上传的图片并上传
            for (int i = 0; i < queue.size(); i++) {

                HashMap<String, AddPicItemBean> map = queue.get(i);

                final AddPicItemBean addPic = map.get("data");

                if (!addPic.isAddPic()) continue;
                if (addPic.getUploadStatus() == 1) continue;

                // Five attempts per picture. An exception, a null body or a response without data
                // counts as a failed attempt and is followed by a one-second wait. Because the
                // sent byte count is saved per file name, each retry resumes after the last
                // accepted chunk.
                for (int errorCount = 0; errorCount < 5; errorCount++) {
                    // 上传图片
                    try {
                        String jsonStr = uploadPic(addPic);

                        if (jsonStr != null) {
                            UploadPicResponseBean responseBean = JsonUtil.parseJson2Object(jsonStr, UploadPicResponseBean.class);
                            if (responseBean != null && responseBean.getData() != null && responseBean.getData().size() > 0) {
                                addPic.setUploadStatus(1);
                                addPic.setImgUrl(((UploadPicResponseDataBean) responseBean.getData().get(0)).getImgUrl());
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                    Thread.sleep(1000);
                }

                // 倒数第二张图片已经上传成功
                if (i == queue.size() - 2 && addPic.getUploadStatus() == 1) {
                    // The run returns true as soon as the entry at index size-2 ends up uploaded.
                    // The check is reached only for entries not skipped above, and a loop that
                    // runs to the end returns false.
                    return true;
                }
                // 有图片上传失败
                else if (addPic.getUploadStatus() != 1) {
                    // 添加失败信息
                    addPic.setUploadStatus(2);
                    // The first picture that fails all its attempts stops the whole run, and later
                    // entries are left untouched.
                    upListener.onUploadPicError(addPic);
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
        } finally {
            // Only the most recent chunk connection can still be open here.
            if (conn != null) {
                conn.disconnect();
            }
            conn = null;
            System.gc();
        }
        return false;
    }


    /**
     * Uploads one picture starting from its saved offset. It returns the server's response body
     * once a chunk gets 200. It returns null if a chunk gets any other code or the file ends
     * without a 200.
     */
    public String uploadPic(AddPicItemBean addPic) throws Exception {
        RandomAccessFile rdmAccFileStream = null;
        InputStreamReader bufipStream = null;
        File pFile = new File(addPic.getPicPath());

        long uploadSize = 0L;
        uploadSize = SharedPreUtil.getUploadSize(mContext, pFile.getName());// 返回已保存的已传输字节数
        // Starting percentage taken from the saved offset; for example, 4096 of 16384 bytes gives
        // 25.
        int pCount = (int) (uploadSize * 100 / pFile.length());


        // 更新addPic的进度
        String progress = pCount + "%";
        addPic.setProgress(progress);
        // 设置上传状态为上传中
        addPic.setUploadStatus(3);
        // 通知界面图片开始上传
        upListener.onUploadPicStart(addPic);


        System.out.println("uploadSize==>" + uploadSize);
        try {
            rdmAccFileStream = new RandomAccessFile(pFile, "r");
            // Skipping the bytes the server already accepted is what makes the upload resume.
            rdmAccFileStream.seek(uploadSize);
            byte[] buffer = new byte[BUF_SIZE];
            int len = 0;

            BufferedOutputStream bopStream = null;

            int respCode = 0;

            // 读取文件的时候，可能读取到的字节数比要读取的字节数少，所以要循环读取，直到读取到的字节数为-1，才说明文件读取结束。
            while ((len = rdmAccFileStream.read(buffer)) != -1) {
                // 每一段数据都用新的HttpURLConnection上传
                conn = getConnection(uri, pFile, uploadSize, len);

                bopStream = new BufferedOutputStream(conn.getOutputStream());
                bopStream.write(buffer, 0, len);
                bopStream.close();
                respCode = conn.getResponseCode(); // 这一段数据的服务器响应
                // 201 means the chunk was accepted and more are expected. The offset is advanced
                // and saved before the next read, so an interruption loses at most the chunk in
                // flight.
                if (respCode == HttpURLConnection.HTTP_CREATED) {
                    conn.disconnect();
                    uploadSize += len;
                    SharedPreUtil.saveUploadSize(mContext, pFile.getName(), uploadSize);
                    // The listener hears only when the whole-number percentage changes. For
                    // example, moving from 8192 to 16384 of 20000 bytes takes it from 40 to 81.
                    int progressCount = (int) (uploadSize * 100F / pFile.length());
                    if (progressCount != pCount) {
                        pCount = progressCount;
                        // 更新addPic的进度
                        String percent = pCount + "%";
                        addPic.setProgress(percent);
                        upListener.onUploadPicProgress(addPic);
                    }
                    continue;
                } else if (respCode == HttpURLConnection.HTTP_OK) {// 上传完成

                    // 200 marks the final chunk. The body is read fully as UTF-8 and returned for
                    // the caller to parse for the image URL.
                    uploadSize += len;
                    SharedPreUtil.saveUploadSize(mContext, pFile.getName(), uploadSize);
                    addPic.setProgress("100%");

                    upListener.onUploadPicComplete(addPic);

                    StringBuilder sb = new StringBuilder();
                    char[] ch_buf = new char[4096];
                    bufipStream = new InputStreamReader(conn.getInputStream(), "utf-8");
                    int readLen = 0;

                    while ((readLen = bufipStream.read(ch_buf)) != -1) {
                        sb.append(ch_buf, 0, readLen);
                    }

                    System.out.println("response msg==>" + sb.toString());
                    return sb.toString();
                }

                // 其他响应码视为上传失败
                addPic.setUploadStatus(2);
                // The picture is marked failed here, yet the caller's retry loop may still try it
                // again and set it back to uploading.
                upListener.onUploadPicError(addPic);
                break;
            }

            return null;
        } finally {
            if (bufipStream != null) {
                try {
                    bufipStream.close();
                } catch (IOException e) {
                }
            }
            if (rdmAccFileStream != null) {
                try {
                    rdmAccFileStream.close();
                } catch (IOException e) {
                }
            }
            System.gc();
        }
    }

    /**
     * Opens the connection for one chunk. Content-Range reads "bytes start-end/total"; for
     * example, offset 8192, 8192 bytes and a 20000-byte file give "bytes 8192-16383/20000". The
     * file name, sent as Session-ID, is the only link between chunks of the same picture.
     */
    private HttpURLConnection getConnection(URL uri, File pFile, long uploadSize, long len) throws Exception {
        HttpURLConnection conn = null;
        for (int i = 0; i < 5; i++) {
            conn = (HttpURLConnection) uri.openConnection();
            if (conn != null) {
                break;
            }
        }
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "image/jpeg");
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Content-Disposition", "attachment; " + pFile.getName());
        conn.setRequestProperty("Session-ID", pFile.getName()); // 用唯一的filename作为sessionID
        StringBuilder xContentRange = new StringBuilder();
        xContentRange.append("bytes ").append(uploadSize).append("-");
        xContentRange.append(uploadSize + len - 1).append("/");
        xContentRange.append(pFile.length());
        conn.setRequestProperty("Content-Range", xContentRange.toString());
        return conn;
    }

}
