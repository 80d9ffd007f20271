/*
 * A texture view that hands its aspect-ratio settings to an AspectRatioMeasurer and asks it for a
 * size on each measure pass. The view fills and centres in a FrameLayout parent, and it falls back
 * to the normal TextureView measuring whenever the measurer returns no size.
 */
package com.valsafen.android.internal.aspectratio

import android.content.Context
import android.view.Gravity
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import com.valsafen.android.internal.view.AspectRatioMeasurer
import com.valsafen.android.internal.view.AspectRatioView

/**
 * A [TextureView] that sizes itself from the content size and the aspect ratio, centred in its container.
 */
internal class AspectRatioTextureView private constructor(context: Context, private val measurer: AspectRatioMeasurer) :
    TextureView(context), AspectRatioView by measurer {

    constructor(context: Context) : this(context, AspectRatioMeasurer())

    init {
        // The measurer is built before this view exists, so the view is given to it here, once
        // construction reaches the init block.
        measurer.view = this
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = measurer.measure(widthMeasureSpec, heightMeasureSpec)
        // A null size means the measurer imposes nothing, so the platform's own measuring decides
        // the size.
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            setMeasuredDimension(size[0], size[1])
        }
    }
}
