/*
 * Binds social network entries into a picker list of square icon cells. Each cell is created with
 * the indicator hidden and the wrong-profile badge shown, and it can be sized to cellSize. Each
 * cell gets the network's display name as its content description. Clicks read the holder's
 * current item at click time and report the network's full-access state to the listener. Item ids
 * come from the network type, so each type gets one stable id.
 */
package networks.picker

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.syncmeapp.App
import app.contactdetails.ContactNetworkAdapter
import app.contactdetails.SocialNetworkClickListener
import app.ui.binding.ContactDetailsSocialNetworkItemBinding
import socialprofile.SocialNetworkWebpageDetails
import app.util.dpToPx

/**
 * Adapter for the list of social network icons.
 */
class NetworkPickerAdapter(
        context: Context,
        onNetworkItemSelectedListener: SocialNetworkClickListener,
        cellSize: Int, indicatorPadding: Int, premiumIndicatorPadding: Int) : ContactNetworkAdapter<SocialNetworkWebpageDetails>(context, onNetworkItemSelectedListener, cellSize, indicatorPadding, premiumIndicatorPadding) {

    class PickerViewHolder(itemBinding: ContactDetailsSocialNetworkItemBinding) : ContactNetworkAdapter.NetworkViewHolder<SocialNetworkWebpageDetails>(itemBinding)

    /**
     * Uses the network type's ordinal as the id, so two entries of the same type share an id. An
     * unrecognised type string makes the !! throw.
     */
    override fun getItemId(position: Int): Long {
        val socialNetworkTypeStr = items!![position].socialNetworkTypeStr
        val networkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(socialNetworkTypeStr)
        return networkType!!.ordinal.toLong()
    }

    private fun onItemClicked(adapter: NetworkPickerAdapter, holder: PickerViewHolder, view: View) {
        val item = holder.item
        val socialNetworkTypeStr = item!!.socialNetworkTypeStr!!
        // Reads the current access state before notifying, and the listener receives it together
        // with the network type string and the item.
        val isFullAccess = adapter.isNetworkFullAccess(socialNetworkTypeStr)

        adapter.listener.onSocialNetworkAccessChanged(
                view,
                holder.item!!.socialNetworkTypeStr!!,
                holder.item,
                isFullAccess)
    }

    private fun onItemLongClicked(adapter: NetworkPickerAdapter, holder: PickerViewHolder, view: View): Boolean {
        adapter.listener.onSocialNetworkClicked(
                view,
                holder.item!!.socialNetworkTypeStr!!,
                holder.item,
                true)
        // Returning true marks the long press as consumed.
        return true
    }

    @UiThread
    override fun onBindViewHolder(baseHolder: ContactNetworkAdapter.NetworkViewHolder<SocialNetworkWebpageDetails>, position: Int) {
        // This cast holds because onCreateViewHolder only ever returns PickerViewHolder.
        val holder = baseHolder as PickerViewHolder
        val item = items!![position]
        // Stored on the holder so the click listener set in onCreateViewHolder acts on whichever
        // item is bound now.
        holder.item = item

        val socialNetworkTypeStr = item.socialNetworkTypeStr
        val networkType = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(socialNetworkTypeStr)
        holder.itemView.contentDescription = context.getString(networkType!!.socialNetworkResources.nameResId)

        bindNetworkImage(holder, item.smallImageUrl, networkType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickerViewHolder {
        val binding = ContactDetailsSocialNetworkItemBinding.inflate(inflater, parent, false)
        val newHolder = PickerViewHolder(binding)
        newHolder.indicator.visibility = View.GONE
        newHolder.wrongProfile.visibility = View.VISIBLE

        // The lambda captures newHolder instead of the item, so a recycled holder reports its new
        // item.
        val listener = View.OnClickListener { view -> onItemClicked(this, newHolder, view) }
        // created but not attached: only clicks are handled
        val longClickListener = View.OnLongClickListener { view -> onItemLongClicked(this, newHolder, view) }
        newHolder.itemView.setOnClickListener(listener)

        // With cellSize 0 the inflated layout params are left unchanged. Otherwise the row is
        // cellSize wide and has 20 dp of padding above and below: with cellSize 100 px at density
        // 2, the padding is 40 px and the row height is 180 px.
        if (cellSize != 0) {
            val padding = App.instance.applicationContext.dpToPx(20F).toInt()
            val rowLayoutParams = binding.root.layoutParams as RecyclerView.LayoutParams
            rowLayoutParams.height = cellSize + padding * 2
            rowLayoutParams.width = cellSize
            binding.root.layoutParams = rowLayoutParams
        }

        // The inner container is made an exact cellSize square, so the icon fills the row width
        // between the vertical padding.
        if (cellSize != 0) {
            val layoutParams = newHolder.container.layoutParams
            layoutParams.height = cellSize
            layoutParams.width = cellSize
            newHolder.container.layoutParams = layoutParams
        }

        newHolder.photo.setOval(true)
        newHolder.photo.setRoundBackground(true)

        return newHolder
    }
}
