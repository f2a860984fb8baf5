/*
 * Stand-in for the ad network's SDK, which is not served: a plain replacement that lets the
 * project's code run. See the README.
 */
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

/**
 * Answers each request on the main looper, as the setting {@link #answer} says.
 */
public abstract class Requester<C extends Callback> {

    public enum Answer {
        FILL,
        NO_FILL,
        REQUEST_ERROR,
        /** Rewarded video only: a fill whose Intent is null. */
        NULL_INTENT
    }

    /** What the requests that follow are answered with. */
    public static volatile Answer answer = Answer.FILL;

    protected final C callback;
    private final AdFormat adFormat;

    Requester(C callback, AdFormat adFormat) {
        this.callback = callback;
        this.adFormat = adFormat;
    }

    public void request(final Context context) {
        final Answer current = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == Answer.NO_FILL) {
                    callback.onAdNotAvailable(adFormat);
                } else if (current == Answer.REQUEST_ERROR) {
                    callback.onRequestError(RequestError.UNKNOWN_ERROR);
                } else {
                    fill(context, current);
                }
            }
        });
    }

    abstract void fill(Context context, Answer answer);
}
