/*
 * Checks where StartActivity sends the app at launch, from Robolectric's record of started
 * activities and services. With no stored login it starts LoginActivity. With a login and password
 * in the default preferences, it starts ServiceDranomexApi with the GET_DATA command and opens
 * MeetsActivity.
 */
package com.dranomex.leader.cpm;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.dranomex.leader.cpm.login.LoginActivity;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Each test gets a new host, built in setUp and stopped in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void withoutStoredLoginOpensLogin() {
        Robolectric.buildActivity(StartActivity.class).setup();

        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withStoredLoginNeverSyncedDownloadsAndOpensMeets() {
        // commit() writes synchronously, so the credentials are in place before StartActivity
        // reads them during setup; the keys are the same UserProfile.* keys the profile tests use.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("UserProfile.Login", "anna@example.com")
                .putString("UserProfile.Password", "secret").commit();

        Robolectric.buildActivity(StartActivity.class).setup();

        // Started services and started activities are kept in separate queues, so the order of
        // these two checks does not matter.
        Intent service = shadowOf(host.app).getNextStartedService();
        assertEquals(ServiceDranomexApi.class.getName(), service.getComponent().getClassName());
        assertEquals("GET_DATA", service.getStringExtra("COMMAND_NAME"));
        assertEquals(MeetsActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }
}
