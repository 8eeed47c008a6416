/*
 * Shows one contact photo full-screen, keeping zoom state across recreation. It first shows a
 * small placeholder bitmap, then the best image it can get. The launcher stores the small and
 * large bitmaps in companion statics before starting the activity, since only the contact key and
 * URL go in the intent. loadImage tries these sources in order: the stored large bitmap, a
 * synchronous lookup through ContactImagesManager, a finished loader result, and finally a
 * background ContactPhotoLoader whose result fades in over the placeholder. The statics are
 * released when the activity is destroyed other than for a configuration change.
 */
package com.dormezo.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader as ResultLoader
import app.util.isActivityInvalid
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity
import com.dormezo.utils.images.ContactImagesManager
import app.listing.util.ViewSetup
import app.ui.binding.ActivitySinglePhotoViewerBinding as SinglePhotoViewerBinding
import permissions.PermissionGroup
import java.util.EnumSet

class SinglePhotoViewerActivity : TrackableBaseActionBarActivity() {

    /**
     * LazyThreadSafetyMode.NONE skips locking, so binding must only be used from the main thread.
     */
    private val bindingDelegate = lazy(LazyThreadSafetyMode.NONE) {
        SinglePhotoViewerBinding.inflate(layoutInflater)
    }
    private val binding by bindingDelegate
    private val contactImagesManager = ContactImagesManager.INSTANCE

    /**
     * Puts the final image on the zoomable view and retires the placeholder view. With animate,
     * the view fades in from transparent. The placeholder is hidden, and its static reference
     * dropped, only when the fade ends, so it stays visible underneath during the fade.
     */
    @UiThread
    private fun showBitmap(bitmap: Bitmap, animate: Boolean) {
        binding.touchImageView.setImageBitmap(bitmap)
        binding.touchImageView.visibility = View.VISIBLE
        if (animate) {
            binding.touchImageView.alpha = 0f
            binding.touchImageView.animate()
                .alpha(1f)
                .withEndAction {
                    binding.lowQualityImageView.visibility = View.GONE
                    lowQualityBitmap = null
                }.start()
        } else {
            binding.lowQualityImageView.visibility = View.GONE
            lowQualityBitmap = null
        }
    }

