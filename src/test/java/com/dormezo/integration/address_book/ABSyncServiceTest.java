package com.dormezo.integration.address_book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;

import backend.standin.BackendStandIn;
import backend.standin.StandInData;
import host.HostStandIns;
import host.PhoneBook;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class ABSyncServiceTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        HostStandIns.register();
        backend = BackendStandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        StandInData.signIn(backend, "+12025550100");
    }

    @After
    public void tearDown() {
        ShadowBinder.reset();
        backend.stop();
    }

    /** The system binds the sync adapter service and asks it to sync the app's account: the contacts are synced. */
    @Test
    public void systemSyncRequestRunsContactsSync() throws Exception {
        PhoneBook.add("Anna Berg", "+12025550101");
        PhoneBook.add("Ben Cole", "+12025550102");
        Intent bind = new Intent("android.content.SyncAdapter");
        IBinder binder = Robolectric.buildService(ABSyncService.class, bind).create().get().onBind(bind);
        Class<?> iSyncAdapter = Class.forName("android.content.ISyncAdapter");
        Object adapter = Class.forName("android.content.ISyncAdapter$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
        Method startSync = iSyncAdapter.getMethod("startSync", Class.forName("android.content.ISyncContext"), String.class, Account.class, Bundle.class);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // only the system may start a sync
        startSync.invoke(adapter, null, ContactsContract.AUTHORITY, new Account("Anna", "com.dormezo.contacts"), new Bundle());

        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && StandInData.contacts(backend, "+12025550100").size() < 2; Thread.sleep(100))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, StandInData.contacts(backend, "+12025550100").size());
    }
}
