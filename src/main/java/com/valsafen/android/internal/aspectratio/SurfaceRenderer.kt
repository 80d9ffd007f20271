/*
 * Keeps one rendering view inside the container, sized to the content's aspect ratio, and hands
 * whichever Surface is current to the content player. The surface comes from a texture view, a
 * surface view's holder, a standalone SurfaceControl (Android Q and up), or a caller-supplied
 * custom surface. The view callbacks below update `surface` as views come and go.
 * `switchRenderingTarget` is the single place that replaces the view: it carries content size and
 * aspect ratio over to the new view. While a CustomContentPlayer is set, a black placeholder takes
 * the view's place, and the real view is rebuilt when a normal player returns.
 */
package com.valsafen.android.internal.aspectratio

import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Build
import android.util.Log
import android.view.Surface
import android.view.SurfaceControl
import android.view.SurfaceHolder
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout

import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.core.player.BasicContentPlayer
import com.valsafen.android.internal.view.AspectRatioView
import com.valsafen.android.internal.errorplayer.CustomContentPlayer

internal class SurfaceRenderer(private val context: Context, private val contentPlayerContainer: FrameLayout): TextureView.SurfaceTextureListener, SurfaceHolder.Callback {
    /**
     * Only set on Q and up, while the target is SURFACE_CONTROL; when non-null, surface view
     * callbacks reparent it instead of replacing `surface`.
     */
    private var surfaceControl: SurfaceControl? = null
    private var contentPlayer: BasicContentPlayer? = null
    /**
     * The surface currently given to the player, or null while none exists; every path that
     * changes it also forwards it to `contentPlayer`.
     */
    var surface: Surface? = null
        private set
    var renderingTarget: RenderingTarget = RenderingTarget.SURFACE_VIEW
        private set
    /**
     * Starts as a surface view whose holder callback is already registered.
     */
    private var aspectRatioView: AspectRatioView = createAspectRatioView(context, RenderingTarget.SURFACE_VIEW)
    // the black view shown in place of the video while a custom content player is set
    private var placeholder: View? = null

    init {
        // Without this the first view would never be laid out, so its surface would never be
        // created.
        contentPlayerContainer.addView(aspectRatioView.view)
    }

    fun addView(view: View) {
        contentPlayerContainer.addView(view)
    }

    fun removeView(view: View) {
        contentPlayerContainer.removeView(view)
    }

    fun setAspectRatio(aspectRatio: AspectRatio) {
        // Skips the assignment when the ratio is unchanged.
        if (aspectRatioView.aspectRatio == aspectRatio)
            return

        aspectRatioView.aspectRatio = aspectRatio
    }

    /**
     * Size of the current view; for CUSTOM it is the size passed to `setCustomSurface`.
     */
    val width: Int
        get() = aspectRatioView.viewWidth
    val height: Int
        get() = aspectRatioView.viewHeight

