/*
 * Runs the caller-id overlay through the life of a phone call. The telephony callbacks for
 * outgoing, incoming, off-hook and finished calls record the call's normalized number and keep a
 * per-number state handler in a shared map. Background tasks fetch a local contact and then a
 * remote one, and feed them into the single CallerIdDialog whose view updateView builds or
 * refreshes. The singleton also holds the auto-hide timer, the animators and the dialog mode, and
 * hideDialog tears all of these down. Incoming calls may be blocked by spam checks before or after
 * the overlay shows. When the call finishes, the handler is closed, and the after-call
 * notification or screen is chosen from its state.
 */
package com.dormezo.caller_id;

import android.Manifest.permission;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dormezo.utils.analytics.AnalyticsTracker;
import com.dormezo.activities.show_dialog.ShowDialogActivity;
import com.dormezo.activities.after_call.AfterCallActivity;
import com.dormezo.activities.missed_call.MissedCallActivity;
import com.dormezo.broadcast_receivers.PhoneBroadcastReceiver;
import com.dormezo.dialogs.CallerIdDialog;
import com.dormezo.general.enums.NotificationType;
import com.dormezo.helpers.PhoneNumberHelper;
import com.dormezo.job_task.ReportCallEndedParamsTask;
import com.dormezo.services.ICEDuringCallService;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmeapp.config.prefs.app.AppConfig;
import com.dormezo.syncmeapp.config.prefs.managers.FeatureFlags;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.concurrency.BackgroundTask;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.syncmecore.utils.BatteryOptimizationHelper;
import app.util.BitmapUtils;
import com.dormezo.syncmecore.utils.DialIntentFactory;
import app.util.AudioVolumeHelper;
import com.dormezo.syncmecore.utils.StringUtils;
import com.dormezo.syncmecore.utils.ViewUtils;
import com.dormezo.syncmecore.ui.ViewAnimationHelper;
import com.dormezo.ui.CircularContactView;
import com.dormezo.utils.PhoneUtil;
import com.dormezo.utils.analytics.AnalyticsService;
import com.dormezo.utils.images.CircularImageLoader;
import com.dormezo.utils.images.ContactImagesManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.sync.callerid.R;

/**
 * Handler for caller id screens {@link CallerIdDialog}
 */
public class ICEManager {

    /**
     * Single process-wide instance. Every callback shares its fields, so mDialog refers only to
     * the most recently created dialog.
     */
    public static final ICEManager INSTANCE = new ICEManager();

    /**
     * Replaced by each show method and dismissed by hideDialog. The remote-contact callbacks read
     * its current page's view so they can refresh that view in place.
     */
    private CallerIdDialog mDialog;
    private Context mContext;
    /**
     * Gradient animator of the latest built layout, stored so hideDialog can end it and clear it.
     */
    private ValueAnimator mValueAnimator;
    /**
     * Set when an outgoing call starts or when onOffHook sees a ringing call picked up, and reset
     * at call end. onPhoneCallFinished uses it to choose between the two stored numbers.
     */
    private boolean mIsConversionInProgress;
    /**
     * Auto-hide timer. enableTimer cancels the previous one before scheduling, so only the newest
     * delay is pending.
     */
    private Timer mTimer;
    //normalized number of the call in progress
    private String mLastConversationPhoneNumber;
    //normalized number of the last incoming or outgoing call
    private String mNormalizedLastIncomingOutgoingPhone;
    /**
     * SEARCH while the searching layout is up. A remote result with no name redraws the view only
     * in this mode. hideDialog resets it to REGULAR.
     */
    private DialogMode mDialogMode;
    /**
     * Spinner on the search avatar. It is cancelled once a result view is drawn or when hideDialog
     * runs.
     */
    private Animation mSearchAnimation;
    /**
     * Call state keyed by normalized number. An outgoing call and an incoming call that arrives
     * during it can both be present, which lets onPhoneCallFinished look for a missed call. The
     * map is cleared after the after-call step.
     */
    private HashMap<String, ICEContactStateHandler> mContactsHandlers = new HashMap<>();

    private ICEManager() {
        // Uses the application context, so every dialog, service stop and activity start below
        // goes through it.
        mContext = App.appContext;
    }

