/*
 * Turns a contact's social-network entries into list rows, each with a corner network icon and a
 * circular avatar, and passes row taps to a subclass through onItemClick. Avatars load through
 * CircularImageLoader on a pool owned by the adapter. That pool is cancelled when the adapter is
 * detached from its RecyclerView. Binding and click handling dereference items with !!, so items
 * must be assigned before the list reports any rows.
 */
package com.dormezo.activities.after_call

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.collections.collectionSize
import com.dormezo.caller_id.ICEContact
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskManager
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.CircularImageLoader.CircularViewHolder
import com.dormezo.utils.images.ContactImagesManager
import socialprofile.SocialNetworkWebpageDetails
import java.util.ArrayList

abstract class PremiumFieldsAndSocialNetworksAdapter(private val context: Context, private val contact: ICEContact) :
    RecyclerView.Adapter<PremiumFieldsAndSocialNetworksAdapter.ViewHolder>() {
    /**
     * One pool shared by every row's avatar load, so a single cancelAll stops them all.
     */
    private val imageLoadingAsyncTaskThreadPool = AsyncTaskManager(1, 3, 60)

    private val circularImageLoader: CircularImageLoader = CircularImageLoader()
    private val contactImagesManager: ContactImagesManager = ContactImagesManager.INSTANCE

    var items: ArrayList<NetworkItem>? = null

    override fun getItemCount() = items.collectionSize()

    protected abstract fun onItemClick(socialNetworkWebPageDetails: SocialNetworkWebpageDetails)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        // Cancels avatar tasks that are still queued or running once this adapter no longer backs
        // the list, so they do not outlive it.
        imageLoadingAsyncTaskThreadPool.cancelAll(true)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items!![position]
        val socialNetworkDetails = item.socialNetworkWebPageDetails


        holder.cornerIconImageView.setImageResource(item.iconImageResId)


        val smallImageUrl = socialNetworkDetails.smallImageUrl

        // Each row asks for an image tied to the same contact phone number and key, combined with
        // that network's small image URL. The image is sized to social_login_avatar_size and
        // delivered into the holder.
        circularImageLoader.load(
            contactImagesManager,
            imageLoadingAsyncTaskThreadPool,
            contact.contactPhoneNumber,
            contact.contactKey,
            smallImageUrl,
            null,
            context.resources.getDimensionPixelSize(R.dimen.social_login_avatar_size),
            holder
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context


        val view = LayoutInflater.from(context).inflate(R.layout.activity_after_call__social_network_item, parent, false)
        val viewHolder = ViewHolder(view)
        view.setOnClickListener {
            // The position is read at click time, not captured at creation, because a holder is
            // reused for other rows. NO_POSITION means the row is no longer bound, so the tap is
            // ignored.
            val position = viewHolder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClick(items!![position].socialNetworkWebPageDetails)
        }
        return viewHolder
    }

    /**
     * contactPhotoImageView is handed to CircularViewHolder as the avatar target, and the corner
     * icon view is looked up separately.
     */
    class ViewHolder(itemView: View) : CircularViewHolder(itemView, itemView.findViewById(R.id.contactPhotoImageView)) {
        val cornerIconImageView: ImageView

        init {
            cornerIconImageView = itemView.findViewById(R.id.cornerIconImageView)
        }
    }

    /**
     * Pairs a network page's details with the drawable for its corner icon and a colour int.
     */
    class NetworkItem(
            var socialNetworkWebPageDetails: SocialNetworkWebpageDetails,
            @field:DrawableRes var iconImageResId: Int,
            @field:ColorInt var circleBackgroundColor: Int
    )
}
