/*
 * Checks FetchLock's static state: one type holds the lock at a time, only the holder unlocks, and
 * a held lock lapses after about a minute.
 */
package com.heyzap.wrapper;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FetchLockTest {

    @Before
    public void setUp() {
        // Lock and expiry are static, so a lock left by an earlier test would make attemptLock
        // fail here.
        FetchLock.lock.set(null);
        FetchLock.lockExpiresAt = 0L;
    }

    @Test
    public void onlyOneTypeHoldsTheLockAndOnlyTheHolderUnlocks() {
        assertTrue(FetchLock.attemptLock(FetchLock.LockType.INTERSTITIAL));
        assertTrue(FetchLock.isLocked(FetchLock.LockType.INTERSTITIAL));
        assertFalse(FetchLock.attemptLock(FetchLock.LockType.BANNER));
        assertFalse(FetchLock.attemptUnlock(FetchLock.LockType.BANNER));
        assertSame(FetchLock.LockType.INTERSTITIAL, FetchLock.getActiveLock());

        assertTrue(FetchLock.attemptUnlock(FetchLock.LockType.INTERSTITIAL));
        assertNull(FetchLock.getActiveLock());
        assertTrue(FetchLock.attemptLock(FetchLock.LockType.BANNER));
    }

    @Test
    public void aLockLeftHeldExpiresAfterSixtySeconds() {
        long before = System.currentTimeMillis();
        assertTrue(FetchLock.attemptLock(FetchLock.LockType.BANNER));
        // Expiry is set about 60000 ms past the lock; the 1000 ms delta covers the time between
        // reading before and taking the lock.
        assertEquals(60000, FetchLock.lockExpiresAt - before, 1000);

        // Moving expiry into the past avoids a minute's wait; another type then takes the lock
        // with no unlock.
        FetchLock.lockExpiresAt = System.currentTimeMillis() - 1;
        assertTrue(FetchLock.attemptLock(FetchLock.LockType.INTERSTITIAL));
        assertSame(FetchLock.LockType.INTERSTITIAL, FetchLock.getActiveLock());
    }
}
