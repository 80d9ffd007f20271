/*
 * Adds a full-size black FrameLayout at child index 0 of the cast container on show and removes it
 * on hide. Each show creates a new view, and hide before any show throws because the lateinit
 * field is unset.
 */
package com.valsafen.android.internal.cast

import android.graphics.Color
import android.widget.FrameLayout
import com.valsafen.android.R

class CastOverlay(private val castContainer: FrameLayout) {
    private lateinit var castOverlay: FrameLayout

    fun show() {
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
        castOverlay = FrameLayout(castContainer.context)
        castOverlay.id = R.id.theo_cast_overlay
        castOverlay.layoutParams = params
        castOverlay.setBackgroundColor(Color.BLACK)
        castContainer.addView(castOverlay, 0)
    }

    fun hide() {
        castContainer.removeView(castOverlay)

    }
}
