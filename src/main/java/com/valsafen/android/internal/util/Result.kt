/*
 * Lets code in this package name Kotlin's standard Result directly.
 */
package com.valsafen.android.internal.util

typealias Result<T> = kotlin.Result<T>
