/*
 * The user's own jobs from the drawer and beyond (issue 9): edit my profile, contact support, my
 * contact as a QR code. Each runs signed in as a seed user against the stand-in backend; ivan by
 * default, another seed user with -Dlogin=... -Dpassword=... as for LaunchApp.
 */
package com.dranomex.leader.cpm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.userProfile.UserProfileEditorActivity;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ResultParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qrCode.QrCodeEncoderTest.decode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
    /**
     * The same pair signs in and is the key for host.backend.user, so an override must name a user
     * the backend holds, with its matching password.
     */
    private static final String LOGIN = System.getProperty("login", "ivan@example.com");
    private static final String PASSWORD = System.getProperty("password", "ivan123");

    /**
     * A new host is built before each test and stopped after it, so no test sees another's
     * screens, preferences or backend changes.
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
    public void editMyProfile() {
        // The seed record is read before any edit, so seed, chosen and lastName hold the values
        // from before the save.
        Store.User seed = host.backend.user(LOGIN);
        // The aliases, the seed ids in chosen, and the spinners returned by spinners() share one
        // order, so index i pairs a category, its seed choice and its spinner.
        String[] aliases = {"country", "gender", "region", "staffcount", "influence"};
        long[] chosen = {seed.country_id, seed.gender_id, seed.region_id, seed.staffcount_id, seed.influence_id};
        String lastName = seed.lastname_en;
        Activity editor = drawer(host.signIn(LOGIN, PASSWORD), R.id.nav_profile);

        assertEquals(seed.firstname_en, text(editor, R.id.editFirstName));
        assertEquals(lastName, text(editor, R.id.editLastName));
        assertEquals(LOGIN, text(editor, R.id.editEmail));
        // The email is shown but cannot be edited.
        assertFalse(editor.findViewById(R.id.editEmail).isEnabled());
        assertEquals(seed.mobilephone, text(editor, R.id.editMobilePhone));
        // each spinner lists its directory category after "< not selected >", the user's choice selected
        for (int i = 0; i < aliases.length; i++) {
            // The titles and ids lists run in parallel; position 0 is the placeholder with id 0,
            // so a seed id of 0 expects the spinner at position 0.
            List<String> titles = new ArrayList<>(Arrays.asList("< not selected >"));
            List<Long> ids = new ArrayList<>(Arrays.asList(0L));
            String alias = aliases[i];
            // The category is the top-level entry (pid 0) with this alias; get() throws if the
            // directory lacks it, failing the test; its children, in directory order, are the
            // expected items.
            long category = host.backend.directory().stream().filter(d -> d.pid == 0 && d.alias.equals(alias)).findFirst().get().id;
            for (Store.Dir d : host.backend.directory()) {
                if (d.pid == category) { titles.add(d.title_en); ids.add(d.id); }
            }
            Spinner spinner = spinners(editor)[i];
            List<String> shown = new ArrayList<>();
            for (int p = 0; p < spinner.getCount(); p++) shown.add((String) spinner.getItemAtPosition(p));
            assertEquals(aliases[i], titles, shown);
            // The expected position is the index of the seed's id in ids; if the seed id is the
            // second child of its category, ids is [0, first, second, ...] and the spinner must
            // sit at 2.
            assertEquals(aliases[i], ids.indexOf(chosen[i]), spinner.getSelectedItemPosition());
        }

        // an empty last name: attention / error_reqfields, nothing sent
        ((TextView) editor.findViewById(R.id.editLastName)).setText(" ");
        editor.findViewById(R.id.view_submit).performClick();
        assertDialog(editor.getString(R.string.attention), editor.getString(R.string.error_reqfields));
        // The server still holds the old last name, which is how the test sees that the rejected
        // save sent nothing.
        assertEquals(lastName, host.backend.user(LOGIN).lastname_en);

        ((TextView) editor.findViewById(R.id.editLastName)).setText(lastName);
        ((TextView) editor.findViewById(R.id.editFirstName)).setText("Maria");
        ((TextView) editor.findViewById(R.id.editWebsite)).setText("maria.example.com");
        // Position 0 is the placeholder, so these pick the third country and the fourth staff
        // count; the ids asserted below and the titles read after the restart belong to those seed
        // entries.
        spinners(editor)[0].setSelection(3);
        spinners(editor)[3].setSelection(4);
        editor.findViewById(R.id.view_submit).performClick();
        // The save answers asynchronously; the wait matches the success text and not just any
        // dialog, because the required-fields dialog stays the latest dialog until the answer
        // arrives.
        host.waitFor("the save", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView().getText()
                    .toString().equals(editor.getString(R.string.edit_user_ok));
        });
        assertDialog(editor.getString(R.string.edit_user_ok_title), editor.getString(R.string.edit_user_ok));
        // The saved profile is mirrored in the default preferences under UserProfile.* keys, which
        // the restart below reads back.
        SharedPreferences local = PreferenceManager.getDefaultSharedPreferences(host.app);
        assertEquals("Maria", local.getString("UserProfile.FirstName_en", ""));
        assertEquals(303, local.getLong("UserProfile.CountryId", 0));
        Store.User server = host.backend.user(LOGIN);
        assertEquals("Maria", server.firstname_en);
        assertEquals(lastName, server.lastname_en);
        assertEquals("maria.example.com", server.website);
        assertEquals(303, server.country_id);
        assertEquals(704, server.staffcount_id);
        // Gender was not touched, yet the server keeps the seed choice, so the save carries every
        // spinner's current selection.
        assertEquals(chosen[1], server.gender_id);

        // a restart (a fresh process reads the profile from the preferences) and its sync
        UserProfile.getInstance().clear();
        editor.finish();
        Robolectric.buildActivity(StartActivity.class).setup();
        Activity meets = opened();
        // The flag defaults to true when absent, so the wait ends only once the sync has written
        // false; the checks that follow then see what the sync left.
        host.waitFor("the sync", () -> !PreferenceManager.getDefaultSharedPreferences(host.app)
                .getBoolean("ServiceDranomexApi.inProgress", true));
        Activity again = drawer(meets, R.id.nav_profile);
        assertEquals("Maria", text(again, R.id.editFirstName));
        assertEquals("maria.example.com", text(again, R.id.editWebsite));
        // The titles of the positions picked before the save must survive the save, the restart
        // and the sync.
        assertEquals("Kazakhstan", spinners(again)[0].getSelectedItem());
        assertEquals("Over 1000", spinners(again)[3].getSelectedItem());
    }

    /**
     * The save is started, and the editor is recreated before the answer reaches the main thread;
     * the result dialog must then belong to the new instance, and the change must still reach the
     * server.
     */
    @Test
    public void aSaveInProgressAnswersTheRotatedEditor() {
        host.signIn(LOGIN, PASSWORD);
        ActivityController<UserProfileEditorActivity> editor = Robolectric.buildActivity(UserProfileEditorActivity.class).setup();
        ((TextView) editor.get().findViewById(R.id.editFirstName)).setText("Maria");
        editor.get().findViewById(R.id.view_submit).performClick();

        editor.recreate();  // as a rotation does, before the answer is handed to the main thread
        host.waitForTasks();
        // After recreate, editor.get() returns the new activity, so the dialog must be built on it
        // rather than on the destroyed one.
        assertSame(editor.get(), ((MaterialDialog) ShadowDialog.getLatestDialog()).getBuilder().getContext());
        assertDialog(editor.get().getString(R.string.edit_user_ok_title), editor.get().getString(R.string.edit_user_ok));
        assertEquals("Maria", host.backend.user(LOGIN).firstname_en);
    }

    /**
     * An empty submit closes the screen without storing or sending anything. A real message is
     * stored as a support_request row, thanked with a toast and uploaded, and the upload empties
     * the table.
     */
    @Test
    public void contactSupport() {
        Activity meets = host.signIn(LOGIN, PASSWORD);
        Activity support = drawer(meets, R.id.nav_support);

        // an empty message stores nothing, and the screen closes
        shadowOf(support).clickMenuItem(R.id.support_submit);
        assertTrue(support.isFinishing());
        assertEquals(0, supportRequests().size());
        // No service was started, so an empty message triggers no upload.
        assertEquals(null, shadowOf(host.app).peekNextStartedService());

        // The first support screen has finished, so a new one is opened from the same meetings
        // screen.
        support = drawer(meets, R.id.nav_support);
        ((TextView) support.findViewById(R.id.messageEditText)).setText("The survey list is empty");
        shadowOf(support).clickMenuItem(R.id.support_submit);
        List<String> stored = supportRequests();
        assertEquals(1, stored.size());
        // The stored text is the typed message, followed by Name and Email lines built from the
        // signed-in profile.
        assertTrue(stored.get(0), stored.get(0).startsWith("The survey list is empty\nName: "));
        assertTrue(stored.get(0), stored.get(0).contains("\nEmail: " + LOGIN + "\n"));
        assertEquals(support.getString(R.string.add_message_thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(support.isFinishing());

        // The upload counts as done once the local table is empty; the backend must then hold
        // exactly one message, under the login, with the stored text unchanged.
        host.waitFor("the upload", () -> supportRequests().isEmpty());
        assertEquals(1, host.backend.messages().size());
        assertEquals(LOGIN, host.backend.messages().get(0).get("user"));
        assertEquals(stored.get(0), host.backend.messages().get(0).get("msg"));
    }

    @Test
    public void myContactAsQrCode() throws Exception {
        // The screen is titled with the profile label and shows an 800 by 800 bitmap. That bitmap
        // is decoded by QrCodeEncoderTest.decode and parsed by ZXing; the cast fails unless the
        // content parses as an address book entry.
        Activity screen = drawer(host.signIn(LOGIN, PASSWORD), R.id.nav_qr_code);
        Store.User seed = host.backend.user(LOGIN);
        assertEquals(QrCodeActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.drawer_item_user_profile),
                ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        assertEquals(800, qr.getWidth());
        assertEquals(800, qr.getHeight());
        // A screenshot named after the login is written under target for viewing by eye; nothing
        // asserts on it.
        AppHost.screenshot(screen, new File("target/qr-" + LOGIN + ".png"));

        AddressBookParsedResult contact = (AddressBookParsedResult) ResultParser.parseResult(decode(qr));
        assertArrayEquals(new String[]{seed.firstname_en + " " + seed.lastname_en}, contact.getNames());
        // The phone numbers are expected in the order phone then mobile phone, with empty ones
        // left out.
        assertArrayEquals(nonEmpty(seed.phone, seed.mobilephone), contact.getPhoneNumbers());
        assertArrayEquals(new String[]{LOGIN}, contact.getEmails());
        assertArrayEquals(nonEmpty(seed.website), contact.getURLs());
    }

    /**
     * Drops empty strings and keeps the order of the rest; it returns null rather than an empty
     * array when none remain, and that null is the expected value for an absent field.
     */
    private static String[] nonEmpty(String... values) {
        List<String> list = new ArrayList<>();
        for (String v : values) if (!v.isEmpty()) list.add(v);
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    /** Picks the drawer item on the screen and returns the screen it opens. */
    private Activity drawer(Activity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The item's action starts the next screen; opened() then reads it from the queue of
        // started intents.
        return opened();
    }

    /** The app's screen started last; the system's permission dialog the meetings screen asks for is left unanswered. */
    private Activity opened() {
        // The loop drains the whole queue, so later calls see only new starts, and it keeps the
        // last intent with an explicit component; if there is none, null is passed to host.start.
        Intent opened = null;
        for (Intent i; (i = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) opened = i;
        }
        return host.start(opened);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The order here must match aliases in editMyProfile: countries, genders, regions, staff
     * counts, influences.
     */
    private static Spinner[] spinners(Activity editor) {
        return new Spinner[]{editor.findViewById(R.id.spinnerCountries), editor.findViewById(R.id.spinnerGenders),
                editor.findViewById(R.id.spinnerRegions), editor.findViewById(R.id.spinnerStaffCounts),
                editor.findViewById(R.id.spinnerInfluences)};
    }

    /**
     * Only the latest dialog is checked, so any dialog shown after the expected one hides it; the
     * cast fails if the latest is not a MaterialDialog.
     */
    private static void assertDialog(String title, String content) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, dialog.getTitleView().getText().toString());
        assertEquals(content, dialog.getContentView().getText().toString());
    }

    private List<String> supportRequests() {
        List<String> list = new ArrayList<>();
        // The database is per user and is named from the current profile's user guid, so this
        // reads the signed-in user's queue; the helper is closed after every call.
        DranomexDatabaseOpenHelper db = new DranomexDatabaseOpenHelper(host.app, UserProfile.getInstance().getUserGuid());
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT message FROM support_request", null)) {
            while (c.moveToNext()) list.add(c.getString(0));
        } finally {
            db.close();
        }
        return list;
    }
}
