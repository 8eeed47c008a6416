package app.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.media.ExifInterface
import android.net.Uri
import java.io.InputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Decoding bounds and sample sizes, and small bitmap transforms. */
object BitmapUtils {

    /** How a picture is fitted to a requested size: inside it, or covering it. */
    enum class ScaleMode { FIT, FILL }

    private const val DEFAULT_BLUR_SCALE = 2f
    private const val DEFAULT_BLUR_RADIUS = 16
    private const val SCALED_MAX_SIZE = 128

    // region bounds

    /** Reads only the size of the picture; null when it cannot be decoded. Does not close the stream. */
    @JvmStatic
    fun readBoundsFromStream(inputStream: InputStream?): BitmapFactory.Options? {
        if (inputStream == null) return null
        val options = boundsOptions()
        BitmapFactory.decodeStream(inputStream, null, options)
        return checkBounds(options)
    }

    @JvmStatic
    fun readBoundsFromBytes(bytes: ByteArray?): BitmapFactory.Options? {
        if (bytes == null) return null
        val options = boundsOptions()
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        return checkBounds(options)
    }

    @JvmStatic
    fun readBoundsFromFile(path: String?): BitmapFactory.Options? {
        if (path == null) return null
        val options = boundsOptions()
        BitmapFactory.decodeFile(path, options)
        return checkBounds(options)
    }

    @JvmStatic
    fun readBoundsFromResource(resources: Resources, resId: Int): BitmapFactory.Options? {
        val options = boundsOptions()
        BitmapFactory.decodeResource(resources, resId, options)
        return checkBounds(options)
    }

    @JvmStatic
    fun readBoundsFromUri(context: Context, uri: Uri): BitmapFactory.Options? {
        return try {
            context.contentResolver.openInputStream(uri).use { readBoundsFromStream(it) }
        } catch (e: Exception) {
            null
        }
    }

    private fun boundsOptions() = BitmapFactory.Options().apply { inJustDecodeBounds = true }

    private fun checkBounds(options: BitmapFactory.Options): BitmapFactory.Options? =
        if (options.outWidth > 0 && options.outHeight > 0) options else null

    // endregion

    // region sample options

    /**
     * Turns bounds options into decode options whose sample size keeps the picture at least
     * [reqWidth] x [reqHeight] (fitting inside it). A size of 0 or less means the screen size.
     */
    @JvmStatic
    fun computeOptions(context: Context, options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): BitmapFactory.Options =
        computeOptionsWithMode(context, options, reqWidth, reqHeight, false, ScaleMode.FIT)

    @JvmStatic
    fun computeOptionsFit(context: Context, options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int, resizeIfNeeded: Boolean): BitmapFactory.Options =
        computeOptionsWithMode(context, options, reqWidth, reqHeight, resizeIfNeeded, ScaleMode.FIT)

    /** Reads the bounds of the file and computes its decode options; null when it is no picture. */
    @JvmStatic
    fun computeOptionsFromFile(context: Context, path: String, reqWidth: Int, reqHeight: Int): BitmapFactory.Options? {
        val options = readBoundsFromFile(path) ?: return null
        return computeOptions(context, options, reqWidth, reqHeight)
    }

