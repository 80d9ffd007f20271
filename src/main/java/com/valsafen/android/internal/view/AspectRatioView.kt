package com.valsafen.android.internal.view

import android.view.View
import com.valsafen.android.api.player.AspectRatio

/**
 * What shows the video: a view (or, for a custom surface, none) sized from the content size and the
 * [aspectRatio].
 */
internal interface AspectRatioView {
    /**
     * The view placed in the player's container, or null when the video goes to a custom surface.
     */
    val view: View?

    /**
     * How the content fits the container: [AspectRatio.FIT] shows all of it, [AspectRatio.FILL] covers the container.
     */
    var aspectRatio: AspectRatio

    /**
     * The size of the view (0 before it is measured).
     */
    val viewWidth: Int
    val viewHeight: Int

    /**
     * The size of the content (0 when unknown).
     */
    val contentWidth: Int
    val contentHeight: Int

    fun setContentSize(width: Int, height: Int)
}
