/*
 * Robolectric tests that take native modules from MainPackage through appModule. They check
 * DeepLinkingModule's hand-off of a link to the browser and ImageProcessingModule's addText. The
 * deep-link test advances the main looper's virtual clock to pin down when deep links are enabled
 * again. The image tests read the RecordingPromise right after the call, without await, so they
 * expect addText to settle the promise before it returns.
 */
package be.telvazo.app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.DONT_KILL_APP
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainPackageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val deepLinkActivity = ComponentName(app, "be.telvazo.app.DeepLinkMainActivity")

    @Test
    fun openLinkViaBrowserLetsTheBrowserOpenTheLinkThenReEnablesDeepLinks() {
        val pm = app.packageManager
        // The activity is disabled before the module is created. The next assertion shows that
        // creating the module restores the default state.
        pm.setComponentEnabledSetting(deepLinkActivity, COMPONENT_ENABLED_STATE_DISABLED, 0)
        val module = appModule<DeepLinkingModule>("DeepLinkingModule")
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(deepLinkActivity))

        // The scheme is upper case here, and the started intent is expected to carry it in lower
        // case.
        module.openLinkViaBrowser("HTTPS://example.com/show?id=1")

        // While the browser opens the link, the deep-link activity stays disabled.
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(deepLinkActivity))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/show?id=1", intent.dataString)
        // It is still disabled after 999 ms and enabled at 1000 ms, so the re-enable is posted on
        // the main looper exactly one second after the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(deepLinkActivity))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(deepLinkActivity))
        assertEquals(DONT_KILL_APP, shadowOf(pm).getComponentEnabledSettingFlags(deepLinkActivity))
    }

    @Test
    fun addTextWritesTheTitleOntoTheImageAsJpeg() {
        // A black background means only drawn title pixels can have a red channel above 200.
        val source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        val png = ByteArrayOutputStream().also { source.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val promise = RecordingPromise()

        appModule<ImageProcessingModule>("ImageProcessingModule")
            .addText("Telvazo", "data:image/png;base64," + Base64.getEncoder().encodeToString(png), promise)

        // The prefix still reads image/png, although the bytes must start with the JPEG marker FF
        // D8.
        val result = promise.resolved as String
        assertTrue(result.startsWith("data:image/png;base64,"))
        val jpeg = Base64.getDecoder().decode(result.substringAfter(','))
        assertEquals(listOf(0xFF, 0xD8), jpeg.take(2).map { it.toInt() and 0xFF })
        val out = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertEquals(400 to 200, out.width to out.height)
        val bright = (0 until 400).flatMap { x -> (0 until 200).map { y -> x to y } }
            .filter { (x, y) -> Color.red(out.getPixel(x, y)) > 200 }
        assertTrue("the title is drawn", bright.size > 100)
        // 32 % of a width of 400 is 128. The bound of 120 allows a few pixels of glyph overhang,
        // and y above 100 means the lower half of the 200-pixel height.
        assertTrue("the title starts at 32 % of the width", bright.all { (x, _) -> x >= 120 })
        assertTrue("the title sits in the lower part", bright.all { (_, y) -> y > 100 })
    }

    @Test
    fun addTextWithAnEmptyTitleResolvesTheImage() {
        val png = ByteArrayOutputStream().also {
            // An empty title on a small transparent bitmap must still resolve to a PNG data URL.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val promise = RecordingPromise()
        appModule<ImageProcessingModule>("ImageProcessingModule")
            .addText("", "data:image/png;base64," + Base64.getEncoder().encodeToString(png), promise)
        assertTrue((promise.resolved as String).startsWith("data:image/png;base64,"))
    }

    @Test
    fun addTextRejectsADataUrlWithoutAComma() {
        val promise = RecordingPromise()
        // Input without a comma must be rejected with code "Error", and nothing may be resolved.
        appModule<ImageProcessingModule>("ImageProcessingModule").addText("Telvazo", "not-a-data-url", promise)
        assertEquals("Error", promise.rejectCode)
        assertEquals(null, promise.resolved)
    }
}
