/*
 * Lets the user ask the backend to reset the password for an email address, running the call in an
 * AsyncTask behind a non-cancelable progress dialog and reporting the outcome in a message dialog.
 * A running task is handed across rotations through the non-configuration instance and re-pointed
 * at the new activity in onCreate; it is cancelled when the activity is destroyed for good. After
 * a success, pressing OK closes the screen through mAutoExit; after an error the user stays to
 * correct the address. An optional "EMAIL" intent extra prefills the field.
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
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.cpm.LocalizedActivity;
import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.communicator.BackendCommunicator;
import com.dranomex.leader.cpm.communicator.CommunicatorFactory;

public class PasswordResetActivity extends LocalizedActivity {
    private MaterialDialog mProgressDialog;
    private EditText mEmail;
    private View mSubmit;
    private MaterialDialog mMessageDialog;
    /**
     * Set by every showMessage call and read when OK is pressed, so only the success message
     * closes the screen.
     */
    private boolean mAutoExit;
    /**
     * Non-null only while a reset is running; onPostExecute clears it.
     */
    private ResetPasswordTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_reset);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mEmail = findViewById(R.id.editEmail);
        mSubmit = findViewById(R.id.view_submit);

        Intent intent = getIntent();
        if (intent != null) {
            String email = intent.getStringExtra("EMAIL");
            if (email != null) {
                mEmail.setText(email);
                // Selecting the whole prefilled address lets typing replace it at once.
                mEmail.setSelection(0, email.length());
            }
        }

        actionBar.setTitle(R.string.password_reset_title);

        mMessageDialog = new MaterialDialog.Builder(this)
                .title(R.string.reset_password_error_title)
                .positiveText(R.string.agree)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (mAutoExit) {
                            finish();
                        }
                    }
                })
                .build();

        mProgressDialog = new MaterialDialog.Builder(this)
                .content(getString((R.string.singin_process_message)))
                .progress(true, 0)
                .cancelable(false)
                .build();

        // A reset still running from before a rotation reports to this instance.
        mTask = (ResetPasswordTask) getLastCustomNonConfigurationInstance();
        if (mTask != null) {
            // Redirects the task's result to this new instance, whose dialogs are the ones on
            // screen.
            mTask.mActivity = this;
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns null when idle, so the next instance only gets a task that is still running.
        return mTask;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mMessageDialog.dismiss();
        mProgressDialog.dismiss();
        // Closed for good: the running task's answer has no window left to show it.
        if (mTask != null && !isChangingConfigurations()) {
            // cancel(false) does not interrupt the backend call, but a cancelled AsyncTask
            // delivers onCancelled instead of onPostExecute, so no result reaches the destroyed
            // activity.
            mTask.cancel(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isShowProgress", mProgressDialog.isShowing());

        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Called after onCreate has rebuilt the dialog, so a progress dialog that was showing is
        // shown again; the running task, handed over in onCreate, hides it.
        showProgress(savedInstanceState.getBoolean("isShowProgress"));

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void showMessage(String title, String message, boolean autoExit) {
        mAutoExit = autoExit;

        if (!title.isEmpty()) {
            mMessageDialog.setTitle(title);
        }

        mMessageDialog.setContent(message);
        mMessageDialog.show();
    }

    private void showProgress(boolean show) {
        if (show) {
            mProgressDialog.show();
        } else {
            mProgressDialog.cancel();
        }
    }

    public void onSubmit(View view) {
        String email = mEmail.getText().toString().trim();

        if (email.isEmpty()) {
            showMessage(getString(R.string.attention), getString(R.string.error_reqfields), false);
            return;
        }

        showProgress(true);
        // Passes the untrimmed text; the task trims it again in its constructor.
        mTask = new ResetPasswordTask(this, mEmail.getText().toString());
        mTask.execute();
    }

    private class ResetPasswordTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        private String mEmail;
        private String mErrorMessage;
        /**
         * Starts as the creating instance; onCreate overwrites it after a rotation so the result
         * updates the live activity.
         */
        private PasswordResetActivity mActivity = PasswordResetActivity.this;

        public ResetPasswordTask(Context context, String email) {
            mContext = context;
            mEmail = email.trim();
        }

        @Override
        protected Void doInBackground(Void... params) {
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(mContext);
            try {
                communicator.resetPassword(mEmail);
                // An empty error message marks success; on any exception the message comes from
                // the communicator's last error.
                mErrorMessage = "";
            } catch (Exception e) {
                e.printStackTrace();
                mErrorMessage = communicator.getLastErrorMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first so the finished task is neither handed to a later instance nor
            // cancelled in onDestroy.
            mActivity.mTask = null;
            mActivity.showProgress(false);
            String message;
            String title;
            // Success shows the message with autoExit true, so OK closes the screen; an error
            // keeps it open.
            if (mErrorMessage.isEmpty()) {
                message = getString(R.string.reset_password_ok);
                title = getString(R.string.reset_password_ok_title);
                mActivity.showMessage(title, message, true);
            } else {
                message = mErrorMessage;
                title = getString(R.string.reset_password_error_title);
                mActivity.showMessage(title, message, false);
            }
        }
    }
}
