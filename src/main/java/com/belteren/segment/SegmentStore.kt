package com.belteren.segment

import java.util.concurrent.ConcurrentHashMap

/** The segment ids last fetched for each segment type. */
internal object SegmentStore {

  private val segments = ConcurrentHashMap<UserSegmentType, List<String>>()

  fun get(type: UserSegmentType): List<String> = segments[type] ?: emptyList()

  fun set(type: UserSegmentType, ids: List<String>) {
    segments[type] = ids
  }

}