    /**
     * Should be called when making a phone call.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @RequiresPermission(permission.READ_CONTACTS)
    public void onOutgoingCall(String phoneNumber) {
        // Nothing happens for an empty number or when the feature is off. A number that
        // PhoneNumberHelper.parse rejects (returns null) is ignored too.
        if (!TextUtils.isEmpty(phoneNumber) && isICEEnabled()) {
            final PhoneNumberHelper.PhoneNumberInfo phoneEx = PhoneNumberHelper.parse(phoneNumber);
            if (phoneEx != null) {
                // An outgoing call counts as a conversation at once. An incoming call only becomes
                // one when onOffHook is called.
                mIsConversionInProgress = true;
                mLastConversationPhoneNumber = phoneEx.normalizedNumber;
                mNormalizedLastIncomingOutgoingPhone = phoneEx.normalizedNumber;
                // Removes any overlay left from an earlier call before a new one can be shown.
                hideDialog();

                // true marks the handler as outgoing. It is stored under the normalized number so
                // that onOffHook and onPhoneCallFinished can find it.
                final ICEContactStateHandler iceContactStateHandler = new ICEContactStateHandler(phoneEx, true);
                iceContactStateHandler.setState(ICEContactStateHandler.ConversationState.CALLING_TO_OTHER);
                mContactsHandlers.put(phoneEx.normalizedNumber, iceContactStateHandler);

                // Two stages: the local lookup runs off the main thread, then onPostExecute shows
                // the dialog and starts the remote lookup.
                new BackgroundTask<Void, Void, ICEContact>() {
                    @Override
                    public ICEContact doInBackground(Void... params) {
                        return iceContactStateHandler.fetchLocalContact();
                    }

                    @Override
                    public void onPostExecute(final ICEContact localContact) {
                        super.onPostExecute(localContact);

                        // Checked again after the background fetch, because the call may have
                        // ended or the feature may have been turned off meanwhile.
                        if (isICEEnabled() && !iceContactStateHandler.isCallFinished()) {
                            boolean isVisible;
                            // A contact that has a name is drawn as a result at once. Without a
                            // name the searching layout is shown while the remote lookup runs.
                            if (!TextUtils.isEmpty(localContact.getContactName())) {
                                isVisible = handleDuringCall(localContact, false);
                            } else {
                                isVisible = handleDuringCall(localContact, true);
                            }
                            // handleDuringCall returns false when its rules keep the overlay
                            // hidden. Then no remote fetch is made and the local result is saved
                            // straight away.
                            if (isVisible) {
                                new BackgroundTask<Void, Void, ICEContact>() {
                                    @Override
                                    public ICEContact doInBackground(Void... params) {
                                        return iceContactStateHandler.fetchRemoteContact(ICEContactFetcher.CallerIdAction.OUTGOING_CALL);
                                    }

                                    @Override
                                    public void onPostExecute(final ICEContact remoteContact) {
                                        super.onPostExecute(remoteContact);
                                        // Skipped if the call ended during the remote fetch.
                                        // persistAsync below runs either way.
                                        if (!iceContactStateHandler.isCallFinished()) {
                                            if (!TextUtils.isEmpty(remoteContact.getContactName())) {
                                                // Passing the dialog page's existing view makes
                                                // updateView refresh in place: it moves off the
                                                // searching child instead of inflating a new base
                                                // view.
                                                updateView(iceContactStateHandler.getContact(), mDialog.getCurrentPage().getDataView(), false);
                                            } else if (!checkAndHandleIfError(iceContactStateHandler) && mDialogMode == DialogMode.SEARCH) {
                                                updateView(iceContactStateHandler.getContact(), mDialog.getCurrentPage().getDataView(), false);
                                            }
                                        }
                                        iceContactStateHandler.persistAsync();
                                    }
                                }.execute();
                            } else {
                                iceContactStateHandler.persistAsync();
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    //please Note The incoming Number can be null
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @RequiresPermission(permission.READ_CONTACTS)
    public void onIncomingCall(final String incomingNumber) {
        // A Blocker is created per call. For a null number only private-number blocking is
        // checked.
        final Blocker blocker = new Blocker(mContext);
        if (incomingNumber == null) {//probably private number
            // With no number there is no map key, so no overlay is shown and onPhoneCallFinished
            // finds no handler for this call. The handler is only saved, with block details if
            // any.
            mNormalizedLastIncomingOutgoingPhone = null;

            final ICEContactStateHandler iceContactStateHandler = new ICEContactStateHandler(null, false);

            Blocker.BlockParams blockParams = blocker.blockPrivateNumberIfNeeded();
            if (blockParams != null) {
                iceContactStateHandler.setBlocked(blockParams);
            }
            iceContactStateHandler.persistAsync();
        } else {
            // Parse failures are ignored, and no handler is created for them.
            final PhoneNumberHelper.PhoneNumberInfo phoneEx = PhoneNumberHelper.parse(incomingNumber);
            if (phoneEx != null) {
                // mLastConversationPhoneNumber is not set here; onOffHook copies this number into
                // it when the call is picked up.
                mNormalizedLastIncomingOutgoingPhone = phoneEx.normalizedNumber;
                hideDialog();

                final ICEContactStateHandler iceContactStateHandler = new ICEContactStateHandler(phoneEx, false);
                mContactsHandlers.put(phoneEx.normalizedNumber, iceContactStateHandler);
                new BackgroundTask<Void, Void, ICEContact>() {
                    // Block decision made on the background thread from the local lookup and read
                    // back in onPostExecute.
                    private Blocker.BlockParams _blockParams;
                    //for the edge case we are not blocking and not showing ICE
                    private boolean _isAllowed = true;

                    @Override
                    public ICEContact doInBackground(Void... params) {
                        ICEContact localContact = iceContactStateHandler.fetchLocalContact();
                        // The spam check runs before any UI, so a call blocked here never shows
                        // the caller-id overlay.
                        _blockParams = blocker.blockSpammerIfNeeded(phoneEx, localContact);
                        return localContact;
                    }

                    @Override
                    public void onPostExecute(final ICEContact localContact) {
                        super.onPostExecute(localContact);

                        // A blocked call is saved now and gets no remote lookup. Only the MUTE
                        // method shows a dialog, and that dialog has no timer.
                        if (_blockParams != null) {
                            iceContactStateHandler.setBlocked(_blockParams);
                            iceContactStateHandler.persistAsync();

                            if (_blockParams.blockMethod == Blocker.BlockMethod.MUTE) {
                                showMuteDialog();
                            }
                        } else if (isICEEnabled() && !iceContactStateHandler.isCallFinished()) {
                            if (!TextUtils.isEmpty(localContact.getContactName())) {
                                // A contact with a name is drawn as a result; otherwise the
                                // searching layout waits for the remote data.
                                _isAllowed = handleDuringCall(localContact, false);
                            } else {
                                _isAllowed = handleDuringCall(localContact, true);
                            }
                            // The remote lookup runs only when the overlay was actually shown.
                            if (_isAllowed) {
                                new BackgroundTask<Void, Void, ICEContact>() {
                                    // Separate from the outer field: holds a block decided from
                                    // the server data.
                                    private Blocker.BlockParams _blockParams;

                                    @Override
                                    public ICEContact doInBackground(Void... params) {
                                        ICEContact remoteContact = iceContactStateHandler.fetchRemoteContact(ICEContactFetcher.CallerIdAction.INCOMING_CALL);
                                        // A second spam check using the remote contact, so a
                                        // number unknown locally can still be blocked after the
                                        // overlay has appeared.
                                        _blockParams = blocker.blockSpammerIfNeeded(phoneEx, remoteContact);
                                        return remoteContact;
                                    }

                                    @Override
                                    public void onPostExecute(final ICEContact remoteContact) {
                                        super.onPostExecute(remoteContact);

                                        // A late block hides the overlay and saves the handler.
                                        // Incoming handlers that are not blocked are saved later,
                                        // in handleAfterCall.
                                        if (_blockParams != null) {
                                            iceContactStateHandler.setBlocked(_blockParams);
                                            iceContactStateHandler.persistAsync();
                                            hideDialog();
                                        } else if (!iceContactStateHandler.isCallFinished() && !checkAndHandleIfError(iceContactStateHandler)) {
                                            if (!TextUtils.isEmpty(remoteContact.getContactName())) {
                                                AnalyticsTracker.log(AnalyticsTracker.CacheKey.SERVER_CONTACT_NAME_AND_PHOTO_URL, remoteContact.getContactName(), remoteContact.getContactPhotoUrl());
                                                updateView(iceContactStateHandler.getContact(), mDialog.getCurrentPage().getDataView(), false);
                                            } else if (mDialogMode == DialogMode.SEARCH) {
                                                updateView(iceContactStateHandler.getContact(), mDialog.getCurrentPage().getDataView(), false);
                                            }
                                        }
                                    }
                                }.execute();
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onOffHook(PhoneBroadcastReceiver.CallState callState) {
        // Only the RINGING case is handled here. If no conversation is marked yet, the last
        // incoming number becomes the conversation and its handler moves to SPEAKING. The overlay
        // is hidden either way.
        if (isICEEnabled() && callState == PhoneBroadcastReceiver.CallState.RINGING) {
            if (!mIsConversionInProgress) {
                mIsConversionInProgress = true;
                mLastConversationPhoneNumber = mNormalizedLastIncomingOutgoingPhone;
                if (mLastConversationPhoneNumber != null) {
                    // Expects onIncomingCall to have stored a handler under this number. Private
                    // numbers are never stored, and their number is null here.
                    mContactsHandlers.get(mLastConversationPhoneNumber).setState(ICEContactStateHandler.ConversationState.SPEAKING);
                }
            }

            hideDialog();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPhoneCallFinished() {
        if (isICEEnabled()) {
            String callingNumber;
            // A conversation's number wins. Otherwise the last incoming or outgoing number is
            // used, for example for a call that rang and was never picked up.
            if(mIsConversionInProgress){
                callingNumber = mLastConversationPhoneNumber;
            } else {
                callingNumber = mNormalizedLastIncomingOutgoingPhone;
            }

            if (callingNumber != null) {
                ICEContactStateHandler iceContactStateHandler = mContactsHandlers.get(callingNumber);
                if (iceContactStateHandler != null) {
                    //check the early hang up state
                    if(iceContactStateHandler.getState() != ICEContactStateHandler.ConversationState.CALLING_TO_ME || !mIsConversionInProgress) {
                        // Runs unless the handler is still CALLING_TO_ME while a conversation is
                        // marked. In that case none of the following steps run and the map keeps
                        // its entries.
                        iceContactStateHandler.setCallFinished();

                        // The duration report is sent only for incoming calls that were not missed
                        // and have a spam count above zero.
                        if (!iceContactStateHandler.isOutgoingCall() && !iceContactStateHandler.isMissedCall() && iceContactStateHandler.getContact().getReportedAsSpam() > 0) {
                            //report call ended with its duration
                            new ReportCallEndedParamsTask(iceContactStateHandler.getContact().getCalledNumber(), iceContactStateHandler.getCallDuration()).schedule(mContext);
                        }

                        mIsConversionInProgress = false;

                        hideDialog();
                        // The overlay is hidden and the during-call service stopped before any
                        // after-call UI starts.
                        mContext.stopService(new Intent(mContext, ICEDuringCallService.class));

                        // If the contact is not ready, no after-call step runs and the map is not
                        // cleared.
                        if (iceContactStateHandler.isContactReady()) {
                            if (iceContactStateHandler.isBlocked()) {
                                if (iceContactStateHandler.getBlockParams() != null && iceContactStateHandler.getBlockParams().blockMethod == Blocker.BlockMethod.MUTE) {
                                    // A call blocked with the MUTE method mutes the ringer.
                                    // Blocked calls get no after-call screen.
                                    AudioVolumeHelper.INSTANCE.muteRinger(mContext);
                                }
                            } else if (FeatureFlags.INSTANCE.isAfterCallEnabled()) {
                                //let's check if there was a missed call
                                if (iceContactStateHandler.isOutgoingCall() && iceContactStateHandler.getContact().isBigSpammer()) {
                                    // For an outgoing call to a big spammer, the after-call step
                                    // goes to a missed call stored in the map instead. HashMap
                                    // order is unspecified, so with several missed calls any one
                                    // of them may be picked; with none, nothing is shown.
                                    for (ICEContactStateHandler contactStateHandler : mContactsHandlers.values()) {
                                        if (contactStateHandler.isMissedCall()) {
                                            handleAfterCall(contactStateHandler);
                                            break;
                                        }
                                    }
                                } else {
                                    handleAfterCall(iceContactStateHandler);
                                }
                                // Drops every handler, including the one just handled, so the next
                                // call starts with an empty map.
                                mContactsHandlers.clear();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Demo overlay with a hard-coded contact. isFakeDialog true keeps the auto-hide timer off, so
     * it stays until the blank page is selected or hideFakeDuringCallDialog runs.
     */
    public void showFakeDuringCallDialog() {
        // An anonymous subclass fixes the geolocation text so no lookup is needed.
        final ICEContact fakeContact = new ICEContact() {
            @Override
            public String getFormattedGeoLocation() {
                return "NY";
            }
        };
        fakeContact.setCalledNumber("555-555-555");
        fakeContact.setContactName("Jamie Sample");
        fakeContact.setContactPhotoThumbnailResId(R.drawable.com_dormezo_pic_jennifer);

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        mDialog = new CallerIdDialog(mContext, new CallerIdDialog.BlankPageListener() {
            @Override
            public void onBlankPageSelected() {
                hideFakeDuringCallDialog();
            }
        }, new CallerIdPagerAdapter(inflater) {
            @Override
            public View prepareView() {
                return updateView(fakeContact, null, false, true);
            }
        }, CallerIdDialog.DialogType.CALL);
        mDialog.show();
    }

