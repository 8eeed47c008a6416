/*
 * Shows a social network profile's photo and name in a dialog and asks whether it belongs to a
 * contact, letting the user confirm the match or open the profile. The caller passes the profile
 * through setContact before showing; onCreateView restores it from saved state when it is missing,
 * binds the texts and buttons, then calls loadPhoto once the dialog's width is known. loadPhoto
 * first asks ImageAccessHelper for the big photo directly. Failing that, it shows a blurred
 * thumbnail or a placeholder under a spinning icon while a background loader fetches the full
 * photo, which then replaces them. Every instance shares one loader id; a loader built for a
 * different profile is destroyed before reuse, and the loader is destroyed on dismiss.
 */
package com.dormezo.activities.friend_chooser

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.annotation.WorkerThread
import androidx.core.view.OneShotPreDrawListener
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.contacts.util.SocialProfileOpener
import app.display.displayChildByIdAnimated
import app.display.displayChildView
import app.display.displayChildViewAnimated
import app.ui.binding.DialogMatchContactBinding
import app.util.BitmapUtils
import app.util.KeyboardUtils
import app.util.isFragmentGone
import app.util.resolveColor
import com.dormezo.activities.base_scrape.BaseManualMatchScrapeActivity
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader
import com.dormezo.syncmecore.concurrency.LoaderCallbacks
import com.dormezo.syncmecore.ui.BaseDialogFragment
import com.dormezo.syncmeapp.R
import com.dormezo.utils.PhoneUtil
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager
import com.dormezo.utils.images.ImageAccessHelper

class MatchContactDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * fragmentTag() and dialogTag() both return this same value.
         */
        val TAG = MatchContactDialogFragment::class.java.canonicalName!!

        fun fragmentTag() = TAG
        fun dialogTag() = TAG
        /**
         * Taken once per class load, so every instance of this dialog shares the same loader slot
         * in the activity's LoaderManager.
         */
        private val loaderId = BaseAsyncLoader.getNewUniqueLoaderId()
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; the asynchronous callbacks check
     * isFragmentGone before reading it.
     */
    private var binding: DialogMatchContactBinding? = null
    /**
     * Zero means the dialog has not been measured yet. The value lives on the instance and is not
     * put in saved state, so a view recreated on the same instance skips the wait for layout.
     */
    private var photoSize: Int = 0
    private var contactName = ""
    private var socialNetwork: SocialNetwork? = null
    /**
     * Spins the loading icon one full turn per 1000 ms around its centre, restarting until
     * loadPhoto or onLoadFinished cancels it.
     */
    private val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        repeatCount = Animation.INFINITE
        repeatMode = Animation.RESTART
        interpolator = LinearInterpolator()
        duration = 1000
    }

    /**
     * Keeps socialNetwork public so loadPhoto can tell whether an existing loader was built for
     * the profile now shown. Returns null when offline, which leaves the placeholder on screen.
     */
    private class ContactPhotoLoader(context: Context?, val socialNetwork: SocialNetwork?, private val imageSize: Int) : BaseAsyncLoader<Bitmap>(context!!) {
        @WorkerThread
        override fun loadInBackground(): Bitmap? {
            val isInternetOn = PhoneUtil.isInternetOn(context)
            if (!isInternetOn) {
                return null
            }
            val url = socialNetwork!!.bigPhoto?.url
            return ImageAccessHelper.INSTANCE.getBitmap(url, imageSize, imageSize, true, true, true, true)
        }
    }

    /**
     * Square side for the photo is photoSize, so this must run only after onCreateView has set it.
     */
    @SuppressLint("MissingPermission")
    private fun loadPhoto(displayName: String) {
        // Fast path: if the big photo can be had at once, it is shown without a spinner and no
        // loader is started.
        socialNetwork!!.bigPhoto?.url?.let {
            if (it.isNotEmpty()) {
                ImageAccessHelper.INSTANCE.getBitmap(it, photoSize, photoSize, true, false, false, true)?.let {
                    rotateAnimation.cancel()
                    rotateAnimation.reset()

                    binding!!.loadingIcon.visibility = View.GONE
                    binding!!.loadingIcon.clearAnimation()
                    binding!!.contactPhotoViewSwitcher.displayChildView(binding!!.contactImageView, false)
                    binding!!.contactImageView.setImageBitmap(it)
                    binding!!.circularContactThumbImageView.visibility = View.GONE
                    return
                }
            }
        }

        val contactCircularImageSize = resources.getDimensionPixelSize(R.dimen.com_dormezo_circular_contact_imageview_size)
        val thumbnailUrl = socialNetwork!!.thumbnail
        val loaderManager = LoaderManager.getInstance(activity!!)
        // Null when no loader with this id exists in the activity yet.
        var hasLoader = loaderManager.getLoader<Bitmap>(loaderId) as ContactPhotoLoader?

        // a loader left over for another social network can't be reused
        if (hasLoader != null && hasLoader.socialNetwork !== socialNetwork) {
            // The check is by identity, so a profile restored from saved state, which is a new
            // deserialized object, also forces a fresh loader even if its data is equal.
            loaderManager.destroyLoader(loaderId)
            hasLoader = null
        }

        // With no thumbnail URL no loader is started at all, so the placeholder is final.
        if (thumbnailUrl.isNullOrEmpty()) {
            showPlaceholder(displayName, thumbnailUrl)
        } else {
            // False only when a loader for this same profile already holds a result, e.g. after
            // the view is recreated; then initLoader delivers that result at once and the image is
            // switched in without animation.
            val isFirstLoading = hasLoader == null || hasLoader.hasResult.not()

            val thumbnail = CircularImageLoader.loadImage(true, false, false, ContactImagesManager.INSTANCE, null, thumbnailUrl, contactCircularImageSize)
            // The small circular thumbnail sits on top only while waiting for a first load.
            binding!!.circularContactThumbImageView.visibility = if (thumbnail != null && isFirstLoading) View.VISIBLE else View.GONE

            if (isFirstLoading) {
                binding!!.loadingIcon.visibility = View.VISIBLE
                binding!!.loadingIcon.startAnimation(rotateAnimation)

                if (thumbnail != null) {
                    binding!!.contactPhotoViewSwitcher.displayChildView(binding!!.contactPhotoLoaderImageView, false)
                    binding!!.circularContactThumbImageView.setImageBitmap(thumbnail)
                    // Darkens the backdrop before the blurred thumbnail is set as its image.
                    binding!!.contactPhotoLoaderImageView.setColorFilter(activity!!.resolveColor(R.color.com_dormezo_after_call_blur_image_overlay), PorterDuff.Mode.DARKEN)
                    val blurredThumbnail = BitmapUtils.stackBlurDefault(thumbnail)
                    KeyboardUtils.setBlurredImage(binding!!.contactPhotoLoaderImageView, blurredThumbnail)
                } else {
                    showPlaceholder(displayName, thumbnailUrl)
                }
            }

            // Captured here because onLoadFinished runs later, when the loader's state no longer
            // tells whether this was a first load.
            val canWaitForImage = isFirstLoading
            // initLoader reuses an existing loader with this id and does not call onCreateLoader
            // again; only the callbacks are replaced.
            loaderManager.initLoader(loaderId, null, object : LoaderCallbacks<Bitmap>() {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Bitmap> {
                    // Uses the photoSize in effect when the loader is first created.
                    return ContactPhotoLoader(activity, socialNetwork, photoSize)
                }

                override fun onLoadFinished(genericLoader: Loader<Bitmap>, profileImage: Bitmap?) {
                    if (isFragmentGone) {
                        return
                    }

                    rotateAnimation.cancel()
                    rotateAnimation.reset()

                    binding!!.loadingIcon.visibility = View.GONE
                    binding!!.loadingIcon.clearAnimation()

                    // If the full photo failed, the blurred thumbnail or the placeholder stays
                    // on screen.
                    if (profileImage != null) {
                        // Half of this drives both the thumbnail shrink and the reveal; with no
                        // out animation, 1000 ms gives 500 ms each.
                        val animationDuration = binding!!.contactPhotoViewSwitcher.outAnimation?.duration ?: 1000L

                        binding!!.contactImageView.setImageBitmap(profileImage)

                        if (canWaitForImage.not()) {
                            binding!!.contactPhotoViewSwitcher.displayChildView(binding!!.contactImageView, false)
                        } else {
                            binding!!.contactPhotoViewSwitcher.displayChildViewAnimated(binding!!.contactImageView)
                            binding!!.circularContactThumbImageView.animate().scaleX(0f).scaleY(0f).alpha(0f)
                                    .setDuration(animationDuration / 2).setInterpolator(AccelerateDecelerateInterpolator()).start()

                            // Waits for contactImageView's layout so its width and height are
                            // non-zero for the reveal radius.
                            OneShotPreDrawListener.add(binding!!.contactImageView, Runnable {
                                if (isFragmentGone) {
                                    return@Runnable
                                }

                                val cx = (binding!!.circularContactThumbImageView.x + binding!!.circularContactThumbImageView.width / 2).toInt()
                                val cy = (binding!!.circularContactThumbImageView.y + binding!!.circularContactThumbImageView.height / 2).toInt()
                                // Half the circular image size, e.g. 96 px gives a starting radius
                                // of 48 px, so the reveal begins the size of the thumbnail.
                                val initialRadius = (contactCircularImageSize shr 1).toFloat()
                                // The diagonal is the smallest radius that covers the whole view
                                // from any point inside it; a 300 by 400 view gives 500.
                                val finalRadius = Math.hypot(binding!!.contactImageView.width.toDouble(), binding!!.contactImageView.height.toDouble()).toFloat()

                                val circularReveal = ViewAnimationUtils.createCircularReveal(binding!!.contactImageView, cx, cy, initialRadius, finalRadius)
                                circularReveal.interpolator = AccelerateDecelerateInterpolator()
                                circularReveal.duration = animationDuration / 2
                                circularReveal.start()
                            })
                        }
                    }
                }
            })
        }
    }

    /**
     * Dismisses first, then hands the chosen profile back in the way the hosting activity type
     * expects.
     */
    private fun onChooseClicked(view: View) {
        dismiss()

        with(activity) {
            when (this) {
                null -> this!!.finish()
                is FriendChooserActivity -> returnChosenNetwork(socialNetwork)
                is BaseManualMatchScrapeActivity -> finishWithResult(socialNetwork!!)
                else -> this!!.finish()
            }
        }
    }

    private fun onViewProfileClicked(view: View) {
        val activity = activity
        if (activity != null) {
            // Opens the profile using the network's base type and the full profile object.
            SocialProfileOpener.open(activity, socialNetwork!!.type.socialNetworkTypeBase, socialNetwork!!)
        }
    }

    /**
     * Must be called before the dialog is shown; a null name is stored as an empty string.
     */
    fun setContact(contactName: String?, socialNetwork: SocialNetwork) {
        this.contactName = contactName ?: ""
        this.socialNetwork = socialNetwork
    }

    /**
     * With no name, a generic no-picture image is shown; otherwise the first letter is shown, e.g.
     * "Kim" gives "K", on a colour chosen from the thumbnail URL and name. Only the letter branch
     * hides the spinner and thumbnail.
     */
    private fun showPlaceholder(displayName: String, thumbnail: String?) {
        if (displayName.isEmpty()) {
            binding!!.contactPhotoViewSwitcher.displayChildView(binding!!.contactPhotoLoaderImageView, false)
            KeyboardUtils.setPlaceholderImage(binding!!.contactPhotoLoaderImageView, R.drawable.edit_profile_no_pic_image, activity!!.resolveColor(R.color.no_info_no_contact_background))
        } else {
            binding!!.contactPhotoViewSwitcher.displayChildView(binding!!.contactNameLetterTextView, false)
            binding!!.contactNameLetterTextView.apply {
                text = displayName[0].toString()
                setBackgroundColor(CircularImageLoader.getBackgroundColorToUse(null, null, thumbnail, displayName))
            }
            binding!!.circularContactThumbImageView.visibility = View.GONE
            binding!!.loadingIcon.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogMatchContactBinding.inflate(inflater, container, false)
        this.binding = binding

        // requestFeature has to happen before the dialog's content is set, which is why it is done
        // here before the view is returned.
        val window = dialog!!.window
        window!!.requestFeature(Window.FEATURE_NO_TITLE)

        // Starts on the loader image child, where the blurred thumbnail or no-picture placeholder
        // will be drawn.
        binding.contactPhotoViewSwitcher.displayChildByIdAnimated(R.id.dialog_match_contact__contactPhotoLoaderImageView)

        // Restores only when setContact was not called on this instance, i.e. after the fragment
        // was recreated by the system.
        if (socialNetwork == null && savedInstanceState != null) {
            contactName = savedInstanceState.getString("saved_state_contact_name") ?: ""
            // Uses the typed getSerializable from API 34 upward and the deprecated cast form on
            // API 33 and below.
            socialNetwork = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getSerializable("saved_state_social_network", SocialNetwork::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getSerializable("saved_state_social_network") as? SocialNetwork?
            }
        }

        // If no profile is available, nothing is bound and neither button gets a listener.
        socialNetwork?.apply {
            binding.matchContactSocialNetwork.setImageResource(type.socialNetworkResources.icon)
            // fullName feeds the placeholder letter in loadPhoto, while contactName is used only
            // in the question text.
            val fullName = fullName
            binding.matchContactName.text = fullName
            binding.questionTextView.text = getString(R.string.dialog_match_contact__question, type.networkName, contactName)

            binding.setProfileButton.setOnClickListener { onChooseClicked(it) }
            binding.topContent.setOnClickListener { onViewProfileClicked(it) }

            if (photoSize == 0) {
                // the photo size is the dialog's width, known only once it is laid out
                OneShotPreDrawListener.add(binding.contactImageView, Runnable {
                    if (isFragmentGone) {
                        return@Runnable
                    }
                    // Makes the top area a square as wide as the dialog, and that width becomes
                    // the requested photo size.
                    photoSize = window.decorView.width
                    binding.topContent.layoutParams.width = photoSize
                    binding.topContent.layoutParams.height = binding.topContent.layoutParams.width
                    loadPhoto(fullName)
                })
            } else {
                binding.topContent.layoutParams.width = photoSize
                binding.topContent.layoutParams.height = binding.topContent.layoutParams.width
                loadPhoto(fullName)
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Without this the next dialog would find this loader and its result under the shared id.
        LoaderManager.getInstance(activity!!).destroyLoader(loaderId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // socialNetwork and contactName are saved because they are set by setContact() rather than
        // through fragment arguments.
        outState.putSerializable("saved_state_social_network", socialNetwork)
        outState.putString("saved_state_contact_name", contactName)
    }
}
