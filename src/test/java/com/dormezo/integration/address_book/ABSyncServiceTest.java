package com.dormezo.integration.address_book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;

import backend.standin.StandInData;
import host.PhoneBook;
import host.SignedInPhone;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class ABSyncServiceTest {
    @Rule
    public final SignedInPhone env = new SignedInPhone();

    @After
    public void tearDown() {
        // The calling uid set during the test is stored in ShadowBinder's static state, so it is
        // reset to keep it out of later tests.
        ShadowBinder.reset();
    }

    /** The system binds the sync adapter service and asks it to sync the app's account: the contacts are synced. */
    @Test
    public void systemSyncRequestRunsContactsSync() throws Exception {
        PhoneBook.add("Anna Berg", "+12025550101");
        PhoneBook.add("Ben Cole", "+12025550102");
        // "android.content.SyncAdapter" is the action the system uses to bind a sync adapter
        // service.
        Intent bind = new Intent("android.content.SyncAdapter");
        IBinder binder = Robolectric.buildService(ABSyncService.class, bind).create().get().onBind(bind);
        // ISyncAdapter, its Stub and ISyncContext are hidden platform interfaces, so they are
        // loaded and called by name.
        Class<?> iSyncAdapter = Class.forName("android.content.ISyncAdapter");
        Object adapter = Class.forName("android.content.ISyncAdapter$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
        Method startSync = iSyncAdapter.getMethod("startSync", Class.forName("android.content.ISyncContext"), String.class, Account.class, Bundle.class);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // only the system may start a sync
        // The sync context is null, the authority is the contacts provider, and the account uses
        // type "com.dormezo.contacts".
        startSync.invoke(adapter, null, ContactsContract.AUTHORITY, new Account("Anna", "com.dormezo.contacts"), new Bundle());

        // The loop polls for up to 10 s, idling the main looper and sleeping 100 ms between
        // checks, and stops early once two contacts are stored.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && StandInData.contacts(env.backend, "+12025550100").size() < 2; Thread.sleep(100))
            shadowOf(Looper.getMainLooper()).idle();
        // The final assert runs even after a timeout, so a slow or partial sync fails here and
        // shows the count that was reached.
        assertEquals(2, StandInData.contacts(env.backend, "+12025550100").size());
    }
}
