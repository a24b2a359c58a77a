// Small replacement for the smart-scheduler library: runs each job once on the main looper after
// its interval, and calls its callback back with the job.
package io.hypertrack.smart_scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * One scheduler, bound to the application context, keeps a pending Runnable per job id; adding a
 * job cancels any pending one with that id, and a fired job is dropped before its callback.
 */
public class SmartScheduler {
    private static SmartScheduler instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> scheduled = new SparseArray<>();

    private SmartScheduler(Context context) {
        this.context = context;
    }

    public static synchronized SmartScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new SmartScheduler(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized boolean addJob(final Job job) {
        removeJob(job.getJobId());
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (SmartScheduler.this) {
                    scheduled.remove(job.getJobId());
                }
                job.getCallback().onJobScheduled(context, job);
            }
        };
        scheduled.put(job.getJobId(), run);
        return handler.postDelayed(run, Math.max(0, job.getIntervalMillis()));
    }

    public synchronized boolean removeJob(int jobId) {
        Runnable run = scheduled.get(jobId);
        if (run == null) {
            return false;
        }
        scheduled.remove(jobId);
        handler.removeCallbacks(run);
        return true;
    }

    public interface JobScheduledCallback {
        void onJobScheduled(Context context, Job job);
    }
}
