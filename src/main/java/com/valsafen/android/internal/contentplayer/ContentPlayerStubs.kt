/*
 * Every call throws, for operations the content player's callers must handle first.
 */
@file:JvmName("ContentPlayerStubs")

package com.valsafen.android.internal.contentplayer

fun throwShouldBeHandledAboveContentPlayer(): Nothing {
    throw NotImplementedError("Should be handled above the ContentPlayer")
}
