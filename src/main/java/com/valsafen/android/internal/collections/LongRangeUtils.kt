/*
 * Validates, combines and collapses lists of LongRange, and the require checks throw
 * IllegalArgumentException on bad input. Passing two start-sorted lists through merge and then
 * normalize yields one sorted list of ranges that neither overlap nor touch.
 */
package com.valsafen.android.internal.collections

import kotlin.ranges.LongRange

internal fun checkSorted(ranges: List<LongRange>) {
  // sortedBy is stable, so ranges with equal starts pass in any order.
  require (ranges.sortedBy(LongRange::first) == ranges) { "Must be sorted by start." }
  require (ranges.all { it.first <= it.last }) { "Start must be less than or equal to end of same range." }
}

internal fun checkNormalized(ranges: List<LongRange>) {
  for ((i, r) in ranges.withIndex()) {
    // The first range has no predecessor, so only its own bounds are checked.
    require(ranges.getOrNull(i - 1).let { it == null || r.first > it.last }) {
      "The start of a range must be greater than the end of all earlier ranges." }
    require(r.first <= r.last) { "The start of a range must be less than or equal to the end of that same range." }
  }
}

internal fun LongRange.encloses(other: LongRange) = (first <= other.first) && (other.last <= last)

internal fun LongRange.shift(delta: Long) = (first + delta)..(last + delta)

// Merges two lists sorted by start (then end) into one list with the same ordering.
internal fun merge(range1: List<LongRange>, range2: List<LongRange>): List<LongRange> {
  val result = ArrayList<LongRange>(range1.size + range2.size)
  var i = 0
  var j = 0
  while (i < range1.size && j < range2.size) {
    val lhs = range1[i]
    val rhs = range2[j]
    // When start and end are both equal, the else branch takes the range2 entry first.
    if (lhs.first < rhs.first || lhs.first == rhs.first && lhs.last < rhs.last) {
      result.add(lhs)
      i++
    } else {
      result.add(rhs)
      j++
    }
  }
  // One list is exhausted here, so the other's remaining tail is already in order.
  result.addAll(range1.subList(i, range1.size))
  result.addAll(range2.subList(j, range2.size))
  return result
}

// Collapses overlapping or adjacent ranges of a list sorted by start into single ranges.
internal fun normalize(ranges: List<LongRange>): List<LongRange> {
  if (ranges.size < 2) return ranges
  val result = ArrayList<LongRange>(ranges.size)
  with(ranges.listIterator()) {
    var current = next()
    while (hasNext()) {
      val next = next()
      when {
        current.encloses(next) -> continue
        // A gap of at least one value is needed to split: [1..3] then [4..6] gives 3+1<4 false, so
        // they merge into 1..6.
        current.last + 1L < next.first -> {
          result.add(current)
          current = next
        }
        else -> current = LongRange(current.first, next.last)
      }
    }
    result.add(current)
  }
  return result
}
