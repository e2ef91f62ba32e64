/*
 * Shows the sign-in screen and hands the trimmed credentials to a LoginModel, then reacts to the
 * model's started, succeeded and failed callbacks by toggling a progress dialog, showing an error
 * dialog or leaving for the meetings screen. The model lives in a retained worker fragment found
 * under TAG_WORKER, so an activity recreated after rotation re-attaches to the same model and its
 * running sign-in. Each instance registers as observer in onCreate and unregisters in onDestroy,
 * and stops the sign-in only when it is finishing. A static helper fills a language spinner from
 * AuxManager's supported locales and switches the activity's language when an item is picked.
 */
package com.dranomex.leader.cpm.login;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.cpm.HelpActivity;
import com.dranomex.leader.cpm.LocalizedActivity;
import com.dranomex.leader.cpm.MeetsActivity;
import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.utils.AuxManager;

import java.util.Locale;

public class LoginActivity extends LocalizedActivity implements LoginModel.Observer {
    private static final String TAG = "SignInActivity";
    private static final String TAG_WORKER = "TAG_WORKER";
    public final static String LOGOUT_FLAG = "LOGOUT_FLAG";
    public final static String LOGOUT_MESSAGE = "LOGOUT_MESSAGE";
    private View mPositiveAction;
    private EditText mUserName;
    private EditText mPassword;
    private EditText mPasswordResetEmail;
    private EditText mPasswordResetCode;
    private View mSubmit;
    private MaterialDialog mProgressDialog;
    private MaterialDialog mMessageDialog;
    private TextView mSignInWelcome = null;
    private Toast mToast;
    /**
     * Owned by the worker fragment, not by this activity; the field is only a reference that each
     * onCreate sets again, so it always points at the model that outlives recreation.
     */
    private LoginModel mSignInModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);
        // Must run before any showMessage call, including the logout message below and
        // onRestoreInstanceState; onSaveInstanceState and onDestroy also read both dialogs without
        // null checks.
        createDialogs();

        mUserName = findViewById(R.id.view_username);
        mPassword = findViewById(R.id.view_password);
        mSubmit = findViewById(R.id.view_submit);

        mSignInWelcome = findViewById(R.id.email_text_view);
        if (mDesiredLanguage.equalsIgnoreCase("DE")) {
            mSignInWelcome.setText(String.format(Locale.ENGLISH, "%s\n%s",
                    getResources().getString(R.string.sign_in_welcome),
                    AuxManager.getInstance(this).getApiHost().replace("https://api.", "")));
        } else {
            mSignInWelcome.setText(String.format(Locale.ENGLISH, "%s",
                    getResources().getString(R.string.sign_in_welcome)));
        }

        setupSpinner(this, findViewById(R.id.languageSpinner));

        // Prefills the fields from the stored user profile, which onSignInSucceeded saves after a
        // successful sign-in.
        mUserName.setText(mUserProfile.getLogin());
        mPassword.setText(mUserProfile.getPassword());

        LoginWorkerFragment workerFragment = (LoginWorkerFragment) getFragmentManager()
                .findFragmentByTag(TAG_WORKER);

        if (workerFragment != null) {
            // Worker already exists fragment of this activity: get his sign-in model.
            mSignInModel = workerFragment.getSignInModel();
        } else {
            // Get a new worker and create his fragment within this activity.
            workerFragment = new LoginWorkerFragment();
            // The commit is applied later, but the fragment builds its model in its constructor,
            // so getSignInModel below already returns a usable model.
            getFragmentManager().beginTransaction().add(workerFragment, TAG_WORKER).commit();

            mSignInModel = workerFragment.getSignInModel();
        }

        // Paired with unregisterObserver in onDestroy, so a destroyed instance no longer receives
        // callbacks from the shared model.
        mSignInModel.registerObserver(this);

        // if we were destroyed - dont show message

        if (getIntent() != null && getIntent().getBooleanExtra(LOGOUT_FLAG, false)) {
            showMessage(getResources().getString(R.string.error_other), getIntent().getStringExtra(LOGOUT_MESSAGE));
            // Clearing the flag in the activity's own intent keeps a recreated instance, which
            // gets the same intent, from showing the logout message again; a dialog still open at
            // that time comes back through the saved state instead.
            getIntent().putExtra(LOGOUT_FLAG, false);
        }
    }

    /**
     * Works for any LocalizedActivity; the adapter asks AuxManager for the locale list on every
     * count and item lookup, so positions always index that list.
     */
    public static void setupSpinner(final LocalizedActivity localizedActivity, final Spinner spinner) {
        spinner.setAdapter(new SpinnerAdapter() {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    convertView = inflater.inflate(R.layout.language_spinner_item_dropdown, parent, false);
                }

                Locale supportedLocale = (Locale) getItem(position);
                ImageView imageView = convertView.findViewById(R.id.imageView);
                switch (supportedLocale.getLanguage()) {
                    case "en":
                        imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.en));
                        break;
                    case "de":
                        imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.de));
                        break;
                    case "fr":
                        imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.fr));
                        break;
                    case "ru":
                        imageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.ru));
                        break;
                }

                String language = ((Locale) getItem(position)).getDisplayLanguage((Locale) getItem(position));
                TextView textView = convertView.findViewById(R.id.textView);
                textView.setText(language);

                return convertView;
            }

            // No observers are kept, so the spinner is never told when the locale list changes.
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public int getCount() {
                return AuxManager.getInstance(localizedActivity).getSupportedLocales().size();
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public Object getItem(int position) {
                return AuxManager.getInstance(localizedActivity).getSupportedLocales().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    convertView = inflater.inflate(R.layout.language_spinner_item, parent, false);
                }

                Locale supportedLocale = (Locale) getItem(position);
                switch (supportedLocale.getLanguage()) {
                    case "en":
                        ((ImageView) convertView.findViewById(R.id.imageView))
                                .setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.en));
                        break;
                    case "de":
                        ((ImageView) convertView.findViewById(R.id.imageView))
                                .setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.de));
                        break;
                    case "fr":
                        ((ImageView) convertView.findViewById(R.id.imageView))
                                .setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.fr));
                        break;
                    case "ru":
                        ((ImageView) convertView.findViewById(R.id.imageView))
                                .setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.ru));
                        break;
                }

                return convertView;
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }
        });

        // Selects the position of the locale whose language matches the desired language, ignoring
        // case; if several match, the last one wins, and if none matches, the spinner keeps its
        // default selection. This runs before the listener below is attached.
        int i = 0;
        for (Locale locale : AuxManager.getInstance(localizedActivity).getSupportedLocales()) {
            if (locale.getLanguage().equalsIgnoreCase(AuxManager.getInstance(localizedActivity).getDesiredLanguage())) {
                spinner.setSelection(i);
            }
            i++;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Posting to the main looper runs changeLanguage in a later message, after the
                // spinner has finished dispatching this selection, rather than inside the
                // callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Locale locale = (Locale) spinner.getAdapter().getItem(position);
                        localizedActivity.changeLanguage(locale);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering happens on every destroy; stopping the sign-in only when finishing lets a
        // rotation keep it running in the retained model for the next instance to observe.
        mSignInModel.unregisterObserver(this);
        if (isFinishing()) {
            mSignInModel.stopSignIn();
        }

        // The dialogs belong to this window, so they are dismissed before it goes away.
        mProgressDialog.dismiss();
        mMessageDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Title and text are read back from the dialog's own views so onRestoreInstanceState can
        // show the same message again; the progress dialog's state is not saved here.
        outState.putBoolean("isShowMessage", mMessageDialog.isShowing());
        outState.putString("messageTitle", mMessageDialog.getTitleView().getText().toString());
        outState.putString("messageText", mMessageDialog.getContentView().getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so createDialogs has already built the message dialog that
        // showMessage uses.
        if (savedInstanceState.getBoolean("isShowMessage")) {
            showMessage(
                    savedInstanceState.getString("messageTitle"),
                    savedInstanceState.getString("messageText"));
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSignInStarted(LoginModel model) {
        showProgress(true);
    }

    @Override
    public void onSignInSucceeded(LoginModel model) {
        // finish only marks the activity as finishing; the profile save, service start and
        // navigation below still run in this call.
        finish();
        mUserProfileManager.save();
        // The data service is told to fetch all data when SystemUtils reports it is needed,
        // otherwise to update the existing data.
        if (SystemUtils.needDownloadData(this)) {
            startService(new Intent(this, ServiceDranomexApi.class).putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.GET_DATA));
        } else {
            startService(new Intent(this, ServiceDranomexApi.class).putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.UPDATE_DATA));
        }

        startActivity(new Intent(this, MeetsActivity.class));
    }

    @Override
    public void onSignInFailed(LoginModel model, String message) {
        // Re-enables the fields before the error is shown; the empty title keeps the dialog's
        // current title.
        showProgress(false);
        showMessage("", message);
    }

    void createDialogs() {
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.singin_process_message))
                .progress(true, 0)
                .cancelable(false)
                .build();

        mMessageDialog = new MaterialDialog.Builder(this)
                .title(R.string.sign_in_error_title)
                .positiveText(R.string.agree)
                .build();
    }

    private void showMessage(String title, String message) {
        // An empty title leaves the last title set, which starts as sign_in_error_title, so the
        // error dialog can reuse it.
        if (!title.isEmpty()) {
            mMessageDialog.setTitle(title);
        }

        mMessageDialog.setContent(message);
        mMessageDialog.show();
    }

    /**
     * Disables the fields and the submit button while signing in so no second sign-in can be
     * started from the form.
     */
    private void showProgress(boolean show) {
        mUserName.setEnabled(!show);
        mPassword.setEnabled(!show);
        mSubmit.setEnabled(!show);

        if (show) {
            mProgressDialog.show();
        } else {
            mProgressDialog.cancel();
        }
    }

    private void showToast(String message) {
        // Cancels any toast still on screen so only the newest message is visible.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        mToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        mToast.show();
    }

    public void onButtonHelpClick(View view) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public void onSubmit(View view) {
        // Both values are trimmed, e.g. " user " becomes "user", so leading or trailing spaces in
        // the password are never sent.
        String username = mUserName.getText().toString().trim();
        String password = mPassword.getText().toString().trim();

        // Both fields are required; the device key from AuxManager is passed along with the
        // credentials.
        if (!username.isEmpty() && !password.isEmpty()) {
            mSignInModel.signIn(username, password, AuxManager.getInstance(this).getDeviceKey());
        } else {
            showMessage("", getString(R.string.error_allfields));
        }
    }

    public void onPasswordReset(View view) {
        startActivity(new Intent(this, PasswordResetActivity.class));
    }

    public void onRegistration(View view) {
        startActivity(new Intent(this, RegistrationActivity.class));
    }

}
