/*
 * Lets the signed-in user edit their profile. onCreate binds the form, fills five spinners from
 * directory categories in the local database through initSpinners, and then copies the held
 * profile into the fields and selections with fillFields. onSubmit checks the required fields,
 * copies the form back into the profile with updateProfile, and starts SaveUserProfileTask, which
 * writes the profile to shared preferences and sends it to the backend off the main thread.
 * Spinner positions and directory ids are converted by getPositionById and getIdByPosition, with
 * position 0 reserved for a "not selected" entry. A running save survives rotation as the
 * non-configuration instance and reports its outcome through the message dialog.
 */
package com.dranomex.leader.cpm.userProfile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.cpm.LocalizedActivity;
import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.communicator.BackendCommunicator;
import com.dranomex.leader.cpm.communicator.CommunicatorFactory;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.Directory;
import com.dranomex.leader.cpm.providers.DirectoryProvider;

import java.util.ArrayList;

public class UserProfileEditorActivity extends LocalizedActivity
{
    private EditText mFirstName;
    private EditText mSecondName;
    private EditText mLastName;
    private EditText mEmail;
    private EditText mMobilePhone;
    private EditText mCompany;
    private EditText mWebsite;
    private EditText mPost;
    private EditText mPhone;

    private TextView mLabelCountries;
    private TextView mLabelGenders;
    private TextView mLabelRegions;
    private TextView mLabelStaffCounts;
    private TextView mLabelInfluences;
    private Spinner mSpinnerCountries;
    private Spinner mSpinnerGenders;
    private Spinner mSpinnerRegions;
    private Spinner mSpinnerStaffCounts;
    private Spinner mSpinnerInfluences;

    private View mSubmit;

    /**
     * Directory rows behind each spinner, in the same order as the spinner entries after the
     * leading "not selected" item. They are filled once in initSpinners and used by both
     * id/position conversions, so their order must not change after the adapters are built.
     */
    private ArrayList<Directory> mDirectoryCountries;
    private ArrayList<Directory> mDirectoryGender;
    private ArrayList<Directory> mDirectoryRegion;
    private ArrayList<Directory> mDirectoryStaffCount;
    private ArrayList<Directory> mDirectoryInfluence;

    private MaterialDialog mMessageDialog;
    private MaterialDialog mProgressDialog;
    /**
     * When true, confirming the message dialog also closes the screen; it is set by every
     * showMessage call.
     */
    private boolean mAutoExit;
    /**
     * The save in progress, or null; cleared in onPostExecute and handed across a configuration
     * change.
     */
    private SaveUserProfileTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_editor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mFirstName = findViewById(R.id.editFirstName);
        mSecondName = findViewById(R.id.editSecondName);
        mLastName = findViewById(R.id.editLastName);
        mEmail = findViewById(R.id.editEmail);
        mMobilePhone = findViewById(R.id.editMobilePhone);
        mCompany = findViewById(R.id.editCompany);
        mWebsite = findViewById(R.id.editWebsite);
        mPost = findViewById(R.id.editPost);
        mPhone = findViewById(R.id.editPhone);

        mLabelCountries = findViewById(R.id.labelCountries);
        mLabelGenders = findViewById(R.id.labelGenders);
        mLabelRegions = findViewById(R.id.labelRegions);
        mLabelStaffCounts = findViewById(R.id.labelStaffCounts);
        mLabelInfluences = findViewById(R.id.labelInfluences);

        mSpinnerCountries = findViewById(R.id.spinnerCountries);
        mSpinnerGenders = findViewById(R.id.spinnerGenders);
        mSpinnerRegions = findViewById(R.id.spinnerRegions);
        mSpinnerStaffCounts = findViewById(R.id.spinnerStaffCounts);
        mSpinnerInfluences = findViewById(R.id.spinnerInfluences);

        mSubmit = findViewById(R.id.view_submit);

