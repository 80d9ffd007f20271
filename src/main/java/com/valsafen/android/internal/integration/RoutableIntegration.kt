/*
 * Declares an integration that is also a content player, with setup, destroy with a force flag and
 * optional callback, and a settable, nullable backing player.
 */
package com.valsafen.android.internal.integration

import com.valsafen.android.api.Integration
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback

internal interface RoutableIntegration : ContentPlayer, Integration {

    fun setup()
    fun destroy(force: Boolean, callback: ResultCallback<Void?>?)

    var backingPlayer: ContentPlayer?

}
