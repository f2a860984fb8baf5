/*
 * Stand-in for the ad network's SDK, which is not served: a plain replacement that lets the
 * project's code run. See the README.
 */
package com.fyber.requesters;

import android.content.Intent;

public interface RequestCallback extends Callback {
    void onAdAvailable(Intent intent);
}
