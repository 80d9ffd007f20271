package examples

import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.ValsaFenImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The player's view laid out at 1000x1000 in a window, playing a local file whose video is 1920x1080. Prints
 * the size of the video's view with FIT and FILL, then after each change of rendering target (texture view, surface
 * control, a custom surface); the content player, given each new surface, seeks to where it is (printed).
 */
@RunWith(RobolectricTestRunner::class)
class SurfaceExample {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    val looper = shadowOf(Looper.getMainLooper())
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart() }
    var mediaPlayer: MediaPlayer? = null
    // Keeps the last MediaPlayer made, which is the content player's, for the size call below.
    ShadowMediaPlayer.setCreateListener { created, _ -> mediaPlayer = created }
    val player = ValsaFenImpl(app, ValsaFenConfig())
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // The container is laid out at exactly 1000x1000.
    activity.setContentView(FrameLayout(activity).apply { addView(player.view, FrameLayout.LayoutParams(1000, 1000)) })

    val file = "/sdcard/Movies/a.mp4"
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file), null), ShadowMediaPlayer.MediaInfo(10_000, 0))
    player.setSource(SourceDescription(listOf(TypedSource(file, SourceType.MP4))))
    looper.idle()
    // Robolectric's MediaPlayer tells no video size: tell the player's listener the size a 1080p file has, as a device does
    val sizeListener = MediaPlayer::class.java.getDeclaredField("mOnVideoSizeChangedListener").apply { isAccessible = true }
    (sizeListener.get(mediaPlayer) as MediaPlayer.OnVideoSizeChangedListener).onVideoSizeChanged(mediaPlayer, 1920, 1080)
    // Added after the source is set, so only the seeks made on a surface change are printed.
    player.addEventListener(PlayerEventTypes.SEEKED, EventListener { println("  seeked t=${player.currentTime}: the content player took the new surface") })

    fun show(what: String) {
      // Idling first lets layout and surface changes run before sizes are read.
      looper.idle()
      // The first child is the video's view; an empty container prints as such.
      val view = (0 until player.view.childCount).map { player.view.getChildAt(it) }.firstOrNull()
      val size = view?.let { "${it.javaClass.simpleName} ${it.width}x${it.height}" } ?: "no view in the container"
      println("$what: ${player.renderingTarget} $size (container ${player.view.width}x${player.view.height})")
    }
    // FIT keeps 16:9 inside the container: 1000 wide gives 1000 × 1080 / 1920 = 562.5 high.
    show("FIT")
    player.setAspectRatio(AspectRatio.FILL)
    show("FILL")
    player.renderingTarget = RenderingTarget.TEXTURE_VIEW
    // Robolectric draws no hardware layer: make the texture a device makes on the first draw
    val textureView = player.view.getChildAt(0) as TextureView
    // Fires the listener as a first draw would, with a texture sized to the view.
    textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), textureView.width, textureView.height)
    show("texture view")
    player.renderingTarget = RenderingTarget.SURFACE_CONTROL
    show("surface control")
    player.setCustomSurface(Surface(SurfaceTexture(false)), 640, 360)
    show("custom surface 640x360")
  }
}
