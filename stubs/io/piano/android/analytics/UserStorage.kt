// Stand-in for Piano Analytics' user storage: the current user.
package io.piano.android.analytics

import io.piano.android.analytics.model.User

class UserStorage {
  @Volatile
  var currentUser: User? = null
}
