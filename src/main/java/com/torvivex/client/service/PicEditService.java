/*
 * Provides one shared instance for bitmap work. Each call builds its own task and runs the work in
 * the task's callback, then reports through the caller's Handler. createBitmap decodes a file and
 * sends message 4. rotateBitmap sends 5 with the angle, or 4098 if rotation throws. copyBitmap
 * writes the bitmap as a JPEG to a path and then sends either a thumbnail (8) or 7, followed by
 * 4098.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.config.Global;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

public class PicEditService {
    
    /**
     * Created eagerly and holds no state, so all callers share it without any setup order.
     */
    private final static PicEditService instance = new PicEditService(); 
    
    private PicEditService() {
        
    }
    
    public static PicEditService getInstance(){
        return instance;
    }
    
    public void createBitmap(Context mContext, Handler mHandler, String picPath){
        AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, mHandler);
        task.registerCallback(new TaskCallback<Integer, Void, Integer>(){

            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                // Message 4 carries whatever decodeFile returns. Nothing catches an exception
                // here, so a failed decode sends no message from this method.
                Bitmap bmp = BitmapUtil.decodeFile(picPath);
                Message msg = mHandler.obtainMessage(4);
                msg.obj = bmp;
                mHandler.sendMessage(msg);
                
                return 0;
            }});
        task.execute(0);
    }
    
    public void rotateBitmap(Context mContext, Handler mHandler, Bitmap bmp, int rotate){
        AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
        task.registerCallback(new TaskCallback<Integer, Void, Integer>(){

            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                Bitmap rBmp = null;
                try {
                    rBmp = BitmapUtil.rotateBitmap(bmp, rotate);
                    Message msg = mHandler.obtainMessage(5);
                    msg.obj = rBmp;
                    // arg1 echoes the requested angle so the receiver knows which rotation the
                    // bitmap in obj reflects.
                    msg.arg1 = rotate;
                    mHandler.sendMessage(msg);
                }catch (Exception e) {
                    // On any exception, 4098 replaces message 5 and the caller gets no bitmap.
                    mHandler.sendEmptyMessage(4098);
                }finally {
                    if (bmp != null && rBmp != bmp) {
                    }
                    System.gc();
                }
                return 0;
            }});
        task.execute(0);
    }
    
    public void copyBitmap(Context mContext, Handler mHandler, String picPath, Bitmap bmp,final boolean needThumb){
        AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
        task.registerCallback(new TaskCallback<Integer, Void, Integer>(){

            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                File file = new File(picPath);
                FileOutputStream output = null;
                
                try{ 
                    output = new FileOutputStream(file);
                    // Writes over the file at picPath with JPEG data at
                    // Global.UPLOAD_PIC_COMPRESS_QUALITY.
                    bmp.compress(Bitmap.CompressFormat.JPEG, Global.UPLOAD_PIC_COMPRESS_QUALITY, output);
                    if(needThumb){
                        // The thumbnail size is the add_pic_item_w dimension, resolved to pixels
                        // for the current screen density.
                        Bitmap thump = BitmapUtil.createThumbByBitmap(bmp, mContext.getResources().getDimensionPixelSize(R.dimen.add_pic_item_w));
                        Message thumb_msg = mHandler.obtainMessage(8);
                        thumb_msg.obj = thump;
                        mHandler.sendMessage(thumb_msg);
                    }else{
                        mHandler.sendEmptyMessage(7);
                    }
                } finally { 
                    // This block always runs. On success it sends 4098 after 7 or 8. If opening or
                    // compressing throws, it sends 4098 alone, and the exception still propagates
                    // after the stream is closed.
                    if (output != null) { 
                        output.flush();
                        output.close(); 
                    } 
                    
                    System.gc();
                    mHandler.sendEmptyMessage(4098);
                }
                
                return 0;
            }});
        
        task.execute(0);
    }

}