        mLastName.requestFocus();
        // Email is shown but locked: updateProfile never reads it back, though onSubmit still
        // requires it to be non-blank.
        mEmail.setEnabled(false);

        // Spinners must be filled before fillFields, because the positions it selects index into
        // the adapters and mDirectory lists that initSpinners creates.
        initSpinners();
        fillFields();

        actionBar.setTitle(R.string.title_activity_user_profile_editor);

        // Built once and reused; showMessage only swaps its title and content.
        mMessageDialog = new MaterialDialog.Builder(this)
                .title(R.string.edit_user_error_title)
                .positiveText(R.string.agree)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        if (mAutoExit)
                            finish();
                    }
                })
                .build();

        // Indeterminate and not cancelable by the user, so it stays up until the task's
        // onPostExecute hides it.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.singin_process_message))
                .progress(true, 0)
                .cancelable(false)
                .build();

        // A save still running from before a rotation reports to this instance.
        mTask = (SaveUserProfileTask) getLastCustomNonConfigurationInstance();
        if (mTask != null)
            mTask.mActivity = this;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Hands the live task, or null, to the instance recreated after a configuration change.
        return mTask;
    }

    private void initSpinners()
    {
        String key;
        // Placed first in every spinner as "< " + text + " >", which is why spinner positions run
        // one ahead of directory list indexes.
        String notSelected = "< " + getString(R.string.not_selected) + " >";
        ArrayList<String> strings;
        ArrayAdapter<String> adapter;
        Directory countryCaregory;
        Directory genderCaregory;
        Directory regionCaregory;
        Directory staffcountCaregory;
        Directory influenceCaregory;

        // Directory data is read from a database opened for the current user's guid, and
        // DirectoryProvider is given the activity's desired language.
        DranomexDatabaseOpenHelper dbHelper = new DranomexDatabaseOpenHelper(this, mUserProfile.getUserGuid());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DirectoryProvider repository = new DirectoryProvider(db, mDesiredLanguage);

        key = "country";
        // Each of the five blocks repeats the same steps: look up a category by key, take its id,
        // load its entries, and build a title list in the same order as the loaded rows.
        countryCaregory = repository.selectCaregory(key);
        long caregoryId = countryCaregory.getId();
        mDirectoryCountries = repository.selectAllFromCaregory(caregoryId);

        strings = new ArrayList<>();
        strings.add(notSelected);
        for (int i = 0; i < mDirectoryCountries.size(); i++)
            strings.add(mDirectoryCountries.get(i).getTitle());

        key = "gender";
        genderCaregory = repository.selectCaregory(key);
        caregoryId = genderCaregory.getId();
        mDirectoryGender = repository.selectAllFromCaregory(caregoryId);

        ArrayList<String> genders = new ArrayList<>();
        genders.add(notSelected);
        for (int i = 0; i < mDirectoryGender.size(); i++)
            genders.add(mDirectoryGender.get(i).getTitle());

        key = "region";
        regionCaregory = repository.selectCaregory(key);
        caregoryId = regionCaregory.getId();
        mDirectoryRegion = repository.selectAllFromCaregory(caregoryId);

        ArrayList<String> regions = new ArrayList<>();
        regions.add(notSelected);
        for (int i = 0; i < mDirectoryRegion.size(); i++)
            regions.add(mDirectoryRegion.get(i).getTitle());

        key = "staffcount";
        staffcountCaregory = repository.selectCaregory(key);
        caregoryId = staffcountCaregory.getId();
        mDirectoryStaffCount = repository.selectAllFromCaregory(caregoryId);

        ArrayList<String> staffcounts = new ArrayList<>();
        staffcounts.add(notSelected);
        for (int i = 0; i < mDirectoryStaffCount.size(); i++)
            staffcounts.add(mDirectoryStaffCount.get(i).getTitle());

        key = "influence";
        influenceCaregory = repository.selectCaregory(key);
        caregoryId = influenceCaregory.getId();
        mDirectoryInfluence = repository.selectAllFromCaregory(caregoryId);

        ArrayList<String> influences = new ArrayList<>();
        influences.add(notSelected);
        for (int i = 0; i < mDirectoryInfluence.size(); i++)
            influences.add(mDirectoryInfluence.get(i).getTitle());

        // Closed before the adapters are built, because every row is already held in the
        // mDirectory lists and the title lists.
        db.close();

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, strings);
        mSpinnerCountries.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Each label takes its category's own title from the same provider as the entries.
        mLabelCountries.setText(countryCaregory.getTitle());

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, genders);
        mSpinnerGenders.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelGenders.setText(genderCaregory.getTitle());

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, regions);
        mSpinnerRegions.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelRegions.setText(regionCaregory.getTitle());

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, staffcounts);
        mSpinnerStaffCounts.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelStaffCounts.setText(staffcountCaregory.getTitle());

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, influences);
        mSpinnerInfluences.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelInfluences.setText(influenceCaregory.getTitle());
    }

    private void fillFields()
    {
        mFirstName.setText(mUserProfile.getFirstName());
        mSecondName.setText(mUserProfile.getSecondName());
        mLastName.setText(mUserProfile.getLastName());
        mEmail.setText(mUserProfile.getEmail());
        mMobilePhone.setText(mUserProfile.getMobilePhone());
        mCompany.setText(mUserProfile.getCompany());
        mWebsite.setText(mUserProfile.getWebsite());
        mPost.setText(mUserProfile.getPost());
        mPhone.setText(mUserProfile.getPhone());

        // An id of 0, or any id not found in the list, selects position 0, the "not selected"
        // entry.
        mSpinnerCountries.setSelection(getPositionById(mDirectoryCountries, mUserProfile.getCountryId()));
        mSpinnerGenders.setSelection(getPositionById(mDirectoryGender, mUserProfile.getGenderId()));
        mSpinnerRegions.setSelection(getPositionById(mDirectoryRegion, mUserProfile.getRegionId()));
        mSpinnerStaffCounts.setSelection(getPositionById(mDirectoryStaffCount, mUserProfile.getStaffCountId()));
        mSpinnerInfluences.setSelection(getPositionById(mDirectoryInfluence, mUserProfile.getInfluenceId()));
    }

    private void updateProfile()
    {
        // Email is left out, matching its disabled field.
        mUserProfile.setFirstName(mFirstName.getText().toString());
        mUserProfile.setSecondName(mSecondName.getText().toString());
        mUserProfile.setLastName(mLastName.getText().toString());
        mUserProfile.setMobilePhone(mMobilePhone.getText().toString());
        mUserProfile.setCompany(mCompany.getText().toString());
        mUserProfile.setWebsite(mWebsite.getText().toString());
        mUserProfile.setPost(mPost.getText().toString());
        mUserProfile.setPhone(mPhone.getText().toString());

        // Position 0 maps back to id 0, so a spinner left on "not selected" stores 0 in the
        // profile.
        mUserProfile.setCountryId(getIdByPosition(mDirectoryCountries, mSpinnerCountries.getSelectedItemPosition()));
        mUserProfile.setGenderId(getIdByPosition(mDirectoryGender, mSpinnerGenders.getSelectedItemPosition()));
        mUserProfile.setRegionId(getIdByPosition(mDirectoryRegion, mSpinnerRegions.getSelectedItemPosition()));
        mUserProfile.setStaffCountId(getIdByPosition(mDirectoryStaffCount, mSpinnerStaffCounts.getSelectedItemPosition()));
        mUserProfile.setInfluenceId(getIdByPosition(mDirectoryInfluence, mSpinnerInfluences.getSelectedItemPosition()));
    }

    // Spinner position 0 is the "not selected" entry, so positions are shifted by one
    private int getPositionById(ArrayList<Directory> list, long id)
    {
        // Example: for ids [7, 12, 30] and id 12, the match is at i = 1, giving spinner position
        // 2; an id that is absent falls through to 0.
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getId() == id)
                return i + 1;

        return 0;
    }

    /**
     * Inverse of getPositionById. Position 2 over ids [7, 12, 30] reads index 1 and returns 12.
     * Position 0, Spinner's no-selection value -1, or any value past the list returns 0.
     */
    private long getIdByPosition(ArrayList<Directory> list, int index)
    {
        if (index > 0 && index <= list.size())
            return list.get(index - 1).getId();
        else
            return 0;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Both dialogs are dismissed so they do not outlive the window they were built for.
        mMessageDialog.dismiss();
        mProgressDialog.dismiss();
        // Closed for good: the running task's answer has no window left to show it.
        if (mTask != null && !isChangingConfigurations())
            mTask.cancel(false);
    }

    /**
     * An empty title keeps whatever title the dialog last had, which starts as the error title set
     * in onCreate. autoExit decides whether the positive button also finishes the activity.
     */
    private void showMessage(String title, String error, boolean autoExit)
    {
        mAutoExit = autoExit;

        if (!title.isEmpty())
            mMessageDialog.setTitle(title);
        mMessageDialog.setContent(error);
        mMessageDialog.show();
    }

    private void showProgress(boolean show)
    {
        if (show)
            mProgressDialog.show();
        else
            mProgressDialog.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only Up closes the screen, but every item is reported as handled.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    /**
     * Persists and uploads the profile off the main thread. Its own mUserProfile field holds the
     * reference passed in, while mActivity is the window that receives the result.
     */
    private class SaveUserProfileTask extends AsyncTask<Void, Void, Void>
    {
        private Context mContext;
        private UserProfile mUserProfile;
        private String mErrorMessage;
        /**
         * Starts as the activity that created the task; onCreate of a recreated instance replaces
         * it so results reach the current window.
         */
        private UserProfileEditorActivity mActivity = UserProfileEditorActivity.this;

        public SaveUserProfileTask(Context context, UserProfile userProfile)
        {
            mContext = context;
            mUserProfile = userProfile;
            mErrorMessage = "";
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The local save runs first, whatever the backend later answers. It writes the profile
            // UserProfileManager holds from UserProfile.getInstance().
            UserProfileManager userProfileManager = new UserProfileManager(mContext);
            userProfileManager.save();

            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(mContext);

            try
            {
                communicator.updateUserProfile(mUserProfile);
                mErrorMessage = "";
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any exception becomes the communicator's last error text; the exception itself
                // is only printed.
                mErrorMessage = communicator.getLastErrorMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            String message;
            String title;

            // Cleared first so onRetainCustomNonConfigurationInstance no longer hands a finished
            // task to a new instance.
            mActivity.mTask = null;
            mActivity.showProgress(false);

            // Empty error text is read as success. Either way the dialog is shown with autoExit
            // false, so the screen stays open after confirming.
            if (mErrorMessage.isEmpty())
            {
                message = getString(R.string.edit_user_ok);
                title = getString(R.string.edit_user_ok_title);
            } else
            {
                message = mErrorMessage;
                title = getString(R.string.edit_user_error_title);
            }

            mActivity.showMessage(title, message, false);
        }
    }

    public void onSubmit(View view)
    {
        // All three required fields are checked after trimming, so input made only of whitespace
        // counts as empty and no task starts.
        if (mEmail.getText().toString().trim().isEmpty()
                || mFirstName.getText().toString().trim().isEmpty()
                || mLastName.getText().toString().trim().isEmpty())
        {
            showMessage(getString(R.string.attention), getString(R.string.error_reqfields), false);
            return;
        }

        // The form is read into the profile here, on the main thread, before the task persists it.
        updateProfile();
        // The task is kept in mTask so that rotation and onDestroy can reach it while it runs.
        mTask = new SaveUserProfileTask(this, mUserProfile);
        mTask.execute();
        showProgress(true);
    }
}
