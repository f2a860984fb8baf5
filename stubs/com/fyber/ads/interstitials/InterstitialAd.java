/*
 * Stand-in for the ad network's SDK, which is not served: a plain replacement that lets the
 * project's code run. See the README.
 */
package com.fyber.ads.interstitials;

import com.fyber.ads.Ad;

public class InterstitialAd extends Ad {
    private final String packageName;

    public InterstitialAd(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "InterstitialAd for " + packageName;
    }
}
