/*
 * Runs a single login to or logout from one social network, chosen by intent extras, and reports
 * the outcome to the activity or fragment that started it. Callers fill the intent through the
 * static helpers, and onCreateWithAllPermissionsGiven reads those extras back. A login first
 * checks connectivity and, for LinkedIn, the automatic-time setting; a logout may first ask for
 * confirmation. The work runs as a BackgroundTask through SNLoginManager, and its onPostExecute
 * sets RESULT_OK on success and usually finishes. A Google login may instead end through
 * onActivityResult, and onDestroy cancels tasks, dismisses any dialog and may start a background
 * sync.
 */
package com.dormezo.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.dormezo.activities.networks_chooser_activity.NetworksChooserActivity;
import com.dormezo.dialogs.ActionDialog;
import com.dormezo.dialogs.ActionDialogBuilder;
import com.dormezo.dialogs.Dialogs;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import app.sync.manager.SocialNetworkManagers;
import com.dormezo.sn_managers.fb.FBManager;
import com.dormezo.sn_managers.gp.GooglePeopleAPIManager;
import com.dormezo.sn_managers.tw.TWManager;
import com.dormezo.sync.sync_engine.SyncService;
import com.dormezo.syncmecore.concurrency.AsyncTaskThreadPool;
import com.dormezo.syncmecore.concurrency.BackgroundTask;
import com.dormezo.syncmecore.log.ErrorLogger;
import com.dormezo.syncmecore.utils.ScreenUtils;
import com.dormezo.syncmecore.utils.ActivityUtils;
import com.dormezo.syncmecore.ui.DialogActionListener;
import com.dormezo.utils.PhoneUtil;
import com.dormezo.utils.SNLoginManager;
import com.dormezo.utils.analytics.TrackableBaseActionBarActivity;

import me.sync.callerid.R;

public class SocialNetworkLoginOrLogoutActivity extends TrackableBaseActionBarActivity {
    /**
     * Extra keys shared by the put*Extras helpers, onCreateWithAllPermissionsGiven and onDestroy;
     * EXTRA_NETWORK_TYPE and EXTRA_LOGIN are also written into the result intent and read back by
     * extractNetworkType or getNetworkTypeFromIntent.
     */
    private static final String EXTRA_NETWORK_TYPE = "EXTRA_NETWORK_TYPE";
    private static final String EXTRA_DO_BACKGROUND_SYNC_UPON_SUCCESSFUL_LOGIN = "EXTRA_DO_BACKGROUND_SYNC_UPON_SUCCESSFUL_LOGIN";
    private static final String EXTRA_SHOW_PROGRESS_OVERLAY = "EXTRA_SHOW_PROGRESS_OVERLAY";
    private static final String EXTRA_SHOW_LOGOUT_DIALOG = "EXTRA_SHOW_LOGOUT_DIALOG";
    private static final String EXTRA_LOGIN = "EXTRA_LOGIN";

    /**
     * Executor for the login or logout BackgroundTask; onDestroy cancels whatever is still on it.
     */
    private final AsyncTaskThreadPool taskExecutor = new AsyncTaskThreadPool( 1, 1, 10 );
    private SocialNetworkType networkType;

    /**
     * Most recent dialog this activity showed (the logout confirmation or the LinkedIn
     * time-settings alert), kept so onDestroy can dismiss it.
     */
    private Dialog currentDialog;
    /**
     * Listener for the no-internet dialog: a positive press retries the connectivity check and
     * login, while a dismissal without a positive press ends the activity.
     */
    private final DialogActionListener dialogListener = new DialogActionListener() {

        boolean positivePressed = false;

        @Override
        public void onPositivePressed( @Nullable DialogInterface dialog ) {
            super.onPositivePressed( dialog );

            // Set before retrying so that a dismiss following this press does not finish the
            // activity; onDismiss clears it again so the next dialog starts fresh.
            positivePressed = true;

            checkInternetAndLogin();
        }

        @Override
        public void onDismiss( @Nullable DialogInterface dialog ) {
            super.onDismiss( dialog );
            if ( !positivePressed ) {
                finish();
            }
            positivePressed = false;
        }

    };

