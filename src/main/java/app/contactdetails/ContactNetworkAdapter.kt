/*
 * Base RecyclerView adapter for social-network tiles on a contact's details screen; subclasses
 * create and bind the holders and use the shared helpers here. bindNetworkImage picks a profile
 * image for a tile. It reuses a holder's task for the same URL, takes a bitmap already available
 * from ImageAccessHelper, or shows the logo state and starts an ImageLoadTask whose result is
 * passed to bindNetworkLogo. bindNetworkLogo switches a tile between showing a photo and showing a
 * network logo. setData swaps the item list and the set of full-access network names, and
 * isNetworkFullAccess consults that set together with the global access flag.
 */
package app.contactdetails

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.shapes.OvalShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ContactDetailsSocialNetworkItemBinding
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.ui.rounded_corners_imageview.RoundedImageView
import com.dormezo.utils.images.ImageAccessHelper
import imageloading.ImageLoadTask
import app.listing.util.BindingViewHolder
import app.util.KeyboardUtils
import app.util.resolveColor
import app.util.setCenterCropBitmap

abstract class ContactNetworkAdapter<ItemDataType>(
    protected val context: Context,
    protected val listener: SocialNetworkClickListener,
    protected val cellSize: Int,
    protected val indicatorPadding: Int,
    protected val premiumIndicatorPadding: Int
) : RecyclerView.Adapter<ContactNetworkAdapter.NetworkViewHolder<ItemDataType>>() {
    /**
     * One full turn about the view's centre, made to loop linearly every 1000 ms in init; every
     * progress view shown through setProgressVisible uses this same animation object.
     */
    private val rotateAnimation = RotateAnimation(-360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    private val imageHelper: ImageAccessHelper = ImageAccessHelper.INSTANCE
    var items: ArrayList<ItemDataType>? = null
        private set
    protected val inflater: LayoutInflater = LayoutInflater.from(context)
    private val executor = AsyncTaskManager(1, 2, 10)
    var isAllowAccessPersonData: Boolean = false
        private set
    /**
     * Network type strings granted full access individually; null grants none beyond
     * isAllowAccessPersonData.
     */
    private var fullAccessNetworks: Set<String>? = null

    init {
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.duration = 1000
        // Declaring stable ids means RecyclerView relies on getItemId returning a fixed id for
        // each item.
        setHasStableIds(true)
    }

    /**
     * With a bitmap the tile shows it centre-cropped, hides the indicator, places the rounded
     * network logo in wrongProfile and paints indicatorBg as an oval in the network colour. With a
     * null bitmap the photo uses CENTER_INSIDE. SYNC_PREMIUM then shows its logo icon in the
     * visible indicator over a filled oval. Any other network shows the identity icon in
     * indicatorBg, tinted with the network colour.
     */
    private fun bindNetworkLogo(holder: NetworkViewHolder<*>, bitmap: Bitmap?, networkType: SocialNetworkType) {
        val socialNetworkResources = networkType.socialNetworkResources
        if (bitmap != null) {
            holder.indicator.visibility = View.GONE
            holder.wrongProfile.setImageResource(socialNetworkResources.networkLogoRounded)
            holder.indicatorBg.setImageBitmap(null)
            KeyboardUtils.setBackground(holder.indicatorBg, KeyboardUtils.createShapeDrawable(context, OvalShape(), socialNetworkResources.networkColor, 0, 0, 0, android.R.color.transparent))
            setCenterCropBitmap(holder.photo, bitmap)
        } else {
            holder.photo.scaleType = ImageView.ScaleType.CENTER_INSIDE
            if (networkType == SocialNetworkType.SYNC_PREMIUM) {
                KeyboardUtils.setBackground(
                    holder.indicatorBg,
                    KeyboardUtils.createShapeDrawable(context, OvalShape(), socialNetworkResources.networkColor, 0, 0, 0, socialNetworkResources.networkColor)
                )
                holder.wrongProfile.setImageResource(R.drawable.signed_in_social)
                holder.indicator.setImageResource(socialNetworkResources.networkLogoIcon)
                holder.indicator.visibility = View.VISIBLE
                holder.indicatorBg.setImageBitmap(null)
                // Clears any tint left on this recycled view from an earlier non-premium binding.
                holder.indicatorBg.setColorFilter(0)
            } else {
                KeyboardUtils.setBackground(
                    holder.indicatorBg,
                    KeyboardUtils.createShapeDrawable(context, OvalShape(), socialNetworkResources.networkColor, 0, 0, 0, android.R.color.transparent)
                )
                holder.indicatorBg.setImageResource(R.drawable.ic_identity_white)
                holder.indicatorBg.setColorFilter(resolveColor(context, socialNetworkResources.networkColor))
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero items.
        return if (items == null) 0 else items?.size ?: 0
    }

    fun isNetworkFullAccess(networkTypeStr: String): Boolean {
        // The global flag overrides the per-network set; e.g. with the flag false and the set
        // holding only "A", only "A" is full access, and a null set gives false for every name.
        return isAllowAccessPersonData || fullAccessNetworks?.contains(networkTypeStr) == true
    }

    /**
     * Must run on the UI thread because it touches views and the holder's imageTask. The premium
     * or rounded logo is set first and the indicator is hidden. Then one of three paths runs:
     * reuse the existing task for this URL, bind a bitmap that is already available, or show the
     * logo state and start a load.
     */
    @UiThread
    protected fun bindNetworkImage(holder: NetworkViewHolder<*>, socialNetworkImageUrl: String?, socialNetworkType: SocialNetworkType) {
        if (socialNetworkType == SocialNetworkType.SYNC_PREMIUM) {
            holder.wrongProfile.setImageResource(R.drawable.signed_in_social)
        } else {
            holder.wrongProfile.setImageResource(socialNetworkType.socialNetworkResources.networkLogoRounded)
        }
        holder.indicator.visibility = View.GONE
        holder.indicatorBg.setImageBitmap(null)
        holder.imageTask?.let {
            // A task for a different URL is cancelled and dropped so its result cannot be used for
            // this binding.
            if (it.url != socialNetworkImageUrl) {
                it.cancel(true)
                holder.imageTask = null
            }
        }
        // A task for the same URL is kept: its result is shown once finished, otherwise it is left running
        holder.imageTask?.let {
            if (it.isFinished) {
                bindNetworkLogo(holder, it.result, socialNetworkType)
                holder.photo.animate().alpha(1.0f).start()
            }
            return
        }
        if (!socialNetworkImageUrl.isNullOrEmpty()) {
            // The bitmap is requested as a square at the social avatar dimension.
            val avatarSizePx = context.resources.getDimensionPixelSize(R.dimen.social_login_avatar_size)
            val image = imageHelper.getBitmap(
                socialNetworkImageUrl,
                avatarSizePx,
                avatarSizePx,
                true,
                false,
                false,
                false
            )
            // A recycled bitmap cannot be drawn, so it is treated like a missing one and loaded
            // again.
            if (image != null && !image.isRecycled) {
                bindNetworkLogo(holder, image, socialNetworkType)
            } else {
                // The logo state is shown at once, so the tile is not blank while the download
                // runs.
                bindNetworkLogo(holder, null, socialNetworkType)
                val loaderTask: ImageLoadTask = object : ImageLoadTask(socialNetworkImageUrl) {
                    override fun onPostExecute(result: Bitmap?) {
                        // A null result leaves the tile in the logo state.
                        bindNetworkLogo(holder, result, socialNetworkType)
                        holder.photo.animate().alpha(1.0f).start()
                    }
                }
                // Kept on the holder so that a later rebinding with the same URL reuses this task
                // instead of starting another one.
                holder.imageTask = loaderTask
                holder.photo.setImageBitmap(null)
                executor.executeTask(loaderTask, null)
            }
        } else {
            // A null or empty URL never starts a load; the tile only shows the logo.
            bindNetworkLogo(holder, null, socialNetworkType)
            holder.photo.setImageBitmap(null)
        }
    }

    /**
     * Replaces the list reference and the full-access set together.
     */
    fun setData(data: ArrayList<ItemDataType>?, fullAccessNetworksStrSet: Set<String>?) {
        items = data
        fullAccessNetworks = fullAccessNetworksStrSet
    }

    fun setAllowAccessPersonData(allowAccessPersonData: Boolean) {
        isAllowAccessPersonData = allowAccessPersonData
    }

    /**
     * visible is a View visibility constant; only VISIBLE starts the shared rotation, and
     * INVISIBLE or GONE clear it from this view.
     */
    protected fun setProgressVisible(holderProgressBar: View, visible: Int) {
        holderProgressBar.visibility = visible
        if (visible == View.VISIBLE) {
            holderProgressBar.startAnimation(rotateAnimation)
        } else {
            holderProgressBar.clearAnimation()
        }
    }

    /**
     * Caches the item binding's views for one tile and carries per-tile state: the bound item, the
     * bound flag and the pending image load.
     */
    open class NetworkViewHolder<T>(itemBinding: ContactDetailsSocialNetworkItemBinding)
        : BindingViewHolder<ContactDetailsSocialNetworkItemBinding>(itemBinding) {
        var item: T? = null
        val container: ViewGroup = itemBinding.activityContactDetailsSocialNetworkItemContainer
        val indicator: ImageView = itemBinding.socialNetworkIndicator
        val indicatorBg: ImageView = itemBinding.socialNetworkIndicatorBg
        val photo: RoundedImageView = itemBinding.activityContactDetailsSocialNetworkItemContactPhotoImageView
        var bound: Boolean = true
        val wrongProfile: ImageView
        /**
         * The image load for this tile's current URL; bindNetworkImage reuses it for the same URL
         * and cancels it for a different one.
         */
        var imageTask: ImageLoadTask? = null
        val progressBar: ImageView

        init {
            wrongProfile = itemBinding.activityContactDetailsSocialNetworkItemWrongProfile
            progressBar = itemBinding.activityContactDetailsSocialNetworkItemProgressBarImageView
        }
    }
}
