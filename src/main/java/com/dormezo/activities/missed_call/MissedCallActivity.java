/*
 * Shows a missed-call card for one caller over a dimmed overlay: the caller's name, number, photo,
 * time of the last call, and a row of messaging and social apps that can reach them. The
 * ICEContact arrives as an intent extra, and a background CallDataLoader fills the network items,
 * photo and last-call time before showCallContent binds them and the card slides in. If the loader
 * finds no stored contact entry, the screen closes. An after-call ad is loaded early and attached
 * either right away or once the overlay fade ends. Listeners on the event bus close the screen on
 * a call event and relaunch it on a premium change. finish() is overridden to slide the card out
 * before the activity actually closes.
 */
package com.dormezo.activities.missed_call;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dormezo.activities.show_dialog.ShowDialogActivity;
import com.dormezo.activities.contact_details.ContactDetailsActivity;
import com.dormezo.activities.contact_details.ContactDetailsFragment;
import com.dormezo.activities.contact_details.PremiumContactDetailsFragment;
import com.dormezo.activities.in_app_billing.InAppBillingActivity;
import com.dormezo.activities.settings.SettingsActivity;
import com.dormezo.ads.BaseAdViewWrapper;
import com.dormezo.ads.AfterCallAdManager;
import com.dormezo.caller_id.EventTypes;
import com.dormezo.caller_id.ICEContact;
import com.dormezo.caller_id.ICEContactStateHandler;
import com.dormezo.caller_id.db.CallerIdDBManager;
import com.dormezo.general.enums.PrePurchaseScreen;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.helpers.PhoneNumberHelper;
import app.contacts.util.SocialProfileOpener;
import com.dormezo.in_app_billing.PremiumFeatures;
import com.dormezo.remind_me_later.RemindMeLaterRepository;
import com.dormezo.remind_me_later.model.RemindMeEntity;
import com.dormezo.syncmeapp.App;
import com.dormezo.syncmeapp.metrics.SyncMetrics;
import app.permissions.groups.PhoneDataGroup;
import com.dormezo.syncmecore.concurrency.AsyncTaskThreadPool;
import com.dormezo.syncmecore.concurrency.BaseAsyncLoader;
import com.dormezo.syncmecore.concurrency.LoaderCallbacks;
import app.collections.CollectionUtils;
import com.dormezo.syncmecore.contacts.ContactEntry;
import com.dormezo.syncmecore.contacts.ContactStore;
import com.dormezo.syncmecore.events.EventDispatcher;
import app.events.AppEvent;
import com.dormezo.syncmecore.log.ErrorLogger;
import permissions.PermissionGroup;
import socialprofile.SocialNetworkTypeBase;
import com.dormezo.syncmecore.ui.ViewAnimationHelper;
import com.dormezo.syncmecore.utils.ActivityUtils;
import app.util.BitmapUtils;
import com.dormezo.syncmecore.utils.DialIntentFactory;
import com.dormezo.syncmecore.utils.PackageUtils;
import com.dormezo.syncmecore.utils.TimeUtils;
import com.dormezo.syncmecore.utils.ViewUtils;
import com.dormezo.utils.analytics.AnalyticsTracker;
import com.dormezo.ui.CircularContactView;
import com.dormezo.utils.DateGenerator.DateNameGenerator;
import com.dormezo.utils.PendingIntentUtil;
import com.dormezo.utils.analytics.AnalyticsService;
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity;
import com.dormezo.utils.images.CircularImageLoader;
import com.dormezo.utils.images.ContactImagesManager;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.SocialNetwork;
import com.dormezo.web_services.smartcloud.SMServicesFacade;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.sync.callerid.R;

public class MissedCallActivity extends TrackableBaseActionBarActivity {

