package com.dormezo.activities.friend_chooser;

import static host.TestSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import app.contactdetails2.ContactDetailsFragment;
import app.contactdetails2.NetworkAdapter;
import app.prefs.AppPreferences;
import app.sync.manager.SocialNetworkManagers;
import com.dormezo.activities.contact_details.ContactDetailsActivity;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.activities.main_activity.fragment_contacts.ContactsFragment;
import com.dormezo.activities.main_activity.fragment_contacts.ContactsFragmentViewModel;
import com.dormezo.activities.social_network_login_or_logout.SocialNetworkLoginOrLogoutActivity;
import com.dormezo.activities.tiktok.NoAccessTikTokActivity;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.sync.sync_model.SyncDeviceContact;
import com.dormezo.syncmeapp.R;
import com.dormezo.syncmecore.ui.WebViewContainer;
import app.contacts.ContactCache;
import host.Connectivity;
import host.HostStandIns;
import host.PhoneBook;
import host.TestSteps;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import social.standin.SocialSiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class FriendChooserActivityTest {

    /** The user opens a contact from the Contacts tab, taps TikTok, signs in on the site, picks the followed account
     *  in the chooser and confirms: the contact keeps it as its TikTok match. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy BitmapFactory throws on a contact without a photo
    public void friendChosenForContactIsKeptAsItsMatch() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        Connectivity.online();
        AppPreferences.INSTANCE.setCallerIdActivatedDialogShown(true);
        AppPreferences.INSTANCE.setRegistered(true);
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
        AppPreferences.INSTANCE.setCountryName("US");
        PhoneBook.add("Ron Levi", "+12025550111");
        ContactCache.INSTANCE.registerObserver();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), false, MainActivityScreen.ALL_CONTACTS)).setup().get();
        ContactsFragmentViewModel model = new ViewModelProvider(main).get(ContactsFragmentViewModel.class);
        until(() -> model.getLiveData().getValue() == ContactsFragmentViewModel.ContactsResult.NotSyncedYet.INSTANCE);
        main.findViewById(R.id.fragment_contacts_sync__notNowButton).performClick();
        until(() -> model.getLiveData().getValue() instanceof ContactsFragmentViewModel.ContactsResult.Success);
        ViewGroup contacts = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ContactsFragment)
                .findFirst().get().requireView().findViewById(R.id.recyclerView);
        TestSteps.layout(main.getWindow().getDecorView());
        TestSteps.rowWith(contacts, "Ron Levi").performClick();
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        until(() -> tiktokRow(details) != null);

        tiktokRow(details).performClick();
        ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
        SocialNetworkLoginOrLogoutActivity loginScreen = Robolectric.buildActivity(SocialNetworkLoginOrLogoutActivity.class, login.intent).setup().get();
        until(() -> shadowOf(loginScreen).peekNextStartedActivityForResult() != null);
        Intent site = shadowOf(loginScreen).getNextStartedActivityForResult().intent;
        NoAccessTikTokActivity scrape = Robolectric.buildActivity(NoAccessTikTokActivity.class, site).setup().get();
        android.webkit.WebView web = ((WebViewContainer) scrape.findViewById(R.id.web_view)).webView;
        SocialSiteStandIn.load(web, "https://tiktok.com/login");
        SocialSiteStandIn.load(web, "https://www.tiktok.com/foryou");
        until(() -> SocialNetworkManagers.INSTANCE.getManager(SocialNetworkType.TIKTOK).getCache().getCurrentUser() != null);
        SocialSiteStandIn.load(web, "https://tiktok.com/@dana.stand");
        for (int i = 0; i < 300 && !scrape.isFinishing(); i++) {
            SocialSiteStandIn.dump(web);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(loginScreen).receiveResult(site, shadowOf(scrape).getResultCode(), shadowOf(scrape).getResultIntent());
        until(loginScreen::isFinishing);
        shadowOf(details).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        until(() -> shadowOf(details).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult chooser = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(FriendChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        FriendChooserActivity list = Robolectric.buildActivity(FriendChooserActivity.class, chooser.intent).setup().get();
        until(() -> TestSteps.rowWith(list.findViewById(R.id.recyclerView), "Ron Levi") != null);
        TestSteps.rowWith(list.findViewById(R.id.recyclerView), "Ron Levi").performClick();
        until(() -> list.getSupportFragmentManager().findFragmentByTag(MatchContactDialogFragment.Companion.getTAG()) != null);
        list.getSupportFragmentManager().findFragmentByTag(MatchContactDialogFragment.Companion.getTAG()).requireView()
                .findViewById(R.id.dialog_match_contact__setProfileButton).performClick();
        until(list::isFinishing);
        shadowOf(details).receiveResult(chooser.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        until(() -> tiktokMatch(details) != null && kept(details));
        assertEquals("ron.levi", tiktokMatch(details).getUId());
        assertTrue(kept(details));
    }

    /** Whether the contact, read back from the address book as the app reads it, keeps the TikTok match. */
    private static boolean kept(Activity details) {
        String key = ((NetworkAdapter) ((RecyclerView) details.findViewById(R.id.activity_contact_details__socialNetworkRecyclerView))
                .getAdapter()).getItems().get(0).getContactHolder().contact.getContactKey();
        SyncDeviceContact stored = ContactCache.INSTANCE.loadContactByKey(key, false);
        return stored != null && stored.metadata != null && stored.metadata.getHeader().getMatches().stream()
                .anyMatch(m -> m.getNetworkType() == SocialNetworkType.TIKTOK && "ron.levi".equals(m.getSocialNetwork().getUId()));
    }

    private static SocialNetwork tiktokMatch(Activity details) {
        View row = tiktokRow(details);
        if (row == null) return null;
        RecyclerView list = details.findViewById(R.id.activity_contact_details__socialNetworkRecyclerView);
        ContactDetailsFragment.NetworkLoadingItem item = ((NetworkAdapter) list.getAdapter()).getItems().get(list.getChildViewHolder(row).getBindingAdapterPosition());
        return item.getContactHolder().getMatchedNetworksMap().get(SocialNetworkType.TIKTOK);
    }

    private static View tiktokRow(Activity details) {
        RecyclerView list = details.findViewById(R.id.activity_contact_details__socialNetworkRecyclerView);
        if (list == null || list.getAdapter() == null) return null;
        TestSteps.layout(details.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            ContactDetailsFragment.NetworkLoadingItem item = ((NetworkAdapter) list.getAdapter()).getItems().get(h.getBindingAdapterPosition());
            if (item.getNetworkType2() == SocialNetworkType.TIKTOK) return list.getChildAt(i);
        }
        return null;
    }
}
