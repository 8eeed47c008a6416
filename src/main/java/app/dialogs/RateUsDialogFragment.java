/*
 * Asks the user for a star rating and reports the outcome through a ResultCallback. A rating above
 * 3 opens the Play Store listing, falling back to its web page, and reports true. A rating from 1
 * to 3 hands the same callback to FeedbackDialog. Later, and any other dismissal, reports false.
 * notifyOnDismiss stops onDismiss from adding false after the positive and feedback paths. Every
 * OK press marks the user as having rated.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.monitor.ResultCallback;
import app.prefs.AppPreferences;
import ui.ColorUtils;

import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.ui.BaseDialogFragment;
import com.dormezo.tools.ui.customViews.dormezo_textview.DormeZoTextView;
import com.dormezo.utils.ContextEx;
import com.dormezo.utils.ThirdPartyIntentsUtil;
import com.dormezo.utils.analytics.AnalyticsService;

import javax.annotation.Nonnull;

public class RateUsDialogFragment extends BaseDialogFragment {

    // constants -----------------------------------------------------------------------------------

    public static final String TAG = "l5.i0";

    /**
     * Last value read from the bar, 0 until the user rates; onCreateDialog puts it back on the bar
     * when it runs on this instance.
     */
    private float rating;
    /**
     * Cleared when FeedbackDialog takes over or a positive result is reported, so that dismissing
     * this dialog does not also report false.
     */
    private boolean notifyOnDismiss = true;
    /**
     * Set once FeedbackDialog has been shown; if onCreateDialog runs again on this instance, it
     * calls dismiss() first.
     */
    private boolean dismissOnCreate = false;
    /**
     * May be null; every call site checks for that before use.
     */
    private ResultCallback listener;

    //members---------------------------------------------------------------------------------
    private RatingBar ratingBar;

    /**
     * Reports false immediately and leaves notifyOnDismiss set.
     */
    private void onRateLaterClicked(DialogInterface dialog, int which) {
        AnalyticsService.INSTANCE.trackRateEventRequestedToRateLater();
        if (listener != null)
            listener.onResult(false);
    }

    private void onRateSubmitted(AppCompatActivity activity, DialogInterface dialog, int which) {
        // A rating of 4 takes this branch, 3 goes to feedback, and 0 matches neither branch,
        // though OK is disabled at 0.
        if (ratingBar.getRating() > 3) {
            AnalyticsService.INSTANCE.trackRateEventRated4to5();

            Toast toast = Toast.makeText(activity, R.string.dialog_rate_us__ratingDoneToast, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // Tries the Play Store app first without a not-found warning; if that start fails, it
            // opens the store page as a website.
            Intent intent = ThirdPartyIntentsUtil.prepareIntentToOpenGooglePlay();
            if (!ContextEx.tryStartActivity(activity, intent, false /*doWarnWhenAppNotFound*/)) {
                intent = ThirdPartyIntentsUtil.prepareIntentToOpenGooglePlayAsWebsite(activity);
                ContextEx.tryStartActivity(activity, intent);
            }

            // notifyOnDismiss is cleared on this path, so onDismiss does not also call the
            // listener with false after this call.
            notifyOnDismiss = false;
            if (listener != null)
                listener.onResult(true);
        } else if (ratingBar.getRating() > 0) {
            AnalyticsService.INSTANCE.trackRateEventRated1to3();
            notifyOnDismiss = false;
            // FeedbackDialog receives the same listener and reports the result from then on.
            FeedbackDialog.show(activity, listener);
            dismissOnCreate = true;
        }
        // Runs on every OK press, whichever branch was taken.
        AppPreferences.INSTANCE.setHasRatedUs(true);
    }


    /**
     * Enables OK only when the rating is above 0 and stores the bar's value. It reads
     * this.ratingBar, which is the same bar the listener is attached to.
     */
    private void onRatingChanged(AlertDialog dialog, RatingBar ratingBar, float ratingValue, boolean fromUser) {
        boolean isRating = ratingValue > 0;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isRating);
        rating = this.ratingBar.getRating();
    }


    /**
     * Runs from the show listener because getButton returns buttons only once the dialog has been
     * shown. It sets OK's first enabled state from the restored rating and styles both buttons.
     */
    private void updateButtonsState(AlertDialog dialog, AppCompatActivity activity, DialogInterface dialogInterface) {
        Button btnOK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        TextView btnLater = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        btnOK.setEnabled(ratingBar.getRating() > 0);

        btnOK.setTextColor(ColorUtils.resolveColor(activity, R.color.colorPrimary));
        btnLater.setTextColor(ColorUtils.resolveColor(activity, R.color.colorPrimary));

        btnOK.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        btnLater.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }

    /**
     * We want to support the case of getting previous feedback dialog if it's already shown.
     */
    public static void showOrUpdate(@Nonnull AppCompatActivity activity, @Nullable ResultCallback rateDialogListener) {
        // Never shows a RateUsDialogFragment itself. A FeedbackDialog that is found under this TAG
        // and not dismissed gets the new listener; otherwise
        // FeedbackDialog.attachViralActionListener is called.
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(RateUsDialogFragment.TAG);
        if (fragment instanceof FeedbackDialog && !((FeedbackDialog) fragment).isDismissed()) {
            ((FeedbackDialog) fragment).setViralActionListener(rateDialogListener);
        } else {
            FeedbackDialog.attachViralActionListener(activity, rateDialogListener);
        }
    }

    /**
     * Always creates and shows a new instance, without checking for one already present.
     */
    public static void showNew(@Nonnull AppCompatActivity activity, @Nullable ResultCallback rateDialogListener) {
        RateUsDialogFragment rateUsDialogFragment = new RateUsDialogFragment();
        rateUsDialogFragment.setListener(rateDialogListener);
        rateUsDialogFragment.show(activity, RateUsDialogFragment.TAG);
    }

    public void setListener(@Nullable ResultCallback listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        if (dismissOnCreate)
            dismiss();

        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = getLayoutInflater().inflate(R.layout.rate_us_dialog, null);

        ratingBar = view.findViewById(R.id.ratingBar);

        ratingBar.setRating(rating);

        DormeZoTextView message = view.findViewById(R.id.textViewRateUsDescription);
        message.setText(getString(R.string.dialog_rate_us_desc_new, getString(R.string.app_name)));

        builder.setView(view);

        builder.setNegativeButton(activity.getString(R.string.dialog_option_later), this::onRateLaterClicked);

        final AlertDialog dialog = builder.create();

        // OK is added on the created dialog, and its handler receives the activity captured above.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.dialog_option_ok), (dialogInterface, i) -> onRateSubmitted(activity, dialogInterface, i));

        // The dialog is captured so the rating listener can enable or disable OK as the rating
        // changes.
        ratingBar.setOnRatingBarChangeListener((ratingBarSelected, ratingValue, fromUser) -> onRatingChanged(dialog, ratingBarSelected, ratingValue, fromUser));

        dialog.setOnShowListener(dialogInterface -> updateButtonsState(dialog, activity, dialogInterface));


        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Any dismissal reports false unless the feedback or positive path cleared
        // notifyOnDismiss. This includes dismissals after Later.
        if (notifyOnDismiss && listener != null)
            listener.onResult(false);
        // super.onDismiss runs after the callback has been told the result.
        super.onDismiss(dialog);
    }
}
