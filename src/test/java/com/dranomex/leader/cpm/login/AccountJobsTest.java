/*
 * The account jobs as a person does them: the app started from StartActivity against the stand-in
 * backend, the real buttons clicked, the real sync service run. Sign in, register, reset a
 * password, change the language, read the help, sign out, and be signed out by the server.
 */
package com.dranomex.leader.cpm.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.cpm.AppHost;
import com.dranomex.leader.cpm.HelpActivity;
import com.dranomex.leader.cpm.MeetsActivity;
import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.StartActivity;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.utils.AuxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own AppHost, created before it and stopped after it. The helpers at the
 * bottom read Robolectric's latest dialog and the default preferences, which is where every test
 * looks for messages and stored state.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Supplies the app, the backend and the launch, next, waitFor and waitForTasks calls that
     * every test uses; it is replaced before each test.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The camera grant below must come after the host exists, because it is given to host.app.
        host = new AppHost();
        // the camera permission asked for by the meetings screen was given before
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // JUnit runs @After whether the test passed or failed, so the host is stopped either way.
        host.stop();
    }

    @Test
    public void signInWithEmptyFieldsAsksForThemThenOpensMeetingsWithTheUser() {
        // launch returns the login screen the app opens on, and the test then drives it through
        // its views by id.
        Activity login = host.launch();

        // With both fields empty the click must not reach the backend; it only shows
        // error_allfields.
        login.findViewById(R.id.view_submit).performClick();
        assertEquals(login.getString(R.string.error_allfields), shownMessage());
        // A running sign-in disables submit, as the rotation test asserts, so an enabled button
        // here shows that no request was started.
        assertTrue("no sign-in started", login.findViewById(R.id.view_submit).isEnabled());

        // signIn types both fields, clicks submit, waits for the login screen to finish and
        // returns the activity started next.
        Activity meets = signIn(login, "ivan@example.com", "ivan123");

        assertTrue(meets instanceof MeetsActivity);
        // The header name is the full name the backend holds for this account, not the typed
        // email.
        assertEquals("Петров Иван Сергеевич", text(drawer(meets).getHeaderView(0), R.id.username_text_view));
        assertEquals("ivan@example.com", text(drawer(meets).getHeaderView(0), R.id.email_text_view));
        // The login is written under UserProfile.Login in the default preferences only once the
        // sign-in has succeeded.
        assertEquals("ivan@example.com", prefs().getString("UserProfile.Login", ""));
        // Waits until the service clears ServiceDranomexApi.inProgress. Only after that does
        // needDownloadData being false show that the first sync stored data.
        waitForSync();
        assertFalse("the first sync filled the database", SystemUtils.needDownloadData(meets));
    }

    @Test
    public void wrongPasswordEndsInAMessageAndTheFormBack() {
        Activity login = host.launch();
        type(login, "anna@example.com", "wrong");

        login.findViewById(R.id.view_submit).performClick();
        // Submit being enabled again is the sign that the refusal has reached the form.
        host.waitFor("the refusal", () -> login.findViewById(R.id.view_submit).isEnabled());

        // A wrong password gives the general error_other text, and the login screen stays open for
        // another try.
        assertEquals(login.getString(R.string.error_other), shownMessage());
        assertFalse(login.isFinishing());
        // The default "" covers both an absent key and a blank one; either way, no login was
        // stored.
        assertEquals("", prefs().getString("UserProfile.Login", ""));
    }

    @Test
    public void signInInProgressSurvivesARotation() {
        // StartActivity is set up only for the intent it fires. Building LoginActivity from that
        // intent gives a controller that recreate can be called on.
        Robolectric.buildActivity(StartActivity.class).setup();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup();
        type(screen.get(), "anna@example.com", "anna123");
        screen.get().findViewById(R.id.view_submit).performClick();

        screen.recreate();  // as a rotation does, before the answer is handed to the main thread
        LoginActivity rotated = screen.get();
        // The recreated instance must show the progress message again and keep submit disabled.
        // This means it joins the running sign-in rather than showing a fresh form.
        assertEquals(rotated.getString(R.string.singin_process_message), shownMessage());
        assertFalse(rotated.findViewById(R.id.view_submit).isEnabled());

        // Waits on the rotated instance, because the first instance has already been destroyed.
        host.waitFor("the sign-in", rotated::isFinishing);
        assertTrue(host.next() instanceof MeetsActivity);
    }

    @Test
    public void registrationAsksForRequiredFieldsThenCreatesAnAccountThatCanSignIn() {
        Activity login = host.launch();
        // button finds the register link by its text, since the link has no id.
        button(login, R.string.register).performClick();
        Activity form = host.next();
        setText(form, R.id.editEmail, "olga@example.com");
        setText(form, R.id.editLastName, "Орлова");

        // Email and last name are set but the first name is not, so error_reqfields is shown and
        // the backend still has no user for that email.
        form.findViewById(R.id.view_submit).performClick();
        assertEquals(form.getString(R.string.error_reqfields), shownMessage());
        assertNull(host.backend.user("olga@example.com"));

        setText(form, R.id.editFirstName, "Ольга");
        form.findViewById(R.id.view_submit).performClick();
        // shownMessage gives null while the latest dialog is hidden, so this waits until
        // add_user_ok is actually on screen.
        host.waitFor("the registration", () -> form.getString(R.string.add_user_ok).equals(shownMessage()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(form.isFinishing());

        // The password is the one the backend generated for the new account, read back from
        // host.backend. Signing in with it on the original login screen proves the account works.
        assertTrue(signIn(login, "olga@example.com", host.backend.user("olga@example.com").password) instanceof MeetsActivity);
    }

    @Test
    public void passwordResetChecksTheEmailThenSetsANewPassword() {
        Activity login = host.launch();
        button(login, R.string.forgot_password).performClick();
        Activity form = host.next();

        // An empty email is refused on the form itself with error_reqfields.
        form.findViewById(R.id.view_submit).performClick();
        assertEquals(form.getString(R.string.error_reqfields), shownMessage());

        setText(form, R.id.editEmail, "anna@example.com");
        form.findViewById(R.id.view_submit).performClick();
        host.waitFor("the reset", () -> form.getString(R.string.reset_password_ok).equals(shownMessage()));
        // By the time reset_password_ok is shown, the backend has already replaced anna123 with a
        // new password.
        assertNotEquals("anna123", host.backend.user("anna@example.com").password);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void registrationAndResetAnswerTheRotatedFormAndNoClosedOne() {
        // These forms are built directly rather than opened from the login screen; only their
        // answer handling is under test here.
        ActivityController<RegistrationActivity> registration = Robolectric.buildActivity(RegistrationActivity.class).setup();
        setText(registration.get(), R.id.editEmail, "olga@example.com");
        setText(registration.get(), R.id.editFirstName, "Ольга");
        setText(registration.get(), R.id.editLastName, "Орлова");
        answeredAfterARotation(registration, R.string.add_user_ok);
        ActivityController<PasswordResetActivity> reset = Robolectric.buildActivity(PasswordResetActivity.class).setup();
        setText(reset.get(), R.id.editEmail, "anna@example.com");
        answeredAfterARotation(reset, R.string.reset_password_ok);

        // The second round submits and then closes each form before any answer can arrive. A fresh
        // email is used, so the registration itself would be valid.
        registration = Robolectric.buildActivity(RegistrationActivity.class).setup();
        setText(registration.get(), R.id.editEmail, "petr@example.com");
        setText(registration.get(), R.id.editFirstName, "Пётр");
        setText(registration.get(), R.id.editLastName, "Орлов");
        noAnswerOnceClosed(registration);
        reset = Robolectric.buildActivity(PasswordResetActivity.class).setup();
        setText(reset.get(), R.id.editEmail, "ivan@example.com");
        noAnswerOnceClosed(reset);
    }

    @Test
    public void languageChosenOnTheLoginScreenHoldsAcrossARestartAndTheDrawerChangesItBack() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup();
        // The app starts with English texts here.
        assertEquals("Sign in", text(screen.get(), R.id.view_submit));

        ((Spinner) screen.get().findViewById(R.id.languageSpinner)).setSelection(0);  // RU
        LoginActivity before = screen.get();
        host.waitFor("the recreation", () -> screen.get() != before);

        assertEquals("Войти", text(screen.get(), R.id.view_submit));
        // The choice is kept under "language" in the separate "settings" preferences file, not in
        // the default one.
        assertEquals("ru", host.app.getSharedPreferences("settings", 0).getString("language", ""));
        // Signing in and syncing here means the restart below skips the login screen.
        signIn(screen.get(), "anna@example.com", "anna123");
        waitForSync();

        // a restart: a new process (AuxManager reads its settings again), StartActivity with the
        // login stored and the data synced
        Field settings = AuxManager.class.getDeclaredField("sInstance");
        settings.setAccessible(true);
        settings.set(null, null);
        Robolectric.buildActivity(StartActivity.class).setup();
        // With a stored login, StartActivity starts the service with the UPDATE_DATA command and
        // opens MeetsActivity.
        Intent update = shadowOf(host.app).getNextStartedService();
        assertEquals("UPDATE_DATA", update.getStringExtra("COMMAND_NAME"));
        ActivityController<MeetsActivity> meets = Robolectric.buildActivity(MeetsActivity.class,
                shadowOf(host.app).getNextStartedActivity()).setup();
        // The restarted meetings screen must come up in Russian, the language chosen before the
        // restart.
        assertEquals("Встречи", meets.get().getTitle().toString());

        ((Spinner) drawer(meets.get()).getHeaderView(0).findViewById(R.id.languageSpinner)).setSelection(1);  // EN
        MeetsActivity russian = meets.get();
        // The drawer spinner recreates MeetsActivity the same way the login spinner recreates the
        // login screen.
        host.waitFor("the recreation", () -> meets.get() != russian);
        assertEquals("Meetings", meets.get().getTitle().toString());
    }

    @Test
    public void helpFromTheDrawerShowsTheFaqAfterASync() {
        Activity meets = signIn(host.launch(), "anna@example.com", "anna123");
        waitForSync();

        // The drawer's help item opens HelpActivity, which is picked up as the next started
        // activity.
        drawer(meets).getMenu().performIdentifierAction(R.id.nav_help, 0);
        Activity help = host.next();

        assertTrue(help instanceof HelpActivity);
        ExpandableListView list = help.findViewById(R.id.faqExpandableListView);
        // The FAQ comes from the synced data: three groups. The first question and its first
        // answer are checked by building their row views from the adapter.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        TextView question = list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(android.R.id.text1);
        TextView answer = list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(android.R.id.text1);
        assertEquals("How do I add a meeting?", question.getText().toString());
        assertEquals("Tap + and scan the visitor's badge or enter the visitor's details by hand.", answer.getText().toString());
    }

    @Test
    public void signOutFromTheDrawerStopsTheSyncAndBlanksTheLogin() {
        Activity meets = signIn(host.launch(), "ivan@example.com", "ivan123");

        // Sign-out asks for confirmation first; pressing POSITIVE confirms it.
        drawer(meets).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Signing out must stop the sync service, and that service must be ServiceDranomexApi.
        assertEquals(ServiceDranomexApi.class.getName(),
                shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        // The null default makes a removed key fail the check: both login and password must be
        // kept as empty strings.
        assertEquals("", prefs().getString("UserProfile.Login", null));
        assertEquals("", prefs().getString("UserProfile.Password", null));
        assertTrue(meets.isFinishing());
        Activity login = host.next();
        assertTrue(login instanceof LoginActivity);
        // The login screen opened after sign-out must not prefill the old email.
        assertEquals("", text(login, R.id.view_username));
    }

    @Test
    public void serverRefusingTheLoginAtASyncSignsOutWithItsMessage() throws Exception {
        Activity meets = signIn(host.launch(), "anna@example.com", "anna123");
        waitForSync();
        // the password is reset elsewhere; the next sync is refused with ERR_CODE -77
        new URL(host.backend.url() + "/index.php?method=reset_pass&lgn=mobile_app&pswd=YOUR_PASSWORD"
                + "&email=anna@example.com").openStream().close();

        // The reload button starts a sync, which the backend now refuses with the new password.
        drawer(meets).getHeaderView(0).findViewById(R.id.reload_button).performClick();
        host.waitFor("the forced logout", meets::isFinishing);

        Activity login = host.next();
        assertTrue(login instanceof LoginActivity);
        // The server's text is shown on the login screen rather than a local string.
        assertEquals("Wrong login or password", shownMessage());
        assertEquals("", prefs().getString("UserProfile.Login", null));
    }

    // helpers

    private Activity signIn(Activity login, String email, String password) {
        // login must be the login screen. The returned activity is whatever was started next, so
        // callers check its type themselves.
        type(login, email, password);
        login.findViewById(R.id.view_submit).performClick();
        host.waitFor("the sign-in", login::isFinishing);
        return host.next();
    }

    private void answeredAfterARotation(ActivityController<? extends Activity> form, int answer) {
        // Submits, then recreates the form before the answer lands. It then checks that the answer
        // is shown on the rotated form and that OK closes that form.
        form.get().findViewById(R.id.view_submit).performClick();
        form.recreate();  // as a rotation does, before the answer is handed to the main thread
        Activity rotated = form.get();
        host.waitFor("the answer", () -> rotated.getString(answer).equals(shownMessage()));
        // The answer dialog must be built on the rotated activity, not on the destroyed one.
        assertSame(rotated, ((MaterialDialog) ShadowDialog.getLatestDialog()).getBuilder().getContext());
        // Of all dialogs ever shown, exactly one may still be showing, so the progress dialog must
        // have been dismissed.
        assertEquals("the progress is gone", 1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(rotated.isFinishing());
    }

    private void noAnswerOnceClosed(ActivityController<? extends Activity> form) {
        // The form is finished and destroyed straight after submitting. The answer then arrives
        // with no form left to show it.
        form.get().findViewById(R.id.view_submit).performClick();
        form.get().finish();
        form.pause().stop().destroy();
        // waitForTasks lets the request complete before checking. shownMessage then requires a
        // dialog to exist but none to be showing.
        host.waitForTasks();
        assertNull(shownMessage());
    }

    private void waitForSync() {
        // The default true counts an absent flag as a sync still running.
        host.waitFor("the sync", () -> !prefs().getBoolean("ServiceDranomexApi.inProgress", true));
    }

    private static void type(Activity login, String email, String password) {
        setText(login, R.id.view_username, email);
        setText(login, R.id.view_password, password);
    }

    private static void setText(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The login screen's link buttons have no id: found by their text. */
    private static View button(Activity activity, int text) {
        // The first view whose text matches is taken; if none matches, get throws and the test
        // fails.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
                View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static NavigationView drawer(Activity meets) {
        return meets.findViewById(R.id.nav_view);
    }

    private static String shownMessage() {
        // Fails if no dialog was ever created; the cast assumes every dialog here is a
        // MaterialDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        return dialog.isShowing() ? ((MaterialDialog) dialog).getContentView().getText().toString() : null;
    }

    private SharedPreferences prefs() {
        // These default preferences hold the UserProfile keys and the service's inProgress flag.
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }
}