    /**
     * Sets the rendering target to the provided value.
     *
     * <p>The valid [RenderingTarget] values are:
     * <ul>
     *     <li>[RenderingTarget.TEXTURE_VIEW]
     *     <li>[RenderingTarget.SURFACE_CONTROL]
     *     <li>[RenderingTarget.SURFACE_VIEW]
     * </ul>
     * Attempting to use [RenderingTarget.CUSTOM] will be ignored and a warning will be logged.
     *
     * <p>Use `Player#setCustomSurface(Surface surface, int width, int height)` method to set the rendering target to [RenderingTarget.CUSTOM]
     * and specify the custom surface to use.
     * @param renderingTarget The rendering target to use.
     */
    fun setRenderingTarget(renderingTarget: RenderingTarget) {
        if (this.renderingTarget == renderingTarget)
            return

        if (renderingTarget == RenderingTarget.CUSTOM) {
            Log.w(
                "THEO_RenderingTarget",
                "IGNORE: Setting RenderingTarget to CUSTOM can only be done by calling" +
                    " `Player#setCustomSurface(Surface surface, int width, int height)`."
            )
            return
        }

        // The surface control exists before the switch, so the new surface view's `surfaceCreated`
        // reparents it and does not overwrite `surface` with the holder's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (renderingTarget == RenderingTarget.SURFACE_CONTROL) {
                createSurfaceControl()
            } else {
                surfaceControl?.release()
                surfaceControl = null
            }
        }

        switchRenderingTarget(renderingTarget)
    }

    /**
     * Wraps the texture in a Surface that is owned here and released in
     * `onSurfaceTextureDestroyed`.
     */
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(surfaceTexture)
        contentPlayer?.setSurface(surface)
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
    }

    /**
     * Returning true lets the view release the SurfaceTexture itself; the wrapping Surface is
     * released first and the player is detached.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        surface?.release()
        surface = null
        contentPlayer?.setSurface(null)

        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * Reparenting again resizes the surface control's buffer to the new view size.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && surfaceControl != null)
            reparentSurfaceControl(aspectRatioView as? AspectRatioSurfaceView)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && surfaceControl != null) {
            reparentSurfaceControl(aspectRatioView as? AspectRatioSurfaceView)
        }
        else {
            // The holder's surface belongs to the view, so it is only dropped on destroy, never
            // released here.
            surface = holder.surface
            contentPlayer?.setSurface(surface)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && surfaceControl != null) {
            // With a null view the surface control is hidden with a 0x0 buffer, but `surface`
            // stays valid for the player.
            reparentSurfaceControl(null)
        }
        else {
            surface = null
            contentPlayer?.setSurface(null)
        }
    }

    fun setContentPlayer(contentPlayer: BasicContentPlayer?) {
        // The outgoing player is detached before anything else, so two players never share the
        // surface.
        this.contentPlayer?.setSurface(null)

        if (contentPlayer is CustomContentPlayer) {
            // Unregisters the view's listener, so later view events no longer touch `surface` or
            // the player.
            detachView(aspectRatioView)

            // a view's surface goes with its view; a surface control's or a custom surface stays for the next player
            if (aspectRatioView.view != null && surfaceControl == null) surface = null
            // The custom player is stored but not given a surface.
            this.contentPlayer = contentPlayer

            // Place an empty black view in place of the possible previous view
            val blackView = FrameLayout(context)
            blackView.setBackgroundColor(Color.BLACK)
            swapContentViews(aspectRatioView.view, blackView)
            placeholder = blackView

            return
        }

        // Put a view of the rendering target back in place of the black view
        placeholder?.let {
            // The old view was removed and its listener detached, so a fresh view of the same
            // target is built; its callback delivers the surface once it exists.
            placeholder = null
            swapContentViews(it, null)
            if (aspectRatioView.view != null) switchRenderingTarget(renderingTarget)
        }

        this.contentPlayer = contentPlayer
        // `surface` may still be null here until the new view's creation callback fires.
        contentPlayer?.setSurface(surface)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // No-op when no surface control exists; otherwise it attaches it under the current
            // surface view.
            reparentSurfaceControl(aspectRatioView as? AspectRatioSurfaceView)
        }
    }

    fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
        // After this call `renderingTarget` is CUSTOM, so on Q and up any surface control is
        // always released in the step below.
        switchRenderingTarget(RenderingTarget.CUSTOM)

        (aspectRatioView as AspectRatioState).setViewSize(width, height)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && renderingTarget != RenderingTarget.SURFACE_CONTROL) {
            surfaceControl?.release()
            surfaceControl = null
        }

        this.surface = surface
        contentPlayer?.setSurface(surface)
    }

    fun setSize(width: Int, height: Int) {
        // Skips the call when both dimensions are unchanged.
        if (aspectRatioView.contentWidth == width && aspectRatioView.contentHeight == height)
            return

        aspectRatioView.setContentSize(width, height)
    }

    fun copyViewSettings(oldView: AspectRatioView, newView: AspectRatioView) {
        newView.setContentSize(oldView.contentWidth, oldView.contentHeight)
        newView.aspectRatio = oldView.aspectRatio
    }

    /**
     * Does nothing when there is no surface.
     */
    fun clearSurface() {
        surface?.let { surface ->
            SurfaceCleaner().clean(surface)
        }
    }

    fun createSurfaceControl() {
        // The buffer starts at 0x0 and is only given a real size in `reparentSurfaceControl`.
        val sc = SurfaceControl.Builder()
            .setName("THEO_SurfaceControl")
            .setBufferSize(0, 0)
            .build()
        // The player renders into this surface whether or not the control has a parent yet.
        surface = Surface(sc)
        contentPlayer?.setSurface(surface)

        surfaceControl = sc
    }

    fun detachView(aspectRatioView: AspectRatioView) {
        if (aspectRatioView is AspectRatioTextureView) {
            aspectRatioView.surfaceTextureListener = null
        }
        else if (aspectRatioView is AspectRatioSurfaceView) {
            aspectRatioView.holder.removeCallback(this)
        }
    }

    // Attaches the surface control to the given view's surface, or hides it when there is no view
    fun reparentSurfaceControl(aspectRatioView: AspectRatioSurfaceView?) {
        val sc = surfaceControl
        if (sc == null)
            return

        val parent = aspectRatioView?.surfaceControl
        val width = aspectRatioView?.viewWidth
        val height = aspectRatioView?.viewHeight
        val visible = aspectRatioView != null

        SurfaceControl.Transaction()
            .reparent(sc, parent)
            .setBufferSize(sc, width ?: 0, height ?: 0)
            .setVisibility(sc, visible)
            .apply()
    }

    fun switchRenderingTarget(renderingTarget: RenderingTarget) {
        // The new view registers its listener on creation, before the old one is detached, and the
        // settings are copied before `aspectRatioView` is replaced.
        val newView = createAspectRatioView(context, renderingTarget)
        detachView(aspectRatioView)
        copyViewSettings(aspectRatioView, newView)
        swapContentViews(aspectRatioView.view, newView.view)
        this.renderingTarget = renderingTarget
        aspectRatioView = newView
    }

    /**
     * Either view may be null; layout and redraw are requested in every case.
     */
    fun swapContentViews(oldView: View?, newView: View?) {
        if (oldView != null) {
            contentPlayerContainer.removeView(oldView)
        }
        if (newView != null) {
            contentPlayerContainer.addView(newView)
        }
        contentPlayerContainer.requestLayout()
        contentPlayerContainer.invalidate()
    }

    fun createAspectRatioView(context: Context, renderingTarget: RenderingTarget): AspectRatioView {
        val aspectRatioView: AspectRatioView

        when (renderingTarget) {
            RenderingTarget.TEXTURE_VIEW -> {
                aspectRatioView =
                    AspectRatioTextureView(context)
                aspectRatioView.setSurfaceTextureListener(this)
            }

            RenderingTarget.SURFACE_VIEW -> {
                aspectRatioView =
                    AspectRatioSurfaceView(context)
                aspectRatioView.getHolder().addCallback(this)
            }

            // CUSTOM gets a size-only state; its size is set by `setCustomSurface`.
            RenderingTarget.CUSTOM ->
                aspectRatioView = AspectRatioState()

            else -> {
                // SURFACE_CONTROL also lands here: it renders into a surface view, which hosts the
                // standalone control as a child.
                aspectRatioView =
                    AspectRatioSurfaceView(context)
                aspectRatioView.getHolder().addCallback(this)
            }
        }

        return aspectRatioView
    }
}