    @Override
    protected void onCreateWithAllPermissionsGiven( Bundle savedInstanceState ) {
        super.onCreateWithAllPermissionsGiven( savedInstanceState );

        ActivityUtils.prepareActivity( this );

        // Null when the launching intent carries no network, for example one built without
        // putLoginExtras or putLogoutExtras.
        networkType = (SocialNetworkType) getIntent().getSerializableExtra( EXTRA_NETWORK_TYPE );

        if ( networkType == null ) {
            Toast.makeText( this, R.string.activity_social_network_login_or_logout__error_no_network_to_handle, Toast.LENGTH_SHORT ).show();

            // getCallingActivity is null when the activity was not started for a result. The
            // chooser is opened only when the caller was not the chooser itself, so a second
            // chooser is not stacked over the one that launched this.
            if ( getCallingActivity() == null || !getCallingActivity().getClassName().equals( NetworksChooserActivity.class.getCanonicalName() ) ) {
                startActivity( new Intent( this, NetworksChooserActivity.class ) );
            }
            finish();

        } else {
            ScreenUtils.applyLockOrientation( this );
            overridePendingTransition( 0, 0 );

            // Missing extras default to a login with the progress overlay and, for logouts, the
            // confirmation dialog.
            boolean isLogin = getIntent().getBooleanExtra( EXTRA_LOGIN, true );
            boolean showProgressOverlay = getIntent().getBooleanExtra( EXTRA_SHOW_PROGRESS_OVERLAY, true );
            boolean showLogoutDialog = getIntent().getBooleanExtra( EXTRA_SHOW_LOGOUT_DIALOG, true );

            if ( isLogin ) {
                // A no-internet dialog found by tag is one the fragment manager kept from an
                // earlier instance of this activity. Reattaching the listener makes its buttons
                // act on this instance, and no second check is started.
                Dialogs.NoInternetConnectionDialogFragment noInternet = (Dialogs.NoInternetConnectionDialogFragment) getFragmentManager()
                        .findFragmentByTag( Dialogs.NoInternetConnectionDialogFragment.TAG );

                if ( showProgressOverlay ) {
                    setContentView( R.layout.loading_layout );
                }

                if ( noInternet != null ) {
                    noInternet.setDialogListener( dialogListener );
                } else {
                    checkInternetAndLogin();
                }
            } else {
                if ( showLogoutDialog ) {
                    // Confirmation before logging out: OK shows the overlay and runs the logout,
                    // while Cancel or cancelling the dialog finishes with no result set.
                    ActionDialog dialog = new ActionDialogBuilder( this )
                            .setIcon( networkType.socialNetworkResources.getNetworkLogoIcon() )
                            .setColor( networkType.socialNetworkResources.getNetworkColor() )
                            .setPositiveListener( new ActionDialog.OnActionListener() {
                                @Override
                                public void onAction( ActionDialog dialog ) {
                                    if ( showProgressOverlay ) {
                                        setContentView( R.layout.loading_layout );
                                    }

                                    loginOrLogout( false );
                                    dialog.closeDialog();
                                }
                            } )
                            .setNegativeListener( new ActionDialog.OnActionListener() {
                                @Override
                                public void onAction( ActionDialog dialog ) {
                                    dialog.cancel();
                                    finish();
                                }
                            } )
                            .setCancelListener( new ActionDialog.OnCancelListener() {
                                @Override
                                public void onCancel( ActionDialog dialog ) {
                                    dialog.cancel();
                                    finish();
                                }
                            } )
                            .setTitle( getResources().getString( R.string.activity_networks_chooser__log_out_dialog_title,
                                    networkType.getNetworkName() ) )
                            .setMessage( getResources().getString( R.string.activity_networks_chooser__log_out_dialog_desc, networkType.getNetworkName() ) )
                            .setNegativeText( getResources().getString( R.string.dialog_option_cancel ) )
                            .setPositiveText( getResources().getString( R.string.dialog_option_ok ) );

                    dialog.show();
                    // Kept so onDestroy can dismiss the dialog if the activity goes away while it
                    // is still shown.
                    currentDialog = dialog;
                } else {
                    if ( showProgressOverlay ) {
                        setContentView( R.layout.loading_layout );
                    }

                    loginOrLogout( false );
                }
            }
        }
    }

    /**
     * Offline, the dialog's positive button calls back into this method, so the user can retry as
     * often as needed. Online, checkNetworkTimeSettings can veto the login by showing its own
     * dialog, and that dialog finishes the activity when dismissed.
     */
    private void checkInternetAndLogin() {
        if ( !PhoneUtil.isInternetOn( this ) ) {
            Dialogs.NoInternetConnectionDialogFragment dialog = new Dialogs.NoInternetConnectionDialogFragment();
            dialog.setDialogListener( dialogListener );
            dialog.show( this, Dialogs.NoInternetConnectionDialogFragment.TAG );
        } else {
            if ( checkNetworkTimeSettings( networkType ) ) {
                loginOrLogout( true );
            }
        }
    }

