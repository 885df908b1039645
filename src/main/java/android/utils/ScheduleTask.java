/*
 * Reruns jobs on one shared background handler, either after a delay or when the network comes
 * back. Every instance adds itself to a static list. postTask sends a message that the handler
 * callback turns into a delayed run or a removal. handleNetWorkChanged reruns every registered job
 * once the network returns. count and maxRetry limit how often a repeat is scheduled.
 */
package android.utils;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 封装简单的定时或者网络状态变化自动执行的一次性或周期性任务
 */
public class ScheduleTask {

    /**
     * Static, so one network state governs every task.
     */
    private static boolean networkInactive;

    private JobAction myJob;

    private int timeout = 0;

    private int maxRetry = 0;

    /**
     * Raised by setJob, postJob and network restarts, and never reset.
     */
    private int count = 0;

    private static ThreadedHandler handler = ThreadedHandler.create("ScheduleTask" , Process.THREAD_PRIORITY_BACKGROUND ,
            new TaskMessageCallback());

    private static final String JOB_REPEAT = "job_repeat";

    public static final int REPEAT = 0;

    private static final int SCHECULE_REPEAT_WHAT = 1;

    private static final int SCHECULE_RESTART_TASK_WHAT = 2;

    // 所有任务
    private static List<ScheduleTask> tasks = new CopyOnWriteArrayList<ScheduleTask>();

    /**
     * Posted with a delay by postJob; it does nothing once a non-repeat post has cleared myJob.
     */
    Runnable job = new Runnable() {

        @Override
        public void run() {
            if (myJob != null) {
               myJob.runJob(ScheduleTask.this);
            }
        }
    };

    /**
     * @param timeOutSecond 定时器超时时间(秒)
     * @param maxRetry 重复执行失败的最大次数
     */
    public ScheduleTask(int timeOutSecond, int maxRetry) {
        // Seconds become milliseconds, e.g. 30 becomes 30000 for postDelayed.
        this.timeout = timeOutSecond * 1000;
        this.maxRetry = maxRetry;
        // The task stays listed, and so is rerun on network recovery, until postTask is handled
        // with repeat false.
        tasks.add(this);
    }

    /**
     * 提交任务
     *
     * @param task
     * @param repeat
     */
    public static void postTask(ScheduleTask task, boolean repeat) {
        Message message = Message.obtain();
        message.what = SCHECULE_REPEAT_WHAT;
        message.obj = task;
        message.getData().putBoolean(JOB_REPEAT, repeat);
        handler.sendMessage(message);
    }

    public static void handleNetWorkChanged(boolean isOn) {
        if (!isOn) { // 网络未连接
            networkInactive = true;
        } else {// 网络已连接
            // Only the change from off to on sends a restart; repeated reports of on do nothing.
            if (networkInactive) {
                networkInactive = false;
                Message message = Message.obtain();
                message.what = SCHECULE_RESTART_TASK_WHAT;
                handler.sendMessage(message);
            }
        }

    }

    public void setJob(JobAction job) {
        this.myJob = job;
        if (job != null) {
            this.count++;
            // Runs the job at once on the caller's thread and counts that run.
            job.runJob(ScheduleTask.this);
        }
    }

    /**
     * 启动定时器
     */
    private void postJob() {
        // Removing any pending run first keeps at most one delayed run of this task queued.
        handler.removeCallbacks(job);// 清理消息，防止重复执行
        if (myJob != null) {
            count++;
            handler.postDelayed(job, timeout);
        }
    }

    private boolean shouldRepeat() {
        // maxRetry 0 means no limit. With maxRetry 3, setJob leaves count at 1, two postJob calls
        // raise it to 3, and then 3 < 3 fails. Nothing repeats while the network is down.
        return !networkInactive && (maxRetry == 0 || count < maxRetry);
    }

    private static class TaskMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SCHECULE_REPEAT_WHAT:
                    boolean continuous = msg.getData().getBoolean(JOB_REPEAT);
                    ScheduleTask task = (ScheduleTask)msg.obj;
                    if (task != null) {
                        if (continuous) {
                            if (task.shouldRepeat()) {
                                task.postJob();
                            }
                        } else {// 不再重复，移除任务
                            tasks.remove(task);
                            task.myJob = null;
                        }
                    }
                    break;
                case SCHECULE_RESTART_TASK_WHAT:
                    // These reruns happen on the handler thread and skip both shouldRepeat and the
                    // timeout.
                    if (!networkInactive) {
                        for (ScheduleTask t : tasks) {
                            if (t != null && t.myJob != null) {
                                t.count++;
                                t.myJob.runJob(t);
                            }
                        }
                    }
                    break;
            }
            return true;
        }

    }

    public interface JobAction {
        void runJob(ScheduleTask task);
    }

}