    /**
     * Builds the launch intent; it clears any existing task and keeps the screen out of recents.
     * When iceContact is null no extra is written, so onCreateWithAllPermissionsGiven finds no
     * contact and closes the screen at once.
     */
    public static Intent createIntent(final Context context, final ICEContact iceContact) {
        final Intent intent = new Intent(context, MissedCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (iceContact != null) {
            intent.putExtra(extraIceContact, iceContact);
        }

        return intent;
    }

    /**
     * Asks the base activity for the phone-data permission group, so
     * onCreateWithAllPermissionsGiven runs only after all of these are granted.
     */
    @Nullable
    @Override
    protected EnumSet<PermissionGroup> getRequiredPermissionsGroups() {
        return PhoneDataGroup.INSTANCE.getPermissions();
    }

    /**
     * The overlay (draw over other apps) requirement follows the same permission group as the
     * required permissions.
     */
    @Override
    protected boolean isSystemAlertPermissionRequired() {
        return PhoneDataGroup.INSTANCE.requiresOverlay();
    }

    @RequiresPermission(Manifest.permission.CALL_PHONE)
    @Override
    protected void onCreateWithAllPermissionsGiven(final Bundle savedInstanceState) {
        super.onCreateWithAllPermissionsGiven(savedInstanceState);
        setContentView(R.layout.activity_missed_call);

        AnalyticsTracker.track(AnalyticsTracker.CacheKey.MISSED_CALL_SHOWN);

        descTextView = (TextView) findViewById(R.id.activity_after_call_header__descTextView);
        adViewContainer = (ViewGroup) findViewById(R.id.activity_missed_call__adView);

        contact = (ICEContact) getIntent().getSerializableExtra(extraIceContact);
        // At this point overlayView is still null, so finish() takes its immediate path with no
        // slide-out animation.
        if (contact == null) {
            finish();
            return;
        }

        // Starts the ad request now, so it has the loader's whole run to become ready before
        // handleLoadFinished checks for it.
        if (AfterCallAdManager.INSTANCE.shouldLoadAd(AfterCallAdManager.Screen.MISSED_CALL)) {
            AfterCallAdManager.INSTANCE.loadAd(this, contact, AfterCallAdManager.Screen.MISSED_CALL);
        }

        final String phoneNumber = contact.getContactPhoneNumber();

        // A non-null savedInstanceState means the activity is being recreated, so the "shown"
        // event and the metric are logged only once per real display.
        if (savedInstanceState == null) {
            analyticsService.trackMissedCallActivityEvent(AnalyticsService.AnalyticsMissedCallActivityEvent.MISSED_CALL_ACTIVITY__ACTIVITY_SHOWN);
            SyncMetrics.log(SyncMetrics.SyncMetricsEvent.SHOWING_MISSED_CALL_ACTIVITY, phoneNumber);
        }

        // Both listeners stay registered until onDestroy removes them; callEventListener also
        // removes itself the first time it fires.
        EventDispatcher.EventBus.addListener(callEventListener, EventTypes.CALL);
        EventDispatcher.EventBus.addListener(premiumEventListener, EventTypes.PREMIUM);

        // When the contact has no name, the raw phone number stands in for it; this value goes
        // into a new RemindMeEntity.
        final String contactName = TextUtils.isEmpty(contact.getFullName()) ? phoneNumber : contact.getFullName();
        final String contactKey = contact.getContactKey();

        //contact number
        final String displayedNumber = PhoneNumberHelper.formatForDisplay(phoneNumber);
        descTextView.setText(displayedNumber);

        //settings menu
        final Toolbar bottom_toolbar = (Toolbar) findViewById(R.id.activity_missed_call__mainToolbar);
        final String settingsStr = getString(R.string.com_dormezo_activity_settings__actionbar_title);
        // The settings action is added in code to the bottom toolbar's menu rather than inflated
        // from a menu resource.
        final MenuItem settingsMenu = bottom_toolbar.getMenu().add(settingsStr);
        settingsMenu.setIcon(R.drawable.missed_call_ic_settings);
        settingsMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                analyticsService.trackMissedCallActivityEvent(AnalyticsService.AnalyticsMissedCallActivityEvent.MISSED_CALL_ACTIVITY__SETTINGS_MENU_ITEM_PRESSED);

                // Opens the caller-id section of settings in a new task with no history, so
                // returning from settings does not bring this activity back.
                startActivity(SettingsActivity.prepareIntent(new Intent(MissedCallActivity.this, SettingsActivity.class), SettingsActivity.SettingsScreen.CALLER_ID).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
                return true;
            }
        });

