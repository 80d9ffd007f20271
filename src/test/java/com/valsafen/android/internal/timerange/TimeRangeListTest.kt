/*
 * Checks TimeRangeList and InternalTimeRange: building from core TimeRanges, lookups, containment,
 * union and merging, intersection, inversion, and refusal of unsorted input. The r helper makes
 * half-open ranges unless told otherwise.
 */
package com.valsafen.android.internal.timerange

import com.valsafen.android.core.player.TimeRanges
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.Double.Companion.NEGATIVE_INFINITY
import kotlin.Double.Companion.POSITIVE_INFINITY

class TimeRangeListTest {
  private fun r(start: Double, end: Double, includeStart: Boolean = true, includeEnd: Boolean = false) =
    InternalTimeRange(start, end, includeStart, includeEnd)

  private fun list(vararg ranges: InternalTimeRange) = TimeRangeList(ranges.toList())

  @Test
  fun coreRangesBecomeAListThatAnswersWhereATimeIs() {
    val core = object : TimeRanges {
      override fun getLength() = 2
      override fun getStart(index: Int) = listOf(0.0, 20.0)[index]
      override fun getEnd(index: Int) = listOf(10.0, 30.0)[index]
    }
    // Core ranges become half-open, so 0.0 is inside the first range and 10.0 is not.
    val buffered = TimeRangeList.fromCoreTimeRanges(core)
    assertEquals(list(r(0.0, 10.0), r(20.0, 30.0)), buffered)
    assertTrue(buffered.contains(0.0))
    assertFalse(buffered.contains(10.0))
    assertEquals(1, buffered.indexOf(25.0))
    assertEquals(r(20.0, 30.0), buffered.nextRange(12.0))
    assertEquals(r(0.0, 10.0), buffered.previousRange(25.0))
    // Past the last range, previousRange still returns that range. nextRange(25.0) is null because
    // no range starts after the one holding 25.
    assertEquals(r(20.0, 30.0), buffered.previousRange(35.0))
    assertNull(buffered.nextRange(25.0))
    // 14 is 4 from the end at 10 and 6 from the start at 20, so it clips to 10; 16 clips to 20, 99
    // to the last end of 30, and an empty list gives 0.0.
    assertEquals(10.0, buffered.clipToNearest(14.0), 0.0)
    assertEquals(20.0, buffered.clipToNearest(16.0), 0.0)
    assertEquals(30.0, buffered.clipToNearest(99.0), 0.0)
    assertEquals(0.0, TimeRangeList.empty().clipToNearest(5.0), 0.0)
  }

  @Test
  fun aRangeContainsItselfAndTheRangesWithinIt() {
    val range = r(0.0, 10.0)
    assertTrue(range.contains(range))
    assertTrue(range.contains(r(5.0, 10.0)))
    // The inner range includes 10, which the outer range excludes.
    assertFalse(range.contains(r(5.0, 10.0, includeEnd = true)))
    // A range that excludes 0 cannot contain one that includes it.
    assertFalse(r(0.0, 10.0, includeStart = false).contains(range))
    assertFalse(range.contains(r(5.0, 11.0)))
    assertTrue(list(r(0.0, 10.0), r(20.0, 30.0)).contains(r(20.0, 30.0)))
  }

  @Test
  fun unionMergesTouchingAndNestedRangesButKeepsMissingPoints() {
    assertEquals(list(r(0.0, 10.0)), list(r(0.0, 5.0)).union(list(r(5.0, 10.0))))
    // Point 5 is in neither range, so the union keeps them apart.
    assertEquals(list(r(0.0, 5.0), r(5.0, 10.0, includeStart = false)),
      list(r(0.0, 5.0)).union(list(r(5.0, 10.0, includeStart = false))))
    assertEquals(list(r(0.0, 10.0)), list(r(0.0, 10.0)).insert(r(2.0, 3.0)))
    assertEquals(list(r(0.0, 2.0)), TimeRangeList.empty().union(list(r(0.0, 2.0))))
    // With a tolerance of 0.5, the 0.5 gap between 1.0 and 1.5 closes; with no argument it stays.
    assertEquals(list(r(0.0, 4.0)), list(r(0.0, 1.0), r(1.5, 4.0)).mergeOverlaps(0.5))
    assertEquals(list(r(0.0, 1.0), r(1.5, 4.0)), list(r(0.0, 1.0), r(1.5, 4.0)).mergeOverlaps())
  }

  @Test
  fun intersectAndInvert() {
    assertEquals(list(r(5.0, 10.0)), list(r(0.0, 10.0)).intersect(list(r(5.0, 15.0))))
    // Both ranges include 5, so the intersection is the closed point [5, 5].
    assertEquals(list(r(5.0, 5.0, includeEnd = true)),
      list(r(0.0, 5.0, includeEnd = true)).intersect(list(r(5.0, 10.0))))
    // [0, 5) and [5, 10) share no point, so the intersection is empty.
    assertEquals(TimeRangeList.empty(), list(r(0.0, 5.0)).intersect(list(r(5.0, 10.0))))

    // Inverting flips each bound's inclusion, giving (-inf, 1), [3, 5) and [9, +inf); inverting
    // again restores the original.
    assertEquals(
      list(r(NEGATIVE_INFINITY, 1.0, false, false), r(3.0, 5.0), r(9.0, POSITIVE_INFINITY, true, false)),
      list(r(1.0, 3.0), r(5.0, 9.0)).invert()
    )
    assertEquals(TimeRangeList.infinite(), TimeRangeList.empty().invert())
    assertEquals(list(r(1.0, 3.0), r(5.0, 9.0)), list(r(1.0, 3.0), r(5.0, 9.0)).invert().invert())
  }

  @Test
  fun unsortedRangesAreRefused() {
    val error = assertThrows(IllegalArgumentException::class.java) { checkSorted(listOf(r(5.0, 6.0), r(1.0, 2.0))) }
    assertEquals("Must be sorted by start.", error.message)
    // A range that ends before it starts is refused as well.
    assertThrows(IllegalArgumentException::class.java) { checkSorted(listOf(r(5.0, 4.0))) }
  }
}
