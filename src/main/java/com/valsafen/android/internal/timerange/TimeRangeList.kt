/*
 * A sorted list of time ranges, each with its own start and end inclusion flags, offering union,
 * intersection, complement and point lookups. Union merges both lists by start with mergeSorted,
 * then collapses overlapping or touching neighbours with mergeOverlaps; insert is a union with a
 * one-element list. Intersect and invert assume the ranges are sorted and do not overlap. Results
 * are built as new lists rather than by changing the receiver's list.
 */
package com.valsafen.android.internal.timerange

import com.valsafen.android.api.timerange.TimeRange
import com.valsafen.android.api.timerange.TimeRanges
import java.util.ArrayList
import java.util.Collections
import kotlin.Double.Companion.NEGATIVE_INFINITY
import kotlin.Double.Companion.POSITIVE_INFINITY
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * As a data class, two lists are equal when their range lists are equal element by element.
 */
data class TimeRangeList(val timeRanges: List<InternalTimeRange>) : TimeRanges, Iterable<TimeRange> {

  fun insert(timeRange: InternalTimeRange): TimeRangeList {
    return union(TimeRangeList(listOf(timeRange)))
  }

  /**
   * Two cursors walk both sorted lists. Each pair yields the span from the later start to the
   * earlier end, taking each inclusion flag from the range that supplies that endpoint and
   * requiring both flags when the endpoints tie. Example: [0,5) with [3,8] gives [3,5), and then
   * idx1 advances.
   */
  fun intersect(other: TimeRangeList): TimeRangeList {
      val result = mutableListOf<InternalTimeRange>()
      var idx1 = 0
      var idx2 = 0

      while (idx1 < length() && idx2 < other.length()) {
          val a = timeRanges[idx1]
          val b = other.timeRanges[idx2]

          val start = max(a.start, b.start)
          val end = min(a.end, b.end)

          val startComp = a.start.compareTo(b.start)
          val includeStart = when {
              startComp == 0 -> a.includeStart && b.includeStart
              startComp > 0 -> a.includeStart
              else -> b.includeStart
          }

          val endComp = a.end.compareTo(b.end)
          val includeEnd = when {
              endComp == 0 -> a.includeEnd && b.includeEnd
              endComp < 0 -> a.includeEnd
              else -> b.includeEnd
          }

          // A pair that leaves an empty or reversed span is dropped. Example: [0,2) with [2,4]
          // gives start = end = 2 with the end excluded, so nothing is added.
          if (start < end || (includeStart && includeEnd && start == end)) {
              val intersectionRange = InternalTimeRange(start, end, includeStart, includeEnd)
              result.add(intersectionRange)
          }

          when {
              // Whichever range ends first cannot overlap any later range of the other list, so
              // only its cursor moves on. On a tie, both cursors move.
              endComp == 0 -> {
                  idx1++
                  idx2++
              }
              endComp < 0 -> idx1++
              else -> idx2++
          }
      }

      return TimeRangeList(result)
  }

  /**
   * Joins neighbours separated by at most maxGap. The receiver must already be sorted by start.
   */
  fun mergeOverlaps(maxGap: Double = 0.0): TimeRangeList {
    return TimeRangeList(mergeOverlaps(timeRanges, maxGap))
  }

  fun union(other: TimeRangeList): TimeRangeList {
    // These shortcuts return the other operand as it stands, without passing it through
    // mergeOverlaps.
    if (isEmpty()) {
      return other
    }
    if (other.isEmpty()) {
      return this
    }
    val merged = mergeSorted(timeRanges, other.timeRanges)
    return TimeRangeList(mergeOverlaps(merged))
  }

  override fun getStart(index: Int): Double = timeRanges[index].start

  override fun getEnd(index: Int): Double = timeRanges[index].end

  override fun length(): Int = timeRanges.size

  /**
   * The unmodifiable wrapper stops callers from removing ranges through the iterator.
   */
  override fun iterator(): Iterator<TimeRange> = Collections.unmodifiableList(timeRanges).iterator()

  fun isEmpty(): Boolean = timeRanges.isEmpty()

  fun isNotEmpty(): Boolean = timeRanges.isNotEmpty()

  fun subRange(i: Int): InternalTimeRange {
    return timeRanges[i]
  }

  fun firstRange(): InternalTimeRange? {
    return timeRanges.firstOrNull()
  }

  fun lastRange(): InternalTimeRange? {
    return timeRanges.lastOrNull()
  }

  fun contains(time: Double): Boolean {
    return timeRanges.any { it.contains(time) }
  }

  fun contains(timeRange: TimeRange): Boolean {
    return timeRanges.any { it.contains(timeRange) }
  }

  fun find(time: Double): InternalTimeRange? {
    return timeRanges.firstOrNull { it.contains(time) }
  }

  fun find(timeRange: TimeRange): InternalTimeRange? {
    return timeRanges.firstOrNull { it.contains(timeRange) }
  }

  fun indexOf(time: Double): Int {
    return timeRanges.indexOfFirst { it.contains(time) }
  }

  fun indexOf(timeRange: TimeRange): Int {
    return timeRanges.indexOfFirst { it.contains(timeRange) }
  }

