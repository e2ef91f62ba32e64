/*
 * The logout broadcast: the service's status broadcast with STATUS -77 signs a resumed screen out
 * (service stopped, stored login blanked, LoginActivity asked for with the server's message);
 * other statuses, and a paused screen, leave the session alone.
 */
package com.dranomex.leader.cpm.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dranomex.leader.cpm.AppHost;
import com.dranomex.leader.cpm.HelpActivity;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test checks whether this stored session survives the broadcasts it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutBroadcastTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // commit writes synchronously, so the login is in place before any screen is built.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("UserProfile.Login", "anna@example.com")
                .putString("UserProfile.Password", "anna123").commit();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void onlyStatusMinus77ToAResumedScreenSignsOutWithTheMessage() {
        // HelpActivity serves as the screen that receives the broadcasts.
        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class).setup();

        // Status 300 with a message and status 200 without one must both leave the session alone.
        ServiceDranomexApi.sendStatusBroadcast(host.app, "UPDATE_DATA", 300, "Connection error");
        ServiceDranomexApi.sendStatusBroadcast(host.app, "UPDATE_DATA", 200);
        // Idling the main looper runs any queued receiver before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.get().isFinishing());
        // While the screen is paused, even status -77 is ignored and the stored login is kept.
        screen.pause();
        ServiceDranomexApi.sendStatusBroadcast(host.app, "LOGOUT", -77, "Session ended");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.get().isFinishing());
        assertEquals("anna@example.com", PreferenceManager.getDefaultSharedPreferences(host.app).getString("UserProfile.Login", ""));

        // The same broadcast to the resumed screen does sign out.
        screen.resume();
        ServiceDranomexApi.sendStatusBroadcast(host.app, "LOGOUT", -77, "Session ended");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.get().isFinishing());
        // Signing out stops ServiceDranomexApi.
        assertEquals(ServiceDranomexApi.class.getName(),
                shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        // The null default means the key must still exist, holding an empty string.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(host.app).getString("UserProfile.Login", null));
        Intent login = shadowOf(host.app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginActivity is asked for with the logout flag set and the broadcast's own message.
        assertTrue(login.getBooleanExtra(LoginActivity.LOGOUT_FLAG, false));
        assertEquals("Session ended", login.getStringExtra(LoginActivity.LOGOUT_MESSAGE));
    }

    @Test
    public void anotherAppsBroadcastDoesNotSignOut() throws Exception {
        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class).setup();
        // Installing a second package lets createPackageContext return a context that sends as
        // that package.
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        shadowOf(host.app.getPackageManager()).installPackage(other);

        // The same -77 broadcast, sent from the other package's context, must leave the screen
        // open and the login stored.
        ServiceDranomexApi.sendStatusBroadcast(host.app.createPackageContext("org.example.other", 0), "LOGOUT", -77, "Session ended");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.get().isFinishing());
        assertEquals("anna@example.com", PreferenceManager.getDefaultSharedPreferences(host.app).getString("UserProfile.Login", ""));
    }
}
