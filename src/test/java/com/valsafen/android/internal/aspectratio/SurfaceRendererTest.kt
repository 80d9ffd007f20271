/*
 * Checks how SurfaceRenderer sizes its video view inside a 1000x1000 container from the aspect
 * ratio and the video size, and how each rendering target hands a surface to the content player.
 * The SwitchablePlayer takes the rendering settings. A ProgressivePlayer swapped in as its content
 * player exposes the surface it was given, and the tests compare that with the renderer's own. The
 * core bridge registration lives in the init block and is undone after each test.
 */
package com.valsafen.android.internal.aspectratio

import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.view.Surface
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.ProgressivePlayer
import com.valsafen.android.internal.contentplayer.SwitchablePlayer
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.network.InterceptableNetwork
import com.valsafen.android.internal.player.ContentPlayerRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The renderer over a 1000x1000 container, joined to a SwitchablePlayer playing a file, as ValsaFenImpl joins them
@RunWith(RobolectricTestRunner::class)
class SurfaceRendererTest {
  private val app = RuntimeEnvironment.getApplication()
  private val container = FrameLayout(app)
  private val renderer = SurfaceRenderer(app, container)

  /**
   * This block must stay above the switchable property, because Kotlin runs property initializers
   * and init blocks in the order they are written.
   */
  init {
    // the SwitchablePlayer starts on a core player
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart() }
  }

  private val switchable = SwitchablePlayer(app, renderer, ValsaFenConfig(), LifeCycleRegistry(), InterceptableNetwork(), ContentPlayerRegistry()) { true }
  private val content = ProgressivePlayer(app, InterceptableNetwork(), LifeCycleRegistry(), renderer).also(switchable::replacePlayer)

  @After
  fun stop() = Runtime.unregister(CoreContentPlayerBridge::class.java)

  /**
   * Measures the container exactly at 1000x1000 and lays it out, so the renderer's width and
   * height reflect the current settings.
   */
  private fun laidOut(): Pair<Int, Int> {
    val exactly = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY)
    container.measure(exactly, exactly)
    container.layout(0, 0, 1000, 1000)
    return renderer.width to renderer.height
  }

  @Test
  fun theAspectRatioSizesTheViewAndEachRenderingTargetGivesItsSurfaceToTheContentPlayer() {
    content.onVideoSizeChanged(null, 1920, 1080)
    // Fitting 1920x1080 into 1000 wide gives 1000*1080/1920 = 562.5, rounded to 563.
    assertEquals(1000 to 563, laidOut())
    switchable.setAspectRatio(AspectRatio.FILL)
    // FILL covers the container instead: height 1000 and width 1000*1920/1080 ≈ 1777.8, rounded to
    // 1778.
    assertEquals(1778 to 1000, laidOut())

    switchable.renderingTarget = RenderingTarget.TEXTURE_VIEW
    val textureView = container.getChildAt(0) as AspectRatioTextureView
    // The texture target replaces the container's content with a single AspectRatioTextureView and
    // keeps the FILL size.
    assertEquals(1 to (1778 to 1000), container.childCount to laidOut())
    // The content player only gets a surface once the texture is reported available, so the test
    // calls the listener itself.
    textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 1778, 1000)
    val textureSurface = content.surface!!
    assertSame(renderer.surface, textureSurface)

    switchable.renderingTarget = RenderingTarget.SURFACE_CONTROL
    assertEquals(RenderingTarget.SURFACE_CONTROL to (1778 to 1000), switchable.renderingTarget to laidOut())
    assertSame(renderer.surface, content.surface)
    // Changing the target hands the content player a new surface rather than reusing the
    // texture's.
    assertNotSame(textureSurface, content.surface)
  }

  @Test
  fun unknownContentFillsTheContainerCustomNeedsASurfaceAndAnInvalidPlayerShowsBlack() {
    // With no video size known, the view fills the whole container.
    assertEquals(1000 to 1000, laidOut())
    switchable.renderingTarget = RenderingTarget.CUSTOM
    // Asking for CUSTOM before a custom surface is given reads back as SURFACE_VIEW.
    assertEquals(RenderingTarget.SURFACE_VIEW, switchable.renderingTarget)

    val surface = Surface(SurfaceTexture(false))
    switchable.setCustomSurface(surface, 640, 360)
    // A custom surface switches to CUSTOM, leaves the container without children, and takes its
    // size from the surface, 640x360.
    assertEquals(listOf(RenderingTarget.CUSTOM, 0, 640 to 360), listOf(switchable.renderingTarget, container.childCount, laidOut()))
    assertSame(surface, content.surface)

    switchable.invalidatePlayer(ValsaFenException(ErrorCode.LICENSE_ERROR, "refused"))
    // After invalidation, the container holds exactly one child with a ColorDrawable background.
    val black = (0 until container.childCount).map(container::getChildAt).single { it.background is ColorDrawable }
    assertEquals(Color.BLACK, (black.background as ColorDrawable).color)
    switchable.renderingTarget = RenderingTarget.TEXTURE_VIEW
    switchable.setCustomSurface(Surface(SurfaceTexture(false)), 10, 10)
    // Once the player is invalid, neither a target change nor a new custom surface alters the
    // target or the 640x360 size.
    assertEquals(RenderingTarget.CUSTOM to (640 to 360), switchable.renderingTarget to laidOut())
  }

  @Test
  fun aPlayerAfterTheInvalidOneGetsTheVideoViewAndItsSurfaceBack() {
    switchable.renderingTarget = RenderingTarget.TEXTURE_VIEW
    switchable.invalidatePlayer(ValsaFenException(ErrorCode.LICENSE_ERROR, "refused"))
    val next = ProgressivePlayer(app, InterceptableNetwork(), LifeCycleRegistry(), renderer).also(switchable::replacePlayer)
    (container.getChildAt(0) as AspectRatioTextureView).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 9, 9)
    // A player that replaces the invalid one brings back a single texture view, with no black view
    // left, and receives the renderer's surface.
    assertEquals(1 to renderer.surface, container.childCount to next.surface)
  }
}
