/*
 * Shows users who already own the unlimited plan a close button and a fixed vertical list of the
 * features that plan includes. The feature list is built once in onViewCreated and bound through
 * an inline RecyclerView adapter, and closing finishes the hosting activity.
 */
package com.dormezo.activities.in_app_billing

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listing.util.BaseBindingFragment
import app.listing.util.BindingViewHolder
import app.ui.binding.FeaturesListItemBinding
import app.ui.binding.UnlimitedPlanFeaturesBinding
import com.dormezo.in_app_billing.PremiumFeatures
import com.dormezo.activities.in_app_billing.InAppBillingPlansFragment as PurchasePremiumFragment
import com.dormezo.syncmeapp.R

class PurchasedUnlimitedPlanFragment : BaseBindingFragment(R.layout.fragment_purchased_unlimited_plan) {
    private fun onCloseClicked(v: View) {
        // Inside InAppBillingActivity this goes through its finish override, which can also open
        // MainActivity.
        requireActivity().finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = UnlimitedPlanFeaturesBinding.bind(view)
        binding.closeButton.setOnClickListener { onCloseClicked(it) }

        // List order is display order: two rows, or three when the flag below is true.
        val features: MutableList<PurchasePremiumFragment.PremiumFeature> = mutableListOf()

        features.add(PurchasePremiumFragment.PremiumFeature(R.string.activity_in_app_billing__unlimited__all_pro_features__title, R.string.activity_in_app_billing__unlimited__all_pro_features__desc, R.drawable.all_pro_features))
        // Example: with the flag false, only the all-features and priority-support rows are shown.
        if (PremiumFeatures.isBrataLorAndUnlimitedPlanAllowedToBeShown()) {
            features.add(PurchasePremiumFragment.PremiumFeature(R.string.activity_in_app_billing__unlimited__premium_sync__title, R.string.activity_in_app_billing__unlimited__premium_sync__desc, R.drawable.premium_sync))
        }
        features.add(PurchasePremiumFragment.PremiumFeature(R.string.activity_in_app_billing__unlimited__priority_support__title, R.string.activity_in_app_billing__unlimited__priority_support__desc, R.drawable.priority_support))

        binding.featuresRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // The adapter reads the captured list, which is not changed after this point, so
        // getItemCount stays fixed.
        binding.featuresRecyclerView.adapter = object : RecyclerView.Adapter<BindingViewHolder<FeaturesListItemBinding>>() {
            override fun getItemCount(): Int = features.size

            override fun onBindViewHolder(holder: BindingViewHolder<FeaturesListItemBinding>, position: Int) {
                val feature = features[position]
                holder.binding.apply {
                    // Each row takes its image, title and description straight from the feature's
                    // resource ids.
                    imageView.setImageResource(feature.imageResId)
                    titleTextView.setText(feature.titleResId)
                    descTextView.setText(feature.descResId)
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<FeaturesListItemBinding> {
                // attachToRoot is false because RecyclerView attaches each row view itself.
                return BindingViewHolder(FeaturesListItemBinding.inflate(layoutInflater, parent, false))
            }

        }
    }


}
