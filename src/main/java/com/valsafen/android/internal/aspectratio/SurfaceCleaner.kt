package com.valsafen.android.internal.aspectratio

import android.graphics.Color
import android.util.Log
import android.view.Surface

/**
 * Paints a surface black, so that the last frame of a reset player does not stay on screen.
 */
internal class SurfaceCleaner {

    fun clean(surface: Surface) {
        if (!surface.isValid) {
            return
        }
        try {
            val canvas = surface.lockCanvas(null)
            try {
                canvas.drawColor(Color.BLACK)
            } finally {
                surface.unlockCanvasAndPost(canvas)
            }
        } catch (e: IllegalArgumentException) {
            // The surface is locked, or connected to another producer (a decoder)
            Log.w(TAG, "Cannot clear the surface: ${e.message}")
        } catch (e: IllegalStateException) {
            // The surface was released
            Log.w(TAG, "Cannot clear the surface: ${e.message}")
        } catch (e: Surface.OutOfResourcesException) {
            Log.w(TAG, "Cannot clear the surface: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "THEO_SurfaceCleaner"
    }
}
