/*
 * Binds one cell per social network of a contact, each item carrying a network type, a loading
 * flag and the contact's matched data. onBindViewHolder styles the indicator, decides whether the
 * matched profile is unlocked and stores that in holder.bound, then shows either the network image
 * or the network logo with a plus badge. onCreateViewHolder sizes cells from cellSize and attaches
 * click handlers once per holder, and those handlers read holder.item and holder.bound when
 * tapped, so they see the latest bind.
 */
package app.contactdetails2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.shapes.OvalShape
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView
import app.contactdetails.ContactNetworkAdapter
import app.contactdetails.SocialNetworkClickListener
import app.ui.binding.ContactDetailsSocialNetworkItemBinding
import app.util.KeyboardUtils
import app.util.isNightMode
import app.prefs.RemoteConfig
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.MatchSource
import com.dormezo.syncmeapp.R

class NetworkAdapter(
    context: Context,
    onNetworkItemSelectedListener: SocialNetworkClickListener,
    cellSize: Int,
    indicatorPadding: Int,
    premiumIndicatorPadding: Int
) :
    ContactNetworkAdapter<ContactDetailsFragment.NetworkLoadingItem>(
        context = context,
        listener = onNetworkItemSelectedListener,
        cellSize = cellSize,
        indicatorPadding = indicatorPadding,
        premiumIndicatorPadding = premiumIndicatorPadding
    ) {

    /**
     * Ids come from the network type's enum ordinal, so each network keeps its id across updates;
     * two items with the same network type would share an id.
     */
    override fun getItemId(position: Int): Long = items!![position].networkType.ordinal.toLong()

    @UiThread
    override fun onBindViewHolder(holder: NetworkViewHolder<ContactDetailsFragment.NetworkLoadingItem>, position: Int) {
        val item = items!![position]
        holder.item = item
        val networkType = item.networkType

        if (networkType == SocialNetworkType.SYNC_PREMIUM) {
            holder.indicator.setPadding(
                premiumIndicatorPadding,
                premiumIndicatorPadding,
                premiumIndicatorPadding,
                premiumIndicatorPadding
            )
        } else {
            holder.indicator.setPadding(
                indicatorPadding,
                indicatorPadding,
                indicatorPadding,
                indicatorPadding
            )
        }

        val networkResources = networkType.socialNetworkResources
        holder.itemView.contentDescription = context.getString(networkResources.nameResId)

        val isLoading = item.isLoading
        val networkColor = networkResources.networkColor
        val contactHolder = item.contactHolder
        val socialNetwork = contactHolder.matchedNetworksMap[networkType]
        val isAvailable = socialNetwork != null
        // Only SYNC_PREMIUM passes its network color as the last shape-drawable argument; every
        // other type passes 0.
        val indicatorBgColor = if (networkType == SocialNetworkType.SYNC_PREMIUM) networkColor else 0
        KeyboardUtils.setBackgroundDrawable(
            holder.indicatorBg,
            KeyboardUtils.createShapeDrawable(
                context,
                OvalShape(),
                networkColor,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                0,
                indicatorBgColor
            )
        )

        // This reads matchedMap, while socialNetwork above comes from matchedNetworksMap. Below,
        // match == null short-circuits before match.matchSource or match.socialNetwork is read, so
        // an unmatched network counts as unlocked.
        val match = contactHolder.matchedMap.get(networkType)
        // locked only for matched, non-manual, non-friend profiles when the remote flag asks for it
        val isUnlocked =
            (isAllowAccessPersonData || match == null) || networkType == SocialNetworkType.MECARD || !RemoteConfig.isLockSnNotFriendInAb || match.matchSource == MatchSource.MANUAL || match.socialNetwork.isFriend()
        // Example: a matched, non-manual, non-friend profile with the remote flag on and
        // isAllowAccessPersonData false gives false; the same profile as a friend gives true.
        holder.bound = isUnlocked

        val wrongProfile = holder.wrongProfile
        val indicator = holder.indicator

        val roundedImageView = holder.photo
        val indicatorRound = holder.indicatorBg
        val loadingProgress = holder.progressBar

        // Otherwise a recycled holder may still have an image task from an earlier matched
        // network, so it is cancelled and the photo views are cleared before the logo and plus
        // badge show.
        if (isAvailable) {
            bindNetworkImage(holder, socialNetwork?.thumbnail, networkType)
        } else {
            holder.imageTask?.cancel(false)

            indicator.visibility = View.VISIBLE
            if (context.isNightMode)
                indicator.setImageDrawable(
                    KeyboardUtils.getDrawableCompat(
                        context,
                        networkResources.networkLogoIcon,
                        Color.WHITE
                    )
                )
            else
                indicator.setImageResource(networkResources.networkLogoIcon)

            roundedImageView.setImageBitmap(null)
            wrongProfile.setImageResource(R.drawable.plus)
            indicatorRound.setImageBitmap(null)
        }

        // Loading hides the badge and shows progress. When loaded, the badge shows except for an
        // unmatched MECARD; any other unmatched network shows the plus.
        if (isLoading) {
            setProgressVisible(loadingProgress, View.VISIBLE)
            wrongProfile.visibility = View.GONE
        } else {
            setProgressVisible(loadingProgress, View.GONE)

            if (networkType == SocialNetworkType.MECARD && !isAvailable)
                wrongProfile.visibility = View.GONE
            else
                wrongProfile.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetworkViewHolder<ContactDetailsFragment.NetworkLoadingItem> {
        val binding = ContactDetailsSocialNetworkItemBinding.inflate(inflater, parent, false)
        val holder = NetworkViewHolder<ContactDetailsFragment.NetworkLoadingItem>(binding)
        // A cellSize of 0 keeps the inflated layout's sizes. Otherwise the row is cellSize wide
        // and cellSize plus 20 dp on each side tall: at density 2 and cellSize 100 that is 100 by
        // 180 px.
        if (cellSize != 0) {
            val margin = KeyboardUtils.dpToPx(context, 20f).toInt()
            (binding.root.layoutParams as RecyclerView.LayoutParams).apply {
                height = cellSize + margin * 2
                width = cellSize
            }.also {
                binding.root.layoutParams = it
            }

            holder.container.layoutParams.apply {
                height = cellSize
                width = cellSize
            }.also {
                holder.container.layoutParams = it
            }

            val minSize = context.resources.getDimensionPixelSize(R.dimen.com_dormezo_activity_contact_details__social_network_min_size)
            // Integer half of the surplus over the minimum: cellSize 100 and minSize 61 give 19,
            // added to the badge's width and height; a cellSize below minSize makes it negative
            // and shrinks the badge.
            val padding = (cellSize - minSize) / 2

            holder.wrongProfile.apply {
                (layoutParams as FrameLayout.LayoutParams).apply {
                    height = height + padding
                    width = width + padding
                }.also {
                    layoutParams = it
                }
            }
        }
        holder.itemView.setOnClickListener { v ->
            // The unlock flag stored in onBindViewHolder.
            val allowAccessToPersonData = holder.bound
            val item = holder.item!!
            val networkType = item.networkType
            listener.onSocialNetworkAccessChanged(
                v,
                networkType.socialNetworkTypeStr,
                item.contactHolder.matchedNetworksMap[networkType],
                allowAccessToPersonData
            )
        }
        // Passes the same arguments to onSocialNetworkClicked and returns true, consuming the long
        // press so the plain click handler does not also fire.
        holder.itemView.setOnLongClickListener { v ->
            listener.run {
                onSocialNetworkClicked(
                    v,
                    holder.item!!.networkType.socialNetworkTypeStr,
                    holder.item!!.contactHolder.matchedNetworksMap[holder.item!!.networkType],
                    holder.bound
                )
            }
            true
        }

        holder.photo.apply {
            setOval(true)
            setRoundBackground(true)
        }
        return holder
    }

}
