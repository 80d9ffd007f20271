/*
 * Unit tests of LongRanges, a set of inclusive Long ranges, built on 1..3 and 5..7. They cover
 * clipping, set operations, lookups around a time, conversion to time ranges, and the binary
 * searches on sorted lists.
 */
package com.valsafen.android.internal.collections

import com.valsafen.android.internal.timerange.InternalTimeRange
import com.valsafen.android.internal.timerange.TimeRangeList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class LongRangesTest {
  private val ranges = LongRanges(listOf(1L..3L, 5L..7L))

  @Test
  fun clipToNearestMovesATimeIntoTheNearestRange() {
    // 4 lies one step from both 3 and 5 and is clipped to 3, so a tie goes to the lower range.
    assertEquals(listOf(1L, 1L, 2L, 3L, 3L, 6L, 7L, 7L), listOf(0L, 1L, 2L, 3L, 4L, 6L, 7L, 8L).map { ranges.clipToNearest(it) })
    // On an empty set, clipping returns 0.
    assertEquals(0L, LongRanges.empty().clipToNearest(5L))
  }

  @Test
  fun unionIntersectAndInvert() {
    // Inclusive ranges that touch merge, so 4..4 joins 1..3 and 5..7 into 1..7.
    assertEquals(LongRanges(listOf(1L..7L)), ranges.insert(4L..4L))
    assertEquals(LongRanges(listOf(1L..3L, 5L..9L)), ranges.union(LongRanges(listOf(6L..6L, 8L..9L))))
    assertEquals(ranges, ranges.union(LongRanges.empty()))
    assertEquals(LongRanges(listOf(2L..3L, 5L..5L)), ranges.intersect(LongRanges(listOf(2L..5L))))
    assertEquals(LongRanges.empty(), ranges.intersect(LongRanges(listOf(4L..4L))))
    // The complement runs to the Long bounds.
    assertEquals(LongRanges(listOf(Long.MIN_VALUE..0L, 4L..4L, 8L..Long.MAX_VALUE)), ranges.invert())
    assertEquals(LongRanges.infinite(), LongRanges.empty().invert())
    assertEquals(LongRanges(listOf(11L..13L, 15L..17L)), ranges.shift(10L))
  }

  @Test
  fun rangesAroundATime() {
    assertEquals(5L..7L, ranges.nextRange(4L))
    // nextRange looks strictly after the time, so a time inside 5..7 gives null.
    assertNull(ranges.nextRange(5L))
    assertEquals(1L..3L, ranges.previousRange(6L))
    assertNull(ranges.previousRange(2L))
    assertEquals(5L..7L, ranges.previousRange(9L))
    assertEquals(1, ranges.indexOfRange(5L..6L))
    // A query that spans the gap lies in no single range and gives -1.
    assertEquals(-1, ranges.indexOfRange(3L..5L))
    // Bounds are divided by 2.0; a Long.MAX_VALUE end becomes an open infinite end.
    assertEquals(
      TimeRangeList(listOf(InternalTimeRange(0.5, 1.5, true, true), InternalTimeRange(2.5, Double.POSITIVE_INFINITY, true, false))),
      LongRanges(listOf(1L..3L, 5L..Long.MAX_VALUE)).toTimeRanges(2.0)
    )
  }

  @Test
  fun binarySearchesFindTheEdgesOfEqualRuns() {
    val sorted = listOf(1, 3, 3, 3, 7)
    val order = naturalOrder<Int>()
    assertEquals(4, sorted.binarySearchCeil(3, order))
    // For 3, ceil gives the first index above the run of 3s (4), or the run's last index (3) when
    // inclusive.
    assertEquals(3, sorted.binarySearchCeil(3, order, inclusive = true))
    assertEquals(4, sorted.binarySearchCeil(5, order))
    assertEquals(0, sorted.binarySearchFloor(3, order))
    // For 3, floor gives the last index below the run (0), or the run's first index (1) when
    // inclusive.
    assertEquals(1, sorted.binarySearchFloor(3, order, inclusive = true))
    assertEquals(3, sorted.binarySearchFloor(5, order))
    assertEquals(-1, sorted.binarySearchFloor(0, order))
    assertEquals(4, sorted.binarySearchInsertIndex(5, order))
    // Inserting a value already in the list throws.
    assertThrows(IllegalStateException::class.java) { sorted.binarySearchInsertIndex(7, order) }
  }
}
