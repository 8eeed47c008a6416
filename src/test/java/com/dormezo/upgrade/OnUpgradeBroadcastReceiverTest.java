package com.dormezo.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import app.prefs.AppPreferences;
import app.upgrade.AppUpgrader;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MY_PACKAGE_REPLACED after an upgrade from an older version runs AppUpgrader's steps, once. */
@RunWith(RobolectricTestRunner.class)
public class OnUpgradeBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.INSTANCE;

    @Before
    public void newProcess() throws Exception {
        host.HostStandIns.register();
        // the upgrader runs at most once a process; earlier tests' splash screens ran it in this JVM
        Field upgraded = AppUpgrader.class.getDeclaredField("upgraded");
        upgraded.setAccessible(true);
        upgraded.setBoolean(null, false);
    }

    @Test
    public void upgradeFromOlderVersionRunsStepsOnce() throws Exception {
        int current = prefs.getVersionCode();
        // from 214 and older the app must be reinstalled: nothing runs
        prefs.setLastVersionCode(200);
        replacePackage();
        assertEquals(200, prefs.getLastVersionCode());

        prefs.setLastVersionCode(385);
        prefs.setNeedRestorePurchases(false);
        replacePackage();
        for (int i = 0; i < 500 && prefs.getLastVersionCode() != current; i++) Thread.sleep(10);
        assertEquals(current, prefs.getLastVersionCode());
        // the 380..388 step: purchases are restored
        assertTrue(prefs.getNeedRestorePurchases());

        prefs.setNeedRestorePurchases(false);
        replacePackage();
        Thread.sleep(200);
        assertFalse(prefs.getNeedRestorePurchases());
    }

    /** From 378 and older the recordings move to the documents folder, and the upgrade goes on to its end. */
    @Test
    public void upgradeFrom378MovesRecordingsAndFinishes() throws Exception {
        int current = prefs.getVersionCode();
        prefs.setLastVersionCode(378);
        replacePackage();
        for (int i = 0; i < 500 && prefs.getLastVersionCode() != current; i++) Thread.sleep(10);
        assertEquals(current, prefs.getLastVersionCode());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "DormeZo_recordings/.nomedia").exists());
    }

    private void replacePackage() {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
