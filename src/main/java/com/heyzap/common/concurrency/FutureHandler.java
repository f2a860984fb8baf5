package com.heyzap.common.concurrency;

/**
 * Called once a future is done, with its value, or with the exception it failed with.
 */
public interface FutureHandler<V, T> {
    T handle(V value, Exception e);
}
