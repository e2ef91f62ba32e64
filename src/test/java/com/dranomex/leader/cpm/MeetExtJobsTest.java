/*
 * The meeting screen's jobs (issue 7): signed in on the login screen against the stand-in backend,
 * a card tapped in MeetsActivity opens MeetExtActivity, its buttons are clicked, and the service's
 * UPLOAD_DATA reaches the server. The camera and the file picker are other programs: the test
 * hands back their results as they would.
 */
package com.dranomex.leader.cpm;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.cpm.dialogs.AddParticipantDialog;
import com.dranomex.leader.cpm.dialogs.ShowImageDialog;
import com.dranomex.leader.cpm.fragments.MeetCardRecycleViewAdapter;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.providers.ManagerMeetExtProvider;
import com.dranomex.leader.cpm.providers.Profile;
import com.dranomex.leader.cpm.providers.ProfileProvider;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.userProfile.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh AppHost, signs in through the login screen, taps a meeting card and
 * drives MeetExtActivity with clicks. Results from other apps, the camera and the file picker, are
 * fed back with receiveResult. Native graphics mode lets Bitmap and BitmapFactory really encode
 * and decode, which the photo test needs to measure the uploaded JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetExtJobsTest {
    /**
     * Created in setUp and stopped in tearDown, so no backend data or app state carries from one
     * test to the next.
     */
    private AppHost host;
    /**
     * The meetings list that the last open() signed into. It is kept because completing a meeting
     * is checked on this list after the meeting screen has changed the status.
     */
    private MeetsActivity meets;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so what AppHost started is released each
        // time.
        host.stop();
    }

    @Test
    public void openingAMeetingShowsItsVisitorAndHistory() {
        // Meeting 1 of this account starts with two history entries, a text comment and a picture,
        // in that order.
        MeetExtActivity screen = open("ivan@example.com", "ivan123", 1);

        assertEquals("Сергей Павлович Кузнецов", text(screen, R.id.meetExtTitleTextView));
        assertEquals("Главный инженер", text(screen, R.id.meetExtSubTitleTextView));
        assertEquals("ООО Стройресурс", text(screen, R.id.meetExtCompanyTextView));
        // The entries load after the screen opens, so history() waits for exactly two rows before
        // any row is read.
        RecyclerView history = history(screen, 2);
        assertEquals("Интересуется линией упаковки, просит коммерческое предложение.", text(history.getChildAt(0), R.id.email_text_view));
        assertEquals("01.12.26 11:29", text(history.getChildAt(0), R.id.meetExtDate));
        // The second entry is a picture, so its row has an image view where the first has text.
        assertNotNull(history.getChildAt(1).findViewById(R.id.imageView));
        assertEquals("01.12.26 11:34", text(history.getChildAt(1), R.id.meetExtDate));

        // A meeting id that no local meeting has makes the activity finish itself instead of
        // showing an empty screen.
        MeetExtActivity unknown = host.start(new Intent(host.app, MeetExtActivity.class).putExtra("INTERNAL_MEET_ID", 999L));
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void aCommentIsStoredShownAndSent() {
        // Meeting 4 of this account has no history yet, so the new comment will be the only row.
        MeetExtActivity screen = open("anna@example.com", "anna123", 4);

        // The first click opens the main button's action buttons, which the other tests then tap;
        // a second click on the same button brings up the comment dialog.
        screen.findViewById(R.id.mainFloatingActionButton).performClick();
        screen.findViewById(R.id.mainFloatingActionButton).performClick();
        // getLatestDialog returns the most recently shown dialog, which here is the comment input.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // an empty comment cannot be confirmed
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("Wants the price list");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The comment is asserted in the history before the backend is checked; the upload is
        // awaited separately below.
        assertEquals("Wants the price list", text(history(screen, 1).getChildAt(0), R.id.email_text_view));
        // waitFor polls until the backend holds one entry for meeting 4; the label only describes
        // what is awaited.
        host.waitFor("add_meet_ext", () -> host.backend.exts(4).size() == 1);
        Store.Ext sent = host.backend.exts(4).get(0);
        // A comment reaches the backend as type 5, where the photo test expects 1 and the file
        // test 2.
        assertEquals(5, sent.type);
        assertEquals("Wants the price list", sent.msg);
    }

    @Test
    public void aPhotoShowsAsATileAndIsUploaded() throws Exception {
        // The camera activity has to exist before the screen asks for a capture, or
        // ACTION_IMAGE_CAPTURE would not resolve.
        installCamera();
        MeetExtActivity screen = open("ivan@example.com", "ivan123", 2);

        screen.findViewById(R.id.mainFloatingActionButton).performClick();
        screen.findViewById(R.id.takeAPhotoFloatingActionButton).performClick();
        // The first tap only requests the CAMERA permission; the capture intent comes from a
        // second tap after the permission is granted.
        assertNotNull("asks for the camera first", started("android.content.pm.action.REQUEST_PERMISSIONS"));
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.takeAPhotoFloatingActionButton).performClick();
        Intent photoRequest = started(MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera writes the picture where the FileProvider uri points (external-cache-path ".")
        Uri output = photoRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(host.app.getExternalCacheDir(), output.getLastPathSegment());
        // Worked size: halving 3200x2400 gives 1600x1200, then 800x600. Only 1600x1200 keeps both
        // sides at or above 1024, so that is the size the upload must have.
        Bitmap photo = Bitmap.createBitmap(3200, 2400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent is passed: the screen has to read the photo from the EXTRA_OUTPUT file it
        // chose itself.
        shadowOf(screen).receiveResult(photoRequest, Activity.RESULT_OK, null);

        assertNotNull(history(screen, 1).getChildAt(0).findViewById(R.id.imageView));
        // The wait covers both the backend entry and a positive api id on the local row, so the
        // stored record is read only after the upload has updated it.
        host.waitFor("the upload", () -> host.backend.exts(2).size() == 1 && localExts(screen).get(0).getApiMeetExtId() > 0);
        Store.Ext sent = host.backend.exts(2).get(0);
        assertEquals(1, sent.type);
        byte[] jpeg = host.backend.file(sent.filepath);
        // FF D8 is the JPEG start-of-image marker, so the backend received a JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // shrunk to the largest halving that still covers 1024x1024
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in; no pixels are
        // decoded.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
        assertEquals(1600, size.outWidth);
        assertEquals(1200, size.outHeight);
        // the local copy is gone, so the tile loads the server's
        ManagerMeetExt stored = localExts(screen).get(0);
        // After the upload, the local record holds the server's path, and its url is the backend
        // url, a slash, then that path.
        assertEquals(sent.filepath, stored.getFilePath());
        assertEquals(host.backend.url() + "/" + sent.filepath, stored.getFileUrl());
        assertFalse(file.exists());
    }

    @Test
    public void aPhotoIsAttachedWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        installCamera();
        // Granting the permission first makes the first tap on the photo button go straight to the
        // camera.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // open() runs the sign-in and the card tap; its intent then builds a second
        // MeetExtActivity owned by a controller, because only a controller can recreate the
        // screen.
        ActivityController<MeetExtActivity> screen = Robolectric.buildActivity(MeetExtActivity.class,
                open("ivan@example.com", "ivan123", 2).getIntent()).setup();

        screen.get().findViewById(R.id.mainFloatingActionButton).performClick();
        screen.get().findViewById(R.id.takeAPhotoFloatingActionButton).performClick();
        Intent photoRequest = started(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(host.app.getExternalCacheDir(), ((Uri) photoRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // the system recreates the screen while the camera app is in front
        screen.recreate();
        // After recreate, screen.get() is the new instance. The result lands there, and the check
        // below needs the output path chosen before recreation to have survived it.
        shadowOf(screen.get()).receiveResult(photoRequest, Activity.RESULT_OK, null);

        assertEquals(file.getAbsolutePath(), localExts(screen.get()).get(0).getFilePath());
    }

    @Test
    public void aChosenFileShowsAsALinkAndIsUploaded() throws Exception {
        MeetExtActivity screen = open("ivan@example.com", "ivan123", 1);

        // The bytes go into a cache file, which attachFile hands back as a content uri the way a
        // picker would.
        byte[] content = "%PDF-1.4 price list".getBytes(StandardCharsets.UTF_8);
        attachFile(screen, "price-list.pdf", content);

        // Meeting 1 already has two entries, so the chosen file becomes the third row, at index 2.
        RecyclerView history = history(screen, 3);
        assertEquals("price-list.pdf", text(history.getChildAt(2), R.id.email_text_view));
        // The backend count goes from the two existing entries to three.
        host.waitFor("the upload", () -> host.backend.exts(1).size() == 3);
        Store.Ext sent = host.backend.exts(1).get(2);
        // A file is sent as type 2 with its display name as the message, and the stored bytes must
        // equal the chosen ones.
        assertEquals(2, sent.type);
        assertEquals("price-list.pdf", sent.msg);
        assertArrayEquals(content, host.backend.file(sent.filepath));
    }

    @Test
    public void completingAMeetingSendsItsStatusAndArchivesIt() {
        MeetExtActivity screen = open("ivan@example.com", "ivan123", 2);

        screen.findViewById(R.id.mainFloatingActionButton).performClick();
        screen.findViewById(R.id.changeStatusFloatingActionButton).performClick();
        MaterialDialog statuses = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The status list fills in after the dialog opens, so the test waits for all three rows
        // before it picks the third.
        host.waitFor("the statuses", () -> statuses.getRecyclerView().getChildCount() == 3);
        View completed = statuses.getRecyclerView().getChildAt(2);
        assertEquals("Завершена", text(completed, R.id.md_title));
        // Picking a status opens a second dialog for a message, which is sent along with the
        // status.
        completed.performClick();
        MaterialDialog comment = (MaterialDialog) ShadowDialog.getLatestDialog();
        comment.getInputEditText().setText("Contract signed");
        comment.getActionButton(DialogAction.POSITIVE).performClick();

        // Both the new status and its message have to reach the backend's record of meeting 2.
        host.waitFor("set_meet_status", () -> meet("ivan@example.com", 2).status_id == 3);
        assertEquals("Contract signed", meet("ivan@example.com", 2).status_message);
        // The list from open() must drop the card; a second MeetsActivity in archive mode must
        // show it with the completed status.
        RecyclerView list = meets.findViewById(R.id.recyclerView);
        host.waitFor("the card to leave the list", () -> card(list, 2) == null);
        // Setting ARCHIVE_MODE_KEY to true opens the list in archive mode.
        MeetsActivity archive = host.start(new Intent(host.app, MeetsActivity.class).putExtra(MeetsActivity.ARCHIVE_MODE_KEY, true));
        RecyclerView archived = archive.findViewById(R.id.recyclerView);
        host.waitFor("the archived card", () -> card(archived, 2) != null);
        assertEquals("Завершена", card(archived, 2).mMeetStatus.getText().toString());
    }

    @Test
    public void anotherParticipantIsSentAndNotedInTheHistory() {
        MeetExtActivity screen = open("anna@example.com", "anna123", 4);

        screen.findViewById(R.id.mainFloatingActionButton).performClick();
        screen.findViewById(R.id.addParticipantFloatingActionButton).performClick();
        // The condition is always true, so waitFor returns after one check, before the fragment is
        // looked up by its tag.
        host.waitFor("the dialog", () -> true);
        AddParticipantDialog fragment = (AddParticipantDialog) screen.getSupportFragmentManager().findFragmentByTag("add_participant_dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // Confirming with the required fields empty keeps the dialog open, marks the last name
        // with an error and saves no profile.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("required fields missing: the dialog stays", dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.lastnameEditText)).getError());
        assertEquals(0, profiles(screen).size());

        ((EditText) dialog.findViewById(R.id.emailEditText)).setText("p.sidorov@example.com");
        ((EditText) dialog.findViewById(R.id.lastnameEditText)).setText("Sidorov");
        ((EditText) dialog.findViewById(R.id.firstnameEditText)).setText("Petr");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The saved profile's card key, together with 1, is what the backend's cart lookup uses
        // below.
        String cardKey = profiles(screen).get(0).getCardKey();

        String message = text(history(screen, 1).getChildAt(0), R.id.email_text_view);
        // The history entry names the new participant by e-mail and last name.
        assertTrue(message, message.contains("p.sidorov@example.com") && message.contains("Sidorov"));
        // Both the participant's cart and a history entry for meeting 4 must reach the backend.
        host.waitFor("add_cart", () -> host.backend.cart(1, cardKey) != null && host.backend.exts(4).size() == 1);
        assertEquals("p.sidorov@example.com", host.backend.cart(1, cardKey).email);
        assertEquals("Sidorov", host.backend.cart(1, cardKey).lastname);
    }

    @Test
    public void tappingAnAttachmentShowsThePictureOrOpensTheFile() throws Exception {
        MeetExtActivity screen = open("ivan@example.com", "ivan123", 1);

        // Meeting 1's second entry is the picture; tapping its tile opens ShowImageDialog under
        // the tag "addMessageDialog".
        history(screen, 2).getChildAt(1).findViewById(R.id.imageView).performClick();
        host.waitFor("the picture", () -> screen.getSupportFragmentManager().findFragmentByTag("addMessageDialog") != null);
        ShowImageDialog picture = (ShowImageDialog) screen.getSupportFragmentManager().findFragmentByTag("addMessageDialog");
        // The dialog's arguments carry the local id of the tapped entry.
        assertEquals(localExts(screen).get(1).getInternalMeetExtId(), picture.getArguments().getLong("meet_ext_local_id"));
        assertTrue(picture.getDialog().isShowing());
        ImageView large = picture.getDialog().findViewById(R.id.imageView);
        // Picasso batches its results on the clock, which only the test moves here
        host.waitFor("the server's 64 px picture instead of the 96 px placeholder", () -> {
            // Each poll moves the main looper clock 250 ms, so the batched image result can be
            // delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return large.getDrawable().getIntrinsicWidth() == 64;
        });
        picture.dismiss();

        attachFile(screen, "offer.txt", "offer".getBytes(StandardCharsets.UTF_8));
        // IN_PROGRESS is read with true as its default, so a missing flag counts as still busy;
        // the tap below waits until the service has fully finished.
        host.waitFor("the upload", () -> localExts(screen).get(2).getApiMeetExtId() > 0 && !PreferenceManager
                .getDefaultSharedPreferences(host.app).getBoolean(ServiceDranomexApi.IN_PROGRESS, true));
        history(screen, 3).getChildAt(2).findViewById(R.id.email_text_view).performClick();
        // Tapping the file entry's text must start ACTION_VIEW on the file's server url, not on
        // the local copy.
        Intent view = started(Intent.ACTION_VIEW);
        assertEquals(host.backend.url() + "/" + host.backend.exts(1).get(2).filepath, view.getDataString());
    }

    // Helpers

    /** Signs in on the login screen, waits for the first sync and taps the meeting's card. */
    private MeetExtActivity open(String email, String password, long meetId) {
        // host.signIn goes through the login screen and returns the screen it leads to, here the
        // meetings list.
        meets = (MeetsActivity) host.signIn(email, password);
        RecyclerView list = meets.findViewById(R.id.recyclerView);
        // The card only appears after the first sync fills the list.
        host.waitFor("the card", () -> card(list, meetId) != null);
        card(list, meetId).itemView.performClick();
        // host.next() returns the activity that the card tap started.
        return (MeetExtActivity) host.next();
    }

    private static MeetCardRecycleViewAdapter.ViewHolder card(RecyclerView list, long meetId) {
        // Only the rows currently laid out are searched; null means the card is not bound yet, and
        // the waits above keep polling until it is.
        for (int i = 0; i < list.getChildCount(); i++) {
            MeetCardRecycleViewAdapter.ViewHolder holder = (MeetCardRecycleViewAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.mMeetCard.getId() == meetId) return holder;
        }
        return null;
    }

    /** The meeting screen's history once it shows that many entries. */
    private RecyclerView history(MeetExtActivity screen, int count) {
        RecyclerView history = screen.findViewById(R.id.recyclerView);
        // An exact count is awaited, so a row still loading, or one too many, keeps the wait
        // going.
        host.waitFor(count + " history entries", () -> history.getChildCount() == count);
        return history;
    }

    /** A camera app on the device, so that ACTION_IMAGE_CAPTURE resolves. */
    private void installCamera() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // The activity is registered only if it is missing, so repeated calls leave the package
        // manager as it was.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter needs CATEGORY_DEFAULT for an implicit start with that action to match it.
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** The next activity the app asked for with that action; the others are passed over. */
    private Intent started(String action) {
        // getNextStartedActivity removes each intent it returns, so skipped intents are gone and
        // later calls see only later starts. null means no started intent had the action.
        for (Intent i; (i = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    /** Chooses a file in the system picker, which hands back a content uri (here the app's FileProvider's). */
    private void attachFile(MeetExtActivity screen, String name, byte[] content) throws Exception {
        screen.findViewById(R.id.mainFloatingActionButton).performClick();
        screen.findViewById(R.id.attachFloatingActionButton).performClick();
        // The picker intent is found first so the result can be handed back for that very request.
        Intent picker = started(Intent.ACTION_GET_CONTENT);
        File document = new File(host.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(document)) {
            out.write(content);
        }
        // The data uri comes from FileProvider under the authority
        // "com.dranomex.leader.cpm.provider", pointing at the file just written.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(host.app, "com.dranomex.leader.cpm.provider", document)));
    }

    private Store.Meet meet(String email, long id) {
        // null when the account has no meeting with that id on the backend.
        for (Store.Meet m : host.backend.meets(email)) if (m.id == id) return m;
        return null;
    }

    private ArrayList<ManagerMeetExt> localExts(MeetExtActivity screen) {
        // The database is named by the signed-in user's guid; each call opens it afresh and closes
        // it, so it reads the rows as they are now.
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(host.app, UserProfile.getInstance().getUserGuid()).getReadableDatabase();
        try {
            // The meeting id is read from the screen's own intent, defaulting to 0 when the extra
            // is missing.
            return new ManagerMeetExtProvider(db, "en").selectActualByInternalMeetId(screen.getIntent().getLongExtra("INTERNAL_MEET_ID", 0));
        } finally {
            db.close();
        }
    }

    private ArrayList<Profile> profiles(MeetExtActivity screen) {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(host.app, UserProfile.getInstance().getUserGuid()).getReadableDatabase();
        try {
            // Returns every locally stored profile, which the participant test expects to be empty
            // before a valid confirm.
            return new ProfileProvider(db, "en").selectAllProfiles();
        } finally {
            db.close();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
