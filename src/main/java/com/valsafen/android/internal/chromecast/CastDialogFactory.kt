package com.valsafen.android.internal.chromecast

import android.app.Activity
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

/**
 * Makes the dialog in which the user picks the device to cast to.
 */
object CastDialogFactory {
    /**
     * A chooser over the routes of [router] (the activity's, which the chooser takes itself) that match [selector].
     */
    @Suppress("UNUSED_PARAMETER")
    fun createDialog(router: MediaRouter, selector: MediaRouteSelector, activity: Activity): MediaRouteChooserDialog =
        MediaRouteChooserDialog(activity).apply { routeSelector = selector }
}
