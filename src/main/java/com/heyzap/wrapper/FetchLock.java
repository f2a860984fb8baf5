/*
 * Process-wide lock that lets only one ad type fetch at a time. A lock expires 60 seconds after it
 * is taken, so a holder that never unlocks cannot block the others indefinitely.
 */
package com.heyzap.wrapper;

import java.util.concurrent.atomic.AtomicReference;

public class FetchLock {


     /**
      * Milliseconds.
      */
     public static final int LOCK_TIMEOUT = 60 * 1000;

     public enum LockType {
         INTERSTITIAL,
         BANNER
     }

     public static AtomicReference<LockType> lock = new AtomicReference<>();
     public static long lockExpiresAt = 0L;

     public synchronized static boolean attemptLock(LockType lockType) {
         long now = System.currentTimeMillis();
         // Example: a lock taken at t=1000 expires at 61000, so a call at 61001 clears it before
         // trying to lock.
         if (FetchLock.lockExpiresAt < now) {
             lock.set(null);
         }
         boolean lockSuccess = lock.compareAndSet(null, lockType);
         if (lockSuccess) {
             FetchLock.lockExpiresAt = now + LOCK_TIMEOUT;
         }
         return lockSuccess;
     }

     public static boolean attemptUnlock(LockType lockType) {
         // Succeeds only if the given type holds the lock; otherwise it returns false and leaves
         // the lock unchanged.
         return lock.compareAndSet(lockType, null);
     }

     public static boolean isLocked(LockType lockType) {
         return lock.get() == lockType;
     }

     public static LockType getActiveLock() {
         return lock.get();
     }



 }
