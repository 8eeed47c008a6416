/*
 * Shows four gift options in a RecyclerView and records the tapped one as a purchase. Each row is
 * bound from its GiftType resources, with the old price struck through. A row click runs
 * onGiftClicked, which logs an analytics event, adds a purchase carrying the product id, shows
 * GiftGrantedDialog and sets hasGrantedGift. That flag blocks further grants, and it is written to
 * and read back from saved instance state so a recreated fragment keeps blocking them.
 */
package app.freegift

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.freegift.FreeGiftHelper.GiftType as FreeGiftType
import app.listing.util.BaseBindingFragment
import app.listing.util.BindingViewHolder
import app.listing.util.viewBinding
import com.dormezo.in_app_billing.InAppBillingManager
import com.dormezo.in_app_billing.Purchase
import com.dormezo.in_app_billing.PurchaseData
import com.dormezo.syncmeapp.R
import com.dormezo.syncmeapp.databinding.FragmentFreeGiftChooserBinding
import app.ui.binding.FreeGiftChooserItemBinding
import com.dormezo.syncmecore.ui.showWithFragmentManager
import com.dormezo.utils.analytics.AnalyticsService

@SuppressLint("UseRequireInsteadOfGet")
class FreeGiftChooserFragment : BaseBindingFragment(R.layout.fragment_free_gift_chooser) {

    companion object {
        private const val SAVED_STATE_HAS_GRANTED_GIFT = "SAVED_STATE_HAS_GRANTED_GIFT"
        /**
         * This is an extension on the fragment declared in the companion, so it can read the
         * private options and hasGrantedGift. The early return limits grants to one per saved
         * fragment state.
         */
        private fun FreeGiftChooserFragment.onGiftClicked(holder: BindingViewHolder<FreeGiftChooserItemBinding>, view1: View) {
            if (hasGrantedGift) return
            // The adapter position indexes the same array the adapter binds from, so the tapped
            // row maps to its gift; position 1, for example, gives MergeDuplicates.
            val option = options[holder.bindingAdapterPosition]
            val purchaseType: InAppBillingManager.Product = option.product
            AnalyticsService.trackFreeGiftViaSmsEvent(AnalyticsService.FreeGiftViaSmsEvent.USER_SELECTED_FREE_GIFT, purchaseType.productId)
            val purchaseData = PurchaseData()
            purchaseData.productId = purchaseType.productId
            // The purchase uses the ACTIVATION platform type, and productId is the only field set
            // on its PurchaseData.
            InAppBillingManager.addPurchase(activity!!, Purchase.Builder(InAppBillingManager.PlatformType.ACTIVATION, purchaseData).build())
            GiftGrantedDialog().withGift(option).showWithFragmentManager(childFragmentManager)
            hasGrantedGift = true
        }
    }

    /**
     * The array order is the order the rows are displayed in.
     */
    private val options = arrayOf(FreeGiftType.FullScreenTheme, FreeGiftType.MergeDuplicates, FreeGiftType.AutomaticBackup, FreeGiftType.NoAds)

    private val binding: FragmentFreeGiftChooserBinding by viewBinding(FragmentFreeGiftChooserBinding::bind)

    /**
     * This flag is saved in onSaveInstanceState and restored in onViewCreated.
     */
    private var hasGrantedGift = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVED_STATE_HAS_GRANTED_GIFT, hasGrantedGift)
    }

    override fun onStart() {
        super.onStart()
        // The title is set on every start, so it is reapplied whenever the fragment becomes
        // visible again.
        activity!!.setTitle(R.string.fragment_free_gift_chooser__title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no saved state, such as on first creation, the flag starts false.
        hasGrantedGift = savedInstanceState?.getBoolean(SAVED_STATE_HAS_GRANTED_GIFT) ?: false

        binding.recyclerView.adapter = object : RecyclerView.Adapter<BindingViewHolder<FreeGiftChooserItemBinding>>() {
            override fun getItemCount() = options.size

            override fun onBindViewHolder(holder: BindingViewHolder<FreeGiftChooserItemBinding>, position: Int) {
                val freeGiftType = options[position]
                holder.binding.imageView.setImageResource(freeGiftType.imageResId)
                holder.binding.titleTextView.setText(freeGiftType.titleResId)
                holder.binding.subtitleTextView.setText(freeGiftType.subTitleResId)
                holder.binding.oldPriceTextView.setText(freeGiftType.oldPrice)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<FreeGiftChooserItemBinding> {
                val viewHolder = BindingViewHolder(FreeGiftChooserItemBinding.inflate(layoutInflater, parent, false))
                // The strike-through is applied once per holder rather than on each bind, because
                // every row shows it. OR-ing keeps the existing paint flags.
                viewHolder.binding.oldPriceTextView.paintFlags = viewHolder.binding.oldPriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // The listener captures the holder rather than a position, so the current adapter
                // position is looked up at click time.
                viewHolder.binding.root.setOnClickListener { onGiftClicked(viewHolder, it) }
                return viewHolder
            }

        }
    }

}
