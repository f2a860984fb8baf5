/*
 * Stand-in for the ad network's SDK, which is not served: a plain replacement that lets the
 * project's code run. See the README.
 */
package com.fyber.requesters;

import android.content.Context;

import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAd;

public class InterstitialRequester extends Requester<AdRequestCallback> {

    private InterstitialRequester(AdRequestCallback callback) {
        super(callback, AdFormat.INTERSTITIAL);
    }

    public static InterstitialRequester create(AdRequestCallback callback) {
        return new InterstitialRequester(callback);
    }

    @Override
    void fill(Context context, Answer answer) {
        callback.onAdAvailable(new InterstitialAd(context.getPackageName()));
    }
}
