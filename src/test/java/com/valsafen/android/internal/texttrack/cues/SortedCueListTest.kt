/*
 * Adds cues to a SortedCueList out of order and checks the result. Cues sort by start and then by
 * end, distinct cues with equal times are both kept in the order added, adding the same cue twice
 * keeps it once, and remove drops only the instance given.
 */
package com.valsafen.android.internal.texttrack.cues

import com.valsafen.android.internal.cue.TextTrackCueBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SortedCueListTest {
  private fun cue(id: String, start: Double, end: Double) = TextTrackCueBase(id, 0, start, end, null)

  @Test
  fun cuesAreOrderedByStartThenEndAndEqualTimedCuesKeptOnceEach() {
    val list = SortedCueList()
    val late = cue("late", 5.0, 6.0)
    val long = cue("long", 1.0, 9.0)
    val short = cue("short", 1.0, 2.0)
    val twin = cue("twin", 1.0, 2.0)
    // "short" is added twice but appears once, and "twin", with equal times, comes after it.
    listOf(late, long, short, twin, short).forEach { list.add(it) }
    assertEquals(listOf("short", "twin", "long", "late"), list.map { it.id })
    list.remove(twin)
    // A different cue with the same times is not in the list, so removing it changes nothing.
    list.remove(cue("absent", 1.0, 2.0))
    assertEquals(listOf("short", "long", "late"), list.map { it.id })
  }
}
