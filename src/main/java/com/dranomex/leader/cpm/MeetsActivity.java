/*
 * Shows the user's meets as a list of cards, either current or archived, inside a screen with a
 * navigation drawer, search, a sort dialog and an add button. New meets are started from a photo
 * of a card, a scanned QR badge or a hand-filled participant form. Each path writes a ManagerMeet
 * and related rows into the user's local SQLite database, reloads the list and opens
 * MeetExtActivity for that meet. The exposition id and photo path are stored in fields before the
 * camera or scanner is launched, read back in onActivityResult and kept across recreation through
 * the saved state. The list fragment registers itself through onAttached, and between onResume and
 * onPause two broadcast receivers forward service events to it.
 */
package com.dranomex.leader.cpm;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.cpm.dialogs.AddExpoMeetDialog;
import com.dranomex.leader.cpm.dialogs.AddParticipantDialog;
import com.dranomex.leader.cpm.fragments.MeetCardsListFragment;
import com.dranomex.leader.cpm.fragments.OnActionSortProductCards;
import com.dranomex.leader.cpm.fragments.OnFragmentAttached;
import com.dranomex.leader.cpm.fragments.OnItemActionListener;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.login.LoginActivity;
import com.dranomex.leader.cpm.providers.CodeUserProfile;
import com.dranomex.leader.cpm.providers.CodeUserProfileProvider;
import com.dranomex.leader.cpm.providers.Exposition;
import com.dranomex.leader.cpm.providers.ExpositionProvider;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.providers.ManagerMeetExtProvider;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.providers.MeetCard;
import com.dranomex.leader.cpm.providers.Profile;
import com.dranomex.leader.cpm.providers.ProfileProvider;
import com.dranomex.leader.cpm.service.GetDataProcessor;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.system.Const;
import com.dranomex.leader.cpm.system.SystemInfo;
import com.dranomex.leader.cpm.ui.CropCircleTransformation;
import com.dranomex.leader.cpm.userProfile.UserProfileEditorActivity;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.dranomex.leader.cpm.utils.DranomexHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MeetsActivity extends LocalizedActivity implements OnItemActionListener, OnFragmentAttached, NavigationView.OnNavigationItemSelectedListener, AddExpoMeetDialog.AddMeetDialogInterface {
    /**
     * Request codes that route a finished camera or badge scanner back to the matching branch of
     * onActivityResult; they only need to differ from each other.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 0x800;
    private static final int QR_ACTIVITY_CODE = 0x801;
    private static final String LOG_TAG = "MeetsActivity";
    /**
     * Read from the launching intent on first creation and from the saved state afterwards;
     * navItemSelected sets it to true to open the archive list.
     */
    public static final String ARCHIVE_MODE_KEY = "archive_mode";
    /**
     * Key for the last query text, saved only when non-null and put back into the search view by
     * onCreateOptionsMenu.
     */
    public static final String SEARCH_TEXT_KEY = "search_text";
    private static final String PHOTO_PATH_KEY = "photo_path";
    private static final String SELECTED_EXPOSITION_ID_KEY = "selected_exposition_id";
    /**
     * Absolute path of the temp file handed to the camera; set in takePhoto, read and then set to
     * null after a successful photo result.
     */
    private String mCurrentPhotoPath;
    private FloatingActionButton mAddMeetFloatingActionButton;
    private FrameLayout mFragmentContainerFrameLayout;
    /**
     * Set only by onAttached once the list fragment attaches and null before that, which is why
     * the receivers and the search listener test it first.
     */
    private MeetCardsListFragment mFragment;
    private MaterialDialog mSortDialog;
    private CheckBox mImageOnlyFilter;
    private Spinner mSortOrderSpinner;
    private Spinner mSortValueSpinner;
    private Toast mToast;
    private SearchView mSearchView;
    private MenuItem mSearchItem;
    /**
     * Non-null means a query was typed or restored, which makes onCreateOptionsMenu reopen the
     * search view with it.
     */
    private String mSearchText;
    /**
     * Exposition that the next created meet belongs to; written by takePhoto, showReadQRActivity
     * and onExpositionSelected, read when a result comes back, and reset to 0 after a photo or QR
     * result is stored.
     */
    private long mSelectedNextExpositionId;
    private BroadcastReceiver mServiceBroadcastReceiver;
    private BroadcastReceiver mGetdataBroadcastReceiver;
    private Menu mMenu;
    /**
     * True for the archive list: the add button is hidden and onResume does not lock the meets
     * drawer item.
     */
    private boolean mIsArchiveMode ;
    private Spinner mSearchInSpinner;
    private DrawerLayout mDrawer = null;
    private NavigationView mNavigationView;
    private AddExpoMeetDialog mAddExpoMeetDialog;
    private Button mReloadButton;
    private TextView mEmailTextView;
    private TextView mUsernameTextView;
    private ImageView mAvatarImageView;
    /**
     * Database helper keyed by the signed-in user's GUID; it supplies the writable database for
     * every result and dialog callback.
     */
    private DranomexDatabaseOpenHelper mDranomexDbOpenHelper;

    /**
     * Static so that other screens sharing this drawer can handle a selection the same way. The
     * two list entries finish the current activity, so switching between the current and archive
     * lists replaces the screen rather than stacking it; profile, QR code, help and support open
     * on top. Exit first asks for confirmation.
     */
    public static void navItemSelected(final Activity currentActivity, final int id) {
        if (id == R.id.nav_meets) {
            currentActivity.startActivity(new Intent(currentActivity, MeetsActivity.class));
            currentActivity.finish();
        } else if (id == R.id.nav_meets_archive) {
            currentActivity.startActivity(new Intent(currentActivity, MeetsActivity.class).putExtra(ARCHIVE_MODE_KEY, true));
            currentActivity.finish();
        } else if (id == R.id.nav_profile) {
            currentActivity.startActivity(new Intent(currentActivity, UserProfileEditorActivity.class));
        } else if (id == R.id.nav_qr_code) {
            currentActivity.startActivity(new Intent(currentActivity, QrCodeActivity.class));
        } else if (id == R.id.nav_help) {
            currentActivity.startActivity(new Intent(currentActivity, HelpActivity.class));
        } else if (id == R.id.nav_support) {
            currentActivity.startActivity(new Intent(currentActivity, SupportActivity.class));
        } else if (id == R.id.nav_exit) {
            new MaterialDialog.Builder(currentActivity)
                    .title(R.string.drawer_item_exit)
                    .content(R.string.logout_message)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Only the positive button logs out; choosing no or dismissing the
                            // dialog leaves the session as it is.
                            logout(currentActivity);
                        }
                    })
                    .show();
        }
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        navItemSelected(this, item.getItemId());
        // The drawer is closed after every selection, so a screen opened on top returns to a shut
        // drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        // Returning true marks the item as handled and shown as selected.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DranomexHelper.logVerbose(LOG_TAG, "onCreate()");
        // The drawer theme is set before super.onCreate and setContentView, so the views inflated
        // below are styled by it.
        setTheme(R.style.AppThemeDrawer);
        super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_meets_drawer);
            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.inflateMenu(R.menu.main);

            mDrawer = findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's navigation button to the drawer; syncState makes the
            // icon match whether the drawer is open.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawer.addDrawerListener(toggle);
            toggle.syncState();
            mNavigationView = findViewById(R.id.nav_view);
            mNavigationView.setNavigationItemSelectedListener(this);
            // The version, language spinner, avatar, email, name and reload button are all looked
            // up in the header view at index 0 of the navigation view.
            TextView versionTextView = mNavigationView.getHeaderView(0).findViewById(R.id.version_text_view);
            versionTextView.setText(SystemInfo.getVersion(this));
        LoginActivity.setupSpinner(this, mNavigationView.getHeaderView(0).findViewById(R.id.languageSpinner));

        // logo
            mAvatarImageView = mNavigationView.getHeaderView(0).findViewById(R.id.expoLogoImageView);
            mEmailTextView = mNavigationView.getHeaderView(0).findViewById(R.id.email_text_view);
            mUsernameTextView = mNavigationView.getHeaderView(0).findViewById(R.id.username_text_view);

            // The helper is keyed by the user's GUID, so reads and writes below go to that user's
            // database.
            mDranomexDbOpenHelper = new DranomexDatabaseOpenHelper(this, mUserProfile.getUserGuid());

            mEmailTextView.setText(mUserProfile.getEmail());
            mUsernameTextView.setText(mUserProfile.getFullName());
            // Picasso loads the avatar asynchronously, shows no_image until it arrives and crops
            // the result to a circle.
            Picasso.get().load(mUserProfile.getAvatar())
                    .placeholder(R.drawable.no_image)
                    .transform(new CropCircleTransformation())
                    .into(mAvatarImageView);

            mReloadButton = mNavigationView.getHeaderView(0).findViewById(R.id.reload_button);
            mReloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reloadData();
                }
            });
            mAddMeetFloatingActionButton = findViewById(R.id.addMeetFloatingActionButton);
            mAddMeetFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing false asks for the full add dialog, not just the activation check
                    // that runs on creation.
                    showQrOrAddMeetDialog(false);
                }
            });
            // The sort dialog and its checkbox and spinners are built once here; showSortDialog,
            // sortData and onDestroy all use them.
            createDialogs();
            // The camera permission is asked for up front; the result is ignored here because the
            // photo and QR buttons check it again.
            checkPermissions(this);

        mDranomexDbOpenHelper = new DranomexDatabaseOpenHelper(this, mUserProfile.getUserGuid());
            mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);
            Intent intent = getIntent();

            // Both receivers are created once but only registered between onResume and onPause,
            // and they only pass the intent on to the fragment if one is attached.
            mServiceBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mFragment != null) {
                        mFragment.onServiceBroadcastReceived(context, intent);
                    }
                }
            };

            mGetdataBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mFragment != null) {
                        mFragment.onGetDataBroadcastReceived(context, intent);
                    }
                }
            };

            // On first creation the mode comes from the intent and a fresh list fragment is put in
            // the container. On recreation the fragment manager brings the fragment back itself,
            // so only the mode, title and add button are reapplied.
            if (savedInstanceState == null) {
                mIsArchiveMode = (intent != null) && intent.getBooleanExtra(ARCHIVE_MODE_KEY, false);
                MeetCardsListFragment fragment;
                String activityTitle;
                if (mIsArchiveMode) {
                    // Archive mode builds the list fragment with 1 as its first argument, the
                    // current list with 0.
                    fragment = MeetCardsListFragment.newInstance(1, false);
                    activityTitle = getResources().getString(R.string.drawer_item_meets_archive);
                    // With the add button hidden, new meets can only be started from the current
                    // list.
                    mAddMeetFloatingActionButton.hide();
                } else {
                    fragment = MeetCardsListFragment.newInstance(0, false);
                    activityTitle = getResources().getString(R.string.drawer_item_meets);
                }
                setTitle(activityTitle);
                MeetExtActivity.replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, fragment);
            }
            else {
                mIsArchiveMode = savedInstanceState.getBoolean(ARCHIVE_MODE_KEY, false);
                String activityTitle;
                if (mIsArchiveMode) {
                    activityTitle = getResources().getString(R.string.drawer_item_meets_archive);
                    mAddMeetFloatingActionButton.hide();
                } else {
                    activityTitle = getResources().getString(R.string.drawer_item_meets);
                }
                setTitle(activityTitle);
            }
            if (savedInstanceState != null) {
                // The default of null keeps onCreateOptionsMenu from reopening the search view
                // when no query was saved.
                mSearchText = savedInstanceState.getString(SEARCH_TEXT_KEY, null);
                // The camera or the badge reader may have been in front while this screen was
                // recreated; their result needs the photo path and the chosen exposition.
                mCurrentPhotoPath = savedInstanceState.getString(PHOTO_PATH_KEY);
                mSelectedNextExpositionId = savedInstanceState.getLong(SELECTED_EXPOSITION_ID_KEY);
            }

            // True shows only the activation dialog, and only when no exposition is available;
            // with expositions present nothing appears on start.
            showQrOrAddMeetDialog(true);
    }

    /**
     * The flag is passed on unchanged: true limits the result to the activation dialog, false
     * opens the add dialog when expositions exist.
     */
    public void showQrOrAddMeetDialog(boolean onlyActivationIfNeeded){
        showAddMeetDialogOrPromocode(onlyActivationIfNeeded);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The query is saved only when set, matching the null default used when it is read back in
        // onCreate.
        if (mSearchText != null) {
            outState.putString(SEARCH_TEXT_KEY, mSearchText);
        }
        outState.putBoolean(ARCHIVE_MODE_KEY, mIsArchiveMode);
        // The photo path and exposition id are saved even when null or 0, so a recreated screen
        // always reads defined values.
        outState.putString(PHOTO_PATH_KEY, mCurrentPhotoPath);
        outState.putLong(SELECTED_EXPOSITION_ID_KEY, mSelectedNextExpositionId);
        super.onSaveInstanceState(outState);
    }

    private void reloadData(){
        mReloadButton.setEnabled(false);
        // startService returns at once; the reload runs in the service and its progress reaches
        // the list only through the broadcast receivers.
        startService(new Intent(this, ServiceDranomexApi.class)
                .putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.RELOAD_DATA));
        mReloadButton.setEnabled(true);
        mDrawer.closeDrawer(Gravity.START);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the sort dialog keeps its window from outliving the activity.
        mSortDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DranomexHelper.logVerbose(LOG_TAG, "Called onResume()");

        // Service broadcasts are accepted only from senders holding BROADCAST_PERMISSION; the
        // get-data receiver is registered without a permission.
        registerReceiver(mServiceBroadcastReceiver, new IntentFilter(ServiceDranomexApi.BROADCAST_ACTION),
                ServiceDranomexApi.BROADCAST_PERMISSION, null);
        registerReceiver(mGetdataBroadcastReceiver, new IntentFilter(GetDataProcessor.BROADCAST_ACTION));

        // The list reloads every time the screen comes back, for example after returning from
        // MeetExtActivity or the camera.
        if (mFragment != null) {
            mFragment.loadData(false);
        }
        // In the current list the meets item is checked and disabled, so picking it again in the
        // drawer cannot restart this screen; the archive list leaves the drawer as it is.
        if (!mIsArchiveMode) {
            mNavigationView.setCheckedItem(R.id.nav_meets);
            mNavigationView.getCheckedItem().setEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        DranomexHelper.logVerbose(LOG_TAG, "Called onPause()");
        // The add dialog is dismissed whenever the screen leaves the foreground; the user reopens
        // it from the add button.
        closeAddMeetDialog();
        // mSearchView stays null until the options menu is created, so an early pause can throw
        // here; the catch lets the receivers below still be unregistered.
        try {
            if (mSearchView.isShown()) {
                mSearchItem.collapseActionView();
                mSearchView.setQuery("", false);
            }
        } catch (Exception e) {
            ;;;
        }

        // These calls must stay paired with the registrations in onResume, since unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(mServiceBroadcastReceiver);
        unregisterReceiver(mGetdataBroadcastReceiver);

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The spinner positions are read by sortData and set by showSortDialog with the same mapping,
     * position 0 or 1 for each spinner, so the order of entries in both string arrays must match
     * that mapping.
     */
    void createDialogs() {
        mSortDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_sort, true)
                .positiveText(R.string.agree)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        sortData();
                    }
                })
                .build();

        mImageOnlyFilter = mSortDialog.getCustomView().findViewById(R.id.imageOnlyFilter);
        mSortOrderSpinner = mSortDialog.getCustomView().findViewById(R.id.sortOrderSpinner);
        ArrayAdapter<CharSequence> orderAdapter = ArrayAdapter.createFromResource(this, R.array.sort_order, android.R.layout.simple_spinner_item);
        orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSortOrderSpinner.setAdapter(orderAdapter);

        mSortValueSpinner = mSortDialog.getCustomView().findViewById(R.id.sortValueSpinner);
        ArrayAdapter<CharSequence> valueAdapter = ArrayAdapter.createFromResource(this, R.array.sort_value, android.R.layout.simple_spinner_item);
        valueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSortValueSpinner.setAdapter(valueAdapter);
    }

    /**
     * createTempFile puts random digits between prefix and suffix, giving a name like JPEG_, the
     * timestamp, an underscore, digits and .jpg, so two photos in the same second still get
     * distinct files in the app's external cache directory.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalCacheDir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Returns the largest power of two that keeps both sides of the decoded image at least as
     * large as requested. For a 4000 by 3000 photo and 1024 by 1024: halves are 2000 and 1500,
     * both at least 1024 with a divisor of 1, so it doubles to 2; 1000 and 750 then fall short and
     * 2 is returned, decoding at 2000 by 1500. An 800 by 600 image exceeds neither bound and keeps
     * 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Comparing halved sides against the target stops the loop before a further halving would
        // drop either side below the requested size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    public static boolean checkPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        0);
            }
            return false;
        }
        return true;
    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes at the computed
     * sample size. A null path returns null at once, and any exception is logged and also ends in
     * null.
     */
    public static Bitmap getSizedBitmap(String photoPath, int targetW, int targetH) {
        Bitmap bitmap = null;
        try {
        if (photoPath == null) return null;
        // Read only the dimensions of the bitmap first
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, which calculateInSampleSize then reads.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);
        // Determine how much to scale down the image
        int scaleFactor = calculateInSampleSize(bmOptions, targetW, targetH);
        // Decode the image file into a Bitmap of the reduced size
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
            bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
        }
        catch (Exception e) {
            DranomexHelper.logVerbose(LOG_TAG, "Error while resizing image");
        }
        return bitmap;
    }

    /**
     * Overwrites the file in place with the downsampled image from getSizedBitmap, at least 1024
     * pixels on each side when the source was larger. The format follows the extension: JPEG at
     * quality 70, PNG and WEBP at 100, and any other extension written as PNG. When no bitmap
     * could be decoded the file is left untouched.
     */
    public static boolean compressFile4KPix(String photoPath) {
        Bitmap bitmap = getSizedBitmap(photoPath, 1024, 1024);
        if (bitmap != null) {
            try {
                // Opened with append set to false, so the old contents are truncated before the
                // smaller image is written.
                FileOutputStream out = new FileOutputStream(photoPath, false);
                // For a path without a dot, lastIndexOf gives -1, so the whole path becomes the
                // extension and the PNG branch is taken.
                String extension = photoPath.substring(photoPath.lastIndexOf(".") + 1);
                if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                } else if (extension.equalsIgnoreCase("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else if (extension.equalsIgnoreCase("webp")) {
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
                } else { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
                out.close();
            } catch (Exception e) {
                DranomexHelper.logError(LOG_TAG, "Exception", e);
            }
        }
        return false;
    }

    /**
     * Looks the meet up by card GUID. When none exists a new one is built, marked as created
     * locally, dated now, given the exposition, company and the just-created status text,
     * inserted, and given the internal id that insert returns. An existing meet has its trash flag
     * set to 0 and is replaced. With a non-null GUID the profile message is also stored under that
     * code and exposition; the QR path passes a null message.
     */
    public static ManagerMeet createNewLocalMeetOrUseExisting(SQLiteDatabase db, final Activity currentActivity, long expositionId, long compId, String cardGuid, String userProfile) {
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
        ManagerMeet res = managerMeetProvider.selectByCardGuid(cardGuid);
        if ( res == null ) {
            res = new ManagerMeet();
            res.setCreatedLocal(true);
            res.setDate(new Date().getTime());
            res.setExpositionId(expositionId);
            res.setCompanyId(compId);
            res.setStatus(currentActivity.getResources().getString(R.string.meet_status_just_created));
            if (cardGuid != null) {
                res.setCartGuid(cardGuid);
            }
            long internalId = managerMeetProvider.insert(res);
            res.setInternalId(internalId);
        } else {
            // Adding the same card again reuses the meet row instead of creating a second one, and
            // clears its trash flag.
            res.setTrash(0L);
            managerMeetProvider.replace(res);
        }

        if (cardGuid != null) {
            CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(db,
                    AuxManager.getInstance(currentActivity).getDesiredLanguage());

            CodeUserProfile codeUserProfile = new CodeUserProfile();

            codeUserProfile.setCode(cardGuid);
            codeUserProfile.setExpositionId((int)expositionId);
            codeUserProfile.setMessage(userProfile);
            codeUserProfile.calcValues();
            codeUserProfileProvider.replace(codeUserProfile);
        }
        return res;
    }

    /**
     * Attaches an extension record carrying the file path to the meet through its internal id,
     * with the check date set to now, the created date to 0 and an empty message. Any exception
     * from the insert is caught here. When asked, it then starts the service with UPLOAD_NEW_DATA.
     */
    public static void addManagerMeetExt(SQLiteDatabase db,
                                         final Activity currentActivity, ManagerMeet managerMeet, String photoFilePath, boolean signalToUploadData){

        ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(db,
                AuxManager.getInstance(currentActivity).getDesiredLanguage());

        ManagerMeetExt managerMeetExt = new ManagerMeetExt();

        managerMeetExt.setMsg("");
        managerMeetExt.setDateCheck(new Date().getTime());
        managerMeetExt.setDateCreated(0L);

        managerMeetExt.setInternalMeetId(managerMeet.getInternalId());
        managerMeetExt.setType(1L);
        try {
            managerMeetExt.setFilePath(photoFilePath);
            managerMeetExtProvider.insert(managerMeetExt);
        } catch (Exception e) { ;; }
        // The photo branch of onActivityResult passes false, so storing a photo does not start an
        // upload from here.
        if (signalToUploadData){
            Intent intentSendMeet = new Intent(currentActivity, ServiceDranomexApi.class);
            intentSendMeet.putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.UPLOAD_NEW_DATA);
            currentActivity.startService(intentSendMeet);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; after a cancelled camera or scanner, mCurrentPhotoPath and
        // mSelectedNextExpositionId keep their values until the next launch overwrites them.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case TAKE_PHOTO_REQUEST_CODE:
                    // The file is shrunk before its path is stored, so the extension record points
                    // at the downsized image.
                    compressFile4KPix(mCurrentPhotoPath);

                    // Add ManagerMeet record

                    SQLiteDatabase db = mDranomexDbOpenHelper.getWritableDatabase();

                    // The GUID joins the device key, a 12-digit yyMMddHHmmss timestamp and the
                    // exposition id with dashes, so for exposition 42 it ends in a dash followed
                    // by 42; a new timestamp each second gives each photo its own meet.
                    String cardGuid = AuxManager.getInstance(this).getDeviceKey() + "-"+
                            (new SimpleDateFormat("yyMMddHHmmss", Locale.US)).format(new Date()) + "-"+
                            String.valueOf(mSelectedNextExpositionId);
                    // When the exposition is not in the local database, the meet is stored with
                    // company id 0.
                    long companyId = 0;
                    ExpositionProvider expositionProvider = new ExpositionProvider(db, AuxManager.getInstance(this).getDesiredLanguage());
                    Exposition exposition = expositionProvider.select(mSelectedNextExpositionId);
                    if (exposition != null) {
                        companyId = exposition.getManagerCompId();
                    }
                    // The profile message is a JSON object with a RECORDITEMS part holding the
                    // values and a FIELDNAMES part holding their localized labels; here it carries
                    // only the last name, set to the in-processing text.
                    ManagerMeet managerMeet = createNewLocalMeetOrUseExisting(db, this, mSelectedNextExpositionId, companyId, cardGuid,
                            String.format( "{\"RECORDITEMS\":{\"lastname\":\"%s\"},\"FIELDNAMES\":{\"lastname\":\"%s\"}}",
                                    getResources().getString(R.string.in_processing), getResources().getString(R.string.fieldname_lastname)));

                    addManagerMeetExt(db, this, managerMeet, mCurrentPhotoPath, false);

                    // Add a placeholder profile for the photographed card
                    ProfileProvider profileProvider = new ProfileProvider(db, mDesiredLanguage);
                    Profile profile = new Profile();
                    profile.setExpositionId((int)mSelectedNextExpositionId);
                    profile.setCardKey(cardGuid);
                    profile.setEmail("-");
                    profile.setLastName(getResources().getString(R.string.in_processing));
                    profile.setDatecheck((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(new Date()));
                    profile.setLanguage(mDesiredLanguage);
                    profileProvider.insert(profile);
                    // Clearing the path after it has been stored keeps a later result from
                    // attaching the same file again.
                    mCurrentPhotoPath = null;

                    // The database is closed before the list reloads and the detail screen opens.
                    db.close();
                    mFragment.loadData(false);
                    // Photos open the detail screen with the cart loaded but not shown; the QR
                    // branch below passes false so the cart is shown.
                    startMeetExtActivity(managerMeet, true, true);
                    // Resetting to 0 means the next result cannot reuse this exposition without a
                    // new selection.
                    mSelectedNextExpositionId = 0;
                    break;
                case QR_ACTIVITY_CODE:
                    // A result without data or without the BARCODE extra is ignored, and the
                    // stored exposition id stays as it was.
                    if (data != null) {
                        if (data.hasExtra(ReadQRActivity.BARCODE)) {
                            db = mDranomexDbOpenHelper.getWritableDatabase();
                            companyId = 0;
                            expositionProvider = new ExpositionProvider(db, mDesiredLanguage);
                            exposition = expositionProvider.select(mSelectedNextExpositionId);
                            if (exposition != null) {
                                companyId = exposition.getManagerCompId();
                            }

                            // The GUID is the scanned text, a dash and the exposition id, so the
                            // barcode ABC at exposition 7 gives ABC-7; scanning the same badge at
                            // the same exposition reuses that meet.
                            cardGuid = data.getStringExtra(ReadQRActivity.BARCODE).concat("-")
                                    .concat(String.valueOf(mSelectedNextExpositionId));

                            managerMeet = createNewLocalMeetOrUseExisting(db, this, mSelectedNextExpositionId, companyId, cardGuid, null);

                            db.close();
                            mFragment.loadData(false);
                            startMeetExtActivity(managerMeet, true, false);
                            mSelectedNextExpositionId = 0;
                        }
                    }
                    break;
                default:;;
            }
        }
    }

    /**
     * The detail screen receives only the internal id and the two flags; onActionTapCard passes a
     * MeetCard here, so a MeetCard is a ManagerMeet.
     */
    private void startMeetExtActivity(ManagerMeet managerMeet, boolean loadCart, boolean skipShowCart){
        Bundle bundle = new Bundle();
        bundle.putLong(Const.EXTRA_INTERNAL_MEET_ID, managerMeet.getInternalId());
        bundle.putBoolean(MeetExtActivity.LOAD_CART_BUNDLE_KEY, loadCart);
        bundle.putBoolean(MeetExtActivity.SKIP_SHOW_CART_BUNDLE_KEY, skipShowCart);

        Intent intent = new Intent(this, MeetExtActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The exposition id is stored first and stays set even when no camera app resolves the intent
     * or the file cannot be created; in those cases no camera is started.
     */
    private void takePhoto(long expositionId){
        mSelectedNextExpositionId = expositionId;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile(this);
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                DranomexHelper.logError(LOG_TAG, "Error creating image file", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI;
                // From Android N onward, handing a file URI to another app throws
                // FileUriExposedException, so a content URI from FileProvider is used; its
                // authority string must equal the one declared for that provider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(this,
                            "com.dranomex.leader.cpm.provider", photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    private void sortData() {
        // The value spinner's position 0 maps to sort field 0 and any other position to 1; the
        // order spinner's position 0 maps to descending. showSortDialog applies the reverse
        // mapping.
        int sortField = mSortValueSpinner.getSelectedItemPosition() == 0 ? 0 : 1;
        int sortDir = mSortOrderSpinner.getSelectedItemPosition() == 0 ? MeetCardsListFragment.SORT_ORDER_DESC : MeetCardsListFragment.SORT_ORDER_ASC;
        boolean imageOnly = mImageOnlyFilter.isChecked();
        // Only the agree button reaches this method, so cancelling the dialog leaves the
        // fragment's sort unchanged.
        mFragment.onActionSort(sortField, sortDir, imageOnly);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        DranomexHelper.logVerbose("SEARCH", "onCreateOptionsMenu");

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) mSearchItem.getActionView();
        // The searchable settings for this activity come from the SearchManager.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setSubmitButtonEnabled(true);

        // A restored query expands the search view and fills it in. The text listener is only
        // installed below, so this restore does not reach onQueryTextChange, and clearFocus keeps
        // the keyboard from opening.
        if (mSearchText != null ) {
            mSearchView.setIconified(false);
            mSearchItem.expandActionView();
            mSearchView.setQuery(mSearchText, true);
            mSearchView.clearFocus();
        }
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change in the text, not only a submit, is passed to the fragment, so the
                // list filters as the user types.
                mSearchText = newText;
                if (mFragment != null) {
                    mFragment.onActionSearch(mSearchText);
                }
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to the superclass call below.
        switch (item.getItemId()){
            case R.id.action_sort:
                showSortDialog();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeAddMeetDialog() {
        if (mAddExpoMeetDialog != null) {
            mAddExpoMeetDialog.dismiss();
        }
    }
    /**
     * Opens its own readable database and closes it as soon as the available expositions are read.
     * When none are available, the promocode dialog is shown, and its second callback runs this
     * method again with the same flag so the check is repeated. With expositions present, the add
     * dialog opens unless the flag asks for the activation check alone.
     */
    public void showAddMeetDialogOrPromocode( boolean showOnlyActivationDialogIfNeeded) {
        // Any open add dialog is dismissed first, so at most one instance is on screen.
        closeAddMeetDialog();

        final DranomexDatabaseOpenHelper dranomexDbOpenHelper = new DranomexDatabaseOpenHelper(this, mUserProfile.getUserGuid());
        SQLiteDatabase dranomexDatabase = dranomexDbOpenHelper.getReadableDatabase();
        ArrayList<Exposition> exOpenNextList = new ExpositionProvider(dranomexDatabase, "UNK").selectAvailableNextExpositions();
        dranomexDatabase.close();

        if (exOpenNextList.size() == 0) {
            AddExpoMeetDialog.showPromocodeDialog(this,
                    new Runnable() {
                        @Override
                        public void run() { }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                        showAddMeetDialogOrPromocode( showOnlyActivationDialogIfNeeded);
                    }
                    },
                    new Runnable() {
                        @Override
                        public void run() { }
                    }
                    );
        } else if (!showOnlyActivationDialogIfNeeded) {
            mAddExpoMeetDialog = AddExpoMeetDialog.newInstance(this);
            mAddExpoMeetDialog.show(getSupportFragmentManager(), "add_expo_meet_dialog");
        }
    }

    /**
     * Same availability check as showAddMeetDialogOrPromocode, but instead of the add dialog it
     * opens the QR reader for the first available exposition.
     */
    private void showQrOrPromocode( boolean showOnlyActivationDialogIfNeeded) {
        final DranomexDatabaseOpenHelper dranomexDbOpenHelper = new DranomexDatabaseOpenHelper(this, mUserProfile.getUserGuid());
        SQLiteDatabase dranomexDatabase = dranomexDbOpenHelper.getReadableDatabase();
        ArrayList<Exposition> exOpenNextList = new ExpositionProvider(dranomexDatabase, "UNK").selectAvailableNextExpositions();
        dranomexDatabase.close();

        if (exOpenNextList.size() == 0) {
            AddExpoMeetDialog.showPromocodeDialog(this,
                    new Runnable() {
                        @Override
                        public void run() { }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            showQrOrPromocode( showOnlyActivationDialogIfNeeded);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() { }
                    }
            );
        } else if (!showOnlyActivationDialogIfNeeded) {
            showReadQRActivity(exOpenNextList.iterator().next().getId());
        }
    }

    @Override
    public void onTakeAPhotoButtonClicked(long expositionId) {
        // When the permission is missing, checkPermissions asks for it and returns false, so the
        // user has to tap again after granting it.
        if (checkPermissions(this)) {
            takePhoto(expositionId);
        }
    }

    @Override
    public void onReadQRButtonClicked(long expositionId) {
        if (checkPermissions(this)) {
            showReadQRActivity(expositionId);
        }
    }

    @Override
    public void onExpositionSelected(long expositionId) {
        // The stored choice is used by the photo and QR results and by the company lookup in
        // onCreateNewMeetButtonClicked.
        mSelectedNextExpositionId = expositionId;
    }

    /**
     * Opens the manual participant form. On save, the company is looked up for the selected
     * exposition, the meet is created or reused under the profile's card key with a message built
     * from the profile fields, the profile is inserted, and the detail screen opens with the cart
     * loaded but not shown.
     */
    @Override
    public void onCreateNewMeetButtonClicked(long expositionId) {
        AddParticipantDialog.newInstance(new AddParticipantDialog.AddParticipantDialogInterface() {
            @Override
            public void onProfileSaved(Profile profile, String cardKey) {
                SQLiteDatabase db = mDranomexDbOpenHelper.getWritableDatabase();
                long companyId = 0;
                ExpositionProvider expositionProvider = new ExpositionProvider(db, mDesiredLanguage);
                Exposition exposition = expositionProvider.select(mSelectedNextExpositionId);
                if (exposition != null) {
                    companyId = exposition.getManagerCompId();
                }

                // Each profile value goes through jsonText before being placed between quotes,
                // while the field labels come straight from resources; the profile's card key
                // becomes the meet's card GUID.
                ManagerMeet managerMeet = MeetsActivity.createNewLocalMeetOrUseExisting(db, MeetsActivity.this, expositionId, companyId, profile.getCardKey(),
                        String.format("{\"RECORDITEMS\":{\"lastname\":\"%s\",\"firstname\":\"%s\",\"secondname\":\"%s\",\"email\":\"%s\",\"email_biz\":\"%s\",\"city\":\"%s\",\"mobilephone\":\"%s\",\"phone\":\"%s\",\"website\":\"%s\",\"company\":\"%s\"},\"FIELDNAMES\":{\"lastname\":\"%s\",\"firstname\":\"%s\",\"secondname\":\"%s\",\"email\":\"%s\",\"email_biz\":\"%s\",\"city\":\"%s\",\"mobilephone\":\"%s\",\"phone\":\"%s\",\"website\":\"%s\",\"company\":\"%s\"}}",
                        jsonText(profile.getLastName()), jsonText(profile.getFirstName()), jsonText(profile.getSecondName()),
                        jsonText(profile.getEmail()), jsonText(profile.getEmailBiz()), jsonText(profile.getCity()), jsonText(profile.getMobilePhone()),
                        jsonText(profile.getPhone()), jsonText(profile.getWebsite()), jsonText(profile.getCompany()),
                        getResources().getString(R.string.fieldname_lastname), getResources().getString(R.string.fieldname_firstname),
                        getResources().getString(R.string.fieldname_secondname), getResources().getString(R.string.fieldname_email),
                        getResources().getString(R.string.fieldname_email_biz), getResources().getString(R.string.fieldname_city),
                        getResources().getString(R.string.fieldname_mobilephone), getResources().getString(R.string.fieldname_phone),
                        getResources().getString(R.string.fieldname_website), getResources().getString(R.string.fieldname_company))
                );

                ProfileProvider profileProvider = new ProfileProvider(db, mDesiredLanguage);
                profileProvider.insert(profile);

                db.close();
                mFragment.loadData(false);

                startMeetExtActivity(managerMeet, true, true);
            }
        }, (int) mSelectedNextExpositionId).show(getSupportFragmentManager(), "add_participant_dialog");
    }

    /**
     * The text as it stands between the quotes of a JSON string, so that a quote or a backslash
     * typed into a field keeps the profile message well-formed.
     */
    private static String jsonText(String text) {
        // For the input He said "hi", quote returns it wrapped in quotes with the inner quotes
        // escaped; the substring drops the outer pair, leaving He said \"hi\" ready to sit inside
        // the format string's quotes.
        String quoted = JSONObject.quote(text);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * The dialog's widgets are set from the fragment's current sort before it is shown, so it
     * always opens with the settings in effect. mFragment must already be attached.
     */
    private void showSortDialog() {
        OnActionSortProductCards fragment = mFragment;
        int sortField = fragment.getSortField();
        int sortDir = fragment.getSortDirection();
        boolean filterOnlyImage = fragment.getImageOnlyFilter();


        mImageOnlyFilter.setChecked(filterOnlyImage);
        if (sortField == 0) {
            mSortValueSpinner.setSelection(0);
        } else {
            mSortValueSpinner.setSelection(1);
        }

        if (sortDir == MeetCardsListFragment.SORT_ORDER_DESC) {
            mSortOrderSpinner.setSelection(0);
        } else {
            mSortOrderSpinner.setSelection(1);
        }

        mSortDialog.show();
    }

    /**
     * Back never finishes this screen through this method: it only closes the drawer when it is
     * open and opens it otherwise.
     */
    @Override
    public void onBackPressed() {
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * The previous toast is cancelled first, so a new message replaces it at once instead of
     * waiting in line.
     */
    private void showToast(String toastText) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        mToast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
        mToast.show();
    }

    @Override
    public void onActionTapCard(int position, MeetCard meetCard) {
        // Tapping a card opens the detail screen with the cart neither loaded nor skipped.
        startMeetExtActivity(meetCard, false, false);
    }

    @Override
    public void onActionTapContacts(int position, MeetCard meetCard) {
    }
    @Override
    public void onActionSelectTags(int position, MeetCard meetCard) {
    }
   @Override
    public void onActionAddToArchive(int position, MeetCard meetCard) {
        changeProductStatus(meetCard, 1);
    }

    @Override
    public void onActionRemoveFromArchive(int position, MeetCard meetCard) {
            changeProductStatus(meetCard, 0);
    }

    @Override
    public void onActionDelete(int position, MeetCard meetCard) {
            changeProductStatus(meetCard, 2);
    }

    private void changeProductStatus(MeetCard meetCard, int productStatus) {
    }

    /**
     * The fragment's own sort field, direction and image filter are read back and applied again
     * after the adapter is notified, so the order survives a change in the data.
     */
    private void updateDataInFragments() {
        OnActionSortProductCards fragment = mFragment;
        int sortField = fragment.getSortField();
        int sortDir = fragment.getSortDirection();
        boolean onlyImagesFilter = fragment.getImageOnlyFilter();
        if (mFragment != null) {
            mFragment.notifyProductsAdapter();
            mFragment.onActionSort(sortField, sortDir, onlyImagesFilter);
        }
    }

    private void showReadQRActivity(long selectedExpositionId) {
        Intent qrIntent = new Intent(this, ReadQRActivity.class);
        // The id is stored before launch because the scanner result carries only the barcode, and
        // onActivityResult takes the exposition from this field.
        mSelectedNextExpositionId = selectedExpositionId;
        startActivityForResult(qrIntent, QR_ACTIVITY_CODE);
    }

    @Override
    public void onAttached(Fragment fragment, String tag) {
        // Every attaching fragment is cast to MeetCardsListFragment; any other fragment type would
        // throw ClassCastException here.
        mFragment = (MeetCardsListFragment) fragment;
    }
}
