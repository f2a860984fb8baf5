/*
 * Stand-in for the ad network's SDK, which is not served: a plain replacement that lets the
 * project's code run. See the README.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester extends Requester<RequestCallback> {

    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_FORMAT = "format";

    private RewardedVideoRequester(RequestCallback callback) {
        super(callback, AdFormat.REWARDED_VIDEO);
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    @Override
    void fill(Context context, Answer answer) {
        callback.onAdAvailable(answer == Answer.NULL_INTENT ? null : new Intent()
                .putExtra(EXTRA_PACKAGE, context.getPackageName())
                .putExtra(EXTRA_FORMAT, AdFormat.REWARDED_VIDEO.name()));
    }
}
