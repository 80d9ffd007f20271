package com.valsafen.android.internal.view

import android.view.View
import com.valsafen.android.api.player.AspectRatio

/**
 * The [AspectRatioView] of a [view] that measures itself from the content size: [AspectRatio.FIT] gives the
 * largest rectangle of the content's ratio inside the container, [AspectRatio.FILL] the smallest covering it, an
 * unknown content size the container. A change of either lays the view out again.
 */
internal class AspectRatioMeasurer : AspectRatioView {
    override var view: View? = null

    override var aspectRatio: AspectRatio = AspectRatio.FIT
        set(value) {
            if (field == value) return
            field = value
            view?.requestLayout()
        }

    override val viewWidth: Int
        get() = view?.measuredWidth ?: 0

    override val viewHeight: Int
        get() = view?.measuredHeight ?: 0

    override var contentWidth: Int = 0
        private set
    override var contentHeight: Int = 0
        private set

    override fun setContentSize(width: Int, height: Int) {
        if (contentWidth == width && contentHeight == height) {
            return
        }
        contentWidth = width
        contentHeight = height
        view?.requestLayout()
    }

    /**
     * @return the measured width and height for the container's measure specs, or null when the content size
     * is unknown (the view then takes the container's size).
     */
    fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): IntArray? {
        if (contentWidth <= 0 || contentHeight <= 0) {
            return null
        }
        val widthKnown = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED
        val heightKnown = View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED
        val containerWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val containerHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        return when {
            !widthKnown && !heightKnown -> intArrayOf(contentWidth, contentHeight)
            !widthKnown -> intArrayOf(widthForHeight(containerHeight), containerHeight)
            !heightKnown -> intArrayOf(containerWidth, heightForWidth(containerWidth))
            else -> size(containerWidth, containerHeight)
        }
    }

    fun size(containerWidth: Int, containerHeight: Int): IntArray {
        // The container is wider than the content when containerWidth / containerHeight > contentWidth / contentHeight
        val containerWider = containerWidth.toLong() * contentHeight > containerHeight.toLong() * contentWidth
        val fitHeight = when (aspectRatio) {
            AspectRatio.FIT -> containerWider
            AspectRatio.FILL -> !containerWider
        }
        return if (fitHeight) {
            intArrayOf(widthForHeight(containerHeight), containerHeight)
        } else {
            intArrayOf(containerWidth, heightForWidth(containerWidth))
        }
    }

    private fun widthForHeight(height: Int): Int =
        Math.round(height.toDouble() * contentWidth / contentHeight).toInt()

    private fun heightForWidth(width: Int): Int =
        Math.round(width.toDouble() * contentHeight / contentWidth).toInt()
}
