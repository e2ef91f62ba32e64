/*
 * Shows one meeting, chosen by the internal id in the launching intent. The header is filled from
 * the meeting, its exhibition and the cart's contact profile, all read from the local database.
 * The meeting's detail list lives in a MeetExtFragment that is put in place on every resume. A
 * main floating button opens or closes a set of action buttons by switching between two constraint
 * layouts, and each action hands off to the fragment, a dialog or the camera. A photo path is kept
 * across the camera round trip, and profiles saved in the add-participant dialog are written to
 * the database before the fragment is told.
 */
package com.dranomex.leader.cpm;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.FloatingActionButton;
import android.support.transition.AutoTransition;
import android.support.transition.TransitionListenerAdapter;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranomex.leader.cpm.dialogs.AddParticipantDialog;
import com.dranomex.leader.cpm.dialogs.CartDetailsDialog;
import com.dranomex.leader.cpm.dialogs.SurveyListDialogFragment;
import com.dranomex.leader.cpm.fragments.MeetExtFragment;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.CodeUserProfile;
import com.dranomex.leader.cpm.providers.CodeUserProfileProvider;
import com.dranomex.leader.cpm.providers.ExpositionProvider;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.providers.Profile;
import com.dranomex.leader.cpm.providers.ProfileProvider;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.system.Const;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.io.File;
import java.io.IOException;

