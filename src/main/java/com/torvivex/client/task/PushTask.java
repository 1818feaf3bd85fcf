/*
 * A timer task that on each run calls push(1) on the PushService singleton, then push(0) unless
 * the saved push switch is off; it keeps its handler and timing values so reset can schedule an
 * identical new task.
 */
package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.service.PushService;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.Tm;

import java.util.TimerTask;

public class PushTask extends TimerTask {

    private long delay;

    private long period;

    private Context cx = null;

    private Tm tm = null;

    private Handler mHandler;

    public PushTask(Context cx, Handler handler, Tm tm, long delay, long period) {
        this.cx = cx;
        this.tm = tm;
        this.mHandler = handler;
        this.delay = delay;
        this.period = period;
    }

    public void run() {
        PushService.getInstance().push(1);
        // 推送开关未关闭时进行推送
        if (!("false".equals(SharedPreUtil.getSetUpInfo(cx, "push_on_off")))) {
            PushService.getInstance().push(0);
        }
    }

    private void reset() {
        // 新建任务，重新开始一轮调度
        PushTask task = new PushTask(cx, mHandler, tm, delay, period);

        tm.schedule(task, delay, period);
    }
}