    /**
     * A logout always reports success because result stays true; a login reports whatever
     * SNLoginManager.login returns.
     */
    private void loginOrLogout( final boolean login ) {
        BackgroundTask backgroundTask = new BackgroundTask<Void, Object, Boolean>() {
            @Override
            public Boolean doInBackground( Void... params ) {
                boolean result = true;

                if ( !login ) {
                    SNLoginManager.INSTANCE.logout( networkType );
                } else {
                    result = SNLoginManager.INSTANCE.login( networkType, SocialNetworkLoginOrLogoutActivity.this );
                }
                return result;
            }

            @Override
            public void onPostExecute( Boolean result ) {
                // On failure no result is set, so the caller receives the Activity default of
                // RESULT_CANCELED with no data.
                if ( result ) {
                    Intent data = new Intent();
                    data.putExtra( EXTRA_NETWORK_TYPE, networkType );
                    data.putExtra( EXTRA_LOGIN, login );
                    setResult( RESULT_OK, data );
                }

                // For example, a Twitter login finishes here whether or not it succeeded. A Google
                // login that the manager does not yet report as logged in keeps the activity open
                // until onActivityResult.
                if ( !login ) {
                    finish();
                } else {
                    // Google login may still be completed through onActivityResult
                    if ( SocialNetworkManagers.isLoggedIn( networkType ) || ( networkType != SocialNetworkType.GOOGLE_PLUS ) ) {
                        finish();
                    }
                }
            }
        };
        taskExecutor.executeAsyncTask( backgroundTask );
    }

    @Override
    public void onBackPressed() { /* block back button*/ }

    @Override
    public void finish() {
        super.finish();

        // Removes the exit animation, matching FLAG_ACTIVITY_NO_ANIMATION set by the start
        // helpers.
        overridePendingTransition( 0, 0 );
    }

    @Override
    protected void onDestroy() {
        // Tasks still on the executor are cancelled before the activity is torn down.
        taskExecutor.cancelAllTasks( true );
        overridePendingTransition( 0, 0 );

        if ( currentDialog != null ) {
            currentDialog.dismiss();
        }

        // Syncs only for a login request whose sync flag is true. putLogoutExtras always writes
        // false, and startLoginForResult passes false, so only callers that call putLoginExtras
        // directly with true reach this. The manager's isActive state decides, not the activity
        // result.
        if ( getIntent().getBooleanExtra( EXTRA_LOGIN, true ) &&
                getIntent().getBooleanExtra(
                        EXTRA_DO_BACKGROUND_SYNC_UPON_SUCCESSFUL_LOGIN, false ) ) {
            if ( SocialNetworkManagers.getManager( networkType ).isActive() ) {
                startBackgroundSync();
            }
        }

        super.onDestroy();
    }

    private void startBackgroundSync() {
        Intent data = new Intent( this, SyncService.class );
        // Marks the SyncService run as a background sync.
        data.putExtra( "extra_is_background", true );
        startService( data );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Each network's manager receives the result of the flow it launched. For Google, a
        // cancelled flow finishes the activity, because onPostExecute may have left it open.
        if ( networkType == SocialNetworkType.GOOGLE_PLUS ) {
            GooglePeopleAPIManager.INSTANCE.onActivityResult( requestCode, resultCode, data );

            if ( resultCode == Activity.RESULT_CANCELED ) {
                finish();
            }
        } else if ( networkType == SocialNetworkType.TWITTER ) {
            TWManager.INSTANCE.onActivityResult( requestCode, resultCode, data );
        } else if ( networkType == SocialNetworkType.FACEBOOK ) {
            ( (FBManager) SocialNetworkManagers.getManager( SocialNetworkType.FACEBOOK ) ).onActivityResult( requestCode, resultCode, data );
        }
    }

    /**
     * Reads the network from a result or request intent; returns null when the extra is absent.
     */
    public static SocialNetworkType extractNetworkType( Intent data ) {
        return (SocialNetworkType) data.getSerializableExtra( EXTRA_NETWORK_TYPE );
    }

