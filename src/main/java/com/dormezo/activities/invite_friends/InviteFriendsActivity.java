/*
 * Opens the invite-friends flow. Users with a real purchase get the system share chooser with a
 * ready invite text and the activity closes at once; everyone else sees InviteFriendsFragment in
 * this activity's layout. The static builders add optional extras to a caller's intent, and
 * closing the activity for good, not for a configuration change, dispatches
 * InviteFriendsActivityClosedEvent.
 */
package com.dormezo.activities.invite_friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.util.StringUtils2;

import com.dormezo.caller_id.events.InviteFriendsActivityClosedEvent;
import com.dormezo.general.enums.PreInviteFriendsScreen;
import com.dormezo.in_app_billing.PremiumFeatures;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader;
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity;

import invite.InviteFriendsFragment;

public class InviteFriendsActivity extends TrackableBaseActionBarActivity {


    static final int loaderId;

    static {
        // Drawn once, when the class is initialised, from BaseAsyncLoader's id source.
        loaderId = BaseAsyncLoader.getNewUniqueLoaderId();
    }


    public static Intent createIntent(@NonNull Intent basicIntent, PreInviteFriendsScreen fromScreen) {
        // Same as createIntentWithReferral with no referral URL.
        return createIntentWithReferral(basicIntent, fromScreen, null);
    }

    public static Intent createIntentWithReferral(@NonNull Intent basicIntent, PreInviteFriendsScreen fromScreen, @Nullable String referralUrl) {
        // Mutates and returns the given intent; a null screen or an empty referral URL leaves that
        // extra out.
        if (fromScreen != null) {
            basicIntent.putExtra("EXTRA_PRE_INVITE_FRIEND_SCREEN", fromScreen);
        }

        if (!StringUtils2.isEmpty(referralUrl)) {
            basicIntent.putExtra("EXTRA_REFERRAL_URL", referralUrl);
        }

        return basicIntent;
    }

    @UiThread
    @Override
    protected void onCreateWithAllPermissionsGiven(@Nullable Bundle savedInstanceState) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState);

        if (PremiumFeatures.isReallyPurchased()) {
            String appName = getString(R.string.app_name);
            // The invite text is the friend_invitation string formatted with the app name,
            // followed by a fixed download link.
            String inviteMsg = getString(R.string.friend_invitation, appName) + " https://invite.example/@download";

            Intent intentShareActions = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, appName)
                    .putExtra(Intent.EXTRA_TEXT, inviteMsg)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // No layout is set in this branch, so the activity finishes right after handing off to
            // the chooser.
            startActivity(Intent.createChooser(intentShareActions, getString(R.string.activity_invite_friends__invite_via__dialog_title)));

            finish();
        } else {
            setContentView(R.layout.activity_invite_friends);

            // After recreation the fragment manager already holds the tagged fragment, so this
            // check keeps a second copy from being added.
            if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG") == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new InviteFriendsFragment(), "FRAGMENT_TAG").commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A rotation destroys and recreates the activity; only a real close sends the event.
        if (!isChangingConfigurations()) {
            new InviteFriendsActivityClosedEvent().dispatch();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
