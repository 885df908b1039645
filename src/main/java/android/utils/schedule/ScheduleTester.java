/*
 * Exercises ScheduleTask by creating four tasks whose jobs each log and post their own task again
 * through ScheduleTask.postTask. It also toggles ScheduleTask.handleNetWorkChanged: false from
 * task two's second run, and true ten seconds after startTasks.
 */
package android.utils.schedule;

import android.os.Handler;
import android.util.Log;
import android.utils.ScheduleTask;

/**
 * Note: this class is used for ScheduleTask's test.
 *
 */

public class ScheduleTester {

    public void startTasks() {
        // This job posts the task it receives; the other jobs post their captured final variable.
        new ScheduleTask(3,3).setJob(new ScheduleTask.JobAction() {
            int count = 0;
            @Override
            public void runJob(ScheduleTask st) {
                count++;
                Log.e("", "=====================task==========repeatTask "+count);
                ScheduleTask.postTask(st, true);

            }
        });

        final ScheduleTask st1 = new ScheduleTask(3,5);
        st1.setJob(new ScheduleTask.JobAction() {
            @Override
            public void runJob(ScheduleTask st) {
                Log.e("", "============================task1==========repeatTask ");
                // Only this job passes false to postTask; the other three pass true.
                ScheduleTask.postTask(st1, false);

            }
        });

        final ScheduleTask st2 = new ScheduleTask(3, 8);
        st2.setJob(new ScheduleTask.JobAction() {
            int count = 0;
            @Override
            public void runJob(ScheduleTask st) {
                count++;
                Log.e("", "===================task2==========repeatTask "+count + ", task2: " + st2);
                ScheduleTask.postTask(st2, true);

                if (count == 2) {
                    // Runs once, on this job's second run, since count only grows.
                    ScheduleTask.handleNetWorkChanged(false);
                }
            }
        });

        final ScheduleTask st3 = new ScheduleTask(3, 8);
        st3.setJob(new ScheduleTask.JobAction() {
            int count = 0;
            @Override
            public void runJob(ScheduleTask st) {
                count++;
                Log.e("", "=======================task3==========repeatTask "+count + ", task3: " + st3);
                ScheduleTask.postTask(st3, true);
            }
        });

        // new Handler() binds to the calling thread's Looper, so startTasks must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ScheduleTask.handleNetWorkChanged(true);
            }
        }, 10*1000);
    }
}
