/*
 * Builds the app's AlertDialog-based dialogs: a no-connection notice, a titled message, a
 * scrolling what's-new list, a star-rating prompt that can hand off to a feedback survey, a like
 * and +1 prompt, and two plain dialogs returned by static factories. Each nested fragment creates
 * its dialog in onCreateDialog and declares a dialogTag taken from its canonical class name, so a
 * FragmentManager lookup can find a showing instance by type. The rating, feedback and like
 * dialogs report to a ViralActionListener: true when the user acted on OK, false from onDismiss. A
 * cleared flag or a nulled listener stops onDismiss from adding false after OK has already
 * reported. A low rating passes the same listener on to the feedback dialog, which then reports
 * instead.
 */
package com.dormezo.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.plus.PlusOneButton;
import com.dormezo.listeners.ViralActionListener;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.syncmecore.utils.ActivityUtils;
import com.dormezo.syncmecore.utils.StringUtils;
import com.dormezo.syncmecore.ui.BaseDialogFragment;
import com.dormezo.syncmecore.ui.DialogActionListener;
import com.dormezo.syncmecore.ui.DialogFragmentEx;
import com.dormezo.tools.SharedData;
import com.dormezo.tools.ui.customViews.dormezo_textview.DormeZoTextView;
import com.dormezo.utils.ThirdPartyIntentsUtil;
import com.dormezo.utils.analytics.AnalyticsService;
import app.util.StatusBarUtils;

import me.sync.callerid.R;

/**
 * Holds no state of its own; callers use its nested fragment classes and static factory methods
 * directly.
 */
public class Dialogs {

