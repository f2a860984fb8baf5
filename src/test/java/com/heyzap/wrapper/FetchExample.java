/*
 * Starts the SDK, starts both wrappers and queues a fetch on each, then pumps the main looper
 * until both futures finish. It prints what came back, consumes both ads, and launches the
 * rewarded Intent to build the activity that Intent resolves to.
 */
package com.heyzap.wrapper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fyber.ads.interstitials.InterstitialAd;
import com.heyzap.sdk.ads.HeyzapAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Future;

import static org.robolectric.Shadows.shadowOf;

/**
 * What an app does: start, queue both fetches, take the ads and open the rewarded one.
 * Run it with: mvn -B test -Dtest=FetchExample
 */
@RunWith(RobolectricTestRunner.class)
public class FetchExample {

    @Test
    public void fetchBothAdsAndOpenTheRewardedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the ready gate, without which the queued fetches would wait.
        HeyzapAds.start(app);

        InterstitialFetchWrapper interstitials = new InterstitialFetchWrapper();
        IncentivizedFetchWrapper rewarded = new IncentivizedFetchWrapper();
        interstitials.onStart();
        rewarded.onStart();
        Future<CachedAd<InterstitialAd>> interstitial = interstitials.ensureFetchQueued();
        Future<CachedAd<Intent>> video = rewarded.ensureFetchQueued();
        while (!interstitial.isDone() || !video.isDone()) {
            // Network answers are posted to the main looper, which under Robolectric runs only
            // when idled; the sleep gives the pool threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Interstitial: " + interstitial.get().ad);
        System.out.println("Rewarded video: " + video.get().ad + " " + video.get().ad.getExtras());

        interstitials.consumeCachedAd();
        Intent intent = rewarded.consumeCachedAd().ad;
        // An Application context needs NEW_TASK to start an activity; Robolectric records the
        // start rather than opening anything.
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Builds whatever activity class the recorded Intent names, handing it that Intent.
        Class<? extends Activity> opened = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Opened: " + Robolectric.buildActivity(opened, started).setup().get());
    }
}
