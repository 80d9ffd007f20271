/*
 * Holds constant URL path strings, grouped under a nested Url object.
 */
package com.belteren

internal object Constants {

  object Url {
    const val userSegment = "/profile/user/segment"
  }

}
