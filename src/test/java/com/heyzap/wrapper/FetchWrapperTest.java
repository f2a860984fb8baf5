/*
 * Robolectric tests of the fetch wrappers, run on the real shared pool and main looper. A fetch
 * waits for HeyzapAds.start and for either the wrapper's onStart or a display timer. An
 * interstitial fetch takes FetchLock, failed answers are retried, and the fetch gives up once its
 * schedule is spent. The helpers pump the main looper, wait on futures, and pull scheduled tasks
 * out of the pool's queue, so a test can run a timer or retry at once.
 */
package com.heyzap.wrapper;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fyber.ads.interstitials.InterstitialAd;
import com.fyber.requesters.Requester;
import com.fyber.requesters.RewardedVideoRequester;
import com.google.android.gms.Manifest;
import com.heyzap.common.concurrency.ExecutorPool;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.HeyzapIncentivizedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FetchWrapperTest {

    /**
     * Executors.newScheduledThreadPool builds a ScheduledThreadPoolExecutor; the cast exposes its
     * queue and remove for takeScheduled.
     */
    private static final ScheduledThreadPoolExecutor POOL = (ScheduledThreadPoolExecutor) ExecutorPool.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The gate, the network answer and the lock are all static, so each test resets them; a
        // gate already set by an earlier test would let fetches run before start.
        HeyzapAds.adaptersReadyFuture = SettableFuture.create();
        Requester.answer = Requester.Answer.FILL;
        FetchLock.lock.set(null);
    }

    @Test
    public void startKeepsTheApplicationContextAndReleasesTheQueuedFetch() throws Exception {
        InterstitialFetchWrapper wrapper = new InterstitialFetchWrapper();
        wrapper.onStart();
        Future<?> future = wrapper.ensureFetchQueued();
        idleFor(100);
        // onStart alone, even after 100 ms of idling, runs no fetch while start has not been
        // called.
        assertEquals(0, wrapper.fetchCount);

        HeyzapAds.start(app);
        assertSame(app, HeyzapAds.applicationContext);
        assertNotNull(await(future));
    }

    @Test
    public void ensureFetchQueuedWaitsForTheGateAndQueuesOnce() throws Exception {
        HeyzapAds.start(app);
        InterstitialFetchWrapper wrapper = new InterstitialFetchWrapper();
        Future<?> future = wrapper.ensureFetchQueued();
        // While a fetch is pending, a second call hands back the same future.
        assertSame(future, wrapper.ensureFetchQueued());
        idleFor(100);
        assertEquals(0, wrapper.fetchCount);

        // onStart opens the second gate, and only then does the queued fetch run; the later idling
        // shows it ran once.
        wrapper.onStart();
        assertNotNull(await(future));
        idleFor(100);
        assertEquals(1, wrapper.fetchCount);
    }

    @Test
    public void displayTimersOpenTheGateAfterTwoAndNinetySeconds() throws Exception {
        HeyzapAds.start(app);
        InterstitialFetchWrapper wrapper = new InterstitialFetchWrapper();
        Future<?> future = wrapper.ensureFetchQueued();
        wrapper.onDisplayCompleted();
        // onDisplayCompleted schedules a timer about two seconds out; it is pulled from the pool
        // and run by hand, and nothing is fetched until then.
        Runnable timer = takeScheduled(2);
        idleFor(50);
        assertEquals(0, wrapper.fetchCount);
        timer.run();
        assertNotNull(await(future));

        wrapper.consumeCachedAd();
        future = wrapper.ensureFetchQueued();
        wrapper.onDisplayStarted();
        // onDisplayStarted schedules one about ninety seconds out, and the count stays at the
        // first fetch until that timer runs.
        timer = takeScheduled(90);
        idleFor(50);
        assertEquals(1, wrapper.fetchCount);
        timer.run();
        assertNotNull(await(future));
    }

    @Test
    public void interstitialFetchTakesTheLockAndWaitsWhileBannerHoldsIt() throws Exception {
        HeyzapAds.start(app);
        FetchLock.attemptLock(FetchLock.LockType.BANNER);
        InterstitialFetchWrapper wrapper = new InterstitialFetchWrapper();
        wrapper.onStart();
        Future<CachedAd<InterstitialAd>> future = wrapper.ensureFetchQueued();
        // With BANNER holding the lock, the first try cannot proceed and leaves a retry due within
        // a second.
        Runnable retry = takeScheduled(1);
        assertFalse(future.isDone());

        assertTrue(FetchLock.attemptUnlock(FetchLock.LockType.BANNER));
        retry.run();
        assertTrue(await(future).ad instanceof InterstitialAd);
        // Once the fetch succeeds, the interstitial lock has been released.
        assertNull(FetchLock.getActiveLock());
    }

    @Test
    public void rewardedFetchGivesAnIntentThatOpensTheIncentivizedActivity() throws Exception {
        HeyzapAds.start(app);
        IncentivizedFetchWrapper wrapper = new IncentivizedFetchWrapper();
        wrapper.onStart();
        Intent intent = await(wrapper.ensureFetchQueued()).ad;

        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HeyzapIncentivizedActivity.class.getName(), started.getComponent().getClassName());
        HeyzapIncentivizedActivity opened = Robolectric.buildActivity(HeyzapIncentivizedActivity.class, started).setup().get();
        // The opened activity still carries the package extra that the network put on the Intent.
        assertEquals(app.getPackageName(), opened.getIntent().getStringExtra(RewardedVideoRequester.EXTRA_PACKAGE));
    }

    @Test
    public void noFillRequestErrorAndNullIntentAreRetried() throws Exception {
        HeyzapAds.start(app);
        // Each failing answer, including a rewarded fill with a null Intent, must leave a retry
        // behind rather than finish the future.
        assertRetriedAfter(new InterstitialFetchWrapper(), Requester.Answer.NO_FILL);
        assertRetriedAfter(new InterstitialFetchWrapper(), Requester.Answer.REQUEST_ERROR);
        assertRetriedAfter(new IncentivizedFetchWrapper(), Requester.Answer.NO_FILL);
        assertRetriedAfter(new IncentivizedFetchWrapper(), Requester.Answer.REQUEST_ERROR);
        assertRetriedAfter(new IncentivizedFetchWrapper(), Requester.Answer.NULL_INTENT);
    }

    @Test
    public void spentScheduleGivesUpResetsAndTheNextCallFetchesAgain() throws Exception {
        HeyzapAds.start(app);
        for (AbstractFetchWrapper<?> wrapper : Arrays.asList(new InterstitialFetchWrapper(), new IncentivizedFetchWrapper())) {
            Requester.answer = Requester.Answer.NO_FILL;
            wrapper.onStart();
            Future<?> failed = wrapper.ensureFetchQueued();
            // With NO_FILL kept, every retry runs at its real delay until the schedule is spent;
            // the future then finishes with null and nothing is cached.
            assertNull(await(failed));
            assertNull(wrapper.getCachedAd());

            Requester.answer = Requester.Answer.FILL;
            Future<?> next = failed;
            // The wrapper resets after giving up, so poll up to 100 times, 10 ms apart, until
            // ensureFetchQueued hands back a new future.
            for (int i = 0; next == failed && i < 100; i++) {
                Thread.sleep(10);
                next = wrapper.ensureFetchQueued();
            }
            assertNotNull(await(next));
        }
    }

    @Test
    public void consumeCachedAdTakesTheAdOnceAndKeepsAnEmptyFuture() throws Exception {
        HeyzapAds.start(app);
        IncentivizedFetchWrapper wrapper = new IncentivizedFetchWrapper();
        Future<CachedAd<Intent>> future = wrapper.ensureFetchQueued();
        assertNull(wrapper.getCachedAd());
        // Before onStart nothing is cached, and consuming leaves the pending future in place.
        assertNull(wrapper.consumeCachedAd());
        assertSame(future, wrapper.ensureFetchQueued());

        wrapper.onStart();
        CachedAd<Intent> ad = await(future);
        assertSame(ad, wrapper.getCachedAd());
        assertSame(ad, wrapper.consumeCachedAd());
        assertNull(wrapper.getCachedAd());
        // After the ad is taken, the next call queues a fresh future.
        assertNotSame(future, wrapper.ensureFetchQueued());
    }

    @Test
    public void manifestDeclaresAndRequestsThePushPermissionAndTheActivity() throws Exception {
        PackageManager packageManager = app.getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // The package's first declared permission must be C2D_MESSAGE, it must also be requested,
        // and the activity must resolve from the manifest.
        assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
        Intent intent = new Intent(app, HeyzapIncentivizedActivity.class);
        assertEquals(HeyzapIncentivizedActivity.class.getName(), packageManager.resolveActivity(intent, 0).activityInfo.name);
    }

    private static void assertRetriedAfter(AbstractFetchWrapper<?> wrapper, Requester.Answer answer) throws Exception {
        Requester.answer = answer;
        wrapper.onStart();
        Future<?> future = wrapper.ensureFetchQueued();
        Runnable retry = takeScheduled(1);
        assertFalse(future.isDone());
        // The answer is switched to FILL before the retry runs, so that retry succeeds; the
        // answer's name labels any failure.
        Requester.answer = Requester.Answer.FILL;
        retry.run();
        assertNotNull(answer.name(), await(future));
    }

    private static <T> T await(Future<T> future) throws Exception {
        // Up to 1000 rounds of about 10 ms of idling; get with a zero timeout then throws
        // TimeoutException if the future is still pending.
        for (int i = 0; i < 1000 && !future.isDone(); i++) {
            idleFor(10);
        }
        return future.get(0, TimeUnit.MILLISECONDS);
    }

    private static void idleFor(long millis) throws InterruptedException {
        // Idles the main looper over and over so posted callbacks run, sleeping 5 ms between
        // rounds so pool threads can progress.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Takes out of ExecutorPool's queue, once it is there, the task due in (seconds - 1, seconds]. */
    private static Runnable takeScheduled(long seconds) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Runnable task : POOL.getQueue()) {
                long delay = ((ScheduledFuture<?>) task).getDelay(TimeUnit.MILLISECONDS);
                // For seconds = 2 this takes a delay in (1000, 2000] ms, so 2000 or 1500 qualify
                // but 1000 does not; remove must succeed, so the pool no longer runs the task
                // itself.
                if (delay > (seconds - 1) * 1000 && delay <= seconds * 1000 && POOL.remove(task)) {
                    return task;
                }
            }
            idleFor(10);
        }
        // Reached after 200 rounds of 10 ms idling with no matching task.
        throw new AssertionError("nothing due " + seconds + " s ahead");
    }
}
