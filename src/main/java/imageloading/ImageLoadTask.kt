package imageloading

import android.graphics.Bitmap
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.utils.images.ImageAccessHelper

/**
 * Loads the picture at [url] (memory cache, disk cache, then download) at avatar size. Subclasses
 * show it in onPostExecute; [result] and [isFinished] keep it for a later rebind.
 */
open class ImageLoadTask(val url: String?) : AsyncTaskEx<Void, Void, Bitmap?>() {

    @Volatile
    var result: Bitmap? = null
        private set

    @Volatile
    var isFinished: Boolean = false
        private set

    override fun doInBackground(vararg params: Void): Bitmap? {
        val size = App.getInstance().resources.getDimensionPixelSize(R.dimen.social_login_avatar_size)
        val bitmap = ImageAccessHelper.INSTANCE.getBitmap(url, size, size, true, true, true, false)
        result = bitmap
        isFinished = true
        return bitmap
    }
}
