/*
 * LoginModel's observer callbacks against the stand-in backend: started at once, then succeeded or
 * failed on the main thread; an observer registered while a sign-in runs (the activity recreated
 * by a rotation) is told it started and then gets the result.
 */
package com.dranomex.leader.cpm.login;

import android.content.ContextWrapper;

import com.dranomex.leader.cpm.AppHost;
import com.dranomex.leader.cpm.userProfile.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * JUnit makes a new instance for each test, so each test drives its own LoginModel against a fresh
 * host.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginModelTest {
    private AppHost host;
    /**
     * Not registered anywhere else, so only the observers each test adds hear from it.
     */
    private final LoginModel model = new LoginModel();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void goodCredentialsAreReportedStartedThenSucceededWithTheProfileFilled() {
        Recorder observer = new Recorder();
        model.registerObserver(observer);

        // signIn reports "started" before it returns. The result comes later on the main thread,
        // hence the wait for a second call.
        model.signIn("ivan@example.com", "ivan123", "A1");
        assertEquals(asList("started"), observer.calls);
        host.waitFor("the result", () -> observer.calls.size() == 2);

        assertEquals(asList("started", "succeeded"), observer.calls);
        // A success fills the UserProfile singleton, with the login and email both set to the
        // signed-in address.
        assertEquals("ivan@example.com", UserProfile.getInstance().getLogin());
        assertEquals("ivan@example.com", UserProfile.getInstance().getEmail());
    }

    @Test
    public void refusedCredentialsAreReportedFailedWithAMessage() {
        Recorder observer = new Recorder();
        model.registerObserver(observer);

        // Ivan's email with Anna's password is refused, and the observer receives the message
        // "Error".
        model.signIn("ivan@example.com", "anna123", "A1");
        host.waitFor("the result", () -> observer.calls.size() == 2);

        assertEquals(asList("started", "failed: Error"), observer.calls);
    }

    @Test
    public void anObserverRegisteredDuringASignInIsToldItStartedAndGetsTheResult() {
        Recorder destroyed = new Recorder();
        Recorder recreated = new Recorder();
        model.registerObserver(destroyed);
        model.signIn("anna@example.com", "anna123", "A1");

        // Removing the first observer before the result means it receives nothing more, as the
        // last check on it shows.
        model.unregisterObserver(destroyed);
        // Registering while a sign-in runs replays "started" to the new observer straight away.
        model.registerObserver(recreated);
        assertEquals(asList("started"), recreated.calls);
        host.waitFor("the result", () -> recreated.calls.size() == 2);

        assertEquals(asList("started", "succeeded"), recreated.calls);
        assertEquals(asList("started"), destroyed.calls);
        Recorder later = new Recorder();
        model.registerObserver(later);
        // Once the result is delivered the sign-in is over, so a new observer gets no replay at
        // all.
        assertTrue("nothing runs any more", later.calls.isEmpty());
    }

    /** An observer that is a Context, as LoginActivity is: the model takes its application context. */
    private class Recorder extends ContextWrapper implements LoginModel.Observer {
        final List<String> calls = new ArrayList<>();

        Recorder() {
            super(host.app);
        }

        @Override
        public void onSignInStarted(LoginModel model) {
            calls.add("started");
        }

        @Override
        public void onSignInSucceeded(LoginModel model) {
            calls.add("succeeded");
        }

        @Override
        public void onSignInFailed(LoginModel model, String message) {
            calls.add("failed: " + message);
        }
    }
}
