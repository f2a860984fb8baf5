/*
 * Stand-in for the ad network's SDK, which is not served: a plain replacement that lets the
 * project's code run. See the README.
 */
package com.fyber.ads;

public enum AdFormat {
    INTERSTITIAL,
    REWARDED_VIDEO
}
