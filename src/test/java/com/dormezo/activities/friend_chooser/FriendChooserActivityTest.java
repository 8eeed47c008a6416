/*
 * Robolectric tests that walk a contact's TikTok and LinkedIn match from the contact details
 * screen through the friend chooser and back. Robolectric only records each activity start, so the
 * test builds every started activity from its captured intent and hands each result back by hand
 * with receiveResult. The results travel in reverse order along the same chain. The helpers row,
 * tiktokMatch and kept read the details screen's network list and the cached contact to check the
 * outcome. AppPreferences, ContactCache and SocialNetworkManagers are singletons, so they are set
 * before the first activity is built.
 */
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
import com.dormezo.activities.contact_details.ContactDetailsLauncher;
import com.dormezo.activities.main_activity.MainActivity;
import com.dormezo.activities.main_activity.MainActivityScreen;
import com.dormezo.activities.main_activity.fragment_contacts.ContactsFragment;
import com.dormezo.activities.main_activity.fragment_contacts.ContactsFragmentViewModel;
import com.dormezo.activities.social_network_login_or_logout.SocialNetworkLoginOrLogoutActivity;
import com.dormezo.activities.tiktok.NoAccessTikTokActivity;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.ln.NoAccessLnManager;
import com.dormezo.sn_managers.ln.entities.LNCurrentUser;
import com.dormezo.sn_managers.ln.entities.LNUser;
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
        // Setup comes before any activity is built, because the activities read these singletons
        // and the phone book while they are created.
        HostStandIns.register();
        TestSteps.grantAll();
        Connectivity.online();
        AppPreferences.INSTANCE.setCallerIdActivatedDialogShown(true);
        AppPreferences.INSTANCE.setRegistered(true);
        AppPreferences.INSTANCE.setAllowedToUploadContacts(true);
        AppPreferences.INSTANCE.setCountryName("US");
        PhoneBook.add("Ron Levi", "+12025550111");
        // The observer is registered after the phone book entry is added, so the contact cache
        // picks up "Ron Levi".
        ContactCache.INSTANCE.registerObserver();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.prepareIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), false, MainActivityScreen.ALL_CONTACTS)).setup().get();
        ContactsFragmentViewModel model = new ViewModelProvider(main).get(ContactsFragmentViewModel.class);
        // The not-now button is clicked only once the view model reports NotSyncedYet; the click
        // then moves it to Success, which is awaited next.
        until(() -> model.getLiveData().getValue() == ContactsFragmentViewModel.ContactsResult.NotSyncedYet.INSTANCE);
        main.findViewById(R.id.fragment_contacts_sync__notNowButton).performClick();
        until(() -> model.getLiveData().getValue() instanceof ContactsFragmentViewModel.ContactsResult.Success);
        // Takes the first attached ContactsFragment. get() throws NoSuchElementException if none
        // is attached.
        ViewGroup contacts = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ContactsFragment)
                .findFirst().get().requireView().findViewById(R.id.recyclerView);
        // Runs a layout pass on the window first, so that rowWith has bound rows to search.
        TestSteps.layout(main.getWindow().getDecorView());
        TestSteps.rowWith(contacts, "Ron Levi").performClick();
        // The row click only records the intent; building ContactDetailsActivity from it is what
        // opens the details screen.
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        until(() -> row(details, SocialNetworkType.TIKTOK) != null);

        row(details, SocialNetworkType.TIKTOK).performClick();
        // getNextStartedActivityForResult removes the request from the queue. The returned intent
        // later serves as the key that receiveResult uses to route the login result back to this
        // request.
        ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
        SocialNetworkLoginOrLogoutActivity loginScreen = Robolectric.buildActivity(SocialNetworkLoginOrLogoutActivity.class, login.intent).setup().get();
        // peek leaves the request queued, so the next line can still take it.
        until(() -> shadowOf(loginScreen).peekNextStartedActivityForResult() != null);
        Intent site = shadowOf(loginScreen).getNextStartedActivityForResult().intent;
        NoAccessTikTokActivity scrape = Robolectric.buildActivity(NoAccessTikTokActivity.class, site).setup().get();
        android.webkit.WebView web = ((WebViewContainer) scrape.findViewById(R.id.web_view)).webView;
        // The login page is loaded first and the signed-in feed page second. The wait that follows
        // ends only when the TikTok manager's cache holds a current user.
        SocialSiteStandIn.load(web, "https://tiktok.com/login");
        SocialSiteStandIn.load(web, "https://www.tiktok.com/foryou");
        until(() -> SocialNetworkManagers.INSTANCE.getManager(SocialNetworkType.TIKTOK).getCache().getCurrentUser() != null);
        SocialSiteStandIn.load(web, "https://tiktok.com/@dana.stand");
        // Each round calls dump, sleeps 50 ms and then runs the main-thread tasks that are due. It
        // stops when the scrape activity finishes or after 300 rounds, which is about 15 s of
        // sleep. If the scrape never finishes, the later waits and assertions are what fail.
        for (int i = 0; i < 300 && !scrape.isFinishing(); i++) {
            SocialSiteStandIn.dump(web);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The scrape result goes to the login screen under the site intent, and the login result
        // goes on to the details screen under its own request intent. The order matters because
        // the login screen must finish before its result exists.
        shadowOf(loginScreen).receiveResult(site, shadowOf(scrape).getResultCode(), shadowOf(scrape).getResultIntent());
        until(loginScreen::isFinishing);
        shadowOf(details).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        until(() -> shadowOf(details).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult chooser = shadowOf(details).getNextStartedActivityForResult();
        // Checks that the details screen, once signed in, opened the friend chooser and not some
        // other screen.
        assertEquals(FriendChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        FriendChooserActivity list = Robolectric.buildActivity(FriendChooserActivity.class, chooser.intent).setup().get();
        until(() -> TestSteps.rowWith(list.findViewById(R.id.recyclerView), "Ron Levi") != null);
        TestSteps.rowWith(list.findViewById(R.id.recyclerView), "Ron Levi").performClick();
        // Clicking the contact's row shows MatchContactDialogFragment. Its setProfileButton is
        // what confirms the match and finishes the chooser.
        until(() -> list.getSupportFragmentManager().findFragmentByTag(MatchContactDialogFragment.Companion.getTAG()) != null);
        list.getSupportFragmentManager().findFragmentByTag(MatchContactDialogFragment.Companion.getTAG()).requireView()
                .findViewById(R.id.dialog_match_contact__setProfileButton).performClick();
        until(list::isFinishing);
        shadowOf(details).receiveResult(chooser.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // Waits until the on-screen match map and the stored contact both hold the match. The
        // return value of until is ignored, so the assertions below are the real check.
        until(() -> tiktokMatch(details) != null && kept(details, SocialNetworkType.TIKTOK, "ron.levi"));
        assertEquals("ron.levi", tiktokMatch(details).getUId());
        assertTrue(kept(details, SocialNetworkType.TIKTOK, "ron.levi"));
    }

    /** Signed in to LinkedIn, the user opens a contact, taps LinkedIn, searches the network from the chooser's footer,
     *  opens the person's profile there and confirms: the contact keeps that profile as its LinkedIn match. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileFoundOnNetworkIsKeptAsMatch() throws Exception {
        HostStandIns.register();
        TestSteps.grantAll();
        Connectivity.online();
        AppPreferences.INSTANCE.setRegistered(true);
        PhoneBook.add("Ron Levi", "+12025550111");
        NoAccessLnManager.INSTANCE.setUser(new LNCurrentUser(new LNUser("Dana", "Stand", null, null, "dana-stand", null, null)));
        AppPreferences.INSTANCE.setLnLoggedInWithoutSdk(true);
        // Opens the details screen directly from an intent built around the contact loaded by
        // phone, skipping the main screen.
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, ContactDetailsActivity.prepareIntent(new Intent(RuntimeEnvironment.getApplication(),
                ContactDetailsActivity.class), ContactCache.INSTANCE.loadContactByPhone("+12025550111", false), null, ContactDetailsLauncher.class)).setup().get();
        until(() -> row(details, SocialNetworkType.LINKEDIN) != null);

        row(details, SocialNetworkType.LINKEDIN).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(details).getNextStartedActivityForResult();
        FriendChooserActivity list = Robolectric.buildActivity(FriendChooserActivity.class, chooser.intent).setup().get();
        // Waits for the chooser's footer button to be shown before clicking it.
        until(() -> TestSteps.shown(list.getWindow().getDecorView(), R.id.openWebViewButton) != null);
        TestSteps.shown(list.getWindow().getDecorView(), R.id.openWebViewButton).performClick();
        ShadowActivity.IntentForResult search = shadowOf(list).getNextStartedActivityForResult();
        ManualLinkedInMatchActivity site = Robolectric.buildActivity(ManualLinkedInMatchActivity.class, search.intent).setup().get();
        // Loading the profile URL in the search activity's web view is what leads to the match
        // dialog awaited next.
        SocialSiteStandIn.load(((WebViewContainer) site.findViewById(R.id.web_view)).webView, "https://www.linkedin.com/in/ron-levi/");
        until(() -> site.getSupportFragmentManager().findFragmentByTag(MatchContactDialogFragment.Companion.getTAG()) != null);
        site.getSupportFragmentManager().findFragmentByTag(MatchContactDialogFragment.Companion.getTAG()).requireView()
                .findViewById(R.id.dialog_match_contact__setProfileButton).performClick();
        until(site::isFinishing);
        // There are two hops back. The search result goes to the chooser, and only after the
        // chooser finishes does its result go to the details screen.
        shadowOf(list).receiveResult(search.intent, shadowOf(site).getResultCode(), shadowOf(site).getResultIntent());
        until(list::isFinishing);
        shadowOf(details).receiveResult(chooser.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        until(() -> kept(details, SocialNetworkType.LINKEDIN, "ron-levi"));
        assertTrue(kept(details, SocialNetworkType.LINKEDIN, "ron-levi"));
    }

    /** Whether the contact, read back from the address book as the app reads it, keeps the match with id on network. */
    private static boolean kept(Activity details, SocialNetworkType network, String id) {
        // Takes the contact key from the first adapter item's contact holder.
        String key = ((NetworkAdapter) ((RecyclerView) details.findViewById(R.id.activity_contact_details__socialNetworkRecyclerView))
                .getAdapter()).getItems().get(0).getContactHolder().contact.getContactKey();
        // Reads the contact again by key, so the check sees what was stored and not the screen's
        // in-memory copy.
        SyncDeviceContact stored = ContactCache.INSTANCE.loadContactByKey(key, false);
        // A missing contact or missing metadata counts as not kept. Otherwise any match whose
        // network type and UId both equal the arguments is enough.
        return stored != null && stored.metadata != null && stored.metadata.getHeader().getMatches().stream()
                .anyMatch(m -> m.getNetworkType() == network && id.equals(m.getSocialNetwork().getUId()));
    }

    /**
     * Maps the TikTok row to its adapter item by binding position. It returns that item's TikTok
     * entry, or null when there is no row yet or no match.
     */
    private static SocialNetwork tiktokMatch(Activity details) {
        View row = row(details, SocialNetworkType.TIKTOK);
        if (row == null) return null;
        RecyclerView list = details.findViewById(R.id.activity_contact_details__socialNetworkRecyclerView);
        ContactDetailsFragment.NetworkLoadingItem item = ((NetworkAdapter) list.getAdapter()).getItems().get(list.getChildViewHolder(row).getBindingAdapterPosition());
        return item.getContactHolder().getMatchedNetworksMap().get(SocialNetworkType.TIKTOK);
    }

    private static View row(Activity details, SocialNetworkType network) {
        RecyclerView list = details.findViewById(R.id.activity_contact_details__socialNetworkRecyclerView);
        // Returns null rather than throwing while the list or adapter is not ready, so until can
        // keep polling.
        if (list == null || list.getAdapter() == null) return null;
        TestSteps.layout(details.getWindow().getDecorView());
        // Only attached child views are checked, so a row outside the laid-out area is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            ContactDetailsFragment.NetworkLoadingItem item = ((NetworkAdapter) list.getAdapter()).getItems().get(h.getBindingAdapterPosition());
            if (item.getNetworkType() == network) return list.getChildAt(i);
        }
        return null;
    }
}
