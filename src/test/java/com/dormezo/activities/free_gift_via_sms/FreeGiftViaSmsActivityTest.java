/*
 * Runs the free gift flow: two SMS invites bring the sent count from 8 to 10, after which the gift
 * chooser opens and its fourth row is chosen. A proxy ISms registered as "isms" lets SmsManager
 * work under Robolectric. The chosen gift must turn on ad removal only, with no full premium,
 * automatic backup or premium themes. Purchases are cleared before the test and after it.
 */
package com.dormezo.activities.free_gift_via_sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import androidx.recyclerview.widget.RecyclerView;
import app.prefs.AppPreferences;
import com.dormezo.in_app_billing.InAppBillingManager;
import com.dormezo.in_app_billing.PremiumFeatures;
import com.dormezo.syncmeapp.R;
import host.HostStandIns;
import host.PhoneBook;
import host.TestSteps;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FreeGiftViaSmsActivityTest {

    @After
    public void tearDown() {
        InAppBillingManager.INSTANCE.removeAllPurchases();
    }

    /** The invites still missing are preselected and sent by SMS; reaching the goal opens the chooser, and the chosen gift unlocks only its feature. */
    @Test
    public void smsInvitesThenNoAdsGiftUnlocksOnlyNoAds() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        InAppBillingManager.INSTANCE.removeAllPurchases();
        smsService();
        // Eight invites are already counted, so the two contacts added next make up the ten the
        // goal needs.
        AppPreferences.INSTANCE.setSmsSentForFreeGift(8);
        PhoneBook.add("Ann Lee", "+14155550101");
        PhoneBook.add("Bob Ray", "+14155550102");
        FreeGiftViaSmsActivity activity = Robolectric.buildActivity(FreeGiftViaSmsActivity.class).setup().get();
        // The gift button becomes enabled once the contacts are loaded and preselected.
        assertTrue(TestSteps.until(() -> activity.findViewById(R.id.giftButton).isEnabled()));

        TestSteps.shown(activity.getWindow().getDecorView(), R.id.giftButton).performClick();
        // Both preselected contacts were sent an invite, taking the count from 8 to 10.
        assertEquals(10, AppPreferences.INSTANCE.getSmsSentForFreeGift());
        // Both contact numbers contain "55501", so this checks that the last SMS went to one of
        // them.
        assertTrue(shadowOf(activity.getApplicationContext().getSystemService(SmsManager.class)).getLastSentMultipartTextMessageParams().getDestinationAddress().contains("55501"));
        // Reaching the goal swaps in the chooser fragment, so the test waits for its fourth row.
        assertTrue(TestSteps.until(() -> chooserRow(activity, 3) != null));

        chooserRow(activity, 3).itemView.performClick();
        assertTrue(PremiumFeatures.INSTANCE.hasRemovedAds());
        assertFalse(PremiumFeatures.INSTANCE.isFullPremium());
        assertFalse(PremiumFeatures.INSTANCE.hasAccessToAutomaticBackupFeature());
        assertFalse(PremiumFeatures.INSTANCE.hasAccessToPremiumThemesFeature());
    }

    /** The phone's SMS service (isms), which SmsManager.divideMessage asks for the SMS subscription. */
    private static void smsService() throws Exception {
        // The ISms interface is found by name through reflection.
        Class<? extends android.os.IInterface> iSms = Class.forName("com.android.internal.telephony.ISms").asSubclass(android.os.IInterface.class);
        Object service = java.lang.reflect.Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[]{iSms}, (proxy, method, args) ->
                method.getName().equals("asBinder") ? new android.os.Binder() : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        // Registers the proxy with Robolectric's service manager under "isms", the name SmsManager
        // looks up.
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", iSms, (android.os.IInterface) service);
    }

    /**
     * Returns the chooser row at the given position, or null while the tagged fragment is not the
     * chooser or has no view yet.
     */
    private static RecyclerView.ViewHolder chooserRow(FreeGiftViaSmsActivity activity, int position) {
        androidx.fragment.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_TAG");
        if (!(f instanceof app.freegift.FreeGiftChooserFragment) || f.getView() == null) return null;
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        // Scrolls only when no view holder is bound yet, then looks it up again.
        if (list.findViewHolderForAdapterPosition(position) == null) list.scrollToPosition(position);
        return list.findViewHolderForAdapterPosition(position);
    }
}
