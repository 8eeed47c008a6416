/*
 * Tests that the purchase screen shows the premium offer at the store's price and that, with
 * nothing bought, premium and ad removal stay off. The @Config application stands up the store;
 * the SignedInPhone rule gives a signed-in user.
 */
package com.dormezo.activities.in_app_billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dormezo.general.enums.PrePurchaseScreen;
import com.dormezo.in_app_billing.PremiumFeatures;
import com.dormezo.syncmeapp.R;
import host.SignedInPhone;
import host.TestSteps;
import store.standin.PlayStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PlayStore.WithStoreApp.class)
public class InAppBillingActivityTest {
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    /** The purchase screen offers the premium plan at the store's price; the store has nothing paid, so premium stays off. */
    @Test
    public void plansShowStorePriceAndPremiumStaysOff() throws Exception {
        InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class,
                InAppBillingActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), PrePurchaseScreen.MAIN_ACTIVITY_NAVIGATION_DRAWER, false)).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits until the offer text is shown, because the price arrives asynchronously.
        TestSteps.until(() -> TestSteps.shown(root, R.id.offerTextView) != null);

        assertNotNull(TestSteps.shown(root, R.id.premiumPurchaseButton));
        // The "$9.99" comes from the store, not from the screen itself.
        assertTrue(((TextView) activity.findViewById(R.id.offerTextView)).getText().toString().contains("$9.99"));
        assertFalse(activity.isFinishing());
        // With no purchase, neither premium flag is set, and the screen stays open.
        assertFalse(PremiumFeatures.INSTANCE.isFullPremium());
        assertFalse(PremiumFeatures.INSTANCE.hasRemovedAds());
    }
}
