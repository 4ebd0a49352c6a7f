/*
 * Base Handler for UI components that follow one download task. Messages with what 1 report the
 * task's current percent and what 2 report its current state, each read from the task when the
 * message is handled. Equality and hash code come from the task, so listeners for the same task
 * compare equal.
 */
package com.telmemex.assistant.mobile.market.download;

import android.os.Handler;
import android.os.Message;

import com.telmemex.assistant.mobile.market.util.LogUtil;

/**
 * 下载队列UI界面监听
 */
public abstract class TaskListener extends Handler {
    static String TAG = "DownloadTaskListener";

    /**
     * Values are read from this task when a message arrives, not from the message itself; with a
     * null task every message is ignored.
     */
    DownloadTask task = null;

    /**
     * 构造函数
     *
     * @param task DownloadTask
     */
    public TaskListener(DownloadTask task) {
        super();
        this.task = task;
    }

    /**
     * 状态变更时回调
     *
     * @param state 下载任务的新状态
     */
    public abstract void onStateChanged(int state);

    /**
     * 下载任务的进度条
     *
     * @param percent 下载的进度
     */
    public abstract void onPercentChanged(int percent);

    /**
     * Two listeners are equal when their tasks are equal, whatever their subclass, so a collection
     * keyed on listeners holds at most one per task.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof TaskListener) {
            TaskListener listener = (TaskListener) o;
            result = this.task.equals(listener.task);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return this.task.hashCode();
    }

    @Override
    public void handleMessage(Message msg) {
        if (task == null)
            return;
        // Any other what value is ignored.
        switch (msg.what) {
            case 1:
                this.onPercentChanged(task.percent);
                LogUtil.d(TAG, "handleMessage:" + task.name + ",percent:" + task.percent);
                break;
            case 2:
                this.onStateChanged(task.state);
                break;
        }
    }
}
