package com.valsafen.android.internal.aspectratio

import android.content.Context
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.internal.view.AspectRatioMeasurer
import com.valsafen.android.internal.view.AspectRatioView

/**
 * A [SurfaceView] that sizes itself from the content size and the aspect ratio, centred in its container.
 */
internal class AspectRatioSurfaceView(context: Context) : SurfaceView(context), AspectRatioView {
    private val measurer = AspectRatioMeasurer()

    init {
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
    }

    override val view: View
        get() = this

    override var aspectRatio: AspectRatio
        get() = measurer.aspectRatio
        set(value) {
            if (measurer.aspectRatio == value) return
            measurer.aspectRatio = value
            requestLayout()
        }

    override val viewWidth: Int
        get() = measuredWidth

    override val viewHeight: Int
        get() = measuredHeight

    override val contentWidth: Int
        get() = measurer.contentWidth

    override val contentHeight: Int
        get() = measurer.contentHeight

    override fun setContentSize(width: Int, height: Int) {
        if (measurer.setContentSize(width, height)) {
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = measurer.measure(widthMeasureSpec, heightMeasureSpec)
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            setMeasuredDimension(size[0], size[1])
        }
    }
}
