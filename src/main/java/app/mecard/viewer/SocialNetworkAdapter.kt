/*
 * Binds a row of social network cells, one per NetworkItem, on top of ContactNetworkAdapter.
 * onCreateViewHolder sizes each cell from cellSize and installs a click handler. onBindViewHolder
 * then styles the cell from the item's network type and from whether SocialNetworkManagers reports
 * that network's manager as active. A connected cell shows the user's image; a disconnected one
 * shows the network logo with a plus badge. The touchEnabled flag set through setTouchEnabled is
 * read only during binding.
 */
package app.mecard.viewer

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
import app.mecard.viewer.MeCardViewerFragment.NetworkItem
import app.sync.manager.SocialNetworkManagers
import app.ui.binding.ContactDetailsSocialNetworkItemBinding
import app.util.KeyboardUtils
import app.util.isNightMode
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R

class SocialNetworkAdapter(context: Context,
                                            onNetworkItemSelectedListener: SocialNetworkClickListener, cellSize: Int,
                                            indicatorPadding: Int, premiumIndicatorPadding: Int) : ContactNetworkAdapter<NetworkItem>(
    context,onNetworkItemSelectedListener, cellSize, indicatorPadding, premiumIndicatorPadding) {

    private val managerRegistry = SocialNetworkManagers
    private var touchEnabled = true

    init {
        setHasStableIds(true)
    }

    /**
     * The id is the network type's ordinal, so ids stay distinct and stable only while the list
     * holds at most one item per network type.
     */
    override fun getItemId(position: Int): Long {
        return items!![position].networkType.ordinal.toLong()
    }

    @UiThread
    override fun onBindViewHolder(holder: NetworkViewHolder<NetworkItem>, position: Int) {
        // Touch state is applied here only, so a setTouchEnabled call reaches rows already on
        // screen only after they are rebound.
        holder.itemView.isEnabled = touchEnabled

        val item = items!![position]
        holder.item = item

        val showLoading = item.showLoading
        val networkType = item.networkType

        // SYNC_PREMIUM uses its own indicator padding; every other network uses indicatorPadding.
        if (networkType === SocialNetworkType.SYNC_PREMIUM) {
            holder.indicator.setPadding(premiumIndicatorPadding, premiumIndicatorPadding, premiumIndicatorPadding, premiumIndicatorPadding)
        } else {
            holder.indicator.setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding)
        }

        val socialNetworkResources = networkType.socialNetworkResources
        holder.itemView.contentDescription = context.getString(socialNetworkResources.nameResId)

        val isConnected = managerRegistry.isManagerActive(networkType)

        // The oval background uses the network colour, and its last argument is that same colour
        // for SYNC_PREMIUM and transparent for every other network.
        val shapeDrawable = KeyboardUtils.createShapeDrawable(context,
            OvalShape(),
                socialNetworkResources.networkColor,
                0,
                0,
                0,
                if (networkType === SocialNetworkType.SYNC_PREMIUM) socialNetworkResources.networkColor else Color.TRANSPARENT)
        KeyboardUtils.setViewBackground(holder.indicatorBg, shapeDrawable)


        // getManager must return a manager for every network type in the list, or the !! throws
        // during binding; a missing current user leaves smallImageUrl null.
        val manager = managerRegistry.getManager(item.networkType)!!
        val currentUser = manager.cache.currentUser as ISMSNCurrentUser?
        var smallImageUrl: String? = null
        if (currentUser != null) {
            smallImageUrl = currentUser.smallImageUrl
        }

        if (isConnected) {
            bindNetworkImage(holder,smallImageUrl, networkType)
        } else {
            // Cancels any image load still attached to a recycled holder before the logo is drawn
            // in its place.
            if (holder.imageTask != null) {
                holder.imageTask!!.cancel(true)
            }

            holder.indicator.visibility = View.VISIBLE
            // In night mode the logo is tinted white instead of being shown with its own colours.
            if (isNightMode(context)) {
                holder.indicator.setImageDrawable(KeyboardUtils.getTintedDrawable(context, socialNetworkResources.networkLogoIcon, Color.WHITE))
            } else {
                holder.indicator.setImageResource(socialNetworkResources.networkLogoIcon)
            }
            holder.photo.setImageBitmap(null)
            holder.wrongProfile.setImageResource(R.drawable.plus)
            holder.indicatorBg.setImageBitmap(null)
        }

        // While loading, the progress bar replaces the wrongProfile badge; otherwise the badge is
        // shown, for connected and disconnected cells alike.
        if (showLoading) {
            setProgressVisible(holder.progressBar, View.VISIBLE)
            holder.wrongProfile.visibility = View.GONE
        } else {
            setProgressVisible(holder.progressBar, View.GONE)
            holder.wrongProfile.visibility = View.VISIBLE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetworkViewHolder<NetworkItem> {
        val itemBinding = ContactDetailsSocialNetworkItemBinding.inflate(inflater, parent, false)
        val holder = NetworkViewHolder<NetworkItem>(itemBinding)

        // resize cells
        if (cellSize != 0) {
            // The root is cellSize wide and cellSize plus 20dp above and below tall; with cellSize
            // 150 and 20dp equal to 40px, the height is 230px. A cellSize of 0 keeps the inflated
            // layout sizes.
            val dp20InPx = KeyboardUtils.dpToPx(App.getInstance().applicationContext, 20f).toInt()
            val layoutParams = itemBinding.root.layoutParams as RecyclerView.LayoutParams
            layoutParams.height = cellSize + dp20InPx * 2
            layoutParams.width = cellSize
            itemBinding.root.layoutParams = layoutParams

            // change container
            val containerLayoutParams = holder.container.layoutParams
            containerLayoutParams.height = cellSize
            containerLayoutParams.width = cellSize
            holder.container.layoutParams = containerLayoutParams

            // change wrong profile icon
            val minSize = context.resources.getDimensionPixelSize(R.dimen.com_dormezo_activity_contact_details__social_network_min_size)
            // The badge grows by half the gap between cellSize and the minimum cell size; with
            // cellSize 200 and minSize 120, its width and height each gain 40px, and a cellSize
            // below minSize shrinks it.
            val diffSize = (cellSize - minSize) / 2
            val wrongProfileLayoutParams = holder.wrongProfile.layoutParams as FrameLayout.LayoutParams
            wrongProfileLayoutParams.height += diffSize
            wrongProfileLayoutParams.width += diffSize
            holder.wrongProfile.layoutParams = wrongProfileLayoutParams
        }

        holder.photo.setOval(true)
        holder.photo.setRoundBackground(true)

        // handle item click
        holder.itemView.setOnClickListener { v ->
            val manager = managerRegistry.getManager(holder.item!!.networkType)!!
            // holder.item is read at click time, so the listener gets the network from the latest
            // bind, together with that network's cached current user, which may be null.
            val currentUser = manager.cache.currentUser as ISMSNCurrentUser?

            listener.onSocialNetworkAccessChanged(v!!, holder.item!!.networkType.socialNetworkTypeStr, currentUser, true)
        }

        return holder
    }

    /**
     * Only stores the flag; onBindViewHolder applies it to each row as it is bound.
     */
    fun setTouchEnabled(allowTouchEvents: Boolean) {
        this.touchEnabled = allowTouchEvents
    }
}
