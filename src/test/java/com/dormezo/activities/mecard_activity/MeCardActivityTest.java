package com.dormezo.activities.mecard_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import backend.standin.BackendStandIn;
import backend.standin.StandInData;
import com.dormezo.activities.SplashActivity;
import com.dormezo.activities.main_activity.MainActivity;
import host.HostStandIns;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeCardActivityTest {
    private static final String ME = "+12025550100";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        HostStandIns.register();
        backend = BackendStandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        StandInData.signIn(backend, ME);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.getAsBoolean(); Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** A contacts app opens the user's own profile contact: Splash routes to MainActivity's ME_CARD screen, which opens the card. */
    @Test
    public void profileDeepLinkOpensMeCard() throws Exception {
        Uri profile = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Profile.MIN_ID + 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, profile)).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(mainActivity).getNextStartedActivity();
        while (next != null && !MeCardActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()))
            next = shadowOf(mainActivity).getNextStartedActivity();
        assertNotNull(next);
    }
}