    /**
     * Only LinkedIn is checked, and it needs automatic network time on; every other network
     * returns true at once. With auto-time off, an alert offers the date settings, false stops the
     * login, and any dismissal finishes the activity. If the setting is missing, the error is
     * logged and the login proceeds.
     */
    @TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR1 )
    private boolean checkNetworkTimeSettings( SocialNetworkType networkType ) {
        switch ( networkType ) {
            case LINKEDIN:

                try {
                    // API 17 and later read the Settings.Global key, while older releases read the
                    // Settings.System key.
                    if ( Settings.System.getInt( getContentResolver(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Global.AUTO_TIME
                            : Settings.System.AUTO_TIME ) == 0 ) {
                        AlertDialog.Builder builder = new AlertDialog.Builder( this );
                        builder.setMessage( R.string.fragment_network_chooser_linkedin_error );
                        builder.setPositiveButton( R.string.fragment_network_chooser_linkedin_error_action, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                startActivity( new Intent( Settings.ACTION_DATE_SETTINGS ) );
                            }
                        } );

                        // Opening date settings also dismisses the alert, so this activity
                        // finishes and the login has to be started again after the clock is
                        // changed.
                        builder.setOnDismissListener( new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss( DialogInterface dialog ) {
                                finish();
                            }
                        } );

                        currentDialog = builder.show();

                        return false;
                    }
                } catch ( Settings.SettingNotFoundException e ) {
                    ErrorLogger.log( e );
                }
                break;
        }
        return true;
    }

    /**
     * Builds a login request: logout confirmation off, with the caller choosing the overlay and
     * whether to sync once onDestroy finds the network active.
     */
    public static void putLoginExtras( Intent data, @NonNull SocialNetworkType networkType, boolean showProgressOverlay, boolean doBackgroundSyncUponSuccessfulLogin ) {
        data.putExtra( EXTRA_DO_BACKGROUND_SYNC_UPON_SUCCESSFUL_LOGIN, doBackgroundSyncUponSuccessfulLogin );
        data.putExtra( EXTRA_NETWORK_TYPE, networkType );
        data.putExtra( EXTRA_LOGIN, true );
        data.putExtra( EXTRA_SHOW_PROGRESS_OVERLAY, showProgressOverlay );
        data.putExtra( EXTRA_SHOW_LOGOUT_DIALOG, false );
    }

    /**
     * Builds a logout request: background sync is always off, and the caller chooses the overlay
     * and the confirmation dialog.
     */
    public static void putLogoutExtras( Intent data, @NonNull SocialNetworkType networkType, boolean showProgressOverlay, boolean showLogoutDialog ) {
        data.putExtra( EXTRA_DO_BACKGROUND_SYNC_UPON_SUCCESSFUL_LOGIN, false );
        data.putExtra( EXTRA_NETWORK_TYPE, networkType );
        data.putExtra( EXTRA_LOGIN, false );
        data.putExtra( EXTRA_SHOW_PROGRESS_OVERLAY, showProgressOverlay );
        data.putExtra( EXTRA_SHOW_LOGOUT_DIALOG, showLogoutDialog );
    }

    /**
     * Either activity or fragment must be non-null; a null activity is taken from the fragment.
     * When the device is offline it shows a toast, launches nothing and returns false. Otherwise
     * it returns true, and a given fragment receives the result in its own onActivityResult.
     */
    public static boolean startLoginForResult( Activity activity, Fragment fragment, int requestCode, @NonNull SocialNetworkType networkType, boolean showProgressOverlay ) {
        boolean result = false;

        if ( activity == null ) {
            activity = fragment.getActivity();
        }

        if ( !PhoneUtil.isInternetOn( activity ) ) {
            Toast.makeText( activity, R.string.no_internet_connection_toast, Toast.LENGTH_LONG ).show();

        } else {
            Intent data = new Intent( activity, SocialNetworkLoginOrLogoutActivity.class );
            putLoginExtras( data, networkType, showProgressOverlay, false );

            // setFlags replaces any flags already on the intent.
            data.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );

            if ( fragment != null ) {
                fragment.startActivityForResult( data, requestCode );
            } else {
                activity.startActivityForResult( data, requestCode );
            }

            result = true;
        }
        return result;
    }

    /**
     * Always builds a logout request through putLogoutExtras and skips the connectivity check that
     * startLoginForResult makes. The fragment is used as in startLoginForResult.
     */
    public static void startLoginOrLogoutForResult( Activity activity, Fragment fragment, int requestCode, SocialNetworkType networkType, boolean showProgressOverlay, boolean showLogoutDialog ) {
        if ( activity == null ) {
            activity = fragment.getActivity();
        }

        Intent data = new Intent( activity, SocialNetworkLoginOrLogoutActivity.class );
        putLogoutExtras( data, networkType, showProgressOverlay, showLogoutDialog );

        data.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );

        if ( fragment != null ) {
            fragment.startActivityForResult( data, requestCode );
        } else {
            activity.startActivityForResult( data, requestCode );
        }
    }

    /**
     * Same lookup as extractNetworkType: the network extra, or null when absent.
     */
    public static SocialNetworkType getNetworkTypeFromIntent( Intent intent ) {
        SocialNetworkType result = (SocialNetworkType) intent.getSerializableExtra( EXTRA_NETWORK_TYPE );
        return result;
    }

}
