/*
 * Constant names are the top-level keys looked up in the blacklist JSON.
 */
package com.valsafen.android.internal.mediacodec;

public enum CodecMethod
{
    setOutputSurface
}
