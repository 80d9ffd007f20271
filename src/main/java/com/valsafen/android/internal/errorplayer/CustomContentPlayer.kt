package com.valsafen.android.internal.errorplayer

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.internal.aspectratio.SurfaceRenderer
import com.valsafen.android.internal.contentplayer.EmptyContentPlayer
import com.valsafen.android.internal.contentplayer.ForwardingContentPlayer
import com.valsafen.android.internal.util.ResultCallback

/**
 * The player shown in place of an invalidated one: it plays nothing and shows the error's message in the player's
 * view. It has no error of its own, the invalidation already reported it.
 */
internal class CustomContentPlayer(
    context: Context,
    exception: ValsaFenException,
    private val viewsHolder: SurfaceRenderer,
) : ForwardingContentPlayer(EmptyContentPlayer(), false) {

    /**
     * Centered white text of the exception's message. The message may be null, and then no text
     * shows.
     */
    val messageView = TextView(context).apply {
        text = exception.message
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        // above the black view the renderer puts in place of the video
        elevation = 1f
    }

    init {
        // The view stays in the renderer until destroy removes it.
        viewsHolder.addView(messageView)
    }

    /**
     * Always invalid, whatever the forwarded empty player reports.
     */
    override fun isInvalid(): Boolean = true

    override fun destroy(force: Boolean, callback: ResultCallback<Void?>?) {
        // Removed before destroy is passed on to the forwarded player.
        viewsHolder.removeView(messageView)
        super.destroy(force, callback)
    }
}
