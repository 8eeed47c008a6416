/*
 * Shows one contact photo full screen, with a low quality placeholder under a zoomable image view.
 * The caller hands bitmaps over through static companion fields, which every instance reads. On
 * creation the placeholder is shown and the saved view state is restored. loadPhoto then uses a
 * passed-in full bitmap, a direct image lookup, a retained loader result or a new background
 * loader, in that order. showPhoto displays the result and then hides the placeholder. onDestroy
 * keeps the static bitmaps through configuration changes and clears them otherwise.
 */
package com.dormezo.activities.single_photo_viewer

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.images.ContactImagesManager
import app.ui.binding.ActivitySinglePhotoViewerBinding
import permissions.PermissionGroup
import app.listing.util.setContentView
import app.util.isActivityInvalid
import java.util.EnumSet
import kotlin.math.max

class SinglePhotoViewerActivity : TrackableBaseActionBarActivity() {
    companion object{
        // bitmaps handed over by start(); the small one is shown as a low quality placeholder until the full photo is ready
        private var smallBitmap: Bitmap? = null
        private var largeBitmap: Bitmap? = null

        fun setSmallBitmap(smallBitmap: Bitmap?) {
            this.smallBitmap = smallBitmap
        }

        fun setLargeBitmap(largeBitmap: Bitmap?) {
            this.largeBitmap = largeBitmap
        }

        /**
         * Each call overwrites both static bitmaps, including with null, so whichever instance
         * starts next sees the values from the latest call.
         */
        fun start(activity: Activity, contactKey: String?, photoUrl: String?, smallBitmap: Bitmap?, largeBitmap: Bitmap?) {
            val starter = Intent(activity, SinglePhotoViewerActivity::class.java)
            starter.putExtra(EXTRA_CONTACT_KEY, contactKey)
            starter.putExtra(EXTRA_PHOTO_URL, photoUrl)
            setSmallBitmap(smallBitmap)
            setLargeBitmap(largeBitmap)
            activity.startActivity(starter)
        }

        private const val EXTRA_CONTACT_KEY: String = "EXTRA_CONTACT_KEY"
        private const val EXTRA_PHOTO_URL: String = "EXTRA_PHOTO_URL"

        /**
         * Obtained once per process, so every instance of this activity uses the same loader id
         * and can find a loader that survived recreation.
         */
        private val photoLoaderId = BaseAsyncLoader.getNewUniqueLoaderId()

        /**
         * Tapping the photo closes the viewer, unless the activity is already invalid.
         */
        private fun onPhotoClicked(activity: SinglePhotoViewerActivity, v: View) {
            if(activity.isActivityInvalid()) return
            activity.onBackPressed()
        }

        @UiThread
        private fun hideLowQualityView(activity: SinglePhotoViewerActivity) {
            activity.binding.lowQualityImageView.visibility = View.GONE;
            // After the full photo has appeared, smallBitmap is cleared, so an activity recreated
            // later starts with no placeholder.
            smallBitmap = null;
        }
    }

    private val binding: ActivitySinglePhotoViewerBinding by lazy(LazyThreadSafetyMode.NONE) { ActivitySinglePhotoViewerBinding.inflate(layoutInflater) }
    private val contactImagesManager = ContactImagesManager.INSTANCE

    /**
     * The contacts permission is required only when a contact key is present. A photo opened by
     * URL alone needs no permission group.
     */
    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup>? = intent.getStringExtra(EXTRA_CONTACT_KEY).let { contactKey ->
        if (contactKey.isNullOrEmpty()) null else EnumSet.of(PermissionGroup.CONTACTS)
    }

    @UiThread
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        setContentView(binding)
        binding.apply {
            lowQualityImageView.setImageBitmap(smallBitmap)

            // The view stays invisible until showPhoto gives it a bitmap, so the placeholder
            // underneath is what the user sees.
            touchImageView.visibility = View.INVISIBLE
            touchImageView.setOnClickListener { onPhotoClicked(this@SinglePhotoViewerActivity, it) }
        }

