package com.heyzap.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task, and on each retry() runs it again after the schedule's next delay, until the
 * schedule is spent; then the task is cancelled.
 */
public class RetryManager {

    private final UIThreadRetryableTask task;
    private final CustomArraySchedule schedule;
    private final ScheduledExecutorService executorService;

    public RetryManager(UIThreadRetryableTask task, CustomArraySchedule schedule, ScheduledExecutorService executorService) {
        this.task = task;
        this.schedule = schedule;
        this.executorService = executorService;
        task.retryManager = this;
    }

    public void start() {
        task.run();
    }

    private void retry() {
        long delay = schedule.nextDelay();
        if (delay < 0) {
            Logger.debug(getClass() + " retry schedule spent, cancelling");
            task.onCancelled();
        } else {
            executorService.schedule(task, delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Delays in milliseconds before each retry, in order.
     */
    public static class CustomArraySchedule {
        private final long[] delays;
        private int next = 0;

        public CustomArraySchedule(long[] delays) {
            this.delays = delays;
        }

        private synchronized long nextDelay() {
            return next < delays.length ? delays[next++] : -1;
        }
    }

    /**
     * A task whose tries run on the main looper.
     */
    public abstract static class UIThreadRetryableTask implements Runnable {
        private RetryManager retryManager;

        public abstract void runOnUiThread();

        public abstract void onCancelled();

        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread();
                }
            });
        }

        public void retry() {
            retryManager.retry();
        }
    }
}
