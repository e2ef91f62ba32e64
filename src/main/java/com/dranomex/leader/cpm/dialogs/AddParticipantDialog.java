/*
 * Collects a new participant's contact details in an alert dialog, checks the email, first name
 * and last name fields, and hands a filled Profile plus a readable summary to the listener given
 * to newInstance or setCallbackListener. The exposition id travels in the fragment arguments and
 * is read in onCreateDialog, which also binds every field. onStart then takes over the positive
 * button so the dialog stays open while checkForm fails. Only when the check passes does it call
 * getProfile and getMessageString, pass both to the listener and dismiss.
 */
package com.dranomex.leader.cpm.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.providers.Profile;
import com.dranomex.leader.cpm.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddParticipantDialog extends DialogFragment {
    private static final String LOG_TAG = "AddParticipantDialog";
    /**
     * Argument key for the exposition id. When the fragment has no arguments, onCreateDialog uses
     * 0 instead.
     */
    public static final String EXPOSITION_ID_KEY = "last_expo_id";

    /**
     * Set in onAttach and cleared in onDetach. onCreateDialog falls back to the plain dialog while
     * it is null, and the toast, error text and AuxManager calls all read it.
     */
    private Context mContext;

    private AddParticipantDialogInterface mCallbackListener;

    private EditText mEmailEditText;
    private EditText mMobilePhoneEditText;
    private EditText mCityEditText;
    private EditText mLastnameEditText;
    private EditText mFirstnameEditText;
    private EditText mSecondnameEditText;
    private EditText mCompanyEditText;
    private EditText mPostEditText;
    private EditText mWorkPhoneEditText;
    private EditText mCorporateEditText;
    private EditText mWebSiteEditText;

    private EditText[] mAllFieldsEditText;
    /**
     * The fields checkForm insists on; the email one is also format-checked there.
     */
    private EditText[] mRequiredFieldsEditText;


    private Integer mExpositionId;
    private boolean mWantToDismiss = false;
    /**
     * Last toast shown, kept so showMessage can cancel it before showing the next and repeated
     * taps do not queue messages.
     */
    private Toast mToast;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_participant,container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(mContext == null) {
            return super.onCreateDialog(savedInstanceState);
        } else {
            //Initialization
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View convertView = inflater.inflate(R.layout.dialog_add_participant, null);
            builder.setView(convertView);

            if(getArguments() != null) {
                // getInt yields 0 when the key is absent, the same value used when there are no
                // arguments.
                mExpositionId =  getArguments().getInt(EXPOSITION_ID_KEY);
            } else {
                mExpositionId = 0;
            }

            mEmailEditText = convertView.findViewById(R.id.emailEditText);
            mMobilePhoneEditText = convertView.findViewById(R.id.mobilePhoneEditText);
            mCityEditText = convertView.findViewById(R.id.cityEditText);

            mLastnameEditText = convertView.findViewById(R.id.lastnameEditText);
            mFirstnameEditText = convertView.findViewById(R.id.firstnameEditText);
            mSecondnameEditText = convertView.findViewById(R.id.secondnameEditText);
            mCompanyEditText = convertView.findViewById(R.id.companyEditText);
            mPostEditText = convertView.findViewById(R.id.postEditText);

            mWorkPhoneEditText = convertView.findViewById(R.id.workPhoneEditText);
            mCorporateEditText = convertView.findViewById(R.id.corporateEditText);
            mWebSiteEditText = convertView.findViewById(R.id.websiteEditText);

            mAllFieldsEditText = new EditText[]{mEmailEditText,mMobilePhoneEditText,mCityEditText,mLastnameEditText,mFirstnameEditText,mSecondnameEditText,mCompanyEditText,mPostEditText,mWorkPhoneEditText,mCorporateEditText,mWebSiteEditText};
            mRequiredFieldsEditText = new EditText[]{mEmailEditText,mFirstnameEditText,mLastnameEditText};

            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // This listener does nothing; onStart replaces the click handling of the button it
            // creates.
            builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            // Resizes the dialog window when the soft keyboard opens, so the lower fields can
            // still be reached.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            return dialog;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // DialogFragment shows its dialog in super.onStart, so the button exists only from here
        // on. Setting a View listener bypasses AlertDialog's auto-dismiss, so a failing form keeps
        // the dialog open.
        AlertDialog dialog = (AlertDialog) getDialog();
        if(dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //lets check on required field
                    if(!AddParticipantDialog.this.checkForm()) {
                        AddParticipantDialog.this.mWantToDismiss = false;
                        return;
                    } else {
                        AddParticipantDialog.this.mWantToDismiss = true;
                    }

                    // Without a listener the form is still checked and the dialog dismissed, but
                    // the entered data goes nowhere.
                    if(mCallbackListener != null) {
                        //Now i want to give data to activity
                        mCallbackListener.onProfileSaved(AddParticipantDialog.this.getProfile(), AddParticipantDialog.this.getMessageString());
                    }
                    if(AddParticipantDialog.this.mWantToDismiss) {
                        dismiss();
                    }
                }
            });
        }

    }

    private void showMessage(String message) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * Puts the shared required-field error text on one field; context must be non-null because its
     * resources supply the text.
     */
    public static void setErrorOnEditText(Context context, EditText editText) {
        editText.setError(context.getResources().getString(R.string.required_field));
    }

    //just to remove spaces in email
    private void trimEmailField() {
        mEmailEditText.setText(mEmailEditText.getText().toString().replace(" ",""));
    }

    private boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target)
                && (Patterns.EMAIL_ADDRESS.matcher(target).matches() || target.equalsIgnoreCase("-"));
    }

    private boolean checkForm() {
        Boolean allright = true;
        for(EditText editText: mRequiredFieldsEditText) {
            if(editText.length() <= 0) {
                allright = false;
                setErrorOnEditText(mContext, editText);
            } else {
                editText.setError(null);
            }
            if(editText == mEmailEditText) {
                trimEmailField();
                if (!isValidEmail(editText.getText().toString())) {
                    editText.setError(getResources().getString(R.string.check_email));
                    allright = false;
                } else {
                    editText.setError(null);
                }
            }
        }
        if(!allright) {
            showMessage(getResources().getString(R.string.add_user_fill_in_required_fields));
        }
        return  allright;
    }



    /**
     * Card key is device key, "-", a 12-digit yyMMddHHmmss timestamp, "-", exposition id.
     * Exposition 7 therefore gives a key ending in "-7", and two saves in the same second on one
     * device share a key.
     */
    private Profile getProfile() {
        Profile profile = new Profile();
        profile.setCardKey(AuxManager.getInstance(mContext).getDeviceKey().concat("-").concat(new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()).concat("-").concat(String.valueOf(mExpositionId))));
        profile.setExpositionId(mExpositionId);
        // Check time in the device's local time zone, formatted with US digits.
        profile.setDatecheck(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        profile.setEmail(mEmailEditText.getText().toString());

        profile.setMobilePhone(mMobilePhoneEditText.getText().toString());
        profile.setCity(mCityEditText.getText().toString());
        profile.setLastName(mLastnameEditText.getText().toString());
        profile.setSecondName(mSecondnameEditText.getText().toString());
        profile.setFirstName(mFirstnameEditText.getText().toString());
        profile.setCompany(mCompanyEditText.getText().toString());
        profile.setWebsite(mWebSiteEditText.getText().toString());
        profile.setPost(mPostEditText.getText().toString());
        profile.setPhone(mWorkPhoneEditText.getText().toString());
        profile.setEmailBiz(mCorporateEditText.getText().toString());

        profile.setLanguage(AuxManager.getInstance(mContext).getDesiredLanguage());

        return profile;
    }

    private String getMessageString() {
        StringBuilder result = new StringBuilder();
        for(EditText editText: new EditText[]{mEmailEditText,mMobilePhoneEditText,mCityEditText,mLastnameEditText,mFirstnameEditText,mSecondnameEditText,mCompanyEditText,mPostEditText,mWorkPhoneEditText,mCorporateEditText}) {
            if(editText.getText().toString().trim().length() != 0) {
                if(result.toString().length() > 0) {
                    result.append("\n");
                }
                result.append(String.format(Locale.US, "%s : %s", editText.getHint(), editText.getText()));

            }
        }
        return result.toString();
    }

    public void setCallbackListener(AddParticipantDialogInterface callbackListener) {
        mCallbackListener = callbackListener;
    }

    /**
     * expositionId must be non-null, since putInt unboxes it.
     */
    public static AddParticipantDialog newInstance(AddParticipantDialogInterface callbackListener, Integer expositionId) {
        AddParticipantDialog fragmentParticipantDialog = new AddParticipantDialog();
        Bundle args = new Bundle();
        args.putInt(EXPOSITION_ID_KEY,expositionId);
        fragmentParticipantDialog.setArguments(args);
        fragmentParticipantDialog.setCallbackListener(callbackListener);
        return fragmentParticipantDialog;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Implemented by the host to receive the saved profile and its text summary.
     */
    public interface AddParticipantDialogInterface {
        void onProfileSaved(Profile profile, String message);
    }
}