   /**
    * One-button notice whose OK click is handed to the DialogFragmentEx base class instead of
    * being handled here.
    */
   public static class NoInternetConnectionDialogFragment extends DialogFragmentEx
   {
      public static final String dialogTag = NoInternetConnectionDialogFragment.class.getCanonicalName();

      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState)
      {
         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setTitle(R.string.no_internet_dialog__title);
         builder.setMessage(R.string.no_internet_dialog__desc);
         builder.setPositiveButton(R.string.dialog_option_ok, new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               // The DialogFragmentEx base decides what an OK press does.
               handleDialogClick(dialog);
            }
         });

         return builder.create();
      }
   }

   public static class TitledMessageDialog extends BaseDialogFragment
   {
      /**
       * Canonical name of the class, so each dialog type gets its own FragmentManager tag.
       */
      public static final String dialogTag = TitledMessageDialog.class.getCanonicalName();

      /**
       * Sets the texts on the new instance before show, so onCreateDialog can read them when the
       * framework builds the dialog; the returned instance is the one being shown.
       */
      public static TitledMessageDialog showTitledMessage(FragmentActivity context, String title, String message)
      {
         TitledMessageDialog dialog = new TitledMessageDialog();
         dialog.title = title;
         dialog.message = message;
         dialog.show(context, dialogTag);
         return dialog;
      }

      /**
       * Held only in fields of this instance, not in the fragment's argument Bundle.
       */
      private String title;
      private String message;

      @NonNull
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState)
      {
         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setTitle(title);
         builder.setMessage(message);
         // A null click listener means OK only closes the dialog.
         builder.setPositiveButton(R.string.dialog_option_ok, null);
         return builder.create();
      }
   }

   public static class WhatsNewDialog extends BaseDialogFragment
   {
      public static final String dialogTag = WhatsNewDialog.class.getCanonicalName();

      /**
       * Returns early when a fragment with this tag is already in the manager, so repeated calls
       * do not stack a second copy.
       */
      public static void showWhatsNew(FragmentActivity activity)
      {
         FragmentManager fragmentManager = activity.getSupportFragmentManager();
         if (fragmentManager.findFragmentByTag(dialogTag) != null)
            return;
         new WhatsNewDialog().show(activity, dialogTag);
      }

      @NonNull
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState)
      {
         final FragmentActivity activity = getActivity();

         // Themes the builder with the resource id that the activity's alertDialogTheme attribute
         // resolves to.
         AlertDialog.Builder builder = new AlertDialog.Builder(
               activity, ActivityUtils.getResIdFromAttribute(activity, androidx.appcompat.R.attr.alertDialogTheme));

         builder.setTitle(R.string.whats_new_dialog_title);

         // A ListView is used instead of setMessage so each string-array entry becomes its own row
         // that can carry HTML links.
         ListView content = new ListView(activity);
         content.setFastScrollEnabled(true);
         content.setSmoothScrollbarEnabled(true);
         content.setVerticalScrollBarEnabled(false);
         // With no divider the rows read as one continuous text.
         content.setDivider(null);

         // Final so the anonymous adapter can read it; each entry is HTML that Html.fromHtml
         // parses when its row is bound.
         final String[] items = activity.getResources().getStringArray(R.array.whats_new_dialog__content);
         content.setAdapter(new BaseAdapter()
         {
            private String getItemText(int position)
            {
               return items[position];
            }

            @Override
            public int getCount()
            {
               return items.length;
            }

            @Override
            public Object getItem(int position)
            {
               return getItemText(position);
            }

            @Override
            public long getItemId(int position)
            {
               // Every row gets id 0; BaseAdapter reports no stable ids by default, so the list
               // does not rely on these.
               return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
               TextView tv;

               // The cast holds because getView is the only source of rows for this list and it
               // creates only TextViews.
               if (convertView != null)
                  tv = (TextView) convertView;
               else
               {
                  tv = new TextView(activity);
                  tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                  // Adds 5 dp between lines, converted to pixels with the display density, at
                  // multiplier 1; on a density-2.0 screen that is 10 extra pixels per line.
                  tv.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 1);

                  int attrId = ActivityUtils.getResIdFromAttribute(activity, android.R.attr.textColorPrimary);
                  // When the lookup yields 0, the row keeps the TextView's default text color.
                  if (attrId != 0)
                     tv.setTextColor(activity.getResources().getColor(attrId));

                  // LinkMovementMethod makes anchors in the parsed HTML respond to taps.
                  tv.setMovementMethod(LinkMovementMethod.getInstance());
                  tv.setClickable(true);//let links be clickable
               }

               // Text is set on every bind, recycled rows included, so a reused view shows the
               // text for its new position.
               tv.setText(Html.fromHtml(getItemText(position)));

               return tv;
            }
         });

         // setLayoutDirection exists only from API 17, so older devices skip forcing left-to-right
         // rows.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            content.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

         // Horizontal padding matches the theme's preferred dialog padding so rows line up with
         // the title; vertical padding stays 0.
         int dialogPreferredPadding = StatusBarUtils.getDimensionPixelSizeFromAttr(activity, androidx.appcompat.R.attr.dialogPreferredPadding);
         content.setPadding(dialogPreferredPadding, 0, dialogPreferredPadding, 0);

         builder.setView(content);

         builder.setPositiveButton(android.R.string.ok, null);

         return builder.create();
      }
   }

   /**
    * Star-rating prompt. OK with more than three stars opens the store listing and reports true.
    * OK with one to three stars opens FeedbackDialog with the same listener. Later, and any other
    * dismissal that leaves notifyOnDismiss set, reports false.
    */
   public static class RateUsDialog extends BaseDialogFragment
   {
      public static final String dialogTag = RateUsDialog.class.getCanonicalName();

      /**
       * Replaced on every onCreateDialog with the bar from the freshly inflated layout.
       */
      private RatingBar ratingBar;
      private ViralActionListener listener;
      /**
       * Mirrors the bar's value on each change and is written back into a newly built bar, so a
       * dialog rebuilt on this instance keeps the chosen stars.
       */
      private float rating;
      /**
       * Stays true until an OK path reports or hands off; onDismiss sends false only while it is
       * set.
       */
      private boolean notifyOnDismiss = true;
      /**
       * Set once a one-to-three-star answer has handed off to FeedbackDialog.
       */
      private boolean dismissAfterRating = false;

      @NonNull
      @Override
      public Dialog onCreateDialog(final Bundle savedInstanceState)
      {
         // After such a hand-off, a later onCreateDialog on this instance dismisses the fragment
         // at once; the builder below still runs and a dialog is still returned.
         if (dismissAfterRating)
         {
            dismiss();
         }
         // The host must be an AppCompatActivity, matching showDialog's parameter and what
         // FeedbackDialog.showDialog takes below.
         final AppCompatActivity activity = (AppCompatActivity) getActivity();
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);

         LayoutInflater inflater = LayoutInflater.from(activity);
         View layout = inflater.inflate(R.layout.rate_us_dialog, null);

         ratingBar = (RatingBar) layout.findViewById(R.id.ratingBar);
         ratingBar.setRating(rating);

         DormeZoTextView textViewDescription = (DormeZoTextView) layout.findViewById(R.id.textViewRateUsDescription);
         // The description string is formatted with the app name as its argument.
         String dialogRateUsDesc = getString(R.string.dialog_rate_us_desc_new, getString(R.string.app_name));
         textViewDescription.setText(dialogRateUsDesc);

         builder.setView(layout);

         // Later logs its analytics event and reports false to the listener.
         builder.setNegativeButton(activity.getString(R.string.dialog_option_later),
                                   new DialogInterface.OnClickListener()
                                   {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                         AnalyticsService.INSTANCE.trackRateEventRequestedToRateLater();
                                         listener.onViralActionDone(false);
                                      }
                                   });

         // The positive button is added to the built dialog with setButton, and the same final
         // reference lets the rating listener below toggle that button.
         final AlertDialog dialog = builder.create();
         dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                          activity.getString(R.string.dialog_option_ok), new DialogInterface.OnClickListener()
                          {
                             @Override
                             public void onClick(DialogInterface dialog, int which)
                             {
                                // Example: at 4 stars the first branch runs, shows the toast,
                                // opens the store and reports true; at 2 stars the second branch
                                // opens the feedback survey and this dialog reports nothing
                                // itself; at 0 neither branch runs.
                                if (ratingBar.getRating() > 3)
                                {
                                   AnalyticsService.INSTANCE.trackRateEventRated4to5();
                                   Toast toast = Toast.makeText(activity, R.string.dialog_rate_us__ratingDoneToast, Toast.LENGTH_LONG);
                                   toast.setGravity(Gravity.CENTER, 0, 0);
                                   toast.show();
                                   // The toast is shown before the store intent starts, so it
                                   // appears over the activity that opens next.
                                   activity.startActivity(ThirdPartyIntentsUtil.prepareIntentThatOpensGooglePlay());
                                   // notifyOnDismiss is cleared on this path, so onDismiss does not
                                   // also call the listener with false after this call.
                                   notifyOnDismiss = false;
                                   listener.onViralActionDone(true);
                                }
                                else if (ratingBar.getRating() > 0)
                                {
                                   AnalyticsService.INSTANCE.trackRateEventRated1to3();
                                   // From here the feedback dialog owns the listener and does the
                                   // reporting, so this dialog's onDismiss stays silent.
                                   notifyOnDismiss = false;
                                   FeedbackDialog.showDialog(activity, listener);
                                   dismissAfterRating = true;
                                }

                                // Runs after every OK press, whichever branch ran, including a
                                // zero rating where neither did.
                                AppConfig.LastSyncPreferences.setRateUsDialogAnswered(true);
                             }
                          });
         ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
         {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
               // OK is enabled only for a non-zero rating, and the stored rating follows the bar
               // so it can be restored.
               dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(rating > 0);
               RateUsDialog.this.rating = ratingBar.getRating();
            }
         });


         dialog.setOnShowListener(new DialogInterface.OnShowListener()
         {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
               // The change listener fires only on changes, so the initial enabled state is set
               // here; a restored non-zero rating enables OK from the start.
               Button positiveButton = ((AlertDialog) getDialog())
                     .getButton(AlertDialog.BUTTON_POSITIVE);
               Button negativeButton = ((AlertDialog) getDialog())
                     .getButton(AlertDialog.BUTTON_NEGATIVE);
               if (ratingBar.getRating() > 0)
               {
                  positiveButton.setEnabled(true);
               }
               else
               {
                  positiveButton.setEnabled(false);
               }

               positiveButton.setTextColor(getResources().getColor(
                     R.color.action_bar_background));
               negativeButton.setTextColor(getResources().getColor(
                     R.color.action_bar_background));

               // COMPLEX_UNIT_DIP sizes the button text without the user's font scale.
               positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
               negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
         });
         return dialog;
      }

      @Override
      public void onDismiss(DialogInterface dialog)
      {
         // Reports false before handing the dismissal to the base class.
         if (notifyOnDismiss)
         {
            listener.onViralActionDone(false);
         }
         super.onDismiss(dialog);
      }

      /**
       * The listener is set before show so the button handlers and onDismiss can reach it.
       */
      public static void showDialog(AppCompatActivity activity, ViralActionListener listener)
      {
         RateUsDialog dialog = new RateUsDialog();
         dialog.setListener(listener);
         dialog.show(activity, dialogTag);
      }

      public void setListener(ViralActionListener listener)
      {
         this.listener = listener;
      }

      public static void showOrUpdate(AppCompatActivity activity, ViralActionListener listener)
      {
         // Neither branch shows anything; both only pass the listener to a FeedbackDialog that is
         // already attached and not dismissed.
         FragmentManager fragmentManager = activity.getSupportFragmentManager();
         Fragment fragment = fragmentManager.findFragmentByTag(dialogTag);
         if (fragment != null && fragment instanceof FeedbackDialog && !((BaseDialogFragment) fragment).isDismissed())
         {
            ((FeedbackDialog) fragment).setListener(listener);
         }
         else
         {
            // FeedbackDialog.updateListener looks up the feedback dialog under its own tag and
            // changes nothing when none is live.
            FeedbackDialog.updateListener(activity, listener);
         }
      }
   }

   /**
    * Exit survey: one radio button per string-array entry plus a final "other" button that enables
    * a free-text field. OK sends the chosen text to analytics and reports true; any other
    * dismissal reports false.
    */
   public static class FeedbackDialog extends BaseDialogFragment
   {
      public static final String dialogTag = FeedbackDialog.class.getCanonicalName();

      /**
       * Set to null by the OK handler; onDismiss reports only while it is still non-null.
       */
      private ViralActionListener listener;

      @NonNull
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState)
      {
         final Context context = getActivity();
         AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
         alertDialog.setTitle(R.string.dialog_exit_feedback_title);
         LinearLayout layout = new LinearLayout(context);
         // A background color is applied only on versions before Honeycomb.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
         {
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.default_background));
         }
         layout.setOrientation(LinearLayout.VERTICAL);
         final RadioGroup group = new RadioGroup(context);
         layout.addView(group);

         final String[] stringArray = context.getResources().getStringArray(R.array.dialog_exit_feedback_options);
         // Buttons are added in array order, so child index i matches stringArray[i] and the
         // "other" button, added last, sits at index stringArray.length.
         for (int i = 0; i < stringArray.length; i++)
         {
            RadioButton option = new RadioButton(context);
            option.setText(stringArray[i]);
            group.addView(option);
         }

         RadioButton option = new RadioButton(context);
         option.setText(R.string.dialog_exit_feedback_option_other);

         final EditText editText = new EditText(context);
         editText.setHint(context.getString(R.string.dialog_exit_feedback_reason_hint));

         editText.setSingleLine();
         editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
         // Starts disabled; RadioGroup unchecks "other" whenever another option is picked, which
         // runs the false branch below, disabling the field and hiding the keyboard.
         editText.setEnabled(false);
         option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
         {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
               if (isChecked)
               {
                  editText.setEnabled(isChecked);

                  InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                  // SHOW_IMPLICIT asks for the soft keyboard as an implicit, not forced, request.
                  imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
               }
               else
               {
                  editText.setEnabled(isChecked);

                  InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                  imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
               }
            }
         });
         // Added after its listener is attached and after the array buttons, which keeps it as the
         // group's last child.
         group.addView(option);

         layout.addView(editText);

         alertDialog.setView(layout);

         alertDialog.setPositiveButton(R.string.dialog_option_ok, new DialogInterface.OnClickListener()
         {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               // RadioGroup returns -1 when no button is checked. Example: with three array
               // entries, picking the second gives index 1 and stringArray[1], while picking
               // "other" gives index 3 and the typed text.
               int checkedId = group.getCheckedRadioButtonId();
               // map the checked view id to its position in the group
               int radioButtonIndex = checkedId == -1 ? -1 : group.indexOfChild(group.findViewById(checkedId));
               String string;
               if (radioButtonIndex == -1)
               {
                  // This fixed text is what analytics receives when OK is pressed with nothing
                  // selected.
                  string = "No feedback chosen";
               }
               else if (radioButtonIndex < stringArray.length)
               {
                  string = stringArray[radioButtonIndex];
               }
               else
               // = length so it is last option other
               {
                  string = StringUtils.asString(editText.getText());
               }
               // The chosen text is written to the debug log before it goes to analytics.
               ErrorLogger.debug("Send data: %s", string);

               AnalyticsService.INSTANCE.trackExitWithFeedbackEvent(string);
               // OK also dismisses the dialog, so the listener is cleared first and onDismiss
               // reports nothing more.
               ViralActionListener answered = listener;
               listener = null;
               answered.onViralActionDone(true);
            }
         });
         return alertDialog.create();
      }

      @Override
      public void onDismiss(DialogInterface dialog)
      {
         // Unlike the other dialogs, this one runs the base dismissal first and then reports.
         super.onDismiss(dialog);
         // The OK click clears the listener, so only other dismissals report false here.
         if (listener != null)
         {
            listener.onViralActionDone(false);
         }
      }

      public static void showDialog(AppCompatActivity activity, ViralActionListener listener)
      {
         FeedbackDialog dialog = new FeedbackDialog();
         dialog.setListener(listener);
         dialog.show(activity, dialogTag);
      }

      /**
       * Private, yet reachable from RateUsDialog and updateListener because nested classes of one
       * top-level class share private access.
       */
      private void setListener(ViralActionListener listener)
      {
         this.listener = listener;
      }

      /**
       * Swaps the listener on a feedback dialog that is attached and not dismissed; otherwise it
       * does nothing and shows nothing.
       */
      public static void updateListener(AppCompatActivity activity, ViralActionListener listener)
      {
         Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
         if (fragment != null && fragment instanceof FeedbackDialog && !((BaseDialogFragment) fragment).isDismissed())
         {
            ((FeedbackDialog) fragment).setListener(listener);
         }
      }
   }

   /**
    * Shows a social like button and a +1 button; it never reports true, only false when dismissed
    * with a listener set.
    */
   public static class LikeUsDialog extends BaseDialogFragment
   {
      public static final String dialogTag = LikeUsDialog.class.getCanonicalName();

      /**
       * Filled in onCreateDialog, which the dialog lifecycle runs before onResume, where both are
       * read.
       */
      PlusOneButton plusOneButton;
      String shareUrl;
      private ViralActionListener listener;

      @NonNull
      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState)
      {
         final FragmentActivity activity = getActivity();
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);

         LayoutInflater inflater = LayoutInflater.from(activity);
         View layout = inflater.inflate(R.layout.like_us_dialog, null);

         DormeZoTextView textViewDescription = (DormeZoTextView) layout.findViewById(R.id.textViewLikeUsDescription);
         String dialogLikeUsDesc = getString(R.string.dialog_like_us_desc_new, getString(R.string.app_name));
         textViewDescription.setText(dialogLikeUsDesc);

         LikeView likeView = (LikeView) layout.findViewById(R.id.like_view);

         // Sets the object id and Open Graph type, then the box-count style, left alignment and
         // inline auxiliary view for the like widget.
         likeView.setObjectIdAndType("FACEBOOK_OBJECT_ID", LikeView.ObjectType.OPEN_GRAPH);
         likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
         likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.LEFT);
         likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
         likeView.setOnErrorListener(new LikeView.OnErrorListener()
         {
            @Override
            public void onError(FacebookException error)
            {
               // Like errors are only logged; the dialog stays open and reports nothing.
               ErrorLogger.error("Error in Facebook Like : " + error.toString());
            }
         });

         plusOneButton = (PlusOneButton) layout.findViewById(R.id.plus_one_button);

         // The store web link that onResume passes to the +1 button.
         shareUrl = SharedData.getWebLinkToMarket(activity);

         builder.setView(layout);

         return builder.create();
      }

      @Override
      public void onResume()
      {
         super.onResume();
         // Runs on every resume, so the +1 button is initialized again each time the dialog
         // returns to the foreground.
         plusOneButton.initialize(shareUrl, 9000);
      }

      @Override
      public void onDismiss(DialogInterface dialog)
      {
         // This dialog tolerates a missing listener, unlike RateUsDialog.
         if (listener != null)
         {
            // Reports false for every dismissal, since no path in this dialog reports true.
            listener.onViralActionDone(false);
         }
         super.onDismiss(dialog);
      }

      public static void showDialog(AppCompatActivity activity, ViralActionListener listener)
      {
         LikeUsDialog dialog = new LikeUsDialog();
         dialog.setListener(listener);
         dialog.show(activity, dialogTag);
      }

      private void setListener(ViralActionListener listener)
      {
         this.listener = listener;
      }
   }

   /**
    * Returns an unshown dialog, so the caller shows it. The listener may be null, in which case
    * buttons only close the dialog.
    */
   public static AlertDialog createUnblockNumberDialog(final Activity activity, final DialogActionListener listener)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.com_dormezo_after_call_activity_unblock_number_dialog_title);
      builder.setMessage(R.string.com_dormezo_after_call_activity_unblock_number_dialog_body);
      builder.setPositiveButton(R.string.com_dormezo_dialog_option_ok,
                                new DialogInterface.OnClickListener()
                                {
                                   public void onClick(DialogInterface dialog, int whichButton)
                                   {
                                      // Analytics and the confirmation toast run before the
                                      // listener, and they run even when no listener is given.
                                      AnalyticsService.INSTANCE.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.BLOCKED_CALL_NOTIFICATION__UNBLOCK_ACTION_PRESSED);
                                      Toast.makeText(activity, R.string.com_dormezo_activity_after_call_unblock, Toast.LENGTH_SHORT).show();
                                      if (listener != null)
                                      {
                                         listener.onPositivePressed(dialog);
                                      }
                                   }
                                });
      builder.setNegativeButton(R.string.com_dormezo_dialog_option_cancel,
                                new DialogInterface.OnClickListener()
                                {
                                   public void onClick(DialogInterface dialog, int which)
                                   {
                                      if (listener != null)
                                      {
                                         // Cancel records nothing and only forwards the dialog to
                                         // the listener.
                                         listener.onNegativePressed(dialog);
                                      }

                                   }
                                });
      return builder.create();
   }

   /**
    * Plain one-button notice returned as a Dialog; the caller shows it, and no FragmentManager
    * tracks it.
    */
   public static Dialog createLinkedInRemovedDialog(Context context)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(R.string.fragment_removed_linkedin_dialog__title);
      builder.setMessage(R.string.fragment_removed_linkedin_dialog__desc);
      builder.setPositiveButton(R.string.dialog_option_ok, null);
      return builder.create();
   }
}
