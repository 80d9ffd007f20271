/*
 * Composable predicate: and/or build new conditions that short-circuit, evaluating the other only
 * when this one doesn't decide the result.
 */
package com.valsafen.android.internal.util

fun interface Condition<T> {
    fun check(t: T): Boolean

    infix fun and(other: Condition<in T>): Condition<T> {
        return Condition { t -> check(t) && other.check(t) }
    }

    fun negate(): Condition<T> {
        return Condition { t -> !check(t) }
    }

    infix fun or(other: Condition<in T>): Condition<T> {
        return Condition { t -> check(t) || other.check(t) }
    }
}
