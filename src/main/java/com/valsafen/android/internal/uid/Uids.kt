package com.valsafen.android.internal.uid

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

private val trackUids = AtomicInteger()
private val cueUids = AtomicLong()

/**
 * A uid for a track the native side creates, unique in the process.
 */
fun nextTrackUid(): Int = trackUids.getAndIncrement()

/**
 * A uid for a cue the native side creates, unique in the process.
 */
fun nextCueUid(): Long = cueUids.getAndIncrement()
