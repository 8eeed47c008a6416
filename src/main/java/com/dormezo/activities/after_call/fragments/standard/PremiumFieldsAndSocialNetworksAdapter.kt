/*
 * Shows one row per social network web page found for a single contact, each with a corner icon
 * and a circular avatar. The caller fills items; binding reads a row's details, sets the icon, and
 * hands the small image URL to the circular image loader on this adapter's own thread pool. Clicks
 * map the row back to its item and pass its details to the subclass through onItemClick. Detaching
 * from the RecyclerView cancels the pool's pending avatar loads.
 */
package com.dormezo.activities.after_call.fragments.standard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import socialprofile.SocialNetworkWebpageDetails as SocialNetworkWebPageDetails

import com.dormezo.caller_id.ICEContact
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.AsyncTaskThreadPool
import com.dormezo.utils.images.CircularImageLoader
import com.dormezo.utils.images.ContactImagesManager

import java.util.ArrayList

import app.collections.CollectionUtils as ListUtils

abstract class PremiumFieldsAndSocialNetworksAdapter(
    private val context: Context,
    private val contact: ICEContact
) : RecyclerView.Adapter<PremiumFieldsAndSocialNetworksAdapter.ViewHolder>() {

    /**
     * All rows queue their avatar loads on this one pool, so a single cancel in
     * onDetachedFromRecyclerView stops every load still pending.
     */
    private val imageLoadingAsyncTaskThreadPool : AsyncTaskThreadPool = AsyncTaskThreadPool(1,3,60)

    private val circularImageLoader : CircularImageLoader = CircularImageLoader()
    private val contactImagesManager = ContactImagesManager.INSTANCE

    /**
     * Must be assigned before the first bind or click, since both index it with !! and throw on
     * null.
     */
    var items: ArrayList<NetworkItem>? = null

    override fun getItemCount(): Int = ListUtils.size(items)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView, ) {
        super.onDetachedFromRecyclerView(recyclerView)

        // Once the list is gone no holder needs an avatar, so queued loads are dropped instead of
        // finishing into detached views.
        imageLoadingAsyncTaskThreadPool.cancelTasks(true)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items!![position]
        val swpd = item.socialNetworkWebPageDetails
        holder.cornerIconImageView.setImageResource(item.iconImageResId)
        val smallImageUrl = swpd.smallImageUrl
        // Every row passes the same contact's number and key, so only the URL differs between
        // rows; the holder is passed so the loader can fill its circular photo view at the
        // social_login_avatar_size pixel size.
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
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.activity_after_call__social_network_item, parent, false)
        val holder = ViewHolder(v)
        // The position is read at click time, so the item follows the row even after the list
        // changed; NO_POSITION, as while a row is being removed, is skipped instead of indexing
        // with -1.
        v.setOnClickListener { holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onItemClick(items!![it].socialNetworkWebPageDetails) } }
        return holder
    }

    protected abstract fun onItemClick(socialNetworkWebPageDetails: SocialNetworkWebPageDetails)

    /**
     * The contact photo view is given to CircularViewHolder, which is the target the loader fills.
     */
    class ViewHolder(itemView: View) :
        CircularImageLoader.CircularViewHolder(itemView, itemView.findViewById(R.id.contactPhotoImageView)){
        val cornerIconImageView: ImageView = itemView.findViewById(R.id.cornerIconImageView)
    }

    class NetworkItem(
        var socialNetworkWebPageDetails : SocialNetworkWebPageDetails,
        @DrawableRes var iconImageResId: Int,
        @ColorInt var circleBackgroundColor: Int,

        )
}
