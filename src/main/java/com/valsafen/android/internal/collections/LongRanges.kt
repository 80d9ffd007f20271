package com.valsafen.android.internal.collections

import com.valsafen.android.internal.timerange.InternalTimeRange
import com.valsafen.android.internal.timerange.TimeRangeList
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * An abbreviated representation of an immutable ordered list of time ranges.
 *
 * @param[ranges] the ordered list of time ranges
 */
internal data class LongRanges(
  private val ranges: List<LongRange>
) : List<LongRange> by ranges {

  companion object {

    /**
     * These shared instances are returned by empty() and infinite() on every call.
     */
    private val emptyTimeRanges: LongRanges = LongRanges(emptyList())

    /**
     * Long.MIN_VALUE and Long.MAX_VALUE stand for unbounded ends; invert and toTimeRanges treat
     * them that way.
     */
    private val infiniteRanges: LongRanges = LongRanges(listOf(Long.MIN_VALUE..Long.MAX_VALUE))

    /** Creates a [LongRanges] instance that contains no ranges. */
    @JvmStatic
    fun empty() = emptyTimeRanges

    /** Creates a [LongRanges] instance that contains a single infinite range. */
    @JvmStatic
    fun infinite() = infiniteRanges

  }

  /**
   * Determines whether one of the ranges encloses the specified range.
   *
   * @param[range] the time range to test
   *
   * @return `true` if one of the ranges encloses the specified range; `false` otherwise.
   */
  fun containsRange(range: LongRange): Boolean {
    for (r in ranges) if (r.encloses(range)) return true
    return false
  }

  /**
   * Finds a range that contains the specified range.
   *
   * @param[range] the time range to test
   *
   * @return a range that contains [range], or `null` if no such range exists
   */
  fun findRange(range: LongRange): LongRange? {
    return ranges.find { it.encloses(range) }
  }

  /**
   * Returns the index of a range in the list that contains the specified range, or -1 if no such
   * range exists.
   *
   * @param[range] the time range to test
   *
   * @return the index of a range that contains [range], or -1 if no such range exists
   */
  fun indexOfRange(range: LongRange): Int {
    return ranges.indexOfFirst { it.encloses(range) }
  }

  /**
   * Inserts a single range into the time ranges representation.
   *
   * @param[range] the new time range
   *
   * @return a new normalized [LongRanges] instance that contains every time point that is included
   * by either this instance or [range].
   */
  fun insert(range: LongRange) = union(LongRanges(listOf(range)))

  /**
   * Calculates the intersection of two [LongRanges] instances.
   *
   * The two normalized [LongRanges] instances are walked in parallel, adding a new range every time
   * they overlap.
   *
   * @param[other] the other [LongRanges] instance with which to calculate the intersection
   *
   * @return a new normalized [LongRanges] instance that contains every time point that is included
   * by both input [LongRanges] instances.
   */
  fun intersect(other: LongRanges): LongRanges {
    val result = ArrayList<LongRange>()
    var i = 0
    var j = 0
    while (i < ranges.size && j < other.ranges.size) {
      val lhs = ranges[i]
      val rhs = other.ranges[j]
      val start = max(lhs.first, rhs.first)
      val end = min(lhs.last, rhs.last)

      // A new range is only created if the two ranges overlap.
      if (start <= end) {
        result.add(start..end)
      }

      // The loop variables are incremented based on which range finishes first.
      val comp = lhs.last.compareTo(rhs.last)
      // The range that ends first cannot overlap anything later in the other list, so only it
      // advances. For [1,5] against [2,3],[4,8]: [2,3] is added and ends first, then [4,5] is
      // added and [1,5] advances.
      when {
        comp == 0 -> { i++; j++ }
        comp < 0 -> i++
        else -> j++
      }
    }

    return LongRanges(result)
  }

  /**
   * Calculates the union of two sets of time ranges.
   *
   * To calculate the union, all of the ranges from the two input [LongRanges] instances are put into
   * a single list ordered by start time. This is then normalized, where every group of
   * overlapping or adjacent ranges is put within a single range.
   *
   * @param[other] the other [LongRanges] instance with which to calculate the union
   *
   * @return a new normalized [LongRanges] instance that contains every time point that is included
   * by either input [LongRanges] instance.
   */
  fun union(other: LongRanges) = when {
    // An empty side returns the other instance unchanged, skipping merge and normalize.
    this.isEmpty() -> other
    other.isEmpty() -> this
    else -> LongRanges(normalize(merge(ranges, other.ranges)))
  }

  /**
   * Returns `true` if the specified time point is within one of the ranges.
   *
   * @param[value] the time point to test
   *
   * @return  `true` if the specified time point is within one of the ranges; `false` otherwise.
   */
  operator fun contains(value: Long) = ranges.any { it.contains(value) }

  /**
   * Finds the range that contains the specified time.
   *
   * @param[value] the time point to test
   *
   * @return the range that contains the specified time point, or `null` if there is no such range.
   */
  fun find(value: Long) = ranges.find { it.contains(value) }

  /**
   * Returns the index of the range that contains the specified time point.
   *
   * @param[value] the time point to test
   *
   * @return the index of the range that contains the specified time point, or -1 if there is no such range.
   */
  fun indexOf(value: Long) = ranges.indexOfFirst { it.contains(value) }

  /**
   * Clips [value] to the nearest range by its start or end.
   *
   * Examples:
   * ```text
   * For time ranges: [1, 3], [5, 7].
   *
   *  <[--]   <[--]   <[--]   <[--]
   *  0   1   2   3   5   6   7   8
   *      ^   ^   ~       ^   ~   ^
   * ```
   *
   * @param[value] the time to clip
   *
   * @return the time normalized to the nearest range. [value] is returned when it is
   * within a time range. `0` is returned when no ranges are present.
   */
  fun clipToNearest(value: Long): Long { return when {
    isEmpty() -> 0L
    else -> {
      var nearest = ranges.first().first
      // Values at or beyond the outer bounds clip to those bounds, so the loop only sees values
      // inside the overall span.
      if (value <= nearest) return nearest
      nearest = ranges.last().last
      if (value >= nearest) return nearest

      var diff = Long.MAX_VALUE
      ranges.forEach { r ->
        if (value in r) return value
        (abs(value - r.first)).let { if (it < diff) { nearest = r.first; diff = it } }
        (abs(value - r.last)).let { if (it < diff) { nearest = r.last; diff = it } }
      }
      nearest
    }
  } }

  /**
   * Returns a copy of these ranges with every range shifted (incremented) by [value].
   */
  fun shift(value: Long) = when {
    // A zero shift or no ranges returns this instance unchanged.
    isEmpty() || value == 0L -> this
    else -> LongRanges(ranges.map { it.shift(value) })
  }

  /**
   * Inverts the normalized list of time ranges.
   *
   * Inverts the list `[[1, 3], [5, 9]]` to `[[-∞, 0], [4, 4], [10, ∞]]`.
   *
   * @return an inverted copy of the time ranges list.
   */
  fun invert() = when {
    isEmpty() -> LongRanges.infinite()
    else -> {
      val result = ArrayList<LongRange>()
      with (ranges.first()) {
        // Skipped when the first range starts at Long.MIN_VALUE, since no gap exists below it.
        if (first != Long.MIN_VALUE) result.add(Long.MIN_VALUE..<first)
      }
      // These are the gaps between neighbours; input must be normalized so that each gap holds at
      // least one point. [1,3],[5,9] gives [4,4].
      for (i in 0..<ranges.size-1) result.add(ranges[i].last + 1L ..< ranges[i+1].first)
      with (ranges.last()) {
        // Checking Long.MAX_VALUE first keeps last + 1 from wrapping to Long.MIN_VALUE.
        if (last != Long.MAX_VALUE) result.add(last + 1L..Long.MAX_VALUE)
      }
      LongRanges(result)
    }
  }

  /**
   * Returns the time range just before the specified time.
   *
   * @param[value] the specified time
   *
   * @return the time range just before the specified time, or 'null' if no such time range is found.
   */
  fun previousRange(value: Long): LongRange? {
    var previous: LongRange? = null
    for (range in ranges) {
      when {
        // Keeps the last range ending before value; a range holding value or starting after it
        // stops the scan. With [1,3],[5,7], value 6 gives [1,3].
        range.last < value -> previous = range
        range.contains(value) -> return previous
        range.first > value -> return previous
      }
    }
    return previous
  }

  /**
   * Returns the time range just after the specified time.
   *
   * @param[value] the specified time
   *
   * @return the time range just after the specified time, or 'null' if no such time range is found.
   */
  fun nextRange(value: Long) = ranges.firstOrNull {
    // A range's last is at least its first, so this returns the first range starting strictly
    // after value; a range containing value is never returned.
    range -> range.last >= value && !range.contains(value) && range.first > value
  }

  /**
   * Converts these ranges into a time range list, dividing every bound by [timescale].
   * Unbounded starts and ends become negative and positive infinity.
   *
   * @param[timescale] the number of units per time unit of the result
   */
  fun toTimeRanges(timescale: Double = 1.0): TimeRangeList {
    val result = ArrayList<InternalTimeRange>(ranges.size)
    for (r in ranges) {
      // Bounds of Long.MIN_VALUE and Long.MAX_VALUE become infinities instead of being divided.
      val hasStart = r.first != Long.MIN_VALUE
      val hasEnd = r.last != Long.MAX_VALUE
      // For example, 3000 with timescale 1000.0 gives 3.0. The conversion to Double is exact only
      // up to 2^53.
      val start = if (hasStart) r.first.toDouble() / timescale else Double.NEGATIVE_INFINITY
      val end = if (hasEnd) r.last.toDouble() / timescale else Double.POSITIVE_INFINITY
      result.add(InternalTimeRange(start, end, hasStart, hasEnd))
    }
    return TimeRangeList(result)
  }

}