public class MeetExtActivity extends LocalizedActivity
    implements AddParticipantDialog.AddParticipantDialogInterface {

    /**
     * Request code that onActivityResult matches to tell the camera result apart from other
     * results.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 2048;

    /**
     * Intent extra; when true, onCreate either opens the cart details dialog or starts an upload,
     * depending on SKIP_SHOW_CART_BUNDLE_KEY.
     */
    public static final String LOAD_CART_BUNDLE_KEY = "load_cart";
    /**
     * Intent extra read with a default of true, so without it a cart load only starts the upload
     * service and shows no dialog.
     */
    public static final String SKIP_SHOW_CART_BUNDLE_KEY = "skip_show_cart";
    /**
     * Saved-state key for mCurrentPhotoPath, so a pending camera result can still find its file
     * after the activity is recreated.
     */
    private static final String PHOTO_PATH_BUNDLE_KEY = "photo_path";

    private TextView mMeetExtTitleTextView;
    private TextView mMeetExtSubTitleTextView;
    private TextView mMeetExtCompanyTextView;
    private FrameLayout mFragmentContainerFrameLayout;
    private DranomexDatabaseOpenHelper mDranomexDbOpenHelper;
    /**
     * Contact profile of the meeting's cart; null when none is stored, in which case the header
     * shows the no-data text.
     */
    @Nullable
    private CodeUserProfile mCodeUserProfile;
    /**
     * Internal meeting id from the intent; stays 0 when the extra is absent, and setTitles then
     * looks up id 0.
     */
    private long mInternalMeetId = 0;
    private FloatingActionButton mMainFloatingActionButton;
    /**
     * True while the action buttons are shown; reactFab picks the expanded or collapsed layout
     * from it.
     */
    private boolean extended = false;
    private ConstraintLayout mParentConstraintLayout;
    private FloatingActionButton mAttachFloatingActionButton;
    private FloatingActionButton mChangeStatusFloatingActionButton;
    private FloatingActionButton mTakeAPhotoFloatingActionButton;
    private FloatingActionButton mTakeASurveyFloatingActionButton;
    private FloatingActionButton mAddParticipantFloatingActionButton;

    /**
     * Meeting loaded by setTitles; used for the photo insert and for the exhibition id passed to
     * the add-participant dialog.
     */
    private ManagerMeet mManagerMeet;
    MeetExtFragment mCurrentFragment;
    /**
     * Absolute path of the file handed to the camera; null when no capture is pending.
     */
    String mCurrentPhotoPath;

    /**
     * Last cart details dialog shown, kept so it can be dismissed before a new one opens and on
     * pause.
     */
    CartDetailsDialog mCartDetailsDialog;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo path is kept in a field across the camera round trip, and in the saved state
        // if the screen is recreated meanwhile. The path is only used when the camera reports
        // RESULT_OK for this request code. It is cleared afterwards so a later result cannot
        // attach the same file again.
        if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO_REQUEST_CODE) {
            MeetsActivity.compressFile4KPix(mCurrentPhotoPath);
            // The writable database is opened only for the insert that records the captured file
            // against the current meeting, and it is closed right after.
            SQLiteDatabase db = mDranomexDbOpenHelper.getWritableDatabase();
            MeetsActivity.addManagerMeetExt(db, this, mManagerMeet, mCurrentPhotoPath, true);
            db.close();

            mCurrentPhotoPath = null;

            // Reloading the fragment makes the new attachment appear without leaving the screen.
            if (mCurrentFragment != null) mCurrentFragment.loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the pending photo path, or null when no capture is pending; onCreate reads it
        // back.
        outState.putString(PHOTO_PATH_BUNDLE_KEY, mCurrentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from the camera, so the first resume
        // creates the fragment and later ones reload its data.
        replaceFragment();
    }

    @Override
    public void onProfileSaved(Profile profile, String message) {
        if (mCurrentFragment != null) {
            SQLiteDatabase db = mDranomexDbOpenHelper.getWritableDatabase();

            AuxManager auxManager = AuxManager.getInstance(this);
            ProfileProvider profileProvider = new ProfileProvider(db, auxManager.getDesiredLanguage());
            profileProvider.insert(profile);

            db.close();

            mCurrentFragment.onAddMessageOkPressed(message);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.meet_ext, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the layout is
        // inflated with it.
        setTheme(R.style.AppThemeNonDrawer);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_ext);
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString(PHOTO_PATH_BUNDLE_KEY);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Defaults used when there is no intent: no cart load, and the dialog skipped.
        boolean loadCart = false, skipShowCart = true;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(Const.EXTRA_INTERNAL_MEET_ID)) {
                mInternalMeetId = intent.getLongExtra(Const.EXTRA_INTERNAL_MEET_ID, 0);
            }

            loadCart = intent.getBooleanExtra(LOAD_CART_BUNDLE_KEY, false);
            skipShowCart = intent.getBooleanExtra(SKIP_SHOW_CART_BUNDLE_KEY, true);
        }

        mMeetExtTitleTextView = findViewById(R.id.meetExtTitleTextView);
        mMeetExtSubTitleTextView = findViewById(R.id.meetExtSubTitleTextView);
        mMeetExtCompanyTextView = findViewById(R.id.meetExtCompanyTextView);
        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);

        // The helper is opened with the guid of the inherited mUserProfile, and it must exist
        // before setTitles, which reads from it.
        mDranomexDbOpenHelper = new DranomexDatabaseOpenHelper(this, mUserProfile.getUserGuid());

        // setTitles loads mManagerMeet, which the button handlers and the photo result rely on.
        setTitles();
        setupFAB();

        // Example: load_cart=true with skip_show_cart=false shows the cart dialog with the load
        // flag kept; load_cart=true alone starts the service with UPLOAD_NEW_DATA; load_cart=false
        // does neither.
        if (loadCart) {
            if (!skipShowCart) {
                showCartDetailsDialog(true);
            } else {
                startService(new Intent(this, ServiceDranomexApi.class)
                    .putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.UPLOAD_NEW_DATA));
            }
        }
    }

    /**
     * Reads the meeting, its cart's contact profile and the exhibition name in one readable
     * database session, closing it before touching views. For each profile field, an empty or null
     * value hides its view, or, for the name, shows the no-data text in thin italic.
     */
    public void setTitles() {
        SQLiteDatabase db = mDranomexDbOpenHelper.getReadableDatabase();

        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
        ExpositionProvider expositionProvider = new ExpositionProvider(db,
            AuxManager.getInstance(this).getDesiredLanguage());
        mManagerMeet = managerMeetProvider.selectByInternalId(mInternalMeetId);

        // An unknown meeting id closes the database and leaves the screen.
        if (mManagerMeet == null) {
            db.close();
            onBackPressed();
            return;
        }

        CodeUserProfileProvider codeUserProfileProvider =
            new CodeUserProfileProvider(db, AuxManager.getInstance(this).getDesiredLanguage());
        mCodeUserProfile = codeUserProfileProvider.select(mManagerMeet.getCartGuid(),
            Long.valueOf(mManagerMeet.getExpositionId()).intValue());


        String exhibitionTitle = expositionProvider.select(mManagerMeet.getExpositionId()).getName();

        db.close();

        mMeetExtSubTitleTextView.setText(exhibitionTitle);

        if (mCodeUserProfile != null) {
            if (mCodeUserProfile.getFullName() == null || mCodeUserProfile.getFullName().isEmpty()) {
                mMeetExtTitleTextView.setText(getResources().getString(R.string.no_user_data));
                mMeetExtTitleTextView.setTypeface(Typeface.create("sans-serif-thin",
                    Typeface.NORMAL), Typeface.ITALIC);
            } else {
                mMeetExtTitleTextView.setText(mCodeUserProfile.getFullName());
                // Clearing the typeface undoes the thin italic that an earlier call may have
                // applied.
                mMeetExtTitleTextView.setTypeface(null);
            }

            if (mCodeUserProfile.getPost() == null || mCodeUserProfile.getPost().isEmpty()) {
                mMeetExtSubTitleTextView.setVisibility(View.GONE);
            } else {
                mMeetExtSubTitleTextView.setText(mCodeUserProfile.getPost());
                mMeetExtSubTitleTextView.setVisibility(View.VISIBLE);
            }

            if (mCodeUserProfile.getCompany() == null || mCodeUserProfile.getCompany().isEmpty()) {
                mMeetExtCompanyTextView.setVisibility(View.GONE);
            } else {
                mMeetExtCompanyTextView.setText(mCodeUserProfile.getCompany());
                mMeetExtCompanyTextView.setVisibility(View.VISIBLE);
            }
        } else {
            mMeetExtTitleTextView.setText(getResources().getString(R.string.no_user_data));
            mMeetExtTitleTextView.setTypeface(Typeface.create("sans-serif-thin",
                Typeface.NORMAL), Typeface.ITALIC);

            mMeetExtSubTitleTextView.setVisibility(View.GONE);
            mMeetExtCompanyTextView.setVisibility(View.GONE);
        }

        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.drawer_item_meets));
        }
    }

    /**
     * The fragment is created once from the launch extras and then reused; on later resumes it
     * reloads its data before being put back in the container.
     */
    private void replaceFragment() {
        if (mCurrentFragment == null) {
            mCurrentFragment = MeetExtFragment.newInstance(getIntent().getExtras());
        } else {
            mCurrentFragment.loadData();
        }

        replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, mCurrentFragment);
    }

    /**
     * Looks up the fragment registered under its class name as tag. A different instance, or none,
     * is replaced into the container under that tag, while the same instance is only attached.
     * commitAllowingStateLoss lets this run even after state has been saved, at the cost that the
     * change may not be restored.
     */
    public static void replaceFragment(FragmentManager fragmentManager,
                                       FrameLayout fragmentContainerFrameLayout, Fragment currentFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentByTag(currentFragment.getClass().getName());

        if (fragment != currentFragment) {
            transaction.replace(fragmentContainerFrameLayout.getId(),
                currentFragment, currentFragment.getClass().getName());

            transaction.commitAllowingStateLoss();
        } else {
            transaction.attach(currentFragment);

            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Wires each action button together with its text label. Each label click forwards to its
     * button's handler through callOnClick, so both behave alike, and most actions collapse the
     * menu once they run.
     */
    private void setupFAB() {
        mMainFloatingActionButton = findViewById(R.id.mainFloatingActionButton);

        mParentConstraintLayout = findViewById(R.id.parentConstraintLayout);

        mAttachFloatingActionButton = findViewById(R.id.attachFloatingActionButton);
        mChangeStatusFloatingActionButton = findViewById(R.id.changeStatusFloatingActionButton);
        mTakeAPhotoFloatingActionButton = findViewById(R.id.takeAPhotoFloatingActionButton);
        mTakeASurveyFloatingActionButton = findViewById(R.id.takeASurveyFloatingActionButton);
        mAddParticipantFloatingActionButton = findViewById(R.id.addParticipantFloatingActionButton);

        final TextView addParticipantLabelTextView = findViewById(R.id.addPariticipantLabelTextView);
        final TextView surveyLabelTextView = findViewById(R.id.surveyLabelTextView);
        final TextView photoLabelTextView = findViewById(R.id.photoLabelTextView);
        final TextView statusLabelTextView = findViewById(R.id.statusLabelTextView);
        final TextView attachLabelTextView = findViewById(R.id.attachLabelTextView);
        final TextView commentLabelTextView = findViewById(R.id.commentLabelTextView);

        attachLabelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAttachFloatingActionButton.callOnClick();
            }
        });

        mAttachFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentFragment != null) {
                    mCurrentFragment.showFilePicker();
                }

                closeFab();
            }
        });

        statusLabelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChangeStatusFloatingActionButton.callOnClick();
            }
        });

        mChangeStatusFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentFragment != null) {
                    mCurrentFragment.showChangeStatusDialog();
                }

                closeFab();
            }
        });

        photoLabelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTakeAPhotoFloatingActionButton.callOnClick();
            }
        });

        mTakeAPhotoFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checkPermissions returns false, neither the camera nor closeFab runs, so
                // the menu stays open.
                if (MeetsActivity.checkPermissions(MeetExtActivity.this)) {
                    takePhoto();
                    closeFab();
                }
            }
        });

        surveyLabelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTakeASurveyFloatingActionButton.callOnClick();
            }
        });

        mTakeASurveyFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The survey list receives the launch extras, which include the meeting id extra
                // when it was given.
                SurveyListDialogFragment.newInstance(getIntent().getExtras())
                    .show(getSupportFragmentManager(), "surveyListDialogFragment");
                closeFab();
            }
        });

        addParticipantLabelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddParticipantFloatingActionButton.callOnClick();
            }
        });

        mAddParticipantFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddParticipantDialog();
                closeFab();
            }
        });

        commentLabelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainFloatingActionButton.callOnClick();
            }
        });

        mMainFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap only expands the menu; a tap while expanded opens the add-message
                // dialog and collapses the menu again, matching the icon switch in reactFab.
                if (extended && mCurrentFragment != null) mCurrentFragment.showAddMessageDialog();

                toggleFab();
            }
        });


    }

    private void showAddParticipantDialog() {
        // mManagerMeet must already be loaded by setTitles; the dialog reports back through
        // onProfileSaved, since this activity implements its interface.
        AddParticipantDialog.newInstance(this, Long.valueOf(mManagerMeet.getExpositionId()).intValue()).show(getSupportFragmentManager(),
            "add_participant_dialog");
    }

    /**
     * closeFab and openFab relayout only when the state actually changes, so repeated calls do
     * nothing.
     */
    public void closeFab() {
        if (extended) {
            extended = false;
            reactFab();
        }
    }

    public void openFab() {
        if (!extended) {
            extended = true;
            reactFab();
        }
    }

    /**
     * Clones the constraints of the expanded or collapsed layout resource, starts a 150 ms delayed
     * transition, then applies the set so the buttons animate to their new positions.
     * beginDelayedTransition must come before applyTo so that the change is captured.
     */
    private void reactFab() {


        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this, extended ? R.layout.activity_meet_ext_expanded
            : R.layout.activity_meet_ext);
        TransitionManager.beginDelayedTransition(mParentConstraintLayout,
            new AutoTransition().addListener(new TransitionListenerAdapter())
                .setDuration(150));

        if (extended) {
            mMainFloatingActionButton.setImageResource(R.drawable.ic_android_messages_white_48dp);
        } else {
            mMainFloatingActionButton.setImageResource(R.drawable.ic_plus_white_48dp);
        }

        constraintSet.applyTo(mParentConstraintLayout);
    }

    /**
     * Unlike openFab and closeFab, this always flips the state and relays out.
     */
    private void toggleFab() {
        extended = !extended;

        reactFab();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_info:
                showCartDetailsDialog(false);
                break;
        }

        // Every item is reported as handled, including ids not listed in the switch.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissing on pause keeps the cart dialog from staying over a screen that is leaving;
        // any exception from dismiss is only printed.
        dissmissDialog();
    }

    private void dissmissDialog() {
        if (mCartDetailsDialog != null) {
            try {
                mCartDetailsDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a fresh cart dialog built from a copy of the launch extras. For the info menu item the
     * load flag is removed, so the dialog does not see LOAD_CART_BUNDLE_KEY; when called from
     * onCreate the flag is kept.
     */
    private void showCartDetailsDialog(boolean loadCart) {
        dissmissDialog();

        Bundle bundle = new Bundle(getIntent().getExtras());

        if (!loadCart) bundle.remove(LOAD_CART_BUNDLE_KEY);

        mCartDetailsDialog =
            CartDetailsDialog.newInstance(bundle);

        mCartDetailsDialog.show(getSupportFragmentManager(), "cart_details_dialog");
    }


    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no app handles the capture intent, and then nothing
        // happens.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = MeetsActivity.createImageFile(this);
                // The path is stored before launching so onActivityResult and onSaveInstanceState
                // can use it.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // Error occurred while creating the File
                DranomexHelper.logError("LOG_TAG", "Error creating image file", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // From Android N on, file URIs cannot be passed to other apps, so a FileProvider
                // content URI under this authority is used; older versions take a plain file URI.
                Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, "com.dranomex.leader.cpm.provider", photoFile)
                    : Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    /**
     * Pairs a numeric id with a display title in public, mutable fields.
     */
    public static class Status {

        public Status(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int id;
        public String title;
    }
}
