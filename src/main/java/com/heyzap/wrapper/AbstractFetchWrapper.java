/*
 * Queues at most one pending fetch and starts it only after both HeyzapAds.adaptersReadyFuture and
 * the current fetch-ready gate complete. The gate opens through onStart, through a delayed timer
 * after a display starts or completes, or after a fetch fails. Each started fetch swaps in a
 * fresh, unset gate, so the next queued fetch waits for another signal. The fetch result is bound
 * into cachedAdFuture, which callers read without blocking and which consumeCachedAd resets.
 */
package com.heyzap.wrapper;

import com.heyzap.common.concurrency.ExecutorPool;
import com.heyzap.common.concurrency.FutureHandler;
import com.heyzap.common.concurrency.FutureUtils;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.internal.Logger;
import com.heyzap.sdk.ads.HeyzapAds;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Common logic for fetching content, especially around queueing fetch requests.
 * Expects a subclass to implement fetch().
 */
abstract public class AbstractFetchWrapper<V> {

    /**
     * Stops a second fetch from being queued while one is waiting for its gate. It is cleared only
     * when the gate opens and the fetch actually starts.
     */
    private AtomicReference<Boolean> fetchQueued = new AtomicReference<>(false);
    /**
     * Gate that must complete before a queued fetch runs. It is replaced with a new, unset future
     * each time a fetch starts.
     */
    private SettableFuture<Void> fetchReadyFuture = SettableFuture.create();

    private SettableFuture<CachedAd<V>> cachedAdFuture = SettableFuture.create();
    protected ExecutorService executorService = ExecutorPool.getInstance();

    // Gracefully handle places where fetch is called successively without availability
    public SettableFuture<CachedAd<V>> ensureFetchQueued() {
        Logger.debug(getClass() + " ensureFetchQueued called");
        // compareAndSet lets only the first caller queue a fetch. Later callers, until the gate
        // opens, just get the current cachedAdFuture.
        if (fetchQueued.compareAndSet(false, true)) {
            Logger.debug(getClass() + " ensureFetchQueued queuing new fetch");
            // Ties this wait to the gate current now, even though the field is replaced once the
            // fetch starts.
            final SettableFuture<Void> localFuture = fetchReadyFuture;

            FutureUtils.allOf(Arrays.asList(HeyzapAds.adaptersReadyFuture, localFuture), ExecutorPool.getInstance())
                    .addListener(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(AbstractFetchWrapper.this.getClass() + " ensureFetchQueued fetch opportunity found, fetching");
                            // The fresh gate and cleared flag are set before fetching, so a later
                            // ensureFetchQueued call waits for a new signal instead of firing at
                            // once.
                            fetchReadyFuture = SettableFuture.create();
                            fetchQueued.set(false);

                            final SettableFuture<CachedAd<V>> fetchFuture = fetch();

                            FutureUtils.bind(fetchFuture, cachedAdFuture, ExecutorPool.getInstance());

                            fetchFuture.addHandler(new FutureHandler<CachedAd<V>, Void>() {
                                @Override
                                public Void handle(CachedAd value, Exception e) {
                                    // Reset if we reached the point where RetryManager has fully given up.
                                    if (value == null) {
                                        Logger.debug(AbstractFetchWrapper.this.getClass() + " ensureFetchQueued fetch failed too many times, awaiting next manual fetch");
                                        // A null result comes from a cancelled retry in the
                                        // subclasses. The completed future is swapped for an empty
                                        // one, and the gate is opened so the next
                                        // ensureFetchQueued fetches immediately.
                                        cachedAdFuture = SettableFuture.create();
                                        fetchReadyFuture.set(null);
                                    }
                                    return null;
                                }


                            }, executorService);

                        }
                    }, executorService);
        }

        // Callers should not hold this future for long; consumeCachedAd or a failed fetch replaces
        // the field.
        return cachedAdFuture;
    }


    public CachedAd getCachedAd() {
        // Non-blocking; returns null while no ad is ready.
        return FutureUtils.getImmediatelyOrDefault(cachedAdFuture, null);
    }


    public CachedAd<V> consumeCachedAd() {
        CachedAd retval = getCachedAd();
        if (retval != null) {
            // A fresh future keeps the same ad from being handed out twice; a new fetch must be
            // queued to fill it.
            cachedAdFuture = SettableFuture.create();
        }
        return retval;
    }


    public void onStart() {
        Logger.debug(getClass() + " onStart");
        fetchReadyFuture.set(null);
    }


    public void onDisplayStarted() {
        Logger.debug(getClass() + " onDisplayStarted");
        final SettableFuture<Void> localFuture = fetchReadyFuture;
        // Fallback that opens the gate captured at this call after 90 seconds, even if a newer
        // gate has replaced the field by then.
        ExecutorPool.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                Logger.debug(getClass() + " onDisplayStarted timeout hit");
                localFuture.set(null);
            }
        }, 90l, TimeUnit.SECONDS);
    }


    public void onDisplayCompleted() {
        Logger.debug(getClass() + " onDisplayCompleted");
        final SettableFuture<Void> localFuture = fetchReadyFuture;
        // Opens the captured gate 2 seconds after the display ends, allowing the next queued
        // fetch.
        ExecutorPool.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                localFuture.set(null);
            }
        }, 2l, TimeUnit.SECONDS);
    }

    protected abstract SettableFuture<CachedAd<V>> fetch();


}