    public void hideFakeDuringCallDialog() {
        hideDialog();
    }

    /**
     * A contact that is not a device contact needs the ICE feature and the AB config. A device
     * contact needs the during-call contacts flag. Returns whether a dialog was shown, and callers
     * use that to decide on the remote fetch.
     */
    private boolean handleDuringCall(final ICEContact localContact, final boolean isSearchMode) {
        if ((isICEEnabled() && AppConfig.INSTANCE.isAbEnabled() && !localContact.isDeviceContact()) ||
                (localContact.isDeviceContact() && FeatureFlags.INSTANCE.isDuringCallContactsEnabled())) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            // Selecting the blank page hides the overlay and stops the during-call service.
            mDialog = new CallerIdDialog(mContext, new CallerIdDialog.BlankPageListener() {
                @Override
                public void onBlankPageSelected() {
                    hideDialog();
                    mContext.stopService(new Intent(mContext, ICEDuringCallService.class));
                }
            }, new CallerIdPagerAdapter(inflater) {
                @Override
                public View prepareView() {
                    // Passing null makes updateView inflate a fresh base view when the pager asks
                    // for it.
                    return updateView(localContact, null, isSearchMode);
                }
            }, CallerIdDialog.DialogType.CALL);
            mDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Production entry point: the timer is always enabled.
     */
    private View updateView(ICEContact localContact, View dialogView, boolean isSearching) {
        return updateView(localContact, dialogView, isSearching, false);
    }

    /**
     * Chooses the mode in order: searching, then big spammer, then a full name, else not
     * recognized. For example, a contact with no name and isBigSpammer true becomes TOP_SPAMMER. A
     * null dialogView gets a newly inflated base view; a page view is updated in place. Returns
     * null if any step throws.
     */
    @RequiresPermission(permission.READ_CONTACTS)
    private View updateView(final ICEContact localContact, View dialogView, boolean isSearching, boolean isFakeDialog) {
        final DuringCallMode duringCallMode;
        if (isSearching) {
            duringCallMode = DuringCallMode.SEARCHING;
        } else if (localContact.isBigSpammer()) {
            duringCallMode = DuringCallMode.TOP_SPAMMER;
        } else if (!TextUtils.isEmpty(localContact.getFullName())) {
            duringCallMode = DuringCallMode.RECOGNIZED_USER;
        } else {
            duringCallMode = DuringCallMode.NOT_RECOGNZIED;
        }

        try {
            // A non-null view means a refresh. In that case the base view is not inflated again,
            // and the photo placeholder is redrawn only for a named contact without a thumbnail
            // path.
            boolean shouldReloadPhoto = dialogView != null;
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            if (!shouldReloadPhoto) {
                dialogView = inflater.inflate(R.layout.during_call_base, null);
                // In the result cases below, the base view is cast to ViewSwitcher and moved off
                // the lay_searching child.
                ViewAnimationHelper.initRootView(dialogView);
            }
            // Formatted form of the called number, used in every layout.
            String normalizedNumber = PhoneNumberHelper.formatNumber(localContact.getCalledNumber());
            switch (duringCallMode) {
                case SEARCHING:
                    View lay_searching = dialogView.findViewById(R.id.lay_searching);
                    lay_searching.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideDialog();
                        }
                    });
                    TextView searchPhone = (TextView) lay_searching.findViewById(R.id.txt_contact_phone);
                    TextView searchCountry = (TextView) lay_searching.findViewById(R.id.txt_contact_country);
                    View searchGradient1 = lay_searching.findViewById(R.id.img_gradient_1);
                    View searchGradient2 = lay_searching.findViewById(R.id.img_gradient_2);

                    searchPhone.setText(normalizedNumber);
                    searchCountry.setText(localContact.getFormattedGeoLocation());
                    // Each layout starts its own gradient animator and stores it so hideDialog can
                    // end it.
                    mValueAnimator = ViewAnimationHelper.createGradientAnimator(searchGradient1, searchGradient2);
                    mValueAnimator.start();

                    CircularContactView iv = (CircularContactView) lay_searching.findViewById(R.id.img_person);
                    iv.setImageResource(R.drawable.ic_during_search_white, ContextCompat.getColor(mContext, R.color.call_background_no_photo));
                    // One turn every 1000 ms, from -360 to 0 degrees about the view's centre,
                    // repeating until cancelled.
                    mSearchAnimation = new RotateAnimation(-360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mSearchAnimation.setInterpolator(new LinearInterpolator());
                    mSearchAnimation.setRepeatCount(Animation.INFINITE);
                    mSearchAnimation.setDuration(1000);
                    iv.setAnimation(mSearchAnimation);
                    break;
                case RECOGNIZED_USER:
                case TOP_SPAMMER:
                    ViewSwitcher viewSwitcher = (ViewSwitcher) dialogView;
                    View currentView = viewSwitcher.getCurrentView();
                    //Currently searching, so should process
                    if (currentView.getId() == R.id.lay_searching) {
                        // The switch happens only from the searching child, so a second refresh
                        // stays on the content side.
                        viewSwitcher.showNext();
                    }

                    LinearLayout place_holder = (LinearLayout) dialogView.findViewById(R.id.content_place_holder);
                    // Cleared first so that a repeated refresh replaces the result layout instead
                    // of stacking a second one.
                    place_holder.removeAllViews();
                    View currentLayout = inflater.inflate(duringCallMode.getLayoutResId(), null);
                    place_holder.addView(currentLayout);

                    currentLayout.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideDialog();
                        }
                    });

                    View infoGradient1 = currentLayout.findViewById(R.id.img_gradient_1);
                    View infoGradient2 = currentLayout.findViewById(R.id.img_gradient_2);
                    mValueAnimator = ViewAnimationHelper.createGradientAnimator(infoGradient1, infoGradient2);
                    mValueAnimator.start();

                    TextView infoName = (TextView) currentLayout.findViewById(R.id.txt_calling_person_name);
                    TextView infoNumber = (TextView) currentLayout.findViewById(R.id.txt_contact_phone);
                    TextView infoSearch = (TextView) currentLayout.findViewById(R.id.txt_reported_as_spam_message);
                    TextView infoCountry = (TextView) currentLayout.findViewById(R.id.txt_contact_country);
                    final CircularContactView imageView = (CircularContactView) currentLayout.findViewById(R.id.img_person);
                    ViewUtils.prepareImageView(imageView);

                    ViewCompat.setElevation(imageView, ViewUtils.convertToPixels(mContext, mContext.getResources().getDimension(R.dimen.after_call_photo_elevation)));

                    infoName.setText(localContact.getContactName());
                    infoNumber.setText(normalizedNumber);
                    infoCountry.setText(localContact.getFormattedGeoLocation());
                    // Subtitle priority: spam report count, then the joined hints, else the
                    // subtitle is hidden. The number shrinks only when a subtitle shows. The size
                    // is the pixel dimension divided by density, so 42 px at density 3.0 gives 14
                    // sp.
                    if (localContact.getReportedAsSpam() != 0) {
                        infoSearch.setText(mContext.getString(R.string.com_dormezo_reported_as_spam, localContact.getReportedAsSpam()));
                        infoNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (mContext.getResources().getDimension(R.dimen.during_call_number_of_spammers) / mContext.getResources().getDisplayMetrics().density));
                    } else if (!CollectionUtils.isEmpty(localContact.getHints())) {
                        infoSearch.setText(StringUtils.join(", ", localContact.getHints().toArray()));
                        infoNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (mContext.getResources().getDimension(R.dimen.during_call_number_of_spammers) / mContext.getResources().getDisplayMetrics().density));
                    } else {
                        infoSearch.setVisibility(View.GONE);
                    }

                    // Spammers get a fixed icon; other contacts get a photo or a letter
                    // placeholder.
                    if (duringCallMode == DuringCallMode.TOP_SPAMMER) {
                        imageView.setImageResource(R.drawable.ic_during_spam_white, ContextCompat.getColor(mContext, R.color.after_call_spam_background_no_photo));
                    } else {
                        // The letter placeholder is drawn on the first build, or on a refresh for
                        // a named contact with no thumbnail path. The async thumbnail then
                        // replaces it, or draws the placeholder again if it finds no bitmap.
                        if (!shouldReloadPhoto || (!TextUtils.isEmpty(localContact.getContactName()) && localContact.getPhotoThumbnailPath() == null)) {
                            CircularImageLoader.setLoadingImageAndText(localContact.getContactPhoneNumber(), null, null, localContact.getContactName(), new CircularImageLoader.CircularViewHolder(imageView, imageView) {},
                                    ContextCompat.getColor(mContext, R.color.call_background_no_photo),
                                    ContextCompat.getColor(mContext, android.R.color.white));
                        }

                        new CallerIDThumbnailAsyncTask(localContact) {
                            protected void onPostExecute(Bitmap bitmap) {
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                } else {
                                    CircularImageLoader.setLoadingImageAndText(localContact.getContactPhoneNumber(), null, null, localContact.getContactName(), new CircularImageLoader.CircularViewHolder(imageView, imageView) {},
                                            ContextCompat.getColor(mContext, R.color.call_background_no_photo),
                                            ContextCompat.getColor(mContext, android.R.color.white));
                                }
                            }
                        }.execute();
                    }
                    break;
                // Same view switching and placeholder steps as the result case, but with a fixed
                // unknown icon and a line-type label.
                case NOT_RECOGNZIED:
                    viewSwitcher = (ViewSwitcher) dialogView;
                    currentView = viewSwitcher.getCurrentView();
                    //Currently searching, so should process
                    if (currentView.getId() == R.id.lay_searching) {
                        viewSwitcher.showNext();
                    }

                    place_holder = (LinearLayout) dialogView.findViewById(R.id.content_place_holder);
                    place_holder.removeAllViews();
                    currentLayout = inflater.inflate(duringCallMode.getLayoutResId(), null);
                    place_holder.addView(currentLayout);

                    currentLayout.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideDialog();
                        }
                    });

                    View nRecgonizedGradient1 = currentLayout.findViewById(R.id.img_gradient_1);
                    View nRecgonizedGradient2 = currentLayout.findViewById(R.id.img_gradient_2);
                    mValueAnimator = ViewAnimationHelper.createGradientAnimator(nRecgonizedGradient1, nRecgonizedGradient2);
                    mValueAnimator.start();

                    CircularContactView nRecognizedImg = (CircularContactView) currentLayout.findViewById(R.id.img_person);
                    nRecognizedImg.setImageResource(R.drawable.ic_during_unknown_white, ContextCompat.getColor(mContext, R.color.call_background_no_photo));
                    ((TextView) currentLayout.findViewById(R.id.txt_contact_phone)).setText(normalizedNumber);
                    ((TextView) currentLayout.findViewById(R.id.txt_contact_country)).setText(localContact.getFormattedGeoLocation());
                    // The spam message is made visible only for a nonzero count; otherwise the
                    // layout's own visibility stands.
                    if (localContact.getReportedAsSpam() != 0) {
                        TextView spamMessage = (TextView) currentLayout.findViewById(R.id.txt_reported_as_spam_message);
                        spamMessage.setText(mContext.getString(R.string.com_dormezo_reported_as_spam, localContact.getReportedAsSpam()));
                        spamMessage.setVisibility(View.VISIBLE);
                    }
                    int textResNumType;
                    // The label reads mobile, landline, or unknown when no type is found. Any
                    // other type shows incoming or dialing, from the handler stored under the
                    // contact's phone number, so that number must match the map key.
                    PhoneNumberUtil.PhoneNumberType phoneNumberType = PhoneNumberHelper.getPhoneNumberType(localContact.getContactPhoneNumber());
                    if (phoneNumberType == null) {
                        textResNumType = R.string.unknown;
                    } else {
                        switch (phoneNumberType) {
                            case MOBILE:
                                textResNumType = R.string.com_dormezo_phone_type_mobile;
                                break;
                            case FIXED_LINE:
                                textResNumType = R.string.landline;
                                break;
                            default:
                                ICEContactStateHandler currentContactStateHandler = mContactsHandlers.get(localContact.getContactPhoneNumber());
                                textResNumType = currentContactStateHandler.getCallType() == ICEContactStateHandler.CallType.INCOMING ? R.string.incoming_call : R.string.dialing;
                                break;
                        }
                    }
                    ((TextView) currentLayout.findViewById(R.id.txt_unknown)).setText(textResNumType);
                    break;
            }

            if (!isFakeDialog) {
                // The timeout comes from the feature flags; each call restarts the countdown.
                enableTimer(FeatureFlags.INSTANCE.getDuringCallTimeoutMillis());
            }

            // Leaving search mode stops the spinner and counts the overlay as appeared for
            // analytics.
            mDialogMode = isSearching ? DialogMode.SEARCH : DialogMode.REGULAR;
            if (!isSearching) {
                if (mSearchAnimation != null) {
                    mSearchAnimation.cancel();
                }
                AnalyticsService.INSTANCE.trackDuringCallAppeared();
            }
        } catch (Exception e) {
            //swallow
            AnalyticsService.INSTANCE.trackDuringCallException(e);
            // Failures are logged and null is returned. Callers that refresh in place ignore the
            // return value.
            ErrorLogger.logException(e);
            dialogView = null;
        }

        return dialogView;
    }

    /**
     * Returns true only when there is no internet and the contact has no name. With Doze idle or
     * power saver on, the power-mode dialog shows if the app is not whitelisted, else the
     * no-internet dialog; plain offline shows no-internet. Either dialog hides after 6000 ms.
     */
    private boolean checkAndHandleIfError(ICEContactStateHandler iceContactStateHandler) {
        boolean hasInternet = PhoneUtil.isInternetOn(mContext);
        BatteryOptimizationHelper.DozeState dozeState = BatteryOptimizationHelper.getDozeState(mContext);
        BatteryOptimizationHelper.PowerSaveState powerSaveState = BatteryOptimizationHelper.getPowerSaveState(mContext);

        //no internet while in doze or battery saver mode
        if (!hasInternet && (dozeState == BatteryOptimizationHelper.DozeState.DOZE_TURNED_ON_IDLE || powerSaveState == BatteryOptimizationHelper.PowerSaveState.ON)
                && TextUtils.isEmpty(iceContactStateHandler.getContact().getContactName())) {
            hideDialog();
            if (BatteryOptimizationHelper.getWhiteListState(mContext, mContext.getPackageName()) == BatteryOptimizationHelper.WhiteListState.NOT_WHITE_LISTED) {
                showInPowerModeDialog();
            } else {
                showNoInternetDialog();
            }
            enableTimer(6000L);
            return true;
        } else if (!hasInternet && TextUtils.isEmpty(iceContactStateHandler.getContact().getContactName())) {
            hideDialog();
            showNoInternetDialog();
            enableTimer(6000L);
            return true;
        }
        return false;
    }

    /**
     * Status dialog showing the last incoming or outgoing number. The caller sets its timer.
     */
    private void showNoInternetDialog() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        mDialog = new CallerIdDialog(mContext, new CallerIdDialog.BlankPageListener() {
            @Override
            public void onBlankPageSelected() {
                hideDialog();
                mContext.stopService(new Intent(mContext, ICEDuringCallService.class));
            }
        }, new CallerIdPagerAdapter(inflater) {
            @Override
            public View prepareView() {
                View inflate = inflater.inflate(R.layout.during_call_no_internet, null);
                ViewAnimationHelper.initRootView(inflate);

                CircularContactView iv = (CircularContactView) inflate.findViewById(R.id.img_person);
                iv.setImageResource(R.drawable.ic_during_unknown_white, ContextCompat.getColor(mContext, R.color.call_background_no_photo));
                TextView txt_contact_phone = (TextView) inflate.findViewById(R.id.txt_contact_phone);
                View infoGradient1 = inflate.findViewById(R.id.img_gradient_1);
                View infoGradient2 = inflate.findViewById(R.id.img_gradient_2);

                mValueAnimator = ViewAnimationHelper.createGradientAnimator(infoGradient1, infoGradient2);
                mValueAnimator.start();

                String normalizedNumber = PhoneNumberHelper.formatNumber(mNormalizedLastIncomingOutgoingPhone);
                txt_contact_phone.setText(normalizedNumber);
                return inflate;
            }
        }, CallerIdDialog.DialogType.NO_INTERNET);
        mDialog.show();
    }

    /**
     * Like the no-internet dialog, but tapping opens the battery whitelist screen. If no activity
     * handles that intent, ShowDialogActivity is opened instead; if the helper returns no intent,
     * nothing opens.
     */
    private void showInPowerModeDialog() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        mDialog = new CallerIdDialog(mContext, new CallerIdDialog.BlankPageListener() {
            @Override
            public void onBlankPageSelected() {
                hideDialog();
                mContext.stopService(new Intent(mContext, ICEDuringCallService.class));
            }
        }, new CallerIdPagerAdapter(inflater) {
            @Override
            public View prepareView() {
                View inflate = inflater.inflate(R.layout.during_call_power_mode, null);
                ViewAnimationHelper.initRootView(inflate);

                CircularContactView iv = (CircularContactView) inflate.findViewById(R.id.img_person);
                iv.setImageResource(R.drawable.ic_during_unknown_white, ContextCompat.getColor(mContext, R.color.call_background_no_photo));
                TextView txt_contact_phone = (TextView) inflate.findViewById(R.id.txt_contact_phone);
                View infoGradient1 = inflate.findViewById(R.id.img_gradient_1);
                View infoGradient2 = inflate.findViewById(R.id.img_gradient_2);

                mValueAnimator = ViewAnimationHelper.createGradientAnimator(infoGradient1, infoGradient2);
                mValueAnimator.start();

                String normalizedNumber = PhoneNumberHelper.formatNumber(mNormalizedLastIncomingOutgoingPhone);
                txt_contact_phone.setText(normalizedNumber);
                return inflate;
            }
        }, CallerIdDialog.DialogType.POWER_SAVER);
        mDialog.setDialogClickListener(new CallerIdDialog.DialogClickListener() {
            @Override
            public void onClicked() {
                // The overlay is hidden before the settings screen is launched from the
                // application context.
                INSTANCE.hideDialog();
                Intent i = BatteryOptimizationHelper.createWhiteListIntent(mContext, mContext.getPackageName(), false);
                if (i != null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        mContext.startActivity(new Intent(mContext, ShowDialogActivity.class)
                                .putExtra("EXTRA_DIALOG_TYPE", ShowDialogActivity.DialogType.WHITE_LIST_FROM_BATTERY_OPTIMIZATION)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
        });
        mDialog.show();
    }

    /**
     * Shown for MUTE-blocked calls without a timer, so it stays until the blank page is selected
     * or another path calls hideDialog, such as off-hook or call end.
     */
    private void showMuteDialog() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        mDialog = new CallerIdDialog(mContext, new CallerIdDialog.BlankPageListener() {
            @Override
            public void onBlankPageSelected() {
                hideDialog();
                mContext.stopService(new Intent(mContext, ICEDuringCallService.class));
            }
        }, new CallerIdPagerAdapter(inflater) {
            @Override
            public View prepareView() {
                View inflate = inflater.inflate(R.layout.during_call_mute, null);
                ViewAnimationHelper.initRootView(inflate);

                CircularContactView iv = (CircularContactView) inflate.findViewById(R.id.img_person);
                iv.setImageResource(R.drawable.ic_during_unknown_white, ContextCompat.getColor(mContext, R.color.call_background_no_photo));
                TextView txt_contact_phone = (TextView) inflate.findViewById(R.id.txt_contact_phone);
                View infoGradient1 = inflate.findViewById(R.id.img_gradient_1);
                View infoGradient2 = inflate.findViewById(R.id.img_gradient_2);

                mValueAnimator = ViewAnimationHelper.createGradientAnimator(infoGradient1, infoGradient2);
                mValueAnimator.start();

                String normalizedNumber = PhoneNumberHelper.formatNumber(mNormalizedLastIncomingOutgoingPhone);
                txt_contact_phone.setText(normalizedNumber);
                return inflate;
            }
        }, CallerIdDialog.DialogType.MUTE_BLOCK);
        mDialog.show();
    }

    /**
     * Each step checks for null first, so this can run when no dialog is shown. The timer is
     * cancelled but not cleared, and enableTimer replaces it.
     */
    private void hideDialog() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (mSearchAnimation != null) {
            mSearchAnimation.cancel();
            mSearchAnimation = null;
        }

        // Reset so that a late remote result with no name cannot redraw a closed search view.
        mDialogMode = DialogMode.REGULAR;

        if (mValueAnimator != null) {
            mValueAnimator.end();
            mValueAnimator = null;
        }
    }

    /**
     * The Timer thread fires after mDelay ms. hideDialog is posted to the main looper because it
     * touches views, while stopService runs on the timer thread. For example, enableTimer(6000L)
     * hides the overlay after six seconds.
     */
    private void enableTimer(long mDelay) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        hideDialog();
                    }
                });
                mContext.stopService(new Intent(mContext, ICEDuringCallService.class));
            }
        }, mDelay);
    }

    /**
     * Incoming handlers are saved here; outgoing ones were saved in onOutgoingCall. Calls with no
     * number, or blocked calls, get nothing. A contact that is not a device contact, with AB
     * enabled, gets a notification and AfterCallActivity. A device contact gets MissedCallActivity
     * only for a missed call with the missed-call flag on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @RequiresPermission(permission.READ_CONTACTS)
    private void handleAfterCall(ICEContactStateHandler iceContactStateHandler) {
        if (!iceContactStateHandler.isOutgoingCall()) {
            iceContactStateHandler.persistAsync();
        }
        ICEContact contact = iceContactStateHandler.getContact();

        //no incoming phone number
        if (!TextUtils.isEmpty(contact.getContactPhoneNumber()) && !iceContactStateHandler.isBlocked()) {
            if (AppConfig.INSTANCE.isAbEnabled() && !contact.isDeviceContact()) {
                showAfterCallNotification(contact, iceContactStateHandler.getCallType());
                mContext.startActivity(AfterCallActivity.prepareIntent(mContext, contact, iceContactStateHandler.getCallType(), null));
            } else if (FeatureFlags.INSTANCE.isMissedCallEnabled() && contact.isDeviceContact() && iceContactStateHandler.isMissedCall()) {
                mContext.startActivity(MissedCallActivity.createIntent(mContext, contact));
            }
        }
    }

    @RequiresPermission(allOf = {permission.READ_CONTACTS, permission.CALL_PHONE})
    private void showAfterCallNotification(@NonNull final ICEContact contact, final ICEContactStateHandler.CallType callType) {
        // Tries the cached profile image first. On a miss it loads the thumbnail asynchronously
        // and builds the notification when that is done, even if the bitmap is null.
        Bitmap bitmap = ContactImagesManager.INSTANCE.getProfileImage(contact.getContactKey(), contact.getPhotoThumbnailPath(), true, false, false, false, ICEContactStateHandler.PHOTO_SIZE, ICEContactStateHandler.PHOTO_SIZE, false, true);
        if (bitmap != null) {
            showAfterCallNotificationAfterPhotoLoaded(contact, bitmap, callType);
        } else {
            new CallerIDThumbnailAsyncTask(contact) {
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    showAfterCallNotificationAfterPhotoLoaded(contact, bitmap, callType);
                }
            }.execute();
        }
    }

    @RequiresPermission(permission.CALL_PHONE)
    private void showAfterCallNotificationAfterPhotoLoaded(@NonNull final ICEContact contact, Bitmap contactImage, ICEContactStateHandler.CallType callType) {
        // The title is the name with the number, or the number with the location. The actions are
        // save (left out for big spammers), block and call. Tapping the notification opens
        // AfterCallActivity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        if (contactImage != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and above the large icon goes through BitmapUtils.resize with 100.
                builder.setLargeIcon(BitmapUtils.resize(contactImage, 100, false));
            } else {
                builder.setLargeIcon(contactImage);
            }
        }
        builder.setSmallIcon(R.drawable.com_dormezo_ic_notification_missedcall);

        String normalizedNumber = PhoneNumberHelper.formatNumber(contact.getCalledNumber());
        if (!TextUtils.isEmpty(contact.getContactName())) {
            builder.setContentTitle(contact.getContactName());
            builder.setContentText(normalizedNumber);
        } else {
            builder.setContentTitle(normalizedNumber);
            builder.setContentText(contact.getFormattedGeoLocation());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(mContext.getResources().getColor(R.color.com_dormezo_notification_background));
        }
        if (!contact.isBigSpammer()) {
            final Intent saveContactIntent = AfterCallActivity.prepareIntent(mContext, contact, callType, AfterCallActivity.ExternalOperation.ADD_TO_AB);
            final PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1002, saveContactIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.addAction(R.drawable.com_dormezo_ic_b_notification_save_contact, mContext.getString(R.string.com_dormezo_after_call_action_save), pendingIntent);
        }

        final Intent blockContactIntent = AfterCallActivity.prepareIntent(mContext, contact, callType, AfterCallActivity.ExternalOperation.BLOCK);
        final PendingIntent blockPendingIntent = PendingIntent.getActivity(mContext, 1001, blockContactIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.addAction(R.drawable.com_dormezo_ic_b_notification_block, mContext.getString(R.string.com_dormezo_block), blockPendingIntent);

        final Intent callIntent = DialIntentFactory.createDialIntent(normalizedNumber);
        final PendingIntent callPendingIntent = PendingIntent.getActivity(mContext, 1001, callIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.addAction(R.drawable.com_dormezo_ic_b_notification_call, mContext.getString(R.string.com_dormezo_after_call_action_call), callPendingIntent);

        final Intent pendingIntent = AfterCallActivity.prepareIntent(mContext, contact, callType, null);
        // The same NotificationType id is used for the content request code and for notify, so a
        // new after-call notification replaces the previous one.
        final PendingIntent pendingIntent1 = PendingIntent.getActivity(mContext, NotificationType.AFTER_CALL.id, pendingIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(pendingIntent1);

        builder.setAutoCancel(true);
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NotificationType.AFTER_CALL.id, notification);
    }

    public static boolean isICEEnabled() {
        // Both the remote feature flag and the app setting must be on.
        return FeatureFlags.INSTANCE.isIceFeatureEnabled() && AppConfig.INSTANCE.isIceEnabled();
    }

    /**
     * Tracks whether the visible result view is still the searching layout.
     */
    private enum DialogMode {
        REGULAR,
        SEARCH
    }

    /**
     * Each mode maps to its layout. updateView inflates it from getLayoutResId only for result
     * modes; the searching view comes from inside the base layout.
     */
    enum DuringCallMode {
        RECOGNIZED_USER(R.layout.during_call_recognized),
        NOT_RECOGNZIED(R.layout.during_call_not_regonized),
        TOP_SPAMMER(R.layout.during_call_spam),
        SEARCHING(R.layout.during_call_searching);

        private int mLayoutResId;

        DuringCallMode(int mLayoutResId) {
            this.mLayoutResId = mLayoutResId;
        }

        public int getLayoutResId() {
            return mLayoutResId;
        }
    }
}
