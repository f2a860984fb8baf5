/*
 * Small static helpers over futures: joining a list of them into one, forwarding a result from one
 * SettableFuture to another through a handler, and reading a future without blocking.
 */
package com.heyzap.common.concurrency;

import com.google.common.util.concurrent.Callables;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public class FutureUtils {

    /**
     * Done once every one of the futures is done, however each ended.
     */
    public static ListenableFuture<Void> allOf(List<? extends ListenableFuture<?>> futures, Executor executor) {
        // whenAllComplete does not fail when an input fails, and the callable returns null, so the
        // joined future ends with null, run on executor.
        return Futures.whenAllComplete(futures).call(Callables.returning(null), executor);
    }

    /**
     * Hands from's result on to to; a failed from hands on null.
     */
    public static <V> void bind(SettableFuture<V> from, final SettableFuture<V> to, Executor executor) {
        from.addHandler(new FutureHandler<V, Void>() {
            @Override
            public Void handle(V value, Exception e) {
                // The exception is ignored; if to is already done, set returns false and that
                // result is ignored too.
                to.set(value);
                return null;
            }
        }, executor);
    }

    /**
     * Never waits: a pending future gives defaultValue, and so does a done one whose get throws
     * because it failed or was cancelled.
     */
    public static <V> V getImmediatelyOrDefault(Future<V> future, V defaultValue) {
        if (!future.isDone()) {
            return defaultValue;
        }
        try {
            return future.get();
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
