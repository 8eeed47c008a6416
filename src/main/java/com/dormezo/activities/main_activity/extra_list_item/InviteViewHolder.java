/*
 * Builds the list row that asks the user to invite friends, and wires its two outcomes. The row's
 * title is filled with the app name. The "later" button stores a dismissed flag, dispatches
 * FriendsInviteEvent(false) and logs the negative choice to analytics and the experiment tracker.
 * Tapping the invite button or anywhere on the row opens InviteFriendsActivity, stores a pressed
 * flag, dispatches FriendsInviteEvent(true) and logs the positive choice. Instances come only from
 * the static create method, because the constructor is private.
 */
package com.dormezo.activities.main_activity.extra_list_item;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormezo.ab_testing.dormezo_server.ExperimentEvent;
import com.dormezo.ab_testing.dormezo_server.ExperimentsTracker;
import com.dormezo.activities.invite_friends.InviteFriendsActivity;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.caller_id.events.FriendsInviteEvent;
import com.dormezo.general.enums.PreInviteFriendsScreen;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.syncmecore.utils.ViewUtils;
import com.dormezo.utils.analytics.AnalyticsService;

import me.sync.callerid.R;

public class InviteViewHolder extends RecyclerView.ViewHolder {
    private InviteViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflates the row without attaching it, because the RecyclerView attaches it later. It then
     * sets the title and margins and registers all click handling, so the returned holder needs no
     * further binding.
     */
    public static InviteViewHolder create(MainActivity activity, LayoutInflater inflater, ViewGroup parentView, boolean isSideHeader) {
        View v = inflater.inflate(R.layout.activity_main__invite_list_item, parentView, false);
        v.<TextView>findViewById(R.id.activity_main__invite_list_item__titleTextView).setText(
                activity.getString(
                        R.string.invite_friends_to_use_app__description,
                        activity.getString(R.string.app_name)
                )
        );


        // Only rows outside the side header get a margin of 19 dp on all four sides of the icon.
        // Side-header rows keep the margins from the layout. The cast needs the icon's parent to
        // hand out MarginLayoutParams. The float from dpToPx is truncated to whole pixels.
        if (!isSideHeader) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.findViewById(R.id.activity_main__invite_list_item__iconImageView).getLayoutParams();
            int marginInPx = (int) ViewUtils.dpToPx(activity, 19.0f);
            mlp.setMargins(marginInPx, marginInPx, marginInPx, marginInPx);
        }

        v.findViewById(R.id.activity_main__invite_list_item__laterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissed flag is persisted before the event goes out, and the dismissal is
                // also reported to analytics and the experiment tracker.
                AppConfig.LastSyncPreferences.setInviteDismissed(true);
                onInvitationDismissed();

                AnalyticsService.INSTANCE.trackViralEvent(AnalyticsService.AnalyticsViralEvent.VIRAL_LIST_PRESS_ON_DISMISS_ITEM);

                activity.getResources().getColor(R.color.com_dormezo_caller_id_after_call_blue_gradient_end);
                ExperimentsTracker.INSTANCE.trackExperimentEvent(ExperimentEvent.CHOSEN_NEGATIVE_OPTION_IN_INVITE_OR_PREMIUM_EXPERIMENT);

            }
        });

        // One listener instance serves both the invite button and the whole row. Either tap
        // therefore opens the same screen, passes the same pre-invite screen value, and records
        // the same flag, event and tracking.
        View.OnClickListener invitePressedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsService.INSTANCE.trackViralEvent(AnalyticsService.AnalyticsViralEvent.VIRAL_LIST_ITEM_PRESS_ON_INVITE_FRIENDS);

                activity.startActivity(
                        InviteFriendsActivity.createIntent(new Intent(activity, InviteFriendsActivity.class),
                                PreInviteFriendsScreen.MAIN_ACTIVITY__INVITE_VIEW_HOLDER)
                );

                // This runs after startActivity, which only queues the navigation. The pressed
                // flag and the positive event are recorded in the same tap.
                AppConfig.LastSyncPreferences.setInvitePressed(true);
                new FriendsInviteEvent(true).dispatch();

                ExperimentsTracker.INSTANCE.trackExperimentEvent(ExperimentEvent.CHOSEN_POSITIVE_OPTION_IN_INVITE_OR_PREMIUM_EXPERIMENT);
            }
        };

        v.findViewById(R.id.activity_main__invite_list_item__inviteButton).setOnClickListener(invitePressedListener);
        v.setOnClickListener(invitePressedListener);

        return new InviteViewHolder(v);
    }

    /**
     * Only dispatches the negative invite event; the caller has already persisted the dismissed
     * flag.
     */
    private static void onInvitationDismissed() {
        new FriendsInviteEvent(false).dispatch();
    }
}
