/*
 * Fetches interstitial ads in the same way as the rewarded wrapper. The difference is that each
 * UI-thread attempt must first take the INTERSTITIAL FetchLock; if it can't, the attempt retries
 * later. FyberAdRequestCallback releases the lock on each outcome. It completes the fetch future
 * with the ad on success and makes the task retry when no ad is available or the request errors.
 * Cancellation completes the future with null, which AbstractFetchWrapper treats as giving up.
 */
package com.heyzap.wrapper;

import android.content.Intent;

import com.fyber.ads.Ad;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAd;
import com.fyber.requesters.AdRequestCallback;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.heyzap.common.concurrency.ExecutorPool;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.internal.Logger;
import com.heyzap.internal.RetryManager;
import com.heyzap.sdk.ads.HeyzapAds;

public class InterstitialFetchWrapper extends AbstractFetchWrapper<InterstitialAd> {

    /**
     * Counts fetch() calls, not individual retry attempts.
     */
    public int fetchCount = 0;

    @Override
    public SettableFuture<CachedAd<InterstitialAd>> fetch() {
        Logger.debug(getClass() + " fetching");

        final SettableFuture<CachedAd<InterstitialAd>> returnFuture = SettableFuture.create();

        RetryManager retryManager = new RetryManager(
                new InterstitialFetchRetryableTask(returnFuture),
                new RetryManager.CustomArraySchedule(HeyzapAds.getRetrySchedule()),
                ExecutorPool.getInstance());

        retryManager.start();

        fetchCount++;

        return returnFuture;
    }


    /**
     * Implements both callback interfaces so one object serves the requester. Only the Ad overload
     * of onAdAvailable delivers a result.
     */
    private class FyberAdRequestCallback implements AdRequestCallback, RequestCallback {
        private InterstitialFetchRetryableTask interstitialFetchRetryableTask;
        private SettableFuture<CachedAd<InterstitialAd>> cachedAdSettableFuture;

        public FyberAdRequestCallback(InterstitialFetchRetryableTask interstitialFetchRetryableTask, SettableFuture<CachedAd<InterstitialAd>> cachedAdSettableFuture) {
            this.interstitialFetchRetryableTask = interstitialFetchRetryableTask;
            this.cachedAdSettableFuture = cachedAdSettableFuture;
        }

        @Override
        public void onAdAvailable(Intent intent) {
            // Only releases the lock; the fetch future stays pending on this path.
            FetchLock.attemptUnlock(FetchLock.LockType.INTERSTITIAL);

        }

        @Override
        public void onAdAvailable(Ad interstitialAd) {
            Logger.debug(getClass() + " onAdAvailable");
            // The cast relies on the interstitial requester delivering an InterstitialAd.
            cachedAdSettableFuture.set(new CachedAd<InterstitialAd>((InterstitialAd) interstitialAd));
            FetchLock.attemptUnlock(FetchLock.LockType.INTERSTITIAL);

        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            Logger.log(getClass() + "onAdNotAvailable - " + adFormat);
            // The lock is released before retrying so the next attempt can take it again.
            FetchLock.attemptUnlock(FetchLock.LockType.INTERSTITIAL);
            interstitialFetchRetryableTask.retry();

        }

        @Override
        public void onRequestError(RequestError requestError) {
            Logger.log(getClass() + "onRequestError - " + requestError.getDescription());
            FetchLock.attemptUnlock(FetchLock.LockType.INTERSTITIAL);
            interstitialFetchRetryableTask.retry();
        }
    }


    private class InterstitialFetchRetryableTask extends RetryManager.UIThreadRetryableTask {
        private final SettableFuture<CachedAd<InterstitialAd>> cachedAdSettableFuture;

        private InterstitialFetchRetryableTask(SettableFuture<CachedAd<InterstitialAd>> cachedAdSettableFuture) {
            this.cachedAdSettableFuture = cachedAdSettableFuture;
        }

        @Override
        public void onCancelled() {
            Logger.debug(getClass() + " onCancelled");
            // Null tells the base class to reset cachedAdFuture and allow a new fetch.
            cachedAdSettableFuture.set(null);
        }

        @Override
        public void runOnUiThread() {
            Logger.debug(getClass() + " executing interstitial request trial");
            // Fails while any unexpired lock is held, including one still held by an earlier
            // interstitial attempt, since compareAndSet requires the lock to be empty.
            if (FetchLock.attemptLock(FetchLock.LockType.INTERSTITIAL)) {
                Logger.debug(getClass() + " banner not fetching, starting fetch");
                InterstitialRequester.create(new FyberAdRequestCallback(this, cachedAdSettableFuture))
                        .request(HeyzapAds.applicationContext);
            } else {
                Logger.debug(getClass() + " banner fetching, will try to fetch later");
                // The next attempt runs when the RetryManager schedule allows, and it tries the
                // lock again.
                retry();
            }
        }
    }


}
