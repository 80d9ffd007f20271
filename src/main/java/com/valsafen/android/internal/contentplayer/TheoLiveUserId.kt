/*
 * Returns a random UUID kept in session storage under a fixed key. The first call creates and
 * saves it, and later calls read back that same value.
 */
package com.valsafen.android.internal.contentplayer

import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.player.env.SessionStorage
import java.util.UUID

private const val USER_ID_TAG = "THEOliveUserId"

fun getUserId(): String {
    val storage: SessionStorage = AppContextHelper.getSingleTon().sessionStorage
    var userId = storage.getProperty(USER_ID_TAG)
    if (userId == null) {
        userId = UUID.randomUUID().toString()
        storage.setProperty(USER_ID_TAG, userId)
    }
    return userId
}
