/*
 * Checks that a yearly subscription bought through PlayStore shows in PurchasesActivity and turns
 * the premium flags on. The test runs with PlayStore.WithStoreApp as the application and a
 * signed-in phone rule. It records the payment before opening the screen, waits for the content
 * view, lays it out and then reads the single row.
 */
package com.dormezo.activities.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PlayStore.WithStoreApp.class)
public class PurchasesActivityTest {
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    /** The user bought the yearly plan on the store: the purchases screen lists it, and premium features open. */
    @Test
    public void listsStorePurchaseAndPremiumOpens() throws Exception {
        // Premium must start off, or the later asserts would prove nothing about the purchase.
        assertFalse(PremiumFeatures.INSTANCE.isFullPremium());
        PlayStore.paid("subscription_annual_10_dollars");
        PurchasesActivity activity = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        TestSteps.until(() -> TestSteps.shown(root, R.id.activity_purchases__contentView) != null);

        ViewGroup list = activity.findViewById(R.id.recyclerView);
        // Lays out the window so the list's children exist before they are counted.
        TestSteps.layout(root);
        assertEquals(1, list.getChildCount());
        // The one row shows both the plan name and the product id.
        assertNotNull(TestSteps.rowWith(list, "Yearly subscription"));
        assertNotNull(TestSteps.rowWith(list, "Premium (subscription_annual_10_dollars)"));
        assertTrue(PremiumFeatures.INSTANCE.isFullPremium());
        assertTrue(PremiumFeatures.INSTANCE.hasRemovedAds());
        assertTrue(PremiumFeatures.INSTANCE.hasAccessToPremiumThemesFeature());
    }

}
