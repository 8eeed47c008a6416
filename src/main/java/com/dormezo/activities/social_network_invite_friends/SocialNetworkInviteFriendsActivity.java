/*
 * Opens the invite-friends dialog for the one social network named in the launching intent, then
 * finishes and passes a result back. Startup checks run in a fixed order, and any failed check
 * finishes the activity at once without setting a result. The dialog is shown only on a fresh
 * start, not on recreation. A result can arrive through the listener or through onActivityResult,
 * and both paths set a result and finish.
 */
package com.dormezo.activities.social_network_invite_friends;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.listeners.ViralActionListener;
import app.sync.manager.SocialNetworkManagers;
import com.dormezo.sn_managers.fb.FBManager;
import com.dormezo.utils.analytics.AnalyticsService;
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity;

public class SocialNetworkInviteFriendsActivity extends TrackableBaseActionBarActivity {

    /**
     * Read back as a Serializable in onCreateWithAllPermissionsGiven, so callers should fill it
     * through putNetworkExtra to get the expected type.
     */
    private static final String EXTRA_NETWORK_TO_USE = "EXTRA_NETWORK_TO_USE";

    /**
     * Handed to the manager's dialog call; onActivityResult counts a sent Google+ invite only when
     * this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_GOOGLE_PLUS_INVITE = 9010;

    private SocialNetworkType networkType;

    @Override
    protected void onCreateWithAllPermissionsGiven(Bundle savedInstanceState) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState);

        SocialNetworkManagers cachablePrefetchData = SocialNetworkManagers.INSTANCE;
        networkType = (SocialNetworkType) getIntent().getSerializableExtra(EXTRA_NETWORK_TO_USE);

        // Missing extra, missing manager, Facebook unable to invite, or a type without invites
        // each end the screen without a result.
        if (networkType == null) {
            finish();
        } else if (cachablePrefetchData.getManager(networkType) == null) {
            finish();
        } else if (networkType == SocialNetworkType.FACEBOOK && !FBManager.INSTANCE.canShowInvite()) {
            finish();
        } else if (!networkType.isInviteFriendsAvailable) {
            finish();
        } else if (savedInstanceState == null) {
            cachablePrefetchData.getManager(networkType).showInviteFriendsDialog(this, inviteListener, REQUEST_CODE_GOOGLE_PLUS_INVITE);
        }
    }

    public static void putNetworkExtra(Intent intent, SocialNetworkType socialNetworkType) {
        intent.putExtra(EXTRA_NETWORK_TO_USE, socialNetworkType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GOOGLE_PLUS_INVITE && networkType == SocialNetworkType.GOOGLE_PLUS) {
            AnalyticsService.INSTANCE.trackViralEvent(AnalyticsService.AnalyticsViralEvent.INVITE_FRIENDS_GOOGLE_PLUS_SENT, "");
        }

        // Every result is forwarded to the Facebook manager whenever a Facebook token exists,
        // whatever the request code.
        if (AccessToken.getCurrentAccessToken() != null) {
            FBManager facebookManager = (FBManager) SocialNetworkManagers.INSTANCE.getManager(SocialNetworkType.FACEBOOK);
            facebookManager.onActivityResult(requestCode, resultCode, data);
        }


        // Any activity result ends this screen with that same result code.
        setResult(resultCode);
        finish();
    }

    /**
     * Completion path for dialogs that report through the listener rather than onActivityResult.
     */
    private final ViralActionListener inviteListener = new ViralActionListener() {

        @Override
        public void onViralActionDone(boolean success) {
            if (success) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    };


}
