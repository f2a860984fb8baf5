/*
 * Fetches a rewarded video through a RetryManager that runs request attempts on the UI thread,
 * using the retry schedule from HeyzapAds. On success, the returned Intent's extras are copied
 * into an Intent aimed at HeyzapIncentivizedActivity, and the fetch future completes with it. When
 * no ad is available, or a request errors, the task retries. Cancellation completes the future
 * with null, which AbstractFetchWrapper treats as giving up and reopening its gate.
 */
package com.heyzap.wrapper;

import android.content.Intent;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.heyzap.common.concurrency.ExecutorPool;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.internal.Logger;
import com.heyzap.internal.RetryManager;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.HeyzapIncentivizedActivity;

public class IncentivizedFetchWrapper extends AbstractFetchWrapper<Intent> {

    /**
     * Counts fetch() calls, not individual retry attempts.
     */
    public int fetchCount = 0;

    @Override
    public SettableFuture<CachedAd<Intent>> fetch() {
        Logger.debug(getClass() + " fetching");

        // Each fetch call gets its own future, completed with the ad or with null on cancellation.
        final SettableFuture<CachedAd<Intent>> returnFuture = SettableFuture.create();

        RetryManager retryManager = new RetryManager(
                new IncentivizedFetchRetryableTask(returnFuture),
                new RetryManager.CustomArraySchedule(HeyzapAds.getRetrySchedule()),
                ExecutorPool.getInstance());

        retryManager.start();

        fetchCount++;

        return returnFuture;
    }


    private class IncentivizedFetchRetryableTask extends RetryManager.UIThreadRetryableTask {
        private final SettableFuture<CachedAd<Intent>> cachedAdSettableFuture;

        private IncentivizedFetchRetryableTask(SettableFuture<CachedAd<Intent>> cachedAdSettableFuture) {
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
            Logger.debug(getClass() + " executing rewarded request trial");

            RewardedVideoRequester.create(new RequestCallback() {
                @Override
                public void onAdAvailable(Intent intent) {
                    Logger.debug(getClass() + " onAdAvailable");
                    if (intent != null) {
                        // Explicit Intent to HeyzapIncentivizedActivity that carries the extras
                        // from the delivered Intent.
                        Intent incentivizedIntent = new Intent(HeyzapAds.applicationContext, HeyzapIncentivizedActivity.class);
                        incentivizedIntent.putExtras(intent.getExtras());

                        cachedAdSettableFuture.set(new CachedAd<Intent>(incentivizedIntent));
                    } else {
                        Logger.debug(getClass() + " onAdAvailable - error: null Intent");
                        // A null Intent is treated as an unknown request error, which leads to a
                        // retry.
                        this.onRequestError(RequestError.UNKNOWN_ERROR);
                    }

                }

                @Override
                public void onAdNotAvailable(AdFormat adFormat) {
                    Logger.debug(getClass() + "onAdNotAvailable - " + adFormat);
                    retry();
                }

                @Override
                public void onRequestError(RequestError requestError) {
                    Logger.debug(getClass() + "onRequestError - " + requestError.getDescription());
                    retry();
                }
            }).request(HeyzapAds.applicationContext);
        }
    }


}
