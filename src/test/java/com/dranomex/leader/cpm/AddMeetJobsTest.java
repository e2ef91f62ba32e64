/*
 * Adding a meeting from MeetsActivity's add button: from a badge code (ReadQRActivity with its
 * camera, Robolectric's camera shadow standing for the device), from a business-card photo (the
 * camera app is another program: the test hands its result back, having written a JPEG where the
 * app asked), from typed details (AddParticipantDialog), and the visitor's card (CartDetailsDialog).
 * Each job runs against the stand-in backend and is checked there.
 */
package com.dranomex.leader.cpm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranomex.leader.cpm.fragments.MeetCardsListFragment;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.CodeUserProfileProvider;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetExtProvider;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new AppHost, which clears AuxManager and FileProvider state, creates the
 * manifest's content providers, counts AsyncTasks and starts a new backend. Tests then press views
 * and wait through idle, sync or host.waitFor until the main looper, started services and
 * background tasks have caught up, and only then assert on the screen or the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMeetJobsTest {
    /**
     * Rebuilt in setUp and its backend stopped in tearDown, so each test starts from its own
     * server data and settings.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Registers one back-facing camera at id 0 with Robolectric's camera shadow, so the
        // scanner in ReadQRActivity has a camera to open and preview.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        // Stops the backend that this test's AppHost started.
        host.stop();
    }

    @Test
    public void badgeCodeOpensTheVisitorsMeetingAndTheServerHoldsItOnce() throws Exception {
        // signIn returns only after the first sync has ended and the app's AsyncTasks are done.
        // The cast lets the test reach the screen's fragment manager.
        FragmentActivity meets = (FragmentActivity) host.signIn("anna@example.com", "anna123");
        // the meetings screen asks for the camera when it opens; the user allows it
        assertEquals(Manifest.permission.CAMERA, shadowOf(meets).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted after the request has been checked, matching the user's
        // answer; the reader built below opens the camera under this grant.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric only records the activity this click starts; nothing runs until the test
        // builds it.
        openAddMeetDialog(meets).findViewById(R.id.read_qr_button).performClick();

        // The recorded intent is kept because receiveResult below uses it to find the request it
        // answers.
        Intent scan = shadowOf(host.app).getNextStartedActivity();
        ReadQRActivity reader = Robolectric.buildActivity(ReadQRActivity.class, scan).setup().get();
        // showToCamera returns when the reader finishes or shows a toast; finishing is expected
        // here because the code is accepted.
        showToCamera(reader, "4601001");
        assertTrue(reader.isFinishing());
        // Hands the reader's result code and intent to the meetings screen's onActivityResult,
        // matched to the request through the scan intent.
        shadowOf(meets).receiveResult(scan, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        idle();
        // next() starts the newest activity the app asked for, which is the meeting screen, and
        // runs the services it started.
        Activity meet = host.next();
        // The title is polled rather than read once: waitFor keeps running the looper and the
        // started services until the name appears, failing after 20 seconds.
        host.waitFor("the visitor's name", () -> "Сергей Павлович Кузнецов".equals(text(meet, R.id.meetExtTitleTextView)));
        assertEquals("Главный инженер", text(meet, R.id.meetExtSubTitleTextView));
        assertEquals("ООО Стройресурс", text(meet, R.id.meetExtCompanyTextView));

        // the next sync sends nothing again: the meeting (cart_guid = badge code-exposition) is on the server once
        sync(() -> ((MeetCardsListFragment) meets.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainerFrameLayout)).onRefresh(), "UPDATE_DATA");
        // Collects the cart_guid of each meeting the backend lists for the account, in the order
        // it returns them.
        List<String> guids = new ArrayList<>();
        for (Store.Meet m : host.backend.meets("anna@example.com")) guids.add(m.cart_guid);
        // The list must be exactly these two guids, so a second upload of the scanned meeting
        // would make it longer and fail the test.
        assertEquals(Arrays.asList("4601003-1", "4601001-1"), guids);
    }

    @Test
    public void badgeReaderTakesATypedCodeRefusesALongOneAndCancels() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // Built without an intent and used alone: only its result code and result intent are
        // checked.
        ReadQRActivity reader = Robolectric.buildActivity(ReadQRActivity.class).setup().get();
        reader.findViewById(R.id.inputBarcodeButton).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found by type, as the first EditText in a depth-first walk of the
        // window's view tree.
        find(input.getWindow().getDecorView(), EditText.class).setText("4601002");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread work so the positive button's handling has set the result and
        // called finish before the checks.
        idle();
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        // The typed code comes back unchanged in the "barcode" extra.
        assertEquals("4601002", shadowOf(reader).getResultIntent().getStringExtra("barcode"));

        // A new reader for each case, since the previous one has finished.
        reader = Robolectric.buildActivity(ReadQRActivity.class).setup().get();
        // A code holding a URL is refused: the reader shows not_supported_barcode and stays open.
        showToCamera(reader, "https://promexpo.example.com/badge/4601002?session=A7");
        assertEquals(reader.getString(R.string.not_supported_barcode), ShadowToast.getTextOfLatestToast());
        assertFalse(reader.isFinishing());
        // and reads on: the next code is returned
        ShadowToast.reset();
        // The toast from the refused code was reset just before; otherwise showToCamera's wait
        // would end at once on the old toast, before this code is read.
        showToCamera(reader, "4601003");
        assertEquals("4601003", shadowOf(reader).getResultIntent().getStringExtra("barcode"));

        // Cancelling gives RESULT_CANCELED with no result intent.
        reader = Robolectric.buildActivity(ReadQRActivity.class).setup().get();
        reader.findViewById(R.id.cancel_button).performClick();
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).getResultCode());
        assertNull(shadowOf(reader).getResultIntent());
    }

    /**
     * Native graphics mode gives real Bitmap pixels, encoding and decoding, which the JPEG written
     * below and the decode of the uploaded bytes both need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void businessCardPhotoMakesAMeetingInProcessingWithThePhoto() throws Exception {
        FragmentActivity meets = (FragmentActivity) host.signIn("ivan@example.com", "ivan123");
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // Without a resolvable handler for ACTION_IMAGE_CAPTURE the take-a-photo path would have
        // no camera app to start.
        installCameraApp();
        openAddMeetDialog(meets).findViewById(R.id.take_a_photo_button).performClick();

        // the camera app writes its JPEG to the file behind the uri and answers OK
        Intent capture = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 1600 by 1200 bitmap of one colour; its content does not matter, only that it is a
        // valid JPEG.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 180, 40));
        // the uri's "photos" root is the external cache (res/xml/file_paths.xml)
        File file = new File(host.app.getExternalCacheDir(), ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        assertTrue(file.exists());
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // One-element array so the lambda can hand the started screen back, since lambdas may
        // capture only effectively final locals.
        Activity[] meetScreen = new Activity[1];
        sync(() -> {
            // The camera app answers with no data intent; the photo reaches the app only through
            // the file named in EXTRA_OUTPUT.
            shadowOf(meets).receiveResult(capture, Activity.RESULT_OK, null);
            idle();
            meetScreen[0] = host.next();
        }, "UPLOAD_DATA");

        // The guid pattern is the device key, a dash, twelve digits, a dash and 1; for a key K,
        // "K-123456789012-1" matches.
        String key = AuxManager.getInstance(host.app).getDeviceKey() + "-\\d{12}-1";
        // The last meeting the backend lists for the account is taken as the one just uploaded;
        // last() throws on an empty list.
        Store.Meet meet = last(host.backend.meets("ivan@example.com"));
        // The guid is passed as the message so a failed match shows it.
        assertTrue(meet.cart_guid, meet.cart_guid.matches(key));
        Store.Cart cart = host.backend.cart(1, meet.cart_guid);
        // Before the card is processed, the cart carries the in_processing text as its last name
        // and "-" as its e-mail.
        assertEquals(meets.getString(R.string.in_processing), cart.lastname);
        assertEquals("-", cart.email);
        // The meeting's first ext has type 1, and its filepath names the file the backend
        // received.
        Store.Ext ext = host.backend.exts(meet.id).get(0);
        assertEquals(1, ext.type);
        byte[] uploaded = host.backend.file(ext.filepath);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the upload starts as a JPEG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(uploaded, 2));
        // Decoding the whole array checks more than the header: the upload must be a complete
        // image.
        assertNotNull(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length));

        // the list shows it in processing; its history shows the photo
        RecyclerView list = meets.findViewById(R.id.recyclerView);
        assertTrue(texts(list).contains(meets.getString(R.string.in_processing)));
        // The meeting screen's history holds exactly one item, and that item has an image view.
        RecyclerView items = meetScreen[0].findViewById(R.id.recyclerView);
        assertEquals(1, items.getAdapter().getItemCount());
        assertNotNull(items.getChildAt(0).findViewById(R.id.imageView));
    }

    @Test
    public void aCardPhotoTakenWhileTheScreenIsRecreatedKeepsItsExpositionAndFile() {
        host.signIn("ivan@example.com", "ivan123");
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        installCameraApp();
        // A separate MeetsActivity is built through a controller because only a controller can
        // recreate it.
        ActivityController<MeetsActivity> meets = Robolectric.buildActivity(MeetsActivity.class).setup();
        openAddMeetDialog(meets.get()).findViewById(R.id.take_a_photo_button).performClick();
        Intent capture = shadowOf(host.app).getNextStartedActivity();
        // The output path is worked out before recreation so the stored ext can be compared with
        // it afterwards.
        File file = new File(host.app.getExternalCacheDir(), ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());

        // the system recreates the screen while the camera app is in front
        meets.recreate();
        // The result goes to the new instance from meets.get(); the exposition and file checked
        // below must have been kept across recreate for these checks to pass.
        shadowOf(meets.get()).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // The meeting id comes from the extra of the activity the app started next; 0 if the extra
        // is absent.
        long id = shadowOf(host.app).getNextStartedActivity().getLongExtra("INTERNAL_MEET_ID", 0);
        // Opens the signed-in user's database directly, named by the guid UserProfile holds.
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(host.app, UserProfile.getInstance().getUserGuid()).getReadableDatabase();
        assertEquals(1, new ManagerMeetProvider(db).selectByInternalId(id).getExpositionId());
        // The stored ext must point at the very file the camera app wrote.
        assertEquals(file.getAbsolutePath(), new ManagerMeetExtProvider(db, "en").selectActualByInternalMeetId(id).get(0).getFilePath());
        db.close();
    }

    @Test
    public void typedDetailsMakeAMeetingAndTheServerHoldsEachField() throws Exception {
        FragmentActivity meets = (FragmentActivity) host.signIn("ivan@example.com", "ivan123");
        // Add button, then create_new_meeting_button, then the add_participant_dialog form.
        AlertDialog form = openParticipantForm(meets);
        fill(form, R.id.emailEditText, "l.sokolova@vector.example.com");
        fill(form, R.id.lastnameEditText, "Соколова");
        fill(form, R.id.firstnameEditText, "Людмила");
        fill(form, R.id.secondnameEditText, "Игоревна");
        fill(form, R.id.companyEditText, "ООО \"Вектор\"");
        fill(form, R.id.postEditText, "Технолог");
        fill(form, R.id.mobilePhoneEditText, "+7 903 555-10-20");
        fill(form, R.id.workPhoneEditText, "+7 495 555-10-21");
        fill(form, R.id.cityEditText, "Тверь");
        fill(form, R.id.corporateEditText, "info@vector.example.com");
        fill(form, R.id.websiteEditText, "vector.example.com");
        // The assertions inside the action run before sync starts waiting for the UPLOAD_DATA
        // finish broadcast.
        sync(() -> {
            form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Activity meet = host.next();
            // The title shows the first name, middle name and last name in that order.
            assertEquals("Людмила Игоревна Соколова", text(meet, R.id.meetExtTitleTextView));
            assertEquals("ООО \"Вектор\"", text(meet, R.id.meetExtCompanyTextView));
        }, "UPLOAD_DATA");

        Store.Meet meet = last(host.backend.meets("ivan@example.com"));
        // The same guid pattern as the photo path: typed meetings are keyed by this device too.
        assertTrue(meet.cart_guid, meet.cart_guid.matches(AuxManager.getInstance(host.app).getDeviceKey() + "-\\d{12}-1"));
        Store.Cart cart = host.backend.cart(1, meet.cart_guid);
        // The order maps each form field to its cart column: the corporate field to email_biz and
        // the work phone to phone.
        assertEquals(Arrays.asList("l.sokolova@vector.example.com", "Соколова", "Людмила", "Игоревна", "ООО \"Вектор\"", "Технолог",
                "+7 903 555-10-20", "+7 495 555-10-21", "Тверь", "info@vector.example.com", "vector.example.com"),
                Arrays.asList(cart.email, cart.lastname, cart.firstname, cart.secondname, cart.company, cart.post,
                        cart.mobilephone, cart.phone, cart.city, cart.email_biz, cart.website));
    }

    @Test
    public void typedDetailsFormMarksMissingFieldsAndAMalformedEmail() throws Exception {
        FragmentActivity meets = (FragmentActivity) host.signIn("ivan@example.com", "ivan123");
        AlertDialog form = openParticipantForm(meets);
        // Submitting the empty form triggers every check at once.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(meets.getString(R.string.add_user_fill_in_required_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(meets.getString(R.string.required_field), error(form, R.id.lastnameEditText));
        assertEquals(meets.getString(R.string.required_field), error(form, R.id.firstnameEditText));
        // an empty e-mail fails both checks; the e-mail one is the error that stays
        assertEquals(meets.getString(R.string.check_email), error(form, R.id.emailEditText));

        fill(form, R.id.lastnameEditText, "Соколова");
        fill(form, R.id.firstnameEditText, "Людмила");
        fill(form, R.id.emailEditText, "l.sokolova at vector");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(meets.getString(R.string.check_email), error(form, R.id.emailEditText));
        // Once filled, the last name's error is cleared, so errors are set afresh on each submit.
        assertNull(error(form, R.id.lastnameEditText));
        // The form stays open while any check fails.
        assertTrue(form.isShowing());
        // The backend lists three meetings for the account after both failed submits, so neither
        // submit created a meeting there.
        assertEquals(3, host.backend.meets("ivan@example.com").size());
    }

    @Test
    public void visitorsCardShowsNameLinksAndLabelledFields() {
        FragmentActivity meets = (FragmentActivity) host.signIn("ivan@example.com", "ivan123");
        RecyclerView list = meets.findViewById(R.id.recyclerView);
        View card = null;
        // If no row shows the name, card stays null and the click throws, failing the test; if
        // several do, the last one is used.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Сергей Павлович Кузнецов")) card = list.getChildAt(i);
        }
        card.performClick();
        FragmentActivity meet = (FragmentActivity) host.next();
        // Opens the info menu item, which shows the cart details dialog fragment; idle lets the
        // fragment transaction run.
        shadowOf(meet).clickMenuItem(R.id.action_info);
        idle();
        Dialog dialog = ((DialogFragment) meet.getSupportFragmentManager().findFragmentByTag("cart_details_dialog")).getDialog();
        // The dialog's rows are the direct children of this layout.
        LinearLayout rows = dialog.findViewById(R.id.linearLayout);

        // The first three rows are the name, the post and the company, in that order.
        assertEquals(Arrays.asList("Сергей Павлович Кузнецов", "Главный инженер", "ООО Стройресурс"),
                Arrays.asList(rowText(rows, 0), rowText(rows, 1), rowText(rows, 2)));
        String[][] links = {{"kuznetsov@stroyresurs.example.com", "mailto:kuznetsov@stroyresurs.example.com"},
                {"+7 901 000-00-01", "tel://+7 901 000-00-01"}, {"stroyresurs.example.com", "http://stroyresurs.example.com"}};
        for (String[] link : links) {
            TextView row = row(rows, link[0]);
            // getCompoundDrawables returns left, top, right, bottom, so index 0 is the icon drawn
            // at the left of the row.
            assertNotNull(link[0], row.getCompoundDrawables()[0]);
            // The first URLSpan over the whole text must hold the expected URL.
            assertEquals(link[1], ((Spanned) row.getText()).getSpans(0, row.length(), URLSpan.class)[0].getURL());
        }
        // The country row has an icon too but carries no link check.
        assertNotNull(row(rows, "Россия").getCompoundDrawables()[0]);
        // The city is shown as an editable field, with its label taken from the hint.
        TextInputEditText city = find(rows, TextInputEditText.class);
        assertEquals("Тула", city.getText().toString());
        assertEquals("City", city.getHint().toString());
    }

    // The rules the jobs rest on (the card key and cart_guid of each path are checked in its job)

    @Test
    public void aCodeSeenAgainReusesItsMeetingAndRestoresIt() {
        // Created but not started, this activity serves only as the context and string source for
        // createNewLocalMeetOrUseExisting.
        Activity activity = Robolectric.buildActivity(StartActivity.class).get();
        // Here the database is named by the login, not by the UserProfile guid used in the
        // recreation test.
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(host.app, "ivan@example.com").getWritableDatabase();
        ManagerMeetProvider meets = new ManagerMeetProvider(db);
        ManagerMeet first = MeetsActivity.createNewLocalMeetOrUseExisting(db, activity, 1, 10, "4601002-1", null);
        // Trashing and storing the first meeting lets the test check that meeting the same code
        // again restores it.
        first.setTrash(1L);
        meets.replace(first);

        String card = "{\"RECORDITEMS\":{\"firstname\":\"Maria\",\"lastname\":\"Weber\"},\"FIELDNAMES\":{}}";
        // Same guid with a card JSON: the existing row must be reused, its trash cleared and the
        // card's profile stored.
        ManagerMeet again = MeetsActivity.createNewLocalMeetOrUseExisting(db, activity, 1, 10, "4601002-1", card);
        // A different guid must create a second row.
        ManagerMeet other = MeetsActivity.createNewLocalMeetOrUseExisting(db, activity, 1, 10, "4601003-1", null);

        assertEquals(first.getInternalId(), again.getInternalId());
        assertTrue(other.getInternalId() != first.getInternalId());
        // Exactly two rows, so the repeated guid added none.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "ManagerMeets"));
        ManagerMeet stored = meets.selectByInternalId(first.getInternalId());
        assertEquals(0, stored.getTrash());
        assertTrue(stored.isCreatedLocal());
        assertEquals(activity.getString(R.string.meet_status_just_created), stored.getStatus());
        // The full name is built as first name then last name from the card's RECORDITEMS.
        assertEquals("Maria Weber", new CodeUserProfileProvider(db, "en").select("4601002-1", 1).getFullName());
        db.close();
    }


    // The person's and the other programs' part

    /** Opens the add-meeting dialog with MeetsActivity's add button. */
    private Dialog openAddMeetDialog(FragmentActivity meets) {
        meets.findViewById(R.id.addMeetFloatingActionButton).performClick();
        // Lets the dialog fragment's transaction commit so it can be found by its tag.
        idle();
        return ((DialogFragment) meets.getSupportFragmentManager().findFragmentByTag("add_expo_meet_dialog")).getDialog();
    }

    private AlertDialog openParticipantForm(FragmentActivity meets) {
        openAddMeetDialog(meets).findViewById(R.id.create_new_meeting_button).performClick();
        idle();
        // The add dialog's button opens the form as a separate dialog fragment, found by its own
        // tag.
        return (AlertDialog) ((DialogFragment) meets.getSupportFragmentManager().findFragmentByTag("add_participant_dialog")).getDialog();
    }

    /**
     * Holds a QR code showing the text before the reader's camera: the system gives the preview
     * its surface, and the camera (Robolectric's shadow) delivers frames until the reader finishes
     * or shows a message.
     */
    private void showToCamera(ReadQRActivity reader, String text) throws Exception {
        BarcodeView view = reader.findViewById(R.id.barcode_scanner);
        // The preview surface is the first TextureView inside the scanner view.
        TextureView preview = find(view, TextureView.class);
        SurfaceTexture surface = new SurfaceTexture(0);
        // Sets the texture and calls the view's listener itself, in place of the system callback
        // that lets the scanner start its preview.
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, preview.getWidth(), preview.getHeight());
        // getCameraManager is private in CameraInstance, so it is called through reflection to
        // reach the camera it opened.
        Method manager = CameraInstance.class.getDeclaredMethod("getCameraManager");
        manager.setAccessible(true);
        CameraManager camera = (CameraManager) manager.invoke(view.getCameraInstance());
        // Waits until the camera is open and previewing, because frames can only be delivered to a
        // running preview.
        host.waitFor("the camera preview", () -> camera.getCamera() != null && shadowOf(camera.getCamera()).isPreviewing());
        byte[] frame = frame(camera.getNaturalPreviewSize().width, camera.getNaturalPreviewSize().height, text);
        // The same frame is fed on every poll until the reader finishes or any toast appears; a
        // toast left over from earlier would end the wait at once.
        host.waitFor("the reader", () -> {
            shadowOf(camera.getCamera()).invokePreviewCallback(frame);
            return reader.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
        });
    }

    /** A camera frame (NV21: the luminance plane first) showing the text as a QR code on white. */
    private static byte[] frame(int width, int height, String text) throws Exception {
        // The code fills a square half the shorter side; a 640 by 480 preview gives a side of 240.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 needs width*height luminance bytes plus half as many chroma bytes: 640 by 480 gives
        // 307200 plus 153600, 460800 in all.
        byte[] frame = new byte[width * height * 3 / 2];
        // 255 makes every luminance byte white; the chroma bytes are set to 255 as well.
        Arrays.fill(frame, (byte) 255);
        // Centres the square: for 640 by 480 with side 240, left is 200 and top is 120.
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules are written into the luminance plane only, at row times width plus
                // column.
                if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }

    /** A camera app on the device, so that ACTION_IMAGE_CAPTURE resolves. */
    private void installCameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        // The package and class only need to form a resolvable entry; nothing is run from them.
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Runs the action, then the app until the service reports that the command ended. */
    private void sync(Runnable action, String command) {
        // Counting the finishes first means a finish broadcast from an earlier run of the same
        // command cannot end this wait.
        int before = finished(command);
        action.run();
        host.waitFor(command, () -> finished(command) > before);
    }

    private int finished(String command) {
        int n = 0;
        // The broadcast list holds every broadcast sent so far, so this count can only grow during
        // a test.
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if (ServiceDranomexApi.BROADCAST_ACTION.equals(i.getAction()) && command.equals(i.getStringExtra(ServiceDranomexApi.COMMAND_NAME))
                    && i.getIntExtra(ServiceDranomexApi.PARAM_STATUS, 0) == ServiceDranomexApi.STATUS_FINISH) n++;
        }
        return n;
    }

    // Reading the screen

    private static Store.Meet last(List<Store.Meet> meets) {
        return meets.get(meets.size() - 1);
    }

    private static void idle() {
        // Runs every task already due on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static String error(Dialog dialog, int id) {
        // Null when the field shows no error.
        CharSequence error = ((EditText) dialog.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(ViewGroup rows, int index) {
        // Reads a row by position; the child there must be a TextView.
        return ((TextView) rows.getChildAt(index)).getText().toString();
    }

    private static TextView row(ViewGroup rows, String text) {
        // Returns the first direct child whose whole text equals the given text, and fails the
        // test with an AssertionError if none does.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return (TextView) child;
        }
        throw new AssertionError("no row " + text);
    }

    /** Every text shown in the view and its children. */
    private static List<String> texts(View root) {
        // Collected depth first, parent before children, in child order.
        List<String> all = new ArrayList<>();
        if (root instanceof TextView) all.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts when it matches; the search is depth first and returns null if
        // nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
