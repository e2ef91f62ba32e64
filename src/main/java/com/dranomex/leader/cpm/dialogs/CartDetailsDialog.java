/*
 * Shows the details of a meet's cart as a read-only list in an alert dialog. init reads the meet
 * row named by the internal id in the arguments, then the cart's cached profile by cart guid and
 * exposition id. onCreateDialog binds the views, runs init again and calls loadData. When the
 * arguments ask for it, LoadCartInfoAsyncTask uploads pending data, refreshes the meet, fetches
 * the profile from the backend, stores both rows and then renders. Otherwise the cached profile is
 * rendered directly. Rendering parses the profile's JSON message into icon rows for known fields
 * and labelled fields for the rest.
 */
package com.dranomex.leader.cpm.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranomex.leader.cpm.MeetExtActivity;
import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.communicator.BackendCommunicator;
import com.dranomex.leader.cpm.communicator.CommunicatorFactory;
import com.dranomex.leader.cpm.communicator.RawIndex2GetUserProfile;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.CodeUserProfile;
import com.dranomex.leader.cpm.providers.CodeUserProfileProvider;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.service.UpdateDataProcessor;
import com.dranomex.leader.cpm.system.Const;
import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CartDetailsDialog extends DialogFragment {
    private static final String LOG_TAG = "CartDetailsDialog";

    private Context mContext;

    private UserProfile mUserProfile;
    /**
     * Meet row chosen by the internal id in the arguments. The async task replaces it with the row
     * stored after upload.
     */
    private ManagerMeet mManagerMeet;
    /**
     * Cart profile whose message is JSON holding FIELDNAMES (labels) and RECORDITEMS (values)
     * objects, both keyed by internal field name.
     */
    private CodeUserProfile mCodeUserProfile;

    /**
     * Opened for the current user's guid. It is kept so the async task can open its own writable
     * database from it.
     */
    private DranomexDatabaseOpenHelper mDranomexDbOpenHelper;

    private TextView mVisitorNameTextView;
    private TextView mCompanyTextView;
    private TextView mEmailTextView;
    private TextView mMobilePhoneTextView;
    private TextView mPhoneTextView;
    private LinearLayout mLinearLayout;
    private ProgressBar mProgressBar;



    /**
     * The bundle carries EXTRA_INTERNAL_MEET_ID and, optionally, the LOAD_CART_BUNDLE_KEY flag
     * read by loadData.
     */
    public static CartDetailsDialog newInstance(Bundle cartData) {
        CartDetailsDialog cartDetailsDialog = new CartDetailsDialog();
        cartDetailsDialog.setArguments(cartData);
        return cartDetailsDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Called from onCreate, after onAttach has set mContext, and again from onCreateDialog. Each
     * call rereads both rows from the database.
     */
    private void init() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Stays 0 when no arguments are set.
        long internalMeetId = 0;
        if(getArguments() != null) {
            internalMeetId = getArguments().getLong(Const.EXTRA_INTERNAL_MEET_ID);
        }

        mUserProfile = UserProfile.getInstance();
        mDranomexDbOpenHelper = new DranomexDatabaseOpenHelper(mContext, mUserProfile.getUserGuid());
        SQLiteDatabase db = mDranomexDbOpenHelper.getReadableDatabase();

        ManagerMeetProvider meetProvider = new ManagerMeetProvider(db);
        mManagerMeet = meetProvider.selectByInternalId(internalMeetId);

        CodeUserProfileProvider cupProvider = new CodeUserProfileProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
        // The meet's exposition id is narrowed with intValue, which keeps only the low 32 bits of
        // the long.
        mCodeUserProfile = cupProvider.select(mManagerMeet.getCartGuid(), Long.valueOf(mManagerMeet.getExpositionId()).intValue());

        // Closed here; the async task opens its own database handle.
        db.close();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if(mContext == null) {
            return super.onCreateDialog(savedInstanceState);
        } else {
            //Initialization
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View convertView = inflater.inflate(R.layout.fragment_cart_details, null);
            builder.setView(convertView);

            mVisitorNameTextView = convertView.findViewById(R.id.visitorNameTextView);
            mCompanyTextView = convertView.findViewById(R.id.companyTextView);
            mEmailTextView = convertView.findViewById(R.id.emailTextView);
            mMobilePhoneTextView = convertView.findViewById(R.id.mobilePhoneTextView);
            mPhoneTextView = convertView.findViewById(R.id.phoneTextView);
            mLinearLayout = convertView.findViewById(R.id.linearLayout);
            mProgressBar = convertView.findViewById(R.id.cartProgressBar);

            // The only button, which just closes the dialog.
            builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Reloads the rows right before rendering, so the dialog reflects what is stored when
            // it is built rather than when onCreate ran.
            init();

            // Must follow the findViewById calls, since both render paths write into these views.
            loadData();
            return builder.create();
        }
    }

    private void loadCodeUserProfile() {

        // 8 dp converted to pixels and truncated; at density 2.0 this gives 16 px.
        int blocksSpacer = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics())).intValue();

        try {

            // A parse failure jumps to the catch. FIELDNAMES and RECORDITEMS are read before
            // setStubHidden, so if either is missing the stub views stay visible and the list is
            // untouched.
            JSONObject jsonObject = new JSONObject(mCodeUserProfile.getMessage());
            JSONObject fieldNames = jsonObject.getJSONObject("FIELDNAMES");
            JSONObject recordItems = jsonObject.getJSONObject("RECORDITEMS");

            setStubHidden(true);
            mLinearLayout.setVisibility(View.VISIBLE);

            JSONObject jsonItems = jsonObject.getJSONObject("RECORDITEMS");
            Iterator<String> iterator = jsonItems.keys();

            // Clears earlier rows, so rendering the cached profile and then the fetched one does
            // not stack duplicates.
            mLinearLayout.removeAllViews();

            //dirty hack for special fields
            //дальше будет исключены имеющие отдельную обработку параметры
            mLinearLayout.addView(getFieldTextView(null, mCodeUserProfile.getFullName()));

            if(mCodeUserProfile.getPost() != null && (! mCodeUserProfile.getPost().isEmpty())) {
                mLinearLayout.addView(getFieldTextView(null, mCodeUserProfile.getPost()));
            }

            if(mCodeUserProfile.getCompany() != null && (! mCodeUserProfile.getCompany().isEmpty())) {
                mLinearLayout.addView(getFieldTextView(null, mCodeUserProfile.getCompany()));
            }

            //go through all fields
            while (iterator.hasNext() ) {
                String internalName = iterator.next();

                // Keys come from RECORDITEMS in iterator order. A key is shown only if FIELDNAMES
                // has a label for it and it is not one of the name, company or post keys already
                // drawn above.
                if( !internalName.equalsIgnoreCase("lastname") &&
                    !internalName.equalsIgnoreCase("firstname") &&
                    !internalName.equalsIgnoreCase("secondname") &&
                    !internalName.equalsIgnoreCase("FIO") &&
                    !internalName.equalsIgnoreCase("company") &&
                    !internalName.equalsIgnoreCase("post") &&
                    fieldNames.has(internalName))
                {

                    String fieldName = fieldNames.getString(internalName);
                    String valueName = recordItems.getString(internalName);

                    // Empty values and a lone dash are treated as "no value" and produce no row.
                    if(valueName == null || valueName.length() == 0 || valueName.equals("-")) {
                        continue;
                    }
                    // Known keys get an icon row instead of a labelled field; email and website
                    // use Linkify's built-in matchers.
                    if(internalName.equalsIgnoreCase("email")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.email);
                        TextView textView = getFieldTextView(drawable, valueName);
                        mLinearLayout.addView(textView);
                        Linkify.addLinks(textView, Linkify.EMAIL_ADDRESSES);
                        continue;
                    }
                    if(internalName.equalsIgnoreCase("mobilephone")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.cellphone);
                        TextView textView = getFieldTextView(drawable, valueName);
                        mLinearLayout.addView(textView);
                        Linkify.addLinks(textView, Pattern.compile(".*", Pattern.CASE_INSENSITIVE), "tel://");
                        continue;
                    }
                    if(internalName.equalsIgnoreCase("phone")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.phone);
                        TextView textView = getFieldTextView(drawable, valueName);
                        mLinearLayout.addView(textView);
                        Linkify.addLinks(textView, Pattern.compile(".*", Pattern.CASE_INSENSITIVE), "tel://");
                        continue;
                    }
                    if(internalName.equalsIgnoreCase("website")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.web);
                        TextView textView = getFieldTextView(drawable, valueName);
                        mLinearLayout.addView(textView);
                        Linkify.addLinks(textView, Linkify.WEB_URLS);
                        continue;
                    }
                    if(internalName.equalsIgnoreCase("country")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.earth);
                        TextView textView = getFieldTextView(drawable, valueName);
                        mLinearLayout.addView(textView);
                        continue;
                    }
                    // Any other key is shown as a labelled field with the FIELDNAMES label as its
                    // hint. Focus and clicks are turned off so the value cannot be edited.
                    TextInputLayout textInputLayout = new TextInputLayout(mContext);
                    TextInputEditText textInputEditText = new TextInputEditText(mContext);
                    textInputEditText.setHint(fieldName);
                    textInputEditText.setText(valueName);
                    textInputEditText.setLinksClickable(true);
                    textInputEditText.setFocusable(false);
                    textInputEditText.setFocusableInTouchMode(false);
                    textInputEditText.setClickable(false);

                    textInputLayout.addView(textInputEditText);
                    textInputLayout.setPadding(0, 0, 0, blocksSpacer);

                    mLinearLayout.addView(textInputLayout);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null drawable gives a row without an icon. Spacing is the same 8 dp used between blocks.
     */
    private TextView getFieldTextView(Drawable drawable, String content) {
        int blocksSpacer = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics())).intValue();

        TextView tv = new TextView(mContext);

        tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tv.setCompoundDrawablePadding(blocksSpacer);
        tv.setLinkTextColor(getResources().getColor(R.color.textColorLink));

        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        tv.setPadding(0, 0, 0, blocksSpacer);

        tv.setText(content);
        return tv;
    }

    /**
     * The flag picks the network path; otherwise the cached profile is drawn only if it has a
     * message. With no message, the stub views from the layout remain as they are.
     */
    private void loadData() {

        boolean loadCart = false;

        Bundle bundle = getArguments();
        if(bundle != null) {
            loadCart = bundle.getBoolean(MeetExtActivity.LOAD_CART_BUNDLE_KEY, false);
        }

        if(loadCart) {
            new LoadCartInfoAsyncTask(mContext).execute("");
        } else {
            if(mCodeUserProfile != null && mCodeUserProfile.getMessage() != null) {
                loadCodeUserProfile();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Hides the stub views when hidden is true and shows them when it is false.
     */
    private void setStubHidden(boolean hidden) {
        mVisitorNameTextView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        mCompanyTextView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        mEmailTextView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        mMobilePhoneTextView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        mPhoneTextView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * true shows the progress bar and hides both the stubs and the list; false hides the progress
     * bar and shows the list while also hiding the stubs.
     */
    public void setWaitingMode(boolean isWaiting) {
        setStubHidden(isWaiting);

        mProgressBar.setVisibility(isWaiting ? View.VISIBLE : View.GONE);

        mLinearLayout.setVisibility(isWaiting ? View.GONE : View.VISIBLE);
    }

    /**
     * Holds the same context that was passed from the dialog; the field has the same name as the
     * outer one.
     */
    private class LoadCartInfoAsyncTask extends AsyncTask<String, Void, Void> {
        private Context mContext;
        private Exception mException;

        public LoadCartInfoAsyncTask(Context context) {
            mContext = context;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setWaitingMode(true);
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Writable because rows are replaced below. It is closed in finally on every path,
            // including the no-network throw.
            SQLiteDatabase db = mDranomexDbOpenHelper.getWritableDatabase();

            try {

                if(!SystemUtils.isNetworkAvailable(mContext)) {
                    // This message becomes the toast text in onPostExecute.
                    throw new Exception(getResources().getString(R.string.error_no_inet_connection));
                }
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(mContext);

                // Pending local data is uploaded before the profile is requested.
                UpdateDataProcessor.uploadNewData(db, mContext, communicator);
                // The upload may have given the meet its server id: the row written back below is
                // the one stored now, not the one init() loaded before.
                mManagerMeet = new ManagerMeetProvider(db).selectByInternalId(mManagerMeet.getInternalId());

                RawIndex2GetUserProfile answer =
                        communicator.getCodeUserProfile(mManagerMeet.getExpositionId(), mManagerMeet.getCartGuid());

                // A non-OK answer stores nothing. mCodeUserProfile then keeps the row loaded by
                // init, and onPostExecute still renders it.
                if (answer.RES.equals(BackendCommunicator.OK_RESULT)) {
                    mCodeUserProfile = new CodeUserProfile();
                    mCodeUserProfile.setMessage(answer.getJSONString());
                    mCodeUserProfile.setExpositionId(Long.valueOf(mManagerMeet.getExpositionId()).intValue());
                    mCodeUserProfile.setCode(mManagerMeet.getCartGuid());

                    //make all calculations
                    mCodeUserProfile.calcValues();

                    CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(db,AuxManager.getInstance(mContext).getDesiredLanguage());
                    codeUserProfileProvider.replace(mCodeUserProfile);

                    ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
                    // Writes back the meet row reloaded after the upload.
                    managerMeetProvider.replace(mManagerMeet);
                }
            } catch (Exception e) {
                mException = e;
                DranomexHelper.logError(LOG_TAG, "Ошибка фонового задания GetMeetNum", e);
            } finally {
                db.close();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


        /**
         * Runs on the UI thread. Waiting mode ends first, so the progress bar goes away on both
         * success and failure.
         */
        @Override
        public void onPostExecute(Void result) {

            //finishing work
            try {

                setWaitingMode(false);

                if (mException != null) {
                    Toast.makeText(mContext, mException.getMessage(),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (mCodeUserProfile != null) {

                        loadCodeUserProfile();

                        // Lets the host activity refresh its titles from the newly stored data.
                        if(mContext instanceof MeetExtActivity) {
                            ((MeetExtActivity) mContext).setTitles();
                        }
                    }
                }
                } catch (Exception e) {
                DranomexHelper.logError(LOG_TAG, "Ошибка задачи RawActivatePromocode", e);
            }

        }
    }
}
