package com.dormezo.syncmeapp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestStartsTheAppClass() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertSame(app.getApplicationContext(), App.getAppContext());
        assertTrue(App.doneLoadingLiveData().getValue());
    }
}
