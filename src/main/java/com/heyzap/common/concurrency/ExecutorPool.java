package com.heyzap.common.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The one executor shared by fetch chains, retries and display timers.
 */
public class ExecutorPool {

    private static final ScheduledExecutorService INSTANCE = Executors.newScheduledThreadPool(2);

    public static ScheduledExecutorService getInstance() {
        return INSTANCE;
    }
}
