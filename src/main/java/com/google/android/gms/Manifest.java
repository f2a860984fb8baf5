/*
 * Exposes one permission name string as a constant under a nested class.
 */
package com.google.android.gms;

public final class Manifest {
    public static final class permission {
        /**
         * Compile-time constant, so referencing code inlines its value.
         */
        public static final String C2D_MESSAGE = "com.example.panther.sim.permission.C2D_MESSAGE";
    }
}
