/*
 * Holds one private long constant, DELAY_TO_WAIT_FOR_SURFACE, set to 50.
 */
package com.valsafen.android.internal.aspectratio;

public final class SurfaceConstants {
    private static final long DELAY_TO_WAIT_FOR_SURFACE = 50L;
}
