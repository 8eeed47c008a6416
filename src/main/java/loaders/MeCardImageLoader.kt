/*
 * Loads the MeCard picture on a worker thread through Glide, preferring an existing local file
 * over the url. Only a picture fetched from the url for a network photo goes through
 * cropAroundFace. That step tries to centre a square on the one face FaceDetector finds, and uses
 * the image centre when no face is found.
 */
package loaders

import android.content.Context
import android.graphics.Bitmap
import android.media.FaceDetector
import androidx.annotation.WorkerThread
import com.bumptech.glide.Glide
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.log.ErrorLogger
import java.io.File

/**
 * Loads the MeCard photo at about sizePx: the local temp photo when it exists, else the url. A
 * photo taken from a social network is cropped to a square around the face found in it.
 */
class MeCardImageLoader(
    context: Context,
    val url: String?,
    val localPhotoFilePath: String?,
    private val isNetworkPhoto: Boolean,
    private val sizePx: Int,
) : BaseAsyncLoader<Bitmap?>(context) {

    /**
     * These read-only properties give the constructor values under more names. Each getter returns
     * the value unchanged.
     */
    val imageUri: String? get() = url
    val photoUrl: String? get() = url
    val tempPhotoPath: String? get() = localPhotoFilePath
    val localPhotoUrl: String? get() = localPhotoFilePath
    val loadFromNetwork: Boolean get() = isNetworkPhoto
    val needsToBlur: Boolean get() = isNetworkPhoto

    fun useFaceDetection(): Boolean = isNetworkPhoto

    @WorkerThread
    override fun loadInBackground(): Bitmap? {
        val localFile = localPhotoFilePath?.let { File(it) }?.takeIf { it.isFile }
        // A path that does not point to an existing file is ignored. If there is then no url
        // either, the loader returns null without calling Glide.
        val source: Any = localFile ?: url ?: return null
        // A sizePx of 0 or below asks Glide for the image at its own size.
        val size = if (sizePx > 0) sizePx else com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
        return try {
            // get() blocks the loader thread until Glide finishes. A failed load throws, is logged
            // below, and gives null.
            val bitmap = Glide.with(context).asBitmap().load(source).submit(size, size).get()
            // A local file is never cropped, even for a network photo.
            if (localFile == null && isNetworkPhoto) cropAroundFace(bitmap) else bitmap
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            null
        }
    }

    private fun cropAroundFace(bitmap: Bitmap): Bitmap {
        val side = minOf(bitmap.width, bitmap.height)
        // An image that is already square is returned as is.
        if (side == bitmap.width && side == bitmap.height) return bitmap
        var centerX = bitmap.width / 2f
        var centerY = bitmap.height / 2f
        // FaceDetector needs an RGB_565 bitmap of even width.
        val evenWidth = bitmap.width and 1.inv()
        if (evenWidth > 0) {
            // The copy starts at x = 0, so the face coordinates also fit the full bitmap.
            val rgb = Bitmap.createBitmap(bitmap, 0, 0, evenWidth, bitmap.height).copy(Bitmap.Config.RGB_565, false)
            val faces = arrayOfNulls<FaceDetector.Face>(1)
            if (rgb != null && FaceDetector(rgb.width, rgb.height, 1).findFaces(rgb, faces) > 0) {
                val midPoint = android.graphics.PointF()
                faces[0]!!.getMidPoint(midPoint)
                centerX = midPoint.x
                centerY = midPoint.y
            }
        }
        // The square is centred on the face and then shifted to stay inside the image. Example: a
        // 400x300 image has side 300. A face at x = 350 gives 200, which is clamped to the range
        // 0..100, so left = 100. Top is 0.
        val left = (centerX - side / 2f).toInt().coerceIn(0, bitmap.width - side)
        val top = (centerY - side / 2f).toInt().coerceIn(0, bitmap.height - side)
        return Bitmap.createBitmap(bitmap, left, top, side, side)
    }
}