        //show the settings menu item on the bottom toolbar, falling back to "if room"
        try {
            // If setting ALWAYS throws a NullPointerException, IF_ROOM is tried; if that also
            // throws, the item keeps its default display mode.
            settingsMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (final NullPointerException e) {
            try {
                settingsMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } catch (final NullPointerException e2) {
            }
        }

        //remind me later
        remindMeLaterView = (TextView) findViewById(R.id.activity_missed_call__remindMeLaterTextView);
        remindMeLaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                analyticsService.trackMissedCallActivityEvent(AnalyticsService.AnalyticsMissedCallActivityEvent.MISSED_CALL_ACTIVITY__REMIND_ME_LATER_PRESSED);

                final Intent intent = new Intent(MissedCallActivity.this, ShowDialogActivity.class);
                intent.putExtra("EXTRA_DIALOG_TYPE", ShowDialogActivity.DialogType.REMIND_ME_LATER_CHOOSER.id);
                // remindMeEntity is set in onResume when a saved reminder exists for this number,
                // so an existing reminder is passed to the chooser; a new entity is built only
                // when none was found.
                if (remindMeEntity == null) {
                    remindMeEntity = new RemindMeEntity().setContactKey(contactKey).setContactName(contactName).setContactPhoneNumber(phoneNumber);
                }

                // The entity is marshalled into the extra instead of being put on the intent
                // directly; ShowDialogActivity has to unmarshall it the same way.
                intent.putExtra("EXTRA_REMIND_ME_ENTITY", PendingIntentUtil.marshall(remindMeEntity));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivity(intent);
            }
        });

        //Premium upgrade
        if (!PremiumFeatures.INSTANCE.isFullPremium()) {
            final TextView upgradeButton = (TextView) findViewById(R.id.activity_after_call__upgradeButton);
            upgradeButton.setVisibility(View.VISIBLE);
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    startActivityForResult(InAppBillingActivity.createIntent(MissedCallActivity.this, null, null, PrePurchaseScreen.MISSED_CALL_UPGRADE_BUTTON), 2);
                }
            });
        }


        overlayView = findViewById(R.id.activity_missed_call__overlay);
        // Tapping the dimmed area outside the card closes the screen through the animated
        // finish().
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        bottomContent = findViewById(R.id.activity_missed_call__bottom_content);
        // The card starts one screen height below its place and the overlay starts fully
        // transparent; nothing becomes visible until the loader finishes and the animations run.
        bottomContent.setTranslationY(getResources().getDisplayMetrics().heightPixels);
        overlayView.setAlpha(0f);

        // initLoader reconnects to an existing loader with the same LOADER_ID when the activity is
        // recreated, so the data is not loaded twice.
        getSupportLoaderManager().initLoader(LOADER_ID, null /* Bundle */, new LoaderCallbacks() {
            @RequiresPermission(Manifest.permission.CALL_PHONE)
            @Override
            public void onLoadFinished(final Loader loader, final Object data) {
                handleLoadFinished(loader, (Void) data);
            }

            @Override
            public Loader<Void> onCreateLoader(final int i, final Bundle bundle) {
                return new CallDataLoader(MissedCallActivity.this, contact);
            }

            @RequiresPermission(Manifest.permission.CALL_PHONE)
            public void handleLoadFinished(final Loader<Void> voidLoader, final Void v) {
                final CallDataLoader loader = (CallDataLoader) voidLoader;
                // loaded is true only when the loader found the number in ContactStore; otherwise
                // the screen closes without ever sliding in.
                if (loader.loaded) {
                    showCallContent(loader);

                    // If the ad is already ready it goes into the container before the card slides
                    // in, and adShown then stops the overlay's end listener from loading it a
                    // second time.
                    adViewWrapper = AfterCallAdManager.INSTANCE.getAdViewWrapper();
                    if (adViewWrapper != null && adViewWrapper.isAdReady()) {
                        try {
                            adViewWrapper.addViewToContainer(adViewContainer, null);
                            adShown = true;
                        } catch (final Exception e) {
                            ErrorLogger.log(e);
                        }
                    }

                    // The card slides up over 750 ms while the overlay fades in from 500 ms to
                    // 1000 ms, so the overlay fade ends after the card has settled.
                    bottomContent.animate().translationY(0f).setDuration(750L).start();
                    overlayView.animate().alpha(1f).setStartDelay(500L).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            super.onAnimationEnd(animation);

                            // Only when no ad was attached earlier does this try again, either
                            // attaching a now-ready ad or waiting for it to load.
                            if (!adShown) {
                                loadAdIntoContainer();
                            }
                        }
                    }).start();
                } else {
                    finish();
                }
            }
        });
    }

    @RequiresPermission(Manifest.permission.CALL_PHONE)
    private void showCallContent(final CallDataLoader loader) {
        callTimeTextView = (TextView) findViewById(R.id.activity_after_call_header__callTimeTextView);
        final RecyclerView networksView = (RecyclerView) findViewById(R.id.activity_missed_call__networksRecyclerView);
        final CircularContactView contactImageView = (CircularContactView) findViewById(R.id.activity_after_call_header__contactImageView);

        //name
        final TextView contactNameTextView = (TextView) findViewById(R.id.activity_after_call_header__contactNameTextView);
        final ICEContact contact = loader.contact;
        final String phoneNumber = contact.getContactPhoneNumber();
        final String fullName = contact.getFullName();
        contactNameTextView.setText(TextUtils.isEmpty(fullName) ? phoneNumber : fullName);

        //calltime
        if (loader.lastCallTime == -1) {
            callTimeTextView.setVisibility(View.GONE);
        } else {
            callTimeTextView.setVisibility(View.VISIBLE);
            callTime = loader.lastCallTime;
            // Running dateUpdater once shows the time now and schedules the repeating one-minute
            // refresh, which onDestroy cancels.
            dateUpdater.run();
        }

        //tinting and gradients
        headerContainer = findViewById(R.id.activity_after_call__headerContainer);
        final ImageView callTypeIndigator = (ImageView) headerContainer.findViewById(R.id.img_call_indicator);
        callTypeIndigator.setImageResource(R.drawable.ic_missedcall_red);
        // The gradient animator is kept in a field so onDestroy can end it.
        gradientAnimator = ViewAnimationHelper.createGradientAnimator(headerContainer.findViewById(R.id.img_gradient_1), headerContainer.findViewById(R.id.img_gradient_2));
        gradientAnimator.start();

        //contact number
        headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                analyticsService.trackMissedCallActivityEvent(AnalyticsService.AnalyticsMissedCallActivityEvent.MISSED_CALL_ACTIVITY__DIAL_CONTACT_PRESSED);

                // Dials the number in E.164 format, keeping the country code.
                startActivity(DialIntentFactory.createCallIntent(PhoneNumberHelper.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)));
            }
        });

        //contact image
        contactImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                analyticsService.trackMissedCallActivityEvent(AnalyticsService.AnalyticsMissedCallActivityEvent.MISSED_CALL_ACTIVITY__SHOW_CONTACT_DETAILS_PRESSED);

                final Intent intent = new Intent(MissedCallActivity.this, ContactDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // The loader's photo, which may be null, is passed on so the details screen can
                // show it without loading it again.
                ContactDetailsActivity.prepareIntent(intent, contact, loader.photo, ContactDetailsFragment.class);
                startActivity(intent);
            }
        });

        ViewUtils.prepareForElevation(contactImageView);
        ViewCompat.setElevation(contactImageView, ViewUtils.dpToPx(this, 4f));
        contactImageView.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.after_call_and_missed_call__contact_details_contact_with_image_selector, null));

        // With no photo, CircularImageLoader draws a placeholder from the name or number on the
        // no-photo background color, in white.
        if (loader.photo != null) {
            contactImageView.setImageBitmap(loader.photo);
        } else {
            CircularImageLoader.setLoadingImageAndText(phoneNumber, contact.getContactKey(), null, fullName,
                    new CircularImageLoader.CircularViewHolder(contactImageView, contactImageView) {
                    }, ContextCompat.getColor(this, R.color.call_background_no_photo), ContextCompat.getColor(this, android.R.color.white));
        }

        final View networksContainer = findViewById(R.id.activity_missed_call__networksContainer);
        // This layout manager works together with bindItem: items whose icon could not be loaded
        // during binding go into pendingNetworks, and once a layout pass ends they are removed
        // from the list.
        networksView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutCompleted(final RecyclerView.State state) {
                super.onLayoutCompleted(state);

                if (!pendingNetworks.isEmpty()) {
                    // The adapter cannot be notified while RecyclerView is computing a layout, so
                    // the removal is posted to the main thread and reposts itself until the layout
                    // has ended.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //do on main thread
                            if (!pendingNetworks.isEmpty()) {
                                //try again until recyclerView not computing layout
                                if (networksView.isComputingLayout()) {
                                    handler.post(this);
                                } else {
                                    //remove the pending items and update UI
                                    loader.networkItems.removeAll(pendingNetworks);
                                    pendingNetworks.clear();

                                    networksView.getAdapter().notifyDataSetChanged();
                                    if (CollectionUtils.size(loader.networkItems) == 0) {
                                        networksContainer.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                }

            }
        });

        // CollectionUtils.size is used for the count; with no items the section is hidden and no
        // adapter is set.
        if (CollectionUtils.size(loader.networkItems) == 0) {
            networksContainer.setVisibility(View.GONE);
        } else {
            final LayoutInflater inflater = LayoutInflater.from(this);
            final int itemSize = getResources().getDimensionPixelSize(R.dimen.activity_missed_call__network_item_size);

            networksView.setAdapter(new RecyclerView.Adapter() {
                // The image loader and its thread pool belong to this adapter;
                // onDetachedFromRecyclerView cancels every queued and running download on the
                // pool.
                private final CircularImageLoader imageLoader = new CircularImageLoader();
                private final ContactImagesManager contactImages = ContactImagesManager.INSTANCE;
                private final AsyncTaskThreadPool threadPool = new AsyncTaskThreadPool(1, 3, 60);

                @Override
                public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
                    bindItem((NetworkViewHolder) viewHolder, position);
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                    return createItem(parent, viewType);
                }

                @Override
                public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
                    super.onDetachedFromRecyclerView(recyclerView);

                    //stop the image downloads once the adapter is detached
                    threadPool.cancelAll(true);
                }

                // The click handler reads holder.getAdapterPosition() when the click happens, not
                // when the item is bound, so it still finds the right item after pending items
                // have been removed.
                public NetworkViewHolder createItem(final ViewGroup parent, final int viewType) {
                    final View item = inflater.inflate(R.layout.activity_after_call__social_network_item, parent, false);
                    final NetworkViewHolder holder = new NetworkViewHolder(item);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (ActivityUtils.isFinishingOrDestroyed(MissedCallActivity.this)) {
                                return;
                            }

                            final int adapterPosition = holder.getAdapterPosition();
                            //get social network
                            final MissedCallNetworkItem networkItem = loader.networkItems.get(adapterPosition);
                            // There are three outcomes: an item with an app package is launched
                            // through its launcher; an item with only a network type opens that
                            // profile, after the premium check; an item with neither starts a text
                            // message to the caller.
                            final String socialNetworkPackage = networkItem.networkInfo == null ? null : networkItem.networkInfo.mAppPackageName;
                            if (socialNetworkPackage != null) {
                                AnalyticsService.INSTANCE.trackMissedCallActivityMissedCallNetworkClickEvent(networkItem.networkInfo);
                                networkItem.launcher.launch(MissedCallActivity.this);
                            } else {
                                final SocialNetworkTypeBase networkType = networkItem.networkInfo == null ? null : networkItem.networkInfo.mSocialNetworkTypeBase;

                                //network type or text message?
                                if (networkType != null) {
                                    //send analytics
                                    AnalyticsService.INSTANCE.trackMissedCallActivityMissedCallNetworkClickEvent(networkItem.networkInfo);

                                    //in app billing
                                    if (!PremiumFeatures.INSTANCE.isShowFullData(MissedCallActivity.this.contact.getContactPhoneNumber())) {
                                        startActivityForResult(InAppBillingActivity.createIntent(
                                                MissedCallActivity.this,
                                                MissedCallActivity.this.contact.getContactPhoneNumber(),
                                                networkType,
                                                PrePurchaseScreen.MISSED_CALL), 1);
                                        return;
                                    }

                                    SocialProfileOpener.INSTANCE.open(MissedCallActivity.this, networkType, networkItem.socialNetwork);
                                } else {
                                    analyticsService.trackMissedCallActivityEvent(AnalyticsService.AnalyticsMissedCallActivityEvent.MISSED_CALL_ACTIVITY__TEXT_MESSAGE_PRESSED);
                                    try {
                                        // If MissedCallSmsHelper throws an IllegalStateException,
                                        // a plain SMS intent to the number is started instead, in
                                        // a fresh task.
                                        MissedCallSmsHelper.sendTextMessage(MissedCallActivity.this, phoneNumber);
                                    } catch (final IllegalStateException e) {
                                        startActivity(DialIntentFactory.createSmsIntent(null, new String[]{phoneNumber}).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    }
                                }
                            }
                        }

                    });
                    return holder;
                }

                // Items that carry an app icon show that icon; the other items show the network's
                // rounded logo as a corner badge and load the profile photo into the circle.
                public void bindItem(final NetworkViewHolder holder, final int position) {
                    //get social network
                    final MissedCallNetworkItem networkItem = loader.networkItems.get(position);

                    if (networkItem.icon != null) {
                        // The corner badge is cleared first, so a reused holder does not keep the
                        // logo from an item it showed before.
                        holder.cornerIcon.setImageBitmap(null);
                        final Drawable drawable = ActivityUtils.loadIcon(MissedCallActivity.this, networkItem.icon);

                        // A null drawable means the icon is not available yet. The item waits in
                        // pendingNetworks until the layout manager removes it after the next
                        // layout pass.
                        if (drawable == null) {
                            //add the item to the list of pending items and wait for the adapter to notify onDataSetChanged when the data will be available
                            MissedCallActivity.this.pendingNetworks.add(networkItem);
                        } else {
                            holder.circularContactView.setElevationIfPossible(0);
                            holder.circularContactView.setImageDrawableNoOval(drawable);
                        }
                    } else {
                        //get network type
                        final int iconRes = SocialNetworkType.getNetworkTypeFromNetworkTypeStr(networkItem.socialNetwork.getSocialNetworkTypeStr()).socialNetworkResources.getNetworkLogoRounded();

                        //initialize the item to default
                        holder.cornerIcon.setImageResource(iconRes);

                        final String networkPhoto = networkItem.socialNetwork.getSmallImageUrl();
                        // The photo is loaded at itemSize pixels on the adapter's thread pool and
                        // delivered into the holder.
                        imageLoader.load(contactImages, threadPool, MissedCallActivity.this.contact.getContactPhoneNumber(), null, networkPhoto, MissedCallActivity.this.contact.getContactName(), itemSize, holder);
                    }
                }

                @Override
                public int getItemCount() {
                    return CollectionUtils.size(loader.networkItems);
                }
            });

            //disable over_scroll when there is only 1 item
            if (networksView.getAdapter().getItemCount() == 1) {
                networksView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            }
        }
    }

    @Override
    public void finish() {
        if (finishing) {
            return;
        }

        // Before onCreateWithAllPermissionsGiven has found the overlay view, there is nothing to
        // animate, so the activity closes at once; overridePendingTransition(0, 0) turns off the
        // system's window animation.
        if (overlayView == null) {
            super.finish();
            overridePendingTransition(0, 0);
        } else {
            // The entry animations are cancelled and the overlay hidden at once; the card then
            // slides down by one screen height over 1000 ms before the real finish runs.
            finishing = true;
            overlayView.animate().cancel();
            final View bottomView = findViewById(R.id.activity_missed_call__bottom_content);
            bottomView.animate().cancel();
            overlayView.setVisibility(View.INVISIBLE);
            bottomView.animate().translationY(getResources().getDisplayMetrics().heightPixels).setDuration(1000L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator a) {
                    bottomView.setBackgroundDrawable(null);
                    super.onAnimationEnd(a);
                    MissedCallActivity.super.finish();
                    overridePendingTransition(0, 0);
                }
            }).start();
        }
    }

    /**
     * Attaches the prepared ad if it is ready; otherwise it waits for the wrapper's load or error
     * callback. Any exception is logged and the screen stays usable.
     */
    private void loadAdIntoContainer() {
        try {
            adViewWrapper = AfterCallAdManager.INSTANCE.getAdViewWrapper();
            if (adViewWrapper != null) {
                if (adViewWrapper.isAdReady()) {
                    adViewWrapper.addViewToContainer(adViewContainer, null);
                    adShown = true;
                    ViewAnimationHelper.fadeIn(adViewContainer);
                    adViewContainer.setVisibility(View.VISIBLE);
                } else {
                    adViewWrapper.registerAdLoadedListener(new BaseAdViewWrapper.IAdLoadedListener() {
                        @Override
                        public void onLoaded() {
                            // The ad is attached only if the screen is still open when it loads;
                            // the listener is removed only after a successful attach.
                            if (!ActivityUtils.isFinishingOrDestroyed(MissedCallActivity.this)) {
                                adViewContainer.setVisibility(View.VISIBLE);
                                adViewWrapper.addViewToContainer(adViewContainer, null);
                                adShown = true;
                                ViewAnimationHelper.fadeIn(adViewContainer);
                                adViewWrapper.removeListener();
                            }
                        }

                        @Override
                        public void onError() {
                            // On a load error the container is hidden and the listener detached,
                            // so no further callbacks arrive.
                            adViewContainer.setVisibility(View.GONE);
                            adViewWrapper.removeListener();
                        }
                    });
                }
            }
        } catch (final Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected void onResume() {
        if (adViewWrapper != null) {
            adViewWrapper.resume();
        }

        super.onResume();

        final String phoneNumber = contact.getContactPhoneNumber();

        //set the remind me later icon color if needed
        new AsyncTask<Void, Void, Long>() {
            private RemindMeEntity foundEntity;

            @Override
            protected Long doInBackground(final Void... params) {
                foundEntity = RemindMeLaterRepository.instance.findByPhoneNumber(phoneNumber);
                // Returns null when there is no reminder; onPostExecute uses that null to pick the
                // plain bell icon.
                return foundEntity != null ? foundEntity.getRemindTime() : null;
            }


            @Override
            protected void onPostExecute(final Long remindTime) {
                super.onPostExecute(remindTime);
                // remindMeEntity is replaced on every resume, even with null, so a reminder
                // removed elsewhere is not passed to the chooser later.
                remindMeEntity = foundEntity;

                if (!ActivityUtils.isFinishingOrDestroyed(MissedCallActivity.this)) {
                    if (remindTime == null) {
                        ViewUtils.setCompoundDrawables(remindMeLaterView, ContextCompat.getDrawable(MissedCallActivity.this, R.drawable.ic_reminder_bell_grey), null, null, null);
                    } else {
                        // An existing reminder shows the checked bell; the icon is set only while
                        // the activity is still alive.
                        ViewUtils.setCompoundDrawables(remindMeLaterView, ContextCompat.getDrawable(MissedCallActivity.this, R.drawable.ic_reminder_v_bell_grey), null, null, null);
                    }
                }

            }
        }.execute();
    }

    @Override
    protected void onPause() {
        if (adViewWrapper != null) {
            adViewWrapper.pause();
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Premium access is checked again after the purchase screen returns; the contact
            // details open with the premium fragment and no photo.
            if (PremiumFeatures.INSTANCE.isShowFullData(contact.getContactPhoneNumber())) {
                //open contact details activity
                startActivityWithFlags(ContactDetailsActivity.prepareIntent(new Intent(this, ContactDetailsActivity.class), contact, null, PremiumContactDetailsFragment.class));
            }

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The screen closes and relaunches with the same contact, so the premium-dependent
            // parts are built again.
            finish();
            startActivity(createIntent(this, contact));
        }
    }

    /**
     * Starts the intent in a new task with no history.
     */
    private void startActivityWithFlags(final Intent intent) {
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(dateUpdater);

        EventDispatcher.EventBus.removeListener(callEventListener);
        EventDispatcher.EventBus.removeListener(premiumEventListener);

        if (adViewWrapper != null) {
            adViewWrapper.destroy();
        }

        if (gradientAnimator != null) {
            gradientAnimator.end();
        }

        AfterCallAdManager.INSTANCE.close();
        super.onDestroy();
    }

    /**
     * Runs in the background and collects everything showCallContent needs. Its fields are read on
     * the main thread only after onLoadFinished.
     */
    private static class CallDataLoader extends BaseAsyncLoader {
        final List<MissedCallNetworkItem> networkItems = new ArrayList<MissedCallNetworkItem>();

        private final ICEContact contact;
        Bitmap photo;
        private Bitmap scaledPhoto;
        /**
         * Stays 0 unless the contact is found in ContactStore; in that case the loaded flag is
         * false and the screen closes anyway.
         */
        private long lastCallTime;

        /**
         * Set only when ContactStore knows the number; handleLoadFinished closes the screen when
         * it is false.
         */
        boolean loaded;

        public CallDataLoader(final Context context, final ICEContact iceContact) {
            super(context);
            contact = iceContact;
        }

        @Override
        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        public Object loadInBackground() {
            return loadCallData();
        }

        @RequiresPermission(Manifest.permission.READ_CONTACTS)
        public Void loadCallData() {
            final String contactPhoneNumber = contact.getContactPhoneNumber();

            //get package name of the app that will open the number on click
            final Intent callIntent = DialIntentFactory.createSmsIntent(null, new String[]{contactPhoneNumber});
            // The first activity that resolves the SMS intent supplies the package, and its
            // ApplicationInfo becomes the first item in the list. If its package cannot be found,
            // the stack trace is printed and no item is added.
            final List<ResolveInfo> callRelatedPackages = getContext().getPackageManager().queryIntentActivities(callIntent, 0);
            if (callRelatedPackages != null && !callRelatedPackages.isEmpty()) {
                final String dialerActivityCandidate = callRelatedPackages.get(0).activityInfo.packageName;
                try {
                    final ApplicationInfo appInfoThatResolved = getContext().getPackageManager().getApplicationInfo(dialerActivityCandidate, 0);
                    if (appInfoThatResolved != null) {
                        networkItems.add(new MissedCallNetworkItem(null, null, null, appInfoThatResolved, null));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // The server is asked only when the contact carries no social networks. Any failure is
            // ignored, and the contact keeps what it had.
            if (CollectionUtils.isEmpty(contact.getSocialNetworks())) {
                //Fetch social networks from remote
                try {
                    final List<SocialNetwork> socialNetworks = SMServicesFacade.INSTANCE.getCallerIdService().getCallerIdSocialNetworks(contactPhoneNumber).getSocialNetworks();
                    contact.setSocialNetworks(socialNetworks);
                } catch (final Exception e) {
                }
            }

            // Installed package names go into a set for fast lookup, and each MissedCallNetwork
            // uses them to decide whether it can produce an item.
            final Set<String> filteredApps = new HashSet<String>(PackageUtils.getInstalledPackageNames(getContext()));
            final Context context = App.instance;
            final ContactEntry tempContactEntry = ContactStore.instance.findByPhoneNumber(context, contactPhoneNumber);

            if (tempContactEntry != null) {
                loaded = true;
                final long calltime = tempContactEntry.getCallTime();
                // Items are appended in the order of NETWORKS, after the SMS app item, so this
                // array sets the order of the row on screen.
                for (final MissedCallNetwork network : NETWORKS) {

                    final MissedCallNetworkItem item = network.generateMissedCallNetworkItem(contact, Long.toString(calltime), filteredApps);
                    // Only items with an app package or a social network type are kept, so every
                    // added item matches one of the click handler's first two branches.
                    if (item != null && (item.networkInfo.mAppPackageName != null || item.networkInfo.mSocialNetworkTypeBase != null)) {
                        networkItems.add(item);
                    }
                }

                //get or download the contact's profile image
                photo = ContactImagesManager.INSTANCE.getProfileImage(contact.getContactKey(), null,
                        true, true, true, true,
                        ICEContactStateHandler.PHOTO_SIZE, ICEContactStateHandler.PHOTO_SIZE,
                        true, true
                );

                //get contact photo from mobile device
                if (photo == null && contact.getPhotoThumbnailPath() != null) {
                    photo = ContactImagesManager.INSTANCE.getProfileImage(null, contact.getPhotoThumbnailPath(),
                            false, false, false, false,
                            ICEContactStateHandler.PHOTO_SIZE, ICEContactStateHandler.PHOTO_SIZE,
                            true, true
                    );
                }

                // A bitmap with zero width or height is treated as no photo, so the placeholder is
                // drawn instead.
                if (photo != null && (photo.getWidth() == 0 || photo.getHeight() == 0)) {
                    photo = null;
                }

                scaledPhoto = (photo == null) ? null : BitmapUtils.scale(photo);
                // The number is normalized before the call database lookup, so different display
                // formats of the same number find the same record.
                final String lookupNumber = PhoneNumberHelper.normalize(contactPhoneNumber);
                lastCallTime = CallerIdDBManager.INSTANCE.getLastCall(lookupNumber);
            }


            return null;
        }

    }

    /**
     * Holds the circular photo view, passed to the base holder, and the small corner badge used
     * for network logos.
     */
    private static class NetworkViewHolder extends CircularImageLoader.CircularViewHolder {
        private final ImageView cornerIcon;

        public NetworkViewHolder(@NonNull final View itemView) {
            super(itemView, (CircularContactView) itemView.findViewById(R.id.activity_after_call__premium_fields_and_social_networks_item__contactPhotoImageView));
            cornerIcon = (ImageView) itemView.findViewById(R.id.activity_after_call__premium_fields_and_social_networks_item__cornerIconImageView);
        }
    }

    /**
     * The fixed order in which network items are offered after the SMS app item.
     */
    private static final MissedCallNetwork[] NETWORKS = new MissedCallNetwork[]{
            MissedCallNetwork.WHATSAPP,
            MissedCallNetwork.FACEBOOK_MESSENGER,
            MissedCallNetwork.VIBER,
            MissedCallNetwork.SKYPE,
            MissedCallNetwork.FACEBOOK,
            MissedCallNetwork.VK,
            MissedCallNetwork.INSTAGRAM,
            MissedCallNetwork.TWITTER, MissedCallNetwork.LINKEDIN,
            MissedCallNetwork.GOOGLE_PLUS};

    /**
     * The loader needs an id that no other loader uses, so it is taken from BaseAsyncLoader's
     * counter.
     */
    private static final int LOADER_ID = BaseAsyncLoader.getNewUniqueLoaderId();
    /**
     * The intent extra key under which createIntent stores the contact and
     * onCreateWithAllPermissionsGiven reads it.
     */
    private static String extraIceContact = "extra_ice_contact";

    private BaseAdViewWrapper adViewWrapper;

    private TextView remindMeLaterView;
    private ICEContact contact;
    /**
     * Set once the exit animation starts; never reset, because the activity is closing.
     */
    private boolean finishing = false;
    private ViewGroup adViewContainer;
    /**
     * Set when an ad view is added to the container; it stops loadAdIntoContainer from being
     * called a second time.
     */
    private boolean adShown;
    private TextView callTimeTextView;
    private View overlayView;
    private View bottomContent;
    private final Handler handler = new Handler();
    /**
     * The last call time that dateUpdater formats each minute, so relative wording such as minutes
     * ago stays current.
     */
    private long callTime;
    private TextView descTextView;
    private View headerContainer;
    private ValueAnimator gradientAnimator;

    private final AnalyticsService analyticsService = AnalyticsService.INSTANCE;
    private RemindMeEntity remindMeEntity;
    private Set<MissedCallNetworkItem> pendingNetworks = new HashSet<>(); //networks whose icons are not available yet

    /**
     * Any CALL event closes the screen. The listener removes itself first, so later events during
     * the exit animation do not reach it.
     */
    private final EventDispatcher.SyncEventListener callEventListener = new EventDispatcher.SyncEventListener() {
        @Override
        public void onEventDispatched(final AppEvent syncEvent) {
            EventDispatcher.EventBus.removeListener(this);
            MissedCallActivity.this.finish();
        }
    };

    /**
     * A premium change closes this screen and starts a fresh one for the same contact.
     */
    private final EventDispatcher.SyncEventListener premiumEventListener = new EventDispatcher.SyncEventListener() {
        @Override
        public void onEventDispatched(final AppEvent syncEvent) {
            MissedCallActivity.this.finish();
            startActivity(MissedCallActivity.createIntent(MissedCallActivity.this, contact));
        }
    };

    private final Runnable dateUpdater = new Runnable() {
        final DateNameGenerator.DateNameGenerator1 dateFormatter = new DateNameGenerator.DateNameGenerator1(App.instance, false, true);

        @Override
        public void run() {
            if (!ActivityUtils.isFinishingOrDestroyed(MissedCallActivity.this)) {
                callTimeTextView.setText(dateFormatter.formatDate(callTime));
                handler.postDelayed(this, TimeUtils.Unit.MINUTES.convertTo(1L, TimeUtils.Unit.MILLISECONDS));
            }
        }
    };
}