    /**
     * Sets a power-of-two sample size that keeps the decoded picture no smaller than needed for
     * [scaleMode]. With [resizeIfNeeded] the decoder also scales it to exactly that size.
     */
    @JvmStatic
    fun computeOptionsWithMode(
        context: Context,
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int,
        resizeIfNeeded: Boolean,
        scaleMode: ScaleMode
    ): BitmapFactory.Options {
        val metrics = context.resources.displayMetrics
        val width = if (reqWidth > 0) reqWidth else metrics.widthPixels
        val height = if (reqHeight > 0) reqHeight else metrics.heightPixels
        val srcWidth = options.outWidth
        val srcHeight = options.outHeight

        options.inJustDecodeBounds = false
        options.inScaled = false
        options.inDensity = 0
        options.inTargetDensity = 0
        options.inSampleSize = 1
        if (srcWidth <= 0 || srcHeight <= 0) {
            return options
        }

        val widthRatio = width.toFloat() / srcWidth
        val heightRatio = height.toFloat() / srcHeight
        val ratio = if (scaleMode == ScaleMode.FIT) min(widthRatio, heightRatio) else max(widthRatio, heightRatio)

        var sampleSize = 1
        while (srcWidth / (sampleSize * 2) >= srcWidth * ratio && srcHeight / (sampleSize * 2) >= srcHeight * ratio) {
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize

        if (resizeIfNeeded && ratio < 1f) {
            val sampledWidth = srcWidth / sampleSize
            val targetWidth = (srcWidth * ratio).roundToInt()
            if (targetWidth in 1 until sampledWidth) {
                options.inScaled = true
                options.inDensity = sampledWidth
                options.inTargetDensity = targetWidth
            }
        }
        return options
    }

    // endregion

    // region orientation

    /** Rotation in degrees stored in the picture's EXIF data, 0 when none, -1 when it cannot be read. */
    @JvmStatic
    fun getExifOrientation(context: Context, uri: Uri): Int {
        return try {
            val stream = context.contentResolver.openInputStream(uri) ?: return -1
            stream.use {
                when (ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            }
        } catch (e: Exception) {
            -1
        }
    }

    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int, recycleSource: Boolean): Bitmap {
        if (degrees % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (recycleSource && rotated !== bitmap) bitmap.recycle()
        return rotated
    }

    @JvmStatic
    fun flipHorizontally(bitmap: Bitmap): Bitmap {
        val matrix = Matrix().apply { preScale(-1f, 1f) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
    }

    // endregion

    // region size

    /** Scales so the longer side is [maxSize] pixels, keeping the aspect ratio. */
    @JvmStatic
    fun resize(bitmap: Bitmap, maxSize: Int, recycleSource: Boolean): Bitmap {
        val longer = max(bitmap.width, bitmap.height)
        if (longer == maxSize || longer == 0) return bitmap
        val factor = maxSize.toFloat() / longer
        val resized = Bitmap.createScaledBitmap(
            bitmap, max(1, (bitmap.width * factor).roundToInt()), max(1, (bitmap.height * factor).roundToInt()), true
        )
        if (recycleSource && resized !== bitmap) bitmap.recycle()
        return resized
    }

    /** A small copy (longer side at most 128 px); the bitmap itself when it is already that small. */
    @JvmStatic
    fun scale(bitmap: Bitmap): Bitmap =
        if (max(bitmap.width, bitmap.height) <= SCALED_MAX_SIZE) bitmap else resize(bitmap, SCALED_MAX_SIZE, false)

    // endregion

    // region effects

    /** Copy with corners of [radius] pixels; a square with radius half its side becomes a circle. */
    @JvmStatic
    fun roundCorners(bitmap: Bitmap, radius: Float, recycleSource: Boolean): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        if (recycleSource) bitmap.recycle()
        return output
    }

    @JvmStatic
    fun blur(context: Context, bitmap: Bitmap): Bitmap = stackBlurDefault(bitmap)

    @JvmStatic
    fun stackBlurDefault(bitmap: Bitmap): Bitmap = stackBlur(bitmap, DEFAULT_BLUR_SCALE, DEFAULT_BLUR_RADIUS)

    /**
     * A blurred copy, [downscale] times smaller than [bitmap]: three box-blur passes of [radius]
     * pixels in each direction, which come close to a gaussian blur.
     */
    @JvmStatic
    fun stackBlur(bitmap: Bitmap, downscale: Float, radius: Int): Bitmap {
        val width = max(1, (bitmap.width / downscale).roundToInt())
        val height = max(1, (bitmap.height / downscale).roundToInt())
        val small = Bitmap.createScaledBitmap(bitmap, width, height, true)
        val result = if (small === bitmap || small.config != Bitmap.Config.ARGB_8888 || !small.isMutable) {
            small.copy(Bitmap.Config.ARGB_8888, true)
        } else {
            small
        }
        if (radius < 1) return result

        val pixels = IntArray(width * height)
        result.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = IntArray(pixels.size)
        repeat(3) {
            boxBlur(pixels, buffer, width, height, radius, true)
            boxBlur(buffer, pixels, width, height, radius, false)
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /** One box-blur pass over rows ([horizontal]) or columns, with running sums per channel. */
    private fun boxBlur(src: IntArray, dst: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        val window = radius * 2 + 1
        for (line in 0 until lines) {
            var a = 0
            var r = 0
            var g = 0
            var b = 0
            fun index(pos: Int): Int {
                val p = pos.coerceIn(0, length - 1)
                return if (horizontal) line * width + p else p * width + line
            }
            for (i in -radius..radius) {
                val c = src[index(i)]
                a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
            }
            for (pos in 0 until length) {
                dst[index(pos)] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                val out = src[index(pos - radius)]
                val inc = src[index(pos + radius + 1)]
                a += (inc ushr 24) - (out ushr 24)
                r += ((inc shr 16) and 0xff) - ((out shr 16) and 0xff)
                g += ((inc shr 8) and 0xff) - ((out shr 8) and 0xff)
                b += (inc and 0xff) - (out and 0xff)
            }
        }
    }

    // endregion
}

/** See [BitmapUtils.roundCorners]. */
fun Bitmap.roundCorners(radius: Float, recycleSource: Boolean): Bitmap = BitmapUtils.roundCorners(this, radius, recycleSource)
