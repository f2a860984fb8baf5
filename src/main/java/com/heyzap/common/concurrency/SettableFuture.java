/*
 * A future completed by hand through set; addHandler turns a completion listener into one callback
 * that gets either the value or the exception.
 */
package com.heyzap.common.concurrency;

import com.google.common.util.concurrent.AbstractFuture;

import java.util.concurrent.Executor;

public class SettableFuture<V> extends AbstractFuture<V> {

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<V>();
    }

    /**
     * Made public here, since AbstractFuture.set is protected.
     */
    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    public <T> void addHandler(final FutureHandler<V, T> handler, Executor executor) {
        addListener(new Runnable() {
            @Override
            public void run() {
                V value = null;
                Exception error = null;
                // The listener runs only once the future is done, so get returns at once; a
                // failure leaves value null.
                try {
                    value = get();
                } catch (Exception e) {
                    error = e;
                }
                handler.handle(value, error);
            }
        }, executor);
    }
}
