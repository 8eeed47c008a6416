/*
 * Tests ad consent at two entry points: an app start from SplashActivity to MainActivity, and the
 * ad-consent dialog type of ShowDialogActivity. Both tests switch
 * UserMessagingPlatform.consentRequired on, and tearDown switches it off. The first test answers
 * the form, clears AdConsentManager's LiveData and the dialog shadow, then starts the app again.
 * The second declines the form and follows the dialog that comes after.
 */
package com.dormezo.ads.ad_consent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import app.prefs.AppPreferences;
import com.dormezo.activities.SplashActivity;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.show_dialog.ShowDialogActivity;
import com.dormezo.utils.analytics.AnalyticsService;
import com.google.android.ump.UserMessagingPlatform;
import host.HostStandIns;
import host.TestSteps;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // consentRequired is a static flag, so without this reset it would carry into later tests
        // in the same run.
        UserMessagingPlatform.consentRequired = false;
    }

    /** A user where consent is required is asked on the first start; the answer is kept, so a later start asks no more. */
    @Test
    public void consentAskedOnceAndRemembered() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        // With every permission granted and the user marked registered, the start follows a
        // returning user's path to the main screen.
        AppPreferences.INSTANCE.setRegistered(true);
        UserMessagingPlatform.consentRequired = true;
        start();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // The positive button accepts the form, and settling lets the answer be stored before
        // canShowPersonalizedAds reads it.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.settle();
        assertTrue(AdConsentUtil.INSTANCE.canShowPersonalizedAds(app));

        // the process ends: the app's state in memory goes, the stored consent stays
        AdConsentManager.INSTANCE.getConsentQueryLiveData().setValue(AdConsentManager.ConsentState.Idle.INSTANCE);
        AdConsentManager.INSTANCE.isPrivacyOptionsRequiredLiveData().setValue(null);
        // Resetting the shadow clears the latest dialog, so the null check below sees only dialogs
        // from the second start.
        ShadowAlertDialog.reset();
        // On the second start the main screen must stay open, show no consent form, and still
        // allow personalized ads from the stored answer.
        assertFalse(start().isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AdConsentUtil.INSTANCE.canShowPersonalizedAds(app));
    }

    /** The ad-privacy screen (ShowDialogActivity): a user who declines is asked again; cancelling closes it. */
    @Test
    public void declinedConsentIsNagged() throws Exception {
        UserMessagingPlatform.consentRequired = true;
        ShowDialogActivity screen = Robolectric.buildActivity(ShowDialogActivity.class, new Intent(app, ShowDialogActivity.class)
                .putExtra(ShowDialogActivity.EXTRA_DIALOG_TYPE, ShowDialogActivity.DialogType.AdConsent.id)
                .putExtra("EXTRA_TRIGGER", AnalyticsService.PreAdConsentDialog.Settings)).setup().get();
        // The consent form is a platform AlertDialog found through ShadowAlertDialog, while the
        // dialog that follows is an AppCompat one found through ShadowDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSteps.settle();
        androidx.appcompat.app.AlertDialog nag = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // After the decline, a second dialog asks again while the screen stays open.
        assertTrue(nag.isShowing() && !screen.isFinishing());
        nag.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSteps.settle();
        assertTrue(screen.isFinishing());
    }

    /** From the launcher: Splash, then the main screen it opens. */
    private MainActivity start() throws Exception {
        // The package's launcher intent is used, so SplashActivity starts as it would from the
        // home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Polls until Splash has started its next activity, whose intent is then used to build
        // MainActivity.
        TestSteps.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TestSteps.settle();
        return main;
    }
}
