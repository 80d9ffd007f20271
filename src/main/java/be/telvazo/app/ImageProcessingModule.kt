/*
 * Takes an image string, decodes the part after its first comma from base64, draws an overlay
 * drawable across the whole bitmap and then one line of white bold text near the bottom. The
 * result is JPEG-encoded and resolved under the input's prefix. setTextSize and getYOffset both
 * read the paint's metrics, so they must run after the typeface is set.
 */
package be.telvazo.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import java.io.ByteArrayOutputStream

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.math.min

@OptIn(ExperimentalEncodingApi::class)
class ImageProcessingModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * The text starts at 32% of the width, and the same margin on the right leaves 1 - 2 * 0.32 =
     * 0.36 of it, e.g. 360 px on a 1000 px image.
     */
    private val textOffsetMultiplier = .32f
    private val textWidthMultiplier = 1 - 2 * textOffsetMultiplier
    override fun getName(): String {
        return TAG
    }

    @ReactMethod
    fun addText(text: String, image: String, promise: Promise) {
        try {


            // limit = 2 keeps the payload whole, and input with no comma gives one part, so
            // imageParts[1] throws and the promise is rejected.
            val imageParts = image.split(",", limit = 2)
            val imageBytes = Base64.decode(imageParts[1].toByteArray())
            val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            // The decoded bitmap is immutable, and Canvas needs a mutable ARGB_8888 copy to draw
            // on.
            val bm = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            var canvas = Canvas(bm)
            val paint = Paint()
            val drawable: Drawable? =
                AppCompatResources.getDrawable(reactApplicationContext, R.drawable.background_text_overlay)
            // The bounds stretch the overlay over the full image, and a missing drawable is simply
            // skipped.
            drawable?.setBounds(0, 0, bitmap.width, bitmap.height)
            drawable?.draw(canvas)
            paint.typeface =
                Typeface.createFromAsset(reactApplicationContext.assets, "fonts/Barlow-Bold.ttf")
            paint.color = Color.WHITE
            paint.isAntiAlias = true

            setTextSize(paint, text, bitmap.width * textWidthMultiplier)

            canvas.drawText(
                text,
                bitmap.width * textOffsetMultiplier,
                getYOffset(paint, bitmap.height.toFloat()),
                paint
            )
            val stream = ByteArrayOutputStream()
            // Quality 100, and the original prefix is put back in front of the new base64 payload.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val byteArray = stream.toByteArray()
            promise.resolve("${imageParts[0]},${Base64.encode(byteArray)}")
        } catch (e: Exception){
            promise.reject("Error", e)
        }
    }

    companion object {
        private const val TAG = "ImageProcessingModule"
    }

    /**
     * The baseline is the smaller of 92% of the height and the height minus the text height minus
     * 12 px, e.g. for height 1000 with ascent -80 and descent 20: min(920, 888) = 888.
     */
    private fun getYOffset(paint: Paint, imageHeight: Float): Float {
        val fontMetrics = paint.fontMetrics
        return min(
            imageHeight * 0.92f,
            imageHeight - (fontMetrics.descent - fontMetrics.ascent) - 12
        )
    }

    /**
     * Grows from size 6 in steps of 1 until the measured width reaches maxWidth, so it ends at or
     * just past the limit. It stays at 6 when that already fills the width or when the text is
     * empty, which also keeps the loop from running forever.
     */
    private fun setTextSize(paint: Paint, text: String, maxWidth: Float) {
        paint.textSize = 6f
        var textWidth = paint.measureText(text)
        while (text.isNotEmpty() && textWidth < maxWidth) {
            paint.textSize += 1f
            textWidth = paint.measureText(text)
        }
    }
}