        if (savedInstanceState != null) {
            // Builds newer than API 33 use the typed getParcelable overload, and older ones use
            // the untyped call. Either way the state written in onSaveInstanceState is restored
            // into the touch view.
            val image = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable("IMAGE_STATE", Parcelable::class.java)
            } else {
                savedInstanceState.getParcelable<Parcelable>("IMAGE_STATE")
            }
            if (image != null) {
                binding.touchImageView.onRestoreInstanceState(image)
            }
        }

        loadPhoto()
    }

    @UiThread
    private fun loadPhoto() {
        // A bitmap passed in through start() takes priority and is shown without fading.
        val largeBmp = largeBitmap
        if(largeBmp != null) {
            showPhoto(largeBmp, false)
            return
        }

        val contactKey = intent.getStringExtra(EXTRA_CONTACT_KEY)
        val photoUrl = intent.getStringExtra(EXTRA_PHOTO_URL)

        // Both sides get the larger screen dimension. For example, a 1080x2400 screen asks for
        // 2400x2400, which covers the photo in either orientation.
        val size = max(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        // A non-null result from this direct call is shown at once. Otherwise the work falls to
        // the background loader.
        contactImagesManager.getProfileImage(contactKey, photoUrl, true, false, false, false, size, size, true, true)?.let{
            showPhoto(it, false)
        } ?: run{

            var loader = LoaderManager.getInstance(this).getLoader<Bitmap>(photoLoaderId) as ContactPhotoLoader?
            if (loader?.hasResult == true) {
                showPhoto(loader.result!!, false)
                return
            }

            binding.touchImageView.setImageBitmap(smallBitmap);

            // With neither a key nor a URL nothing can be loaded, and only the placeholder
            // remains.
            if(!contactKey.isNullOrEmpty() || !photoUrl.isNullOrEmpty()) {
                LoaderManager.getInstance(this).initLoader(photoLoaderId, null, object: LoaderCallbacks<Bitmap>() {
                    @SuppressLint("MissingPermission")
                    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Bitmap> {
                        return ContactPhotoLoader(this@SinglePhotoViewerActivity, size, size, contactKey, photoUrl)
                    }

                    // A null bitmap is ignored and leaves the placeholder in place. A loaded one
                    // fades in.
                    override fun onLoadFinished(loader: Loader<Bitmap>, image: Bitmap?) {
                        if (image != null) {
                            showPhoto(image, true)
                        }
                    }
                })
            }
        }
    }

    @UiThread
    private fun showPhoto(bitmap: Bitmap?, animate: Boolean){
        binding.touchImageView.setImageBitmap(bitmap)
        binding.touchImageView.visibility = View.VISIBLE

        val that = this;
        if(animate) {
            binding.touchImageView.alpha = 0f
            // The low quality view is hidden only after the fade ends, so it stays visible
            // underneath while the full photo becomes opaque.
            binding.touchImageView.animate().alpha(1f).withEndAction { hideLowQualityView(that) }.start()
        } else
            hideLowQualityView(that);
    }

    override fun onDestroy() {
        super.onDestroy()
        //cleanup
        if (isChangingConfigurations) return

        // The return above keeps these statics through configuration changes, so the recreated
        // activity finds them again. Any other destroy releases both bitmaps.
        smallBitmap = null
        largeBitmap = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("IMAGE_STATE", binding.touchImageView.onSaveInstanceState())
    }

    private class ContactPhotoLoader @RequiresPermission(Manifest.permission.READ_CONTACTS) constructor(context: Context,
                                                    private val width: Int,
                                                    private val height: Int,
                                                    private val contactKey: String?,
                                                    private val photoUrl: String?) : BaseAsyncLoader<Bitmap>(context) {

        private val imagesManager: ContactImagesManager = ContactImagesManager.INSTANCE

        /**
         * Runs on a worker thread and passes true for the four flags that the direct call in
         * loadPhoto passes as false.
         */
        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        @WorkerThread
        override fun loadInBackground(): Bitmap? {
            return imagesManager.getProfileImage(contactKey, photoUrl, true, true, true, true, width, height, true, true)
        }
    }
}
