/*
 * Shows a premium-login photo group: the two side circles cycle random blurred placeholders every
 * 100 ms while animation is enabled, and a spinner and a Lottie progress bar run alongside them.
 * loadSamplePhotos then replaces the placeholders with friends' photos, loaded off the main thread
 * by SampleBitmapLoader and applied on completion. setAnimationEnabled starts or stops the cycler,
 * spinner and progress fade, and ignores repeated calls with the same value. All view work goes
 * through the main-thread Handler or task callbacks.
 */
package app.bratalor.login

import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.annotation.UiThread
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.collections.swapElements
import com.airbnb.lottie.LottieAnimationView
import com.dormezo.sn_managers.premium.BrataLorManager
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskEx
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.utils.images.AutoTaskManager
import com.dormezo.utils.images.ImageAccessHelper
import de.hdodenhof.circleimageview.CircleImageView
import java.util.concurrent.ThreadLocalRandom
import kotlin.jvm.internal.Ref
import app.util.createRecurringTaskRunnable

class PremiumPhotosAnimator(activity: AppCompatActivity?, fragment: Fragment?, leftPhotoImageView: CircleImageView, rightPhotoImageView: CircleImageView, middlePhotoImageView: CircleImageView, lottieProgressBarView: LottieAnimationView, spinningProgressView: ImageView) {

    val leftPhoto = leftPhotoImageView
    val rightPhoto = rightPhotoImageView
    val middlePhoto = middlePhotoImageView
    private val progressAnimation = lottieProgressBarView
    val spinningProgress = spinningProgressView

    /**
     * Used only from photoCycler, which runs on the main thread through mainHandler.
     */
    private val random = ThreadLocalRandom.current()
    private val executorConfig = AsyncTaskManager(1, 6, 10)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Swaps a random later entry into slots 0 and 1 of the shared placeholder array, shows those
     * two, then reposts itself. The order therefore carries over between runs and between
     * instances. With 12 entries, nextInt(1, 11) picks index 1 to 10 for slot 0, and nextInt(2,
     * 11) picks 2 to 10 for slot 1.
     */
    private val photoCycler = object : Runnable {
        override fun run() {
            blurDrawables.swapElements(0, random.nextInt(1, blurDrawables.size - 1))
            blurDrawables.swapElements(1, random.nextInt(2, blurDrawables.size - 1))
            leftPhoto.setImageResource(blurDrawables[0])
            rightPhoto.setImageResource(blurDrawables[1])
            mainHandler.postDelayed(this, 100)
        }
    }

    private val autoTaskManager = AutoTaskManager(activity, fragment, executorConfig, true)
    /**
     * Prefers the activity's resources and falls back to the fragment's; if both are null, the !!
     * throws during construction.
     */
    private val resources: Resources = activity?.resources ?: fragment?.resources!!

    private val spinnerRunnable: Runnable

    /**
     * Border width applied to a circle only when a loaded photo arrives, so placeholders keep
     * their layout border.
     */
    private var strokeSize = resources.getDimensionPixelSize(R.dimen.activity_premium_sync__circular_photos_stroke_size)

    /**
     * Null until the first call, so the first setAnimationEnabled call always takes effect.
     */
    private var lastEnabled: Boolean? = null

    init {
        // show the first two blur drawables on the side photos
        val initialDrawables = blurDrawables
        leftPhotoImageView.setImageResource(initialDrawables[0])
        rightPhotoImageView.setImageResource(initialDrawables[1])

        // get a recurring task for the spinner
        spinnerRunnable = spinningProgressView.createRecurringTaskRunnable(1500)
    }

    /**
     * Friends map by index onto the views, with the middle view first when changeMiddlePhotoToo is
     * set. The return is a non-local return from this method: with two views and three friends,
     * friend 2 finds no view and loading stops there. A friend with a null url is skipped but
     * still uses up its view.
     */
    fun loadSamplePhotos(sampleFriends: List<BrataLorManager.SMPremiumFriend>, changeMiddlePhotoToo: Boolean) {
        spinningProgress.animate().cancel()

        //views that receive the friends' photos, in order
        val viewsToLoadImageInto = if (changeMiddlePhotoToo)
            arrayOf(middlePhoto, leftPhoto, rightPhoto)
        else
            arrayOf(leftPhoto, rightPhoto)

        //set the max photo size we need
        val maxPhotoDimension = Ref.IntRef()
        maxPhotoDimension.element = Math.max(middlePhoto.measuredWidth, middlePhoto.measuredHeight)
        if (maxPhotoDimension.element <= 0) //not measured yet, use the fallback size
            maxPhotoDimension.element = resources.getDimensionPixelSize(R.dimen.activity_premium_sync__login__fallback_avatar_image_size)

        sampleFriends.forEachIndexed { i, sampleFriend ->
            val targetImage = viewsToLoadImageInto.getOrNull(i)
            if (targetImage == null)
                return
            sampleFriend.url?.let {
                autoTaskManager.addTaskAndCancelPreviousTask(targetImage, SampleBitmapLoader(it, maxPhotoDimension, targetImage, this)).execute(null)
            }
        }
    }

    // does nothing when called again with the same value as the previous call
    @UiThread
    fun setAnimationEnabled(enable: Boolean) {
        if (lastEnabled != null && lastEnabled == enable)
            return
        lastEnabled = enable

        // Removed in both branches so that enabling never leaves two posted copies of the cycler
        // running.
        mainHandler.removeCallbacks(photoCycler)
        if (enable) {
            spinningProgress.animate().cancel()
            spinnerRunnable.run()
            progressAnimation.playAnimation()

            progressAnimation.animate().cancel()
            // Fades in only when partly or fully hidden, which undoes the fade-out from the
            // disable branch.
            if (progressAnimation.alpha < 1F)
                progressAnimation.animate()
                        .alpha(1F).start()

            photoCycler.run()
        } else {
            spinningProgress.animate().cancel()
            progressAnimation.animate().cancel()
            // Pausing the Lottie animation waits until the fade to transparent ends, so it keeps
            // playing while it fades.
            progressAnimation.animate().alpha(0F).withEndAction { progressAnimation.pauseAnimation() }.start()
        }
    }

    /**
     * Fetches one photo at a square size taken from the shared holder. Any exception in the
     * background becomes a null result, and a null result leaves the view's current image as it
     * is.
     */
    class SampleBitmapLoader(private val url: String, private val ref: Ref.IntRef, private val view: CircleImageView, private val animator: PremiumPhotosAnimator) : AsyncTaskEx<Void, Void, Bitmap>() {
        override fun doInBackground(vararg params: Void?): Bitmap? {
            return try {
                ImageAccessHelper.INSTANCE.getBitmap(url,
                        ref.element,
                        ref.element, true, true, true, false)
            } catch (ex: Exception) {
                null
            }
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            if (result == null)
                return

            // Compares by reference, so the spinner is hidden only when the middle circle receives
            // a photo.
            if (view == animator.middlePhoto) {
                // hide the spinner once the middle photo is shown
                animator.spinningProgress.visibility = View.INVISIBLE
            }

            view.setBorderWidth(animator.strokeSize)
            view.setImageBitmap(result)
        }
    }

    companion object {
        // blurred placeholder images cycled on the side photos while animating
        private val blurDrawables = intArrayOf(R.drawable.blur_1, R.drawable.blur_2, R.drawable.blur_3, R.drawable.blur_4, R.drawable.blur_5, R.drawable.blur_6, R.drawable.blur_7, R.drawable.blur_8, R.drawable.blur_9, R.drawable.blur_10, R.drawable.blur_11, R.drawable.blur_12)
    }

}
