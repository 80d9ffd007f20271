package com.valsafen.android.internal.timerange

import kotlin.Double.Companion.NEGATIVE_INFINITY
import kotlin.Double.Companion.POSITIVE_INFINITY

/**
 * Empty and single-element lists pass. NaN bounds fail the second check because every comparison
 * with NaN is false.
 */
fun checkSorted(timeRanges: List<InternalTimeRange>) {
  timeRanges
    .zipWithNext { a, b -> a.start <= b.start }
    .also {
      if (it.any { !it }) {
        throw IllegalArgumentException("Must be sorted by start.")
      }
    }
    .also {
      if (timeRanges.any { !(it.start <= it.end) }) {
        throw IllegalArgumentException("Start must be less than or equal to end of same range.")
      }
    }
}

/**
 * This is stricter than checkSorted. Ranges must be disjoint and may touch only at a point both
 * exclude. Single points must be closed, and infinite ends must be open.
 */
private fun checkNormalized(timeRanges: List<InternalTimeRange>) {
  timeRanges.forEachIndexed { idx, range ->

    timeRanges.getOrNull(idx - 1)?.also { prev ->
      if (range.start == prev.end) {
        // the ranges may only touch if the common end point is missing in both
        if (range.includeStart || prev.includeEnd) {
          throw IllegalArgumentException("Two ranges can only touch if the common end point is missing in both.")
        }
      } else {
        if (!(range.start > prev.end)) {
          throw IllegalArgumentException("The start of a range must be greater than the end of all earlier ranges.")
        }
      }
    }

    // the start of any range must be less than the end of that same range
    if (range.start == range.end) {
      if (!range.includeStart || !range.includeEnd) {
        throw IllegalArgumentException("A single-point range must include both start and end points.")
      }
    } else if (!(range.start < range.end)) {
      throw IllegalArgumentException("The start of a range must be less than the end of that same range.")
    }

    if (range.start == NEGATIVE_INFINITY) {
      if (range.includeStart) {
        throw IllegalArgumentException("A range starting at -Infinity must have includeStart set to false.")
      }
    } else if (range.start == POSITIVE_INFINITY) {
      throw IllegalArgumentException("The start of a range must not be +Infinity.")
    }

    if (range.end == POSITIVE_INFINITY) {
      if (range.includeEnd) {
        throw IllegalArgumentException("A range ending at +Infinity must have includeEnd set to false.")
      }
    } else if (range.end == NEGATIVE_INFINITY) {
      throw IllegalArgumentException("The end of a range must not be -Infinity.")
    }

  }
}

/**
 * Expects input sorted by start, as mergeSorted produces. With fewer than two ranges the same list
 * is returned untouched.
 */
fun mergeOverlaps(timeRanges: List<InternalTimeRange>, maxGap: Double = 0.0): List<InternalTimeRange> {
  if (timeRanges.size < 2) return timeRanges

  val mergedTimeRanges = ArrayList<InternalTimeRange>(timeRanges.size)

  val iterator = timeRanges.iterator()
  var previous = iterator.next()

  while (iterator.hasNext()) {
    val current = iterator.next()
    // The check is strict on both ends, so a range sharing an endpoint still goes through the flag
    // merge below.
    if (previous.start < current.start && current.end < previous.end) {
      // ignore current if it is within previous
    } else {
      val includeStart = previous.includeStart || (previous.start == current.start && current.includeStart)
      val includeEnd = previous.includeEnd || (previous.end == current.end && current.includeEnd)
      val includeCurrentStart = current.includeStart || (previous.start == current.start && previous.includeStart)
      val includeCurrentEnd = current.includeEnd || (previous.end == current.end && previous.includeEnd)
      // maxGap stretches previous.end. [0, 2) and (2.5, 4] merge into [0, 4] with maxGap 1. With
      // maxGap 0.5 they stay apart, since neither 2 nor 2.5 is included.
      val c = current.start.compareTo(previous.end + maxGap) // gap check
      if (c < 0 || (c == 0 && (includeEnd || includeCurrentStart))) {
        // if they overlap or touch (in respect with maxGap) with one of them including they need to be concatenated, so extend previous,
        previous = previous.copy(end = current.end, includeStart = includeStart, includeEnd = includeCurrentEnd)
      } else {
        // otherwise previous is finished, add it, then continue with current
        mergedTimeRanges.add(previous.copy(includeStart = includeStart, includeEnd = includeEnd))
        previous = current.copy(includeStart = includeCurrentStart, includeEnd = includeCurrentEnd)
      }
    }
  }
  mergedTimeRanges.add(previous)

  return mergedTimeRanges
}

/**
 * Only valid when [a] and [b] are sorted by their start time. Preserves order on merge.
 */
fun mergeSorted(a: List<InternalTimeRange>, b: List<InternalTimeRange>): List<InternalTimeRange> {
  val merged = ArrayList<InternalTimeRange>(a.size + b.size)

  var i = 0
  var j = 0
  while (i < a.size && j < b.size) {
    // Equal starts put the shorter range first, and a full tie takes b first.
    if (a[i].start < b[j].start || a[i].start == b[j].start && a[i].end < b[j].end) {
      merged.add(a[i])
      i++
    } else {
      merged.add(b[j])
      j++
    }
  }

  // One input is used up by now, so at most one of these two lines adds anything.
  merged.addAll(a.subList(i, a.size))
  merged.addAll(b.subList(j, b.size))
  return merged
}
