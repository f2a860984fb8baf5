/*
 * Holds one fetched ad; only this package or subclasses can create one.
 */
package com.heyzap.wrapper;

public class CachedAd<V> {
    public final V ad;

    protected CachedAd(V ad) {
        this.ad = ad;
    }

}
