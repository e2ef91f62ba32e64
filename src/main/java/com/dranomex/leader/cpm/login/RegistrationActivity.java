/*
 * Collects a new user's name, email and phone, checks that email, first and last name are filled,
 * and sends them to the backend on a background AsyncTask while a non-cancelable progress dialog
 * is shown. The task keeps a reference to the activity it reports to; across a rotation it is
 * passed to the new instance through onRetainCustomNonConfigurationInstance and rebound in
 * onCreate, and a saved flag reopens the progress dialog. When the task ends it clears the
 * activity's task field, hides the progress dialog and shows a message dialog whose OK button
 * closes the screen only after success. Closing the screen for good cancels a task that is still
 * running.
 */
package com.dranomex.leader.cpm.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.cpm.LocalizedActivity;
import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.communicator.BackendCommunicator;
import com.dranomex.leader.cpm.communicator.CommunicatorFactory;

public class RegistrationActivity extends LocalizedActivity {
    private TextView mFirstName;
    private TextView mSecondName;
    private TextView mLastName;
    private TextView mEmail;
    private TextView mMobilePhone;
    private View mSubmit;

    /**
     * Reused for validation errors and for registration results; its title changes only when
     * showMessage gets a non-empty title.
     */
    private MaterialDialog mMessageDialog;
    private MaterialDialog mProgressDialog;
    /**
     * Set by each showMessage call and read when OK is pressed, so the most recent message decides
     * whether that press finishes the activity.
     */
    private boolean mAutoExit;
    /**
     * Non-null while a registration is running; onPostExecute resets it to null, and this is the
     * object carried across a configuration change.
     */
    private RegistrationTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mFirstName = findViewById(R.id.editFirstName);
        mSecondName = findViewById(R.id.editSecondName);
        mLastName = findViewById(R.id.editLastName);
        mEmail = findViewById(R.id.editEmail);
        mMobilePhone = findViewById(R.id.editMobilePhone);

        mSubmit = findViewById(R.id.view_submit);

        mEmail.requestFocus();

        actionBar.setTitle(R.string.registration_title);

        mMessageDialog = new MaterialDialog.Builder(this)
                .title(R.string.add_user_error_title)
                .positiveText(R.string.agree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only the success result passes autoExit true, so OK after a validation
                        // or backend error leaves the form open for correction.
                        if (mAutoExit)
                            RegistrationActivity.this.finish();
                    }
                })
                .build();

        // An indeterminate spinner; cancelable(false) keeps back presses and outside touches from
        // closing it while the request runs.
        mProgressDialog = new MaterialDialog.Builder(RegistrationActivity.this)
                .content(getString(R.string.singin_process_message))
                .progress(true, 0)
                .cancelable(false)
                .build();

        // A registration still running from before a rotation reports to this instance.
        mTask = (RegistrationTask) getLastCustomNonConfigurationInstance();
        if (mTask != null)
            mTask.mActivity = this;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns the running task, or null when there is none, so the next instance can pick it
        // up in onCreate.
        return mTask;
    }

    /**
     * Passes the typed email as the "EMAIL" extra and finishes this screen, so going back from
     * password reset does not return here.
     */
    private void showPasswordReset()
    {
        Intent intent = new Intent(this, PasswordResetActivity.class);
        intent.putExtra("EMAIL", mEmail.getText().toString());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs belong to this activity's window, so they are dismissed before that window
        // goes away.
        mMessageDialog.dismiss();
        mProgressDialog.dismiss();
        // Closed for good: the running task's answer has no window left to show it.
        if (mTask != null && !isChangingConfigurations())
            mTask.cancel(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the visibility of the progress dialog is saved, so it can be shown again after
        // recreation.
        outState.putBoolean("isShowProgress", mProgressDialog.isShowing());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reopens the progress dialog; the running task, handed over in onCreate, hides it.
        showProgress(savedInstanceState.getBoolean("isShowProgress"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * An empty title keeps whatever title the dialog already has, which starts as the add-user
     * error title.
     */
    private void showMessage(String title, String msg, boolean autoExit)
    {
        mAutoExit = autoExit;
        if (!title.isEmpty())
            mMessageDialog.setTitle(title);
        mMessageDialog.setContent(msg);
        mMessageDialog.show();
    }

    private void showProgress(boolean show) {
        if (show)
            mProgressDialog.show();
        else
            mProgressDialog.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    /**
     * Email, first name and last name must be non-blank after trimming, while second name and
     * mobile phone may be empty; for example, a first name of three spaces fails and shows the
     * required-fields message without starting a task.
     */
    public void onSubmit(View view) {
        if (mEmail.getText().toString().trim().isEmpty() ||
                mFirstName.getText().toString().trim().isEmpty() ||
                mLastName.getText().toString().trim().isEmpty()) {
            showMessage(getString(R.string.attention), getString(R.string.error_reqfields), false);
        } else
        {
            mTask = new RegistrationTask(this, mEmail.getText().toString(),
                    mFirstName.getText().toString(),
                    mSecondName.getText().toString(),
                    mLastName.getText().toString(),
                    mMobilePhone.getText().toString());
            // The result is posted to the main thread, which is busy in this method until it
            // returns, so the progress dialog is always showing before onPostExecute hides it.
            mTask.execute();
            showProgress(true);
        }
    }

    /**
     * Reports through mActivity rather than the enclosing instance, so the target can be switched
     * to a recreated activity; the context it is given is used only to initialize the backend
     * communicator.
     */
    private class RegistrationTask extends AsyncTask<Void, Void, Void> {
        private String mEmail;
        private String mFirstName;
        private String mSecondName;
        private String mLastName;
        private String mMobilePhone;
        private Context mContext;
        private String mErrorMessage;
        /**
         * Starts as the creating instance and is overwritten in onCreate after a rotation; every
         * UI call in onPostExecute goes through it.
         */
        private RegistrationActivity mActivity = RegistrationActivity.this;

        public RegistrationTask(Context context, String email, String firstName, String secondname, String lastname, String mobilePhone) {
            mContext = context;
            // All values are trimmed here, so an input of " Ann " reaches the backend as "Ann".
            mEmail = email.trim();
            mFirstName = firstName.trim();
            mSecondName = secondname.trim();
            mLastName = lastname.trim();
            mMobilePhone = mobilePhone.trim();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread; an empty mErrorMessage marks success, and any exception
            // from addUser is reduced to the communicator's last error message.
            BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();

            backendCommunicator.initialize(mContext);
            try {
                backendCommunicator.addUser(mEmail, mLastName, mFirstName, mSecondName, mMobilePhone);
                mErrorMessage = "";
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                mErrorMessage = backendCommunicator.getLastErrorMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Clearing the task first means a later rotation hands over nothing and onDestroy
            // finds nothing to cancel.
            mActivity.mTask = null;
            mActivity.showProgress(false);
            // Success uses the success title and text with autoExit true, so pressing OK closes
            // registration; failure shows the backend's text and keeps the form.
            if (mErrorMessage.isEmpty()) {
                String msg = getString(R.string.add_user_ok);
                String title = getString(R.string.add_user_ok_title);
                mActivity.showMessage(title, msg, true);
            } else {
                String msg = mErrorMessage;
                String title = getString(R.string.add_user_error_title);
                mActivity.showMessage(title, msg, false);
            }
        }
    }
}