    @UiThread
    private fun loadImage() {
        // A large bitmap handed over by launch is used directly and skips all loading.
        if (fullBitmap != null) {
            showBitmap(fullBitmap!!, animate = false)
            return
        }

        val contactKey = intent.getStringExtra(EXTRA_CONTACT_KEY)
        val photoUrl = intent.getStringExtra(EXTRA_PHOTO_URL)
        // Requests a square the size of the longer screen side. For example, a 1080 by 2340
        // display gives 2340 by 2340.
        val size = maxOf(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        // Runs synchronously on the UI thread. Its boolean flags differ from those the background
        // loader passes.
        val bitmap = contactImagesManager.getProfileImage(
            contactKey,
            photoUrl,
            true,
            false,
            false,
            false,
            size,
            size,
            true,
            true
        )

        if (bitmap != null) {
            showBitmap(bitmap, animate = false)
        } else {
            // A loader that finished before a configuration change keeps its result, so the
            // recreated activity can show it without loading again.
            val contactPhotoLoader =
                LoaderManager.getInstance(this).getLoader<Bitmap>(loaderId) as ContactPhotoLoader?
            if (contactPhotoLoader?.hasResult == true) {
                showBitmap(contactPhotoLoader.result!!, animate = false)
            } else {
                // Until the load completes, the placeholder also goes into the zoomable view,
                // which stays invisible until showBitmap runs.
                binding.touchImageView.setImageBitmap(lowQualityBitmap)

                // With neither a contact key nor a URL there is nothing to load, so only the
                // placeholder remains.
                if (!contactKey.isNullOrEmpty() || !photoUrl.isNullOrEmpty()) {
                    // initLoader reconnects to an existing loader with this id instead of creating
                    // a new one.
                    LoaderManager.getInstance(this).initLoader(
                        loaderId,
                        null,
                        object : LoaderCallbacks<Bitmap>() {
                            // The lint check is suppressed here. getRequiredPermissionsGroups asks
                            // for contacts access only when a contact key is present.
                            @SuppressLint("MissingPermission")
                            override fun onCreateLoader(
                                id: Int,
                                args: Bundle?
                            ): Loader<Bitmap> =
                                ContactPhotoLoader(
                                    context = this@SinglePhotoViewerActivity,
                                    photoWidth = size,
                                    photoHeight = size,
                                    contactKey = contactKey,
                                    photoUrl = photoUrl
                                )

                            override fun onLoadFinished(
                                genericLoader: Loader<Bitmap>,
                                result: Bitmap?
                            ) {
                                // A null result leaves the placeholder on screen.
                                result?.let {
                                    showBitmap(it, true)
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Requests contacts access only when a contact key was passed. For URL-only viewing it returns
     * null.
     */
    override fun getRequiredPermissionsGroups(): EnumSet<PermissionGroup>? {
        val contactKey = intent.getStringExtra(EXTRA_CONTACT_KEY)
        val needsContactsPermission = !contactKey.isNullOrEmpty()
        return if (needsContactsPermission) {
            EnumSet.of(PermissionGroup.CONTACTS)
        } else {
            null
        }
    }

    /**
     * The placeholder goes up first, and the zoomable view stays invisible until a real image
     * arrives. Tapping the image closes the viewer.
     */
    override fun onCreateWithAllPermissionsGiven(savedInstanceState: Bundle?) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState)
        ViewSetup.setup(this, binding)
        binding.lowQualityImageView.setImageBitmap(lowQualityBitmap)
        binding.touchImageView.visibility = View.INVISIBLE
        binding.touchImageView.setOnClickListener {
            if (!isActivityInvalid(this)) {
                onBackPressed()
            }
        }

        // Restores the zoom and pan saved in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_IMAGE_STATE)) {
            binding.touchImageView.onRestoreInstanceState(savedInstanceState.getParcelable<Parcelable>(BUNDLE_IMAGE_STATE))
        }

        loadImage()
    }

    /**
     * The statics survive recreation so the new instance can reuse them. They are released on a
     * real exit so the bitmaps do not outlive the viewer.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            fullBitmap = null
            lowQualityBitmap = null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(BUNDLE_IMAGE_STATE, binding.touchImageView.onSaveInstanceState())
    }

    /**
     * Background loader used when no stored or synchronously found image exists. Its flags differ
     * from the synchronous lookup in loadImage.
     */
    private class ContactPhotoLoader @RequiresPermission(Manifest.permission.READ_CONTACTS) constructor(
        context: Context,
        private val photoWidth: Int,
        private val photoHeight: Int,
        private val contactKey: String?,
        private val photoUrl: String?
    ) : ResultLoader<Bitmap>(context) {

        private val contactImagesManager = ContactImagesManager.INSTANCE

        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        override fun loadInBackground(): Bitmap? =
            contactImagesManager.getProfileImage(
                contactKey,
                photoUrl,
                true,
                true,
                true,
                true,
                photoWidth,
                photoHeight,
                true,
                true
            )
    }

    companion object SinglePhotoViewerLauncher {
        private const val EXTRA_CONTACT_KEY = "EXTRA_CONTACT_KEY"
        private const val EXTRA_PHOTO_URL = "EXTRA_PHOTO_URL"
        private const val BUNDLE_IMAGE_STATE = "IMAGE_STATE"

        //used as temp container when starting the activity
        private var fullBitmap: Bitmap? = null
        /**
         * Placeholder shown while the full image loads. showBitmap clears it once the final image
         * is showing.
         */
        private var lowQualityBitmap: Bitmap? = null
        /**
         * Evaluated once per process, so every instance of the viewer uses the same loader id.
         */
        private val loaderId = ResultLoader.getNewUniqueLoaderId()

        /**
         * Stores both bitmaps before starting the activity, so they are in place when its onCreate
         * reads them. A null large bitmap makes the viewer load the image itself.
         */
        fun launch(
            activity: Activity,
            contactKey: String?,
            photoUrl: String?,
            smallBitmap: Bitmap?,
            largeBitmap: Bitmap?
        ) {
            val intent = Intent(activity, SinglePhotoViewerActivity::class.java).apply {
                putExtra(EXTRA_CONTACT_KEY, contactKey)
                putExtra(EXTRA_PHOTO_URL, photoUrl)
            }
            cacheLowQualityBitmap(smallBitmap)
            cacheFullBitmap(largeBitmap)
            activity.startActivity(intent)
        }

        fun cacheFullBitmap(bitmap: Bitmap?) {
            fullBitmap = bitmap
        }

        fun cacheLowQualityBitmap(bitmap: Bitmap?) {
            lowQualityBitmap = bitmap
        }

    }

}
