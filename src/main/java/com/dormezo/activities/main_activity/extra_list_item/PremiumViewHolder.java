/*
 * Builds the list row that offers the premium upgrade, in either a side-header layout or a normal
 * layout. The "later" button stores a premium-dismissed flag, dispatches PremiumEvent(false,
 * false) and logs the negative choice to the experiment tracker and analytics. Tapping the row
 * opens InAppBillingActivity with the caller's PrePurchaseScreen, then logs the positive choice.
 */
package com.dormezo.activities.main_activity.extra_list_item;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormezo.ab_testing.dormezo_server.ExperimentEvent;
import com.dormezo.ab_testing.dormezo_server.ExperimentsTracker;
import com.dormezo.activities.in_app_billing.InAppBillingActivity;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.caller_id.events.PremiumEvent;
import com.dormezo.general.enums.PrePurchaseScreen;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.utils.analytics.AnalyticsService;

import me.sync.callerid.R;

public class PremiumViewHolder extends RecyclerView.ViewHolder {
    private PremiumViewHolder(View itemView) {
        super(itemView);
    }

    public static PremiumViewHolder create(MainActivity activity,
                                           ViewGroup parentView, boolean isSideHeaderItem,
                                           final PrePurchaseScreen prePurchaseScreen) {
        // The flag chooses between the two layouts. Both must contain the laterButton id, or the
        // findViewById below returns null and registering the listener fails.
        View v = LayoutInflater.from(activity).inflate(
                isSideHeaderItem ?
                        R.layout.activity_main__premium_for_side_header_list_item :
                        R.layout.activity_main__premium_list_item, parentView, false);
        v.findViewById(R.id.activity_main__premium_list_item__laterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissed flag is written before the event is dispatched. The experiment and
                // analytics tracking follow in the same tap.
                AppConfig.LastSyncPreferences.setPremiumDismissed(true);
                new PremiumEvent(false, false).dispatch();
                ExperimentsTracker.INSTANCE.trackExperimentEvent(ExperimentEvent.CHOSEN_NEGATIVE_OPTION_IN_INVITE_OR_PREMIUM_EXPERIMENT);

                AnalyticsService.INSTANCE.trackViralEvent(AnalyticsService.AnalyticsViralEvent.VIRAL_LIST_PREMIUM_PRESS_ON_DISMISS_ITEM);
            }
        });

        // The positive action is bound to the whole row view rather than to a separate button. A
        // tap on the "later" button is handled by its own listener instead.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prePurchaseScreen given to create is passed unchanged into the billing
                // intent. The navigation is queued before either tracking call runs.
                activity.startActivity(InAppBillingActivity.Companion.createIntent(activity, prePurchaseScreen, false));
                AnalyticsService.INSTANCE.trackViralEvent(AnalyticsService.AnalyticsViralEvent.VIRAL_LIST_PREMIUM_PRESS_ON_GO_PREMIUM);
                ExperimentsTracker.INSTANCE.trackExperimentEvent(ExperimentEvent.CHOSEN_POSITIVE_OPTION_IN_INVITE_OR_PREMIUM_EXPERIMENT);
            }
        });

        return new PremiumViewHolder(v);
    }
}
