/*
 * Holds one private string constant, TAG, and nothing else.
 */
package com.valsafen.android.internal.aspectratio;

public final class RenderingTargetConstants {

    private static final String TAG = "THEO_RenderingTarget";

}
