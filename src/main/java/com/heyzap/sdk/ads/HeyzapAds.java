package com.heyzap.sdk.ads;

import android.content.Context;

import com.heyzap.common.concurrency.SettableFuture;

public class HeyzapAds {

    public static Context applicationContext;
    /**
     * Set once start() has run; no fetch runs before that.
     */
    public static SettableFuture<Void> adaptersReadyFuture = SettableFuture.create();

    /**
     * Milliseconds before each retry of a failed fetch; once spent, the fetch gives up.
     */
    private static final long[] RETRY_SCHEDULE = {250, 500, 1000};

    public static void start(Context context) {
        applicationContext = context.getApplicationContext();
        adaptersReadyFuture.set(null);
    }

    public static long[] getRetrySchedule() {
        return RETRY_SCHEDULE;
    }
}
