/*
 * Binds an already inflated card holding two tab items and wraps each tab view found in its own
 * TabItemBinding. Only bind is offered, so the caller inflates or includes the layout and passes
 * its root, which must be a MaterialCardView. Lookups run in order, pro plan tab first and then
 * unlimited plan tab. The first one missing stops the bind with a NullPointerException naming its
 * id.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dormezo.syncmeapp.R;

public final class ActivityInAppBillingTabsBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TabItemBinding activityInAppBilling_tabs_proPlanTab;

  @NonNull
  public final TabItemBinding activityInAppBilling_tabs_unlimitedPlanTab;

  private ActivityInAppBillingTabsBinding(@NonNull MaterialCardView rootView,
      @NonNull TabItemBinding activityInAppBilling_tabs_proPlanTab,
      @NonNull TabItemBinding activityInAppBilling_tabs_unlimitedPlanTab) {
    this.rootView = rootView;
    this.activityInAppBilling_tabs_proPlanTab = activityInAppBilling_tabs_proPlanTab;
    this.activityInAppBilling_tabs_unlimitedPlanTab = activityInAppBilling_tabs_unlimitedPlanTab;
  }

  @NonNull
  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInAppBillingTabsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.activity_in_app_billing__tabs__proPlanTab;
      View activityInAppBilling_tabs_proPlanTab = ViewBindings.findChildViewById(rootView, id);
      if (activityInAppBilling_tabs_proPlanTab == null) {
        break missingId;
      }
      // The nested bind runs before the second id is checked, so a fault inside the first tab's
      // own layout surfaces before a missing second tab would.
      TabItemBinding binding_activityInAppBilling_tabs_proPlanTab = TabItemBinding.bind(activityInAppBilling_tabs_proPlanTab);

      id = R.id.activity_in_app_billing__tabs__unlimitedPlanTab;
      View activityInAppBilling_tabs_unlimitedPlanTab = ViewBindings.findChildViewById(rootView, id);
      if (activityInAppBilling_tabs_unlimitedPlanTab == null) {
        break missingId;
      }
      TabItemBinding binding_activityInAppBilling_tabs_unlimitedPlanTab = TabItemBinding.bind(activityInAppBilling_tabs_unlimitedPlanTab);

      // The cast comes last, so a root of the wrong type is reported only after both tab lookups
      // succeed.
      return new ActivityInAppBillingTabsBinding((MaterialCardView) rootView,
          binding_activityInAppBilling_tabs_proPlanTab, binding_activityInAppBilling_tabs_unlimitedPlanTab);
    }
    // id still holds whichever tab id failed, so the message names that tab's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
