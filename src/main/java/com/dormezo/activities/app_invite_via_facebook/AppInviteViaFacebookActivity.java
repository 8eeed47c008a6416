/*
 * Shows the after-call app invite dialog as soon as the host activity is created, and closes the
 * host when the flow ends. The dialog fragment either starts the Facebook friend invite screen for
 * a result or finishes the host at once. When the invite screen returns, the host's
 * onActivityResult passes the result to the Facebook manager if there is a current access token,
 * then finishes. The Invite button, the Later button, cancelling the dialog and the host's
 * onActivityResult each dispatch AppInviteDialogClosedEvent. Analytics records when the dialog is
 * shown and when Invite is pressed.
 */
package com.dormezo.activities.app_invite_via_facebook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.dormezo.activities.after_call.AppInviteDialogClosedEvent;
import com.dormezo.activities.social_network_invite_friends.SocialNetworkInviteFriendsActivity;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import app.sync.manager.SocialNetworkManagers;
import com.dormezo.sn_managers.fb.FBManager;
import com.dormezo.syncmecore.ui.BaseDialogFragment;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.syncmecore.utils.ActivityUtils;
import com.dormezo.utils.analytics.AnalyticsService;
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity;

import me.sync.callerid.R;

public class AppInviteViaFacebookActivity extends TrackableBaseActionBarActivity {

  @Override
  protected void onCreateWithAllPermissionsGiven(final Bundle bundle) {
    super.onCreateWithAllPermissionsGiven(bundle);

    // The dialog is the only UI this activity shows; everything after this is driven by the
    // fragment's buttons or by a returned result.
    AppInviteDialogFragment.show(this);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The Facebook manager only gets the result when a current access token exists; the event and
    // finish below run in every case.
    if (AccessToken.getCurrentAccessToken() != null) {
      FBManager fbManager = (FBManager) SocialNetworkManagers.INSTANCE.getManager(SocialNetworkType.FACEBOOK);
      fbManager.onActivityResult(requestCode, resultCode, data);
    }

    // Any returned result ends the flow, whatever its request or result code.
    new AppInviteDialogClosedEvent().dispatch();
    finish();
  }

  @Override
  protected void onPause() {
    super.onPause();
    //no animation when closing
    overridePendingTransition(0, 0);
  }

  public static class AppInviteDialogFragment extends BaseDialogFragment {
    /**
     * The canonical class name is used as the fragment tag when showing the dialog.
     */
    public static final String TAG = AppInviteDialogFragment.class.getCanonicalName();
    private View dialogView;

    public static void show(@NonNull AppCompatActivity activity) {
      AppInviteDialogFragment dialog = new AppInviteDialogFragment();
      // The shown event is tracked with an empty label before the dialog is added.
      AnalyticsService.INSTANCE.trackViralEvent(AnalyticsService.AnalyticsViralEvent.AFTER_CALL_APP_INVITE_DIALOG_SHOWN, "");
      dialog.show(activity, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
      FragmentActivity activity = getActivity();

      Dialog dialog = new Dialog(activity, R.style.DialogWithUniqueTitle);

      dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_app_invite, null);
      TextView descTextView = (TextView) dialogView.findViewById(R.id.dialog_app_invite__descTextView);
      // The description is formatted with the app name as its argument.
      descTextView.setText(getString(R.string.invite_friends_to_use_app__description, getString(R.string.app_name)));
      dialog.setContentView(dialogView);

      //Init inviteButton
      dialogView.findViewById(R.id.dialog_app_invite__inviteButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // When invites are hidden or Facebook is not logged in, nothing is started. The click
          // then records analytics, dismisses the dialog and ends the flow.
          boolean started = false;
          if (!AppConfig.INSTANCE.isInviteHidden()) {
            if (SocialNetworkManagers.INSTANCE.isManagerActive(SocialNetworkType.FACEBOOK)) {
              Intent intent = new Intent(activity, SocialNetworkInviteFriendsActivity.class);
              SocialNetworkInviteFriendsActivity.putNetworkExtra(intent, SocialNetworkType.FACEBOOK);
              // The host's onActivityResult later dispatches the closed event and finishes, so
              // this path leaves that work to it.
              startActivityForResult(intent, 1001);
              started = true;
            }
          }

          AnalyticsService.INSTANCE.trackViralEvent(AnalyticsService.AnalyticsViralEvent.AFTER_CALL_APP_INVITE_DIALOG_PRESSED_ON_INVITE, "");

          // When the invite screen was started, the host stays alive so that it can receive the
          // result; otherwise the flow closes here.
          dismiss();
          if (!started) {
            activity.finish();
            new AppInviteDialogClosedEvent().dispatch();
          }
        }
      });

      //Init laterButton
      dialogView.findViewById(R.id.dialog_app_invite__laterButton).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // Later closes the dialog, the host and the flow, and tracks no analytics event.
          dismiss();
          getActivity().finish();
          new AppInviteDialogClosedEvent().dispatch();
        }
      });

      return dialog;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // The host is finished only when ActivityUtils reports it as not valid; otherwise nothing
      // more happens here.
      if (!ActivityUtils.isActivityValid(getActivity())) {
        getActivity().finish();
      }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
      super.onCancel(dialog);
      // Cancelling the dialog, for example with back, ends the host and the flow the same way as
      // Later.
      getActivity().finish();
      new AppInviteDialogClosedEvent().dispatch();
    }
  }
}