  /**
   * Returns 0.0 for an empty list and clamps times outside the outer bounds. Otherwise it returns
   * the time itself if a range contains it, or else the nearest endpoint. Ties keep the earlier
   * endpoint because the comparisons are strict. Example: with [0,2] and [6,8], time 4 gives 2.
   */
  fun clipToNearest(time: Double): Double {
    if (isEmpty()) {
      return 0.0
    }

    if (time <= getStart(0)) {
      return getStart(0)
    }

    if (time >= getEnd(length() - 1)) {
      return getEnd(length() - 1)
    }

    var clippedTime = 0.0
    var shortestDistance = POSITIVE_INFINITY

    for (timeRange in timeRanges) {
      // if the time is already within a timeRange, return it immediately
      if (timeRange.contains(time)) {
        return time
      }

      val startDistance = abs(time - timeRange.start)
      if (startDistance < shortestDistance) {
        shortestDistance = startDistance
        clippedTime = timeRange.start
      }

      val endDistance = abs(time - timeRange.end)
      if (endDistance < shortestDistance) {
        shortestDistance = endDistance
        clippedTime = timeRange.end
      }
    }

    return clippedTime
  }

  fun shift(delta: Double): TimeRangeList {
    // Nothing would move, so the same instance is returned.
    if (isEmpty() || delta == 0.0) return this
    return TimeRangeList(timeRanges.map { it.shift(delta) })
  }

  fun toAllPointsInclusive(): TimeRangeList {
    return TimeRangeList(timeRanges.map { it.toAllPointsInclusive() })
  }

  /**
   * Emits the gap before the first range, the gap between each consecutive pair and the gap after
   * the last range. Each shared endpoint's inclusion flag is flipped, so a boundary point lands on
   * exactly one side. Example: [1,3) and (5,7] invert to (-inf,1), [3,5] and (7,+inf).
   */
  fun invert(): TimeRangeList {
    if (isEmpty()) {
      return infinite()
    }
    val merged = mutableListOf<InternalTimeRange>()
    val first = timeRanges.first()
    if (first.start != NEGATIVE_INFINITY) {
      val complement = InternalTimeRange(
        NEGATIVE_INFINITY,
        first.start,
        false,
        !first.includeStart
      )
      merged.add(complement)
    }
    // For a single range this loop runs zero times.
    for (i in 0 until length() - 1) {
      val disjunct = InternalTimeRange(
        timeRanges[i].end,
        timeRanges[i + 1].start,
        !timeRanges[i].includeEnd,
        !timeRanges[i + 1].includeStart
      )
      merged.add(disjunct)
    }
    val last = timeRanges.last()
    if (last.end != POSITIVE_INFINITY) {
      val complement = InternalTimeRange(
        last.end,
        POSITIVE_INFINITY,
        !last.includeEnd,
        false
      )
      merged.add(complement)
    }
    return TimeRangeList(merged)
  }

  /**
   * Keeps the last range ending strictly before time and stops at the first range that contains
   * time or starts after it. Example: with [0,1], [2,3] and [5,6], time 4 gives [2,3].
   */
  fun previousRange(time: Double): InternalTimeRange? {
    var previousRange: InternalTimeRange? = null
    for (timeRange in timeRanges) {
      if (timeRange.end < time) {
        previousRange = timeRange
        continue
      }
      // return previousRange if the given time is within timeRange
      if (timeRange.contains(time)) {
        return previousRange
      }
      // return previousRange if timeRange is beyond the given time
      if (timeRange.start > time) {
        return previousRange
      }
    }
    return previousRange
  }

  /**
   * Returns the first range starting strictly after time, skipping any range that contains it.
   * Example: time 2.5 with [2,3] and [5,6] gives [5,6].
   */
  fun nextRange(time: Double): InternalTimeRange? {
    for (timeRange in timeRanges) {
      // ignore the range if it is entirely before the given time
      if (timeRange.end < time) {
        continue
      }
      // ignore the range if the given time is within it
      if (timeRange.contains(time)) {
        continue
      }
      // return the range if it is strictly after the given time
      if (timeRange.start > time) {
        return timeRange
      }
    }
    return null
  }

  override fun toString(): String {
    return "TimeRangesImpl(timeRanges=$timeRanges)"
  }

  companion object {

    /**
     * These are shared instances, so empty() and infinite() return the same object on every call.
     */
    private val emptyTimeRanges = TimeRangeList(listOf())
    private val infiniteTimeRanges =
      TimeRangeList(listOf(InternalTimeRange(NEGATIVE_INFINITY, POSITIVE_INFINITY, false, false)))

    @JvmStatic
    fun empty() = emptyTimeRanges

    @JvmStatic
    fun infinite() = infiniteTimeRanges

    @JvmStatic
    fun fromCoreTimeRanges(timeRangesBridge: com.valsafen.android.core.player.TimeRanges): TimeRangeList {
      // Copies each start and end pair by index into a list presized to the bridge's length. The
      // inclusion flags come from InternalTimeRange's two-argument constructor.
      val timeRanges = ArrayList<InternalTimeRange>(timeRangesBridge.length)
      for (i in 0 until timeRangesBridge.length) {
        timeRanges.add(
          InternalTimeRange(
            timeRangesBridge.getStart(i),
            timeRangesBridge.getEnd(i)
          )
        )
      }
      return TimeRangeList(timeRanges)
    }

  }

}
