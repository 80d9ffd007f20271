/*
 * Timestamp in base units; toSeconds divides, e.g. 180000 / 90000 = 2.0.
 */
package com.valsafen.android.internal.theomux

class TimestampWithBase(
        @JvmField var value: Long,
        @JvmField var base: Long
) {
    fun toSeconds(): Double {
        return value.toDouble() / base
    }
}
