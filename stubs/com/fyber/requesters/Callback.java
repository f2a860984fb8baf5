/*
 * Stand-in for the ad network's SDK, which is not served: a plain replacement that lets the
 * project's code run. See the README.
 */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public interface Callback {
    void onAdNotAvailable(AdFormat adFormat);

    void onRequestError(RequestError requestError);
}
