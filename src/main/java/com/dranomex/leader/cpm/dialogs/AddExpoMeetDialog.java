/*
 * Shows a dialog where the user picks one of the upcoming expositions read from the local per-user
 * database, then chooses how to add a meeting for it: QR scan, photo or manual entry. The chosen
 * exposition id is passed to a callback listener. A promo code can also be entered; a static
 * background task activates it through the backend communicator, refreshes the stored expositions
 * when the server answers OK, and runs caller-supplied runnables before and after. Inside the
 * dialog those runnables toggle waiting mode, and leaving waiting mode reloads the spinner so
 * newly available expositions appear. The last selected exposition id is saved to shared
 * preferences in onPause and read back in setupWidgets before the spinner is filled.
 */
package com.dranomex.leader.cpm.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.communicator.BackendCommunicator;
import com.dranomex.leader.cpm.communicator.CommunicatorFactory;
import com.dranomex.leader.cpm.communicator.RawActivatePromocode;
import com.dranomex.leader.cpm.contracts.AppContract;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.Exposition;
import com.dranomex.leader.cpm.providers.ExpositionProvider;
import com.dranomex.leader.cpm.service.UpdateDataProcessor;
import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.Locale;

public class AddExpoMeetDialog extends DialogFragment
{
    /**
     * Callback contract for the host. The three button methods receive the spinner's selected item
     * id, which the adapter maps to the exposition id, and the dialog dismisses itself right after
     * calling them.
     */
    public interface AddMeetDialogInterface
    {
        public void onReadQRButtonClicked(long expositionId);

        public void onTakeAPhotoButtonClicked(long expositionId);

        public void onCreateNewMeetButtonClicked(long expositionId);

        /**
         * Called from the spinner's item-selected listener each time a selection is reported, with
         * the same exposition id that is kept for persistence.
         */
        public void onExpositionSelected(long expositionId);
    }

    private final static String LOG_TAG = "AddExpoMeetDialog";
    /**
     * Key under which the last selected exposition id is stored in the app's shared preferences,
     * shared by setupWidgets (read) and onPause (write).
     */
    private final static String LAST_SELECTED_EXPOSITION_ID_KEY = "last_expo_id";
    /**
     * Holds -1 until a value is restored from preferences or the user selects an item;
     * reloadSpinner compares it against each exposition id to restore the selection.
     */
    private Long mSelectedNextExpositionId = -1L;
    /**
     * Set in onAttach and cleared in onDetach, so everything that inflates views, opens the
     * database or shows toasts through it depends on the fragment being attached.
     */
    private Context mContext;
    private Button mCreateNewMeetingButton;
    private Button mReadQrButton;
    private Button mTakeAPhotoButton;
    private Spinner mSpinner;
    private ProgressBar mPromoCodeProgressBar;
    private ImageButton mAddPromoCodeImageButton;
    private AddMeetDialogInterface mCallbackListener;

    /**
     * Enables or disables the three meeting buttons together; reloadSpinner uses it to block them
     * when no exposition is available.
     */
    public void setButtonsState(boolean enabled)
    {
        mReadQrButton.setEnabled(enabled);
        mTakeAPhotoButton.setEnabled(enabled);
        mCreateNewMeetingButton.setEnabled(enabled);
    }

    /**
     * Swaps the exposition spinner for a progress bar while a promo code is being activated, and
     * blocks the meeting buttons so no stale exposition id can be sent meanwhile.
     */
    public void setWaitingMode(boolean waiting)
    {
        mPromoCodeProgressBar.setVisibility(waiting ? View.VISIBLE : View.GONE);
        mSpinner.setVisibility(waiting ? View.GONE : View.VISIBLE);
        // The add-promo-code button copies the spinner's visibility, so with waiting true both are
        // GONE and with waiting false both are VISIBLE.
        mAddPromoCodeImageButton.setVisibility(mSpinner.getVisibility());
        mReadQrButton.setEnabled(!waiting);
        mTakeAPhotoButton.setEnabled(!waiting);
        mCreateNewMeetingButton.setEnabled(!waiting);
        // Leaving waiting mode reloads the list, because a successful activation may have stored
        // new expositions; the reload also sets the button state from the new list, overriding the
        // enable above when it is empty.
        if(!waiting)
        {
            reloadSpinner();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mContext = null;
    }

    /**
     * Reads the available upcoming expositions from the current user's database in the preferred
     * language, then builds a new adapter over that in-memory list. The database is closed right
     * after the read because the adapter uses only the list.
     */
    public void reloadSpinner()
    {
        DranomexDatabaseOpenHelper expoOpenHelper = new DranomexDatabaseOpenHelper(mContext, UserProfile.getInstance().getUserGuid());
        SQLiteDatabase db = expoOpenHelper.getReadableDatabase();
        ExpositionProvider prov = new ExpositionProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
        final ArrayList<Exposition> nextExpositions = prov.selectAvailableNextExpositions();
        db.close();

        // An empty list disables all three meeting buttons, so a meeting can't be started without
        // an exposition to attach it to.
        setButtonsState(nextExpositions.size() > 0);

        // A fresh adapter is created on every reload; it captures the final list, so later reads
        // don't affect an adapter already installed.
        mSpinner.setAdapter(new SpinnerAdapter()
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                if(convertView == null)
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.title_spinner_dropdown, parent, false);

                TextView textView = convertView.findViewById(R.id.email_text_view);
                textView.setText(nextExpositions.get(position).getName());

                return convertView;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) { }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) { }

            @Override
            public int getCount()
            {
                return nextExpositions.size();
            }

            @Override
            public Object getItem(int position)
            {
                return nextExpositions.get(position);
            }

            @Override
            public long getItemId(int position)
            {
                // Maps a row to its exposition id. Example: with three expositions, position 1
                // returns that exposition's id, while position 5 or -1 falls through and returns
                // the position itself.
                if(position >= 0 && nextExpositions.size() > position)
                    return nextExpositions.get(position).getId();
                return position;
            }

            @Override
            public boolean hasStableIds()
            {
                return true;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if(convertView == null)
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.title_spinner_item, parent, false);

                TextView textView = convertView.findViewById(R.id.email_text_view);
                textView.setText(nextExpositions.get(position).getName());

                return convertView;
            }

            @Override
            public int getItemViewType(int position)
            {
                return 1;
            }

            @Override
            public int getViewTypeCount()
            {
                return 1;
            }

            @Override
            public boolean isEmpty()
            {
                return false;
            }
        });

        // Restores the previous choice by matching ids, not positions. Example: saved id 42 and
        // list ids 10, 42, 57 give setSelection(1). If no id matches, the spinner keeps its
        // default selection.
        for(int i = 0; i < nextExpositions.size(); i++)
            if(nextExpositions.get(i).getId() == mSelectedNextExpositionId)
            {
                mSpinner.setSelection(i);
                break;
            }
    }

    /**
     * Static variant of the promo code flow for callers outside this dialog. Connectivity is
     * checked once before the prompt is shown and again on confirm, since the connection can drop
     * while the prompt is open.
     */
    public static void showPromocodeDialog(final Context context, final Runnable preExecuteRunnable, final Runnable postExecuteSuccessRunnable, final Runnable postExecuteFailRunnable)
    {
        if(!SystemUtils.isNetworkAvailable(context))
        {
            Toast.makeText(context, context.getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();

            return;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        TextInputLayout til = new TextInputLayout(context);
        final TextInputEditText editText = new TextInputEditText(context);
        editText.setHint(context.getString(R.string.activity_main_promocode));
        editText.setAllCaps(true);
        editText.setSingleLine(true);
        editText.setGravity(Gravity.CENTER_HORIZONTAL);
        // setAllCaps only changes how the text is displayed, so the code may be sent as typed; the
        // service code checks in doInBackground compare case-insensitively.
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        til.addView(editText);
        alertBuilder.setMessage("");
        alertBuilder.setTitle(context.getString(R.string.activity_main_promocode_dialog_title));
        alertBuilder.setView(til);
        alertBuilder.setPositiveButton(context.getResources().getString(R.string.yes),
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if(SystemUtils.isNetworkAvailable(context))
                    {
                        ActivatePromoCodeQRAsyncTask task = new ActivatePromoCodeQRAsyncTask(context);
                        task.mPreExecuteRunnable = preExecuteRunnable;
                        task.mPostExecuteSuccessRunnable = postExecuteSuccessRunnable;
                        task.mPostExecuteFailRunnable = postExecuteFailRunnable;
                        Editable editable = editText.getText();
                        // If the field yields no text, the task is not started and none of the
                        // runnables run.
                        if(editable != null)
                            task.execute(editable.toString());
                    }
                    else
                    {
                        Toast.makeText(context, context.getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        alertBuilder.setNegativeButton(context.getResources().getString(R.string.no),
        new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            { }
        });
        alertBuilder.show();
    }

    /**
     * Static so it holds no reference to a fragment; its only way back to the caller's UI is
     * through the three runnables, which must be assigned before execute.
     */
    private static class ActivatePromoCodeQRAsyncTask extends AsyncTask<String, Void, RawActivatePromocode>

    {
        private Context mContext;
        private String mPromoCode;
        public Runnable mPreExecuteRunnable;
        public Runnable mPostExecuteSuccessRunnable;
        public Runnable mPostExecuteFailRunnable;


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so a runnable here can safely switch
            // views into waiting mode.
            if(mPreExecuteRunnable != null)
                mPreExecuteRunnable.run();
        }

        private ActivatePromoCodeQRAsyncTask(Context context)
        {
            super();
            mContext = context;
        }

        @Override
        protected RawActivatePromocode doInBackground(String... params)
        {
            // Only the first parameter is used and is stored for the success message in
            // onPostExecute.
            mPromoCode = params[0];
            // Service promocodes switch the API host before activation
            if(mPromoCode.equalsIgnoreCase("DEMOLOCAL"))
                AuxManager.getInstance(mContext).saveApiHost("https://192.168.0.19");
            else if(mPromoCode.equalsIgnoreCase("DEMOGLOBAL"))
                AuxManager.getInstance(mContext).saveApiHost("https://api.fairmeet.example");
            else if(mPromoCode.equalsIgnoreCase("SERVERDE"))
                AuxManager.getInstance(mContext).saveApiHost("https://api.fairmeet-eu.example");
            else if(mPromoCode.equalsIgnoreCase("SERVERRU"))
                AuxManager.getInstance(mContext).saveApiHost("https://api.fairmeet.example");

            // Null if any step below throws; onPostExecute relies on this value.
            RawActivatePromocode result = null;
            try
            {
                // A new communicator is created and initialized with the context for every
                // activation.
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(mContext);
                result = communicator.activatePromoCode(mPromoCode);
                // The writable database is opened only after the server call returns, and the
                // inner finally closes it even if the refresh throws.
                DranomexDatabaseOpenHelper expoOpenHelper = new DranomexDatabaseOpenHelper(mContext, UserProfile.getInstance().getUserGuid());
                SQLiteDatabase db = expoOpenHelper.getWritableDatabase();
                try
                {
                    // Only an OK answer triggers the download of upcoming expositions into the
                    // local database. A null result throws here, the finally still closes the
                    // database, and the outer catch returns null.
                    if(result.RES.equals("OK"))
                    {
                        UpdateDataProcessor.getNextExpositions(mContext, communicator, db);
                    }
                }
                finally
                {
                    db.close();
                }
            }
            catch(Exception ex)
            {
                // Any exception from creating the communicator, the request, the database or the
                // refresh is logged and turned into a null result.
                DranomexHelper.logError(LOG_TAG, "Ошибка фонового задания GetMeetNum", ex);
                result = null;
            }

            return result;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(RawActivatePromocode result)
        {
            try
            {
                // A null result from a failed background step runs the fail runnable, then throws
                // at its message and falls into the catch, so the user sees the connection error
                // toast.
                if(result == null || !result.RES.equals("OK"))
                {
                    // The fail runnable runs before the toast, so waiting mode ends even if the
                    // toast line throws.
                    if(mPostExecuteFailRunnable != null)
                        mPostExecuteFailRunnable.run();
                    Toast.makeText(mContext, result.MESSAGE, Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The promo code is inserted into the localized success message with Locale.US
                    // formatting; the success runnable runs after the toast.
                    String activationStr = String.format(Locale.US, mContext.getResources().getString(R.string.activity_main_promocode_activation_successfull), mPromoCode);
                    Toast.makeText(mContext, activationStr, Toast.LENGTH_LONG).show();
                    if(mPostExecuteSuccessRunnable != null)
                        mPostExecuteSuccessRunnable.run();
                }
            }
            catch(Exception ex)
            {
                // Any error while reporting the outcome is logged and shown as a no-connection
                // message.
                DranomexHelper.logError(LOG_TAG, "Ошибка задачи RawActivatePromocode", ex);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.error_no_inet_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflates the same layout that onCreateDialog inflates for the dialog's own view.
        return inflater.inflate(R.layout.dialog_add_meet, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs setupWidgets again once the activity exists. This reloads the spinner and replaces
        // the listeners set from onCreateDialog.
        setupWidgets();
    }

    /**
     * Requires the widget fields assigned in onCreateDialog. The saved exposition id is read
     * before reloadSpinner so the selection loop there can match it.
     */
    private void setupWidgets()
    {
        if(mContext != null)
        {
            SharedPreferences appSharedPrefs = mContext.getSharedPreferences(AppContract.AppSharedPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
            if(appSharedPrefs.contains(LAST_SELECTED_EXPOSITION_ID_KEY))
                mSelectedNextExpositionId = appSharedPrefs.getLong(LAST_SELECTED_EXPOSITION_ID_KEY, -1);
        }
        reloadSpinner();

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The id comes from the adapter's getItemId, so it is an exposition id; storing it
                // lets onPause persist it and a later reload reselect it.
                mSelectedNextExpositionId = id;
                if(mCallbackListener != null)
                    mCallbackListener.onExpositionSelected(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            { }
        });

        mAddPromoCodeImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Checked before building the prompt so the user isn't asked for a code that can't
                // be sent.
                if(!SystemUtils.isNetworkAvailable(mContext))
                {
                    Toast.makeText(mContext, getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                TextInputLayout til = new TextInputLayout(mContext);
                final TextInputEditText editText = new TextInputEditText(mContext);
                editText.setHint(getResources().getString(R.string.activity_main_promocode));
                editText.setAllCaps(true);
                editText.setSingleLine(true);
                editText.setGravity(Gravity.CENTER_HORIZONTAL);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                til.addView(editText);
                alertBuilder.setMessage("");
                alertBuilder.setTitle(getResources().getString(R.string.activity_main_promocode_dialog_title));
                alertBuilder.setView(til);
                alertBuilder.setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if(SystemUtils.isNetworkAvailable(mContext))
                                {
                                    // The runnables tie the task to this dialog: waiting mode
                                    // starts before the request, and both outcomes end it, which
                                    // reloads the spinner with whatever the database now holds.
                                    ActivatePromoCodeQRAsyncTask task = new ActivatePromoCodeQRAsyncTask(mContext);
                                    task.mPreExecuteRunnable = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            setWaitingMode(true);
                                        }
                                    };
                                    task.mPostExecuteFailRunnable = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            setWaitingMode(false);
                                        }
                                    };
                                    task.mPostExecuteSuccessRunnable = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            setWaitingMode(false);
                                        }
                                    };
                                    Editable editable = editText.getText();
                                    if(editable != null)
                                        task.execute(editable.toString());
                                }
                                else
                                {
                                    Toast.makeText(mContext, getResources().getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                alertBuilder.setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            { }
                        });
                alertBuilder.show();
            }
        });

        mReadQrButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog dismisses whether or not a listener is set; the id passed is whatever
                // row the spinner currently has selected.
                if(mCallbackListener != null)
                    mCallbackListener.onReadQRButtonClicked(mSpinner.getSelectedItemId());
                AddExpoMeetDialog.this.dismiss();
            }
        });

        mTakeAPhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mCallbackListener != null)
                    mCallbackListener.onTakeAPhotoButtonClicked(mSpinner.getSelectedItemId());
                AddExpoMeetDialog.this.dismiss();
            }
        });

        mCreateNewMeetingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mCallbackListener != null)
                    mCallbackListener.onCreateNewMeetButtonClicked(mSpinner.getSelectedItemId());
                AddExpoMeetDialog.this.dismiss();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Without an attached context the default dialog is returned, and no widgets are looked up
        // or set up.
        if(mContext == null)
            return super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // No root is passed because the AlertDialog supplies the parent when the view is set,
        // hence the lint suppression.
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_add_meet, null);

        builder.setView(dialogView);

        mSpinner = dialogView.findViewById(R.id.nextExpositionsSpinner);
        mReadQrButton = dialogView.findViewById(R.id.read_qr_button);
        mTakeAPhotoButton = dialogView.findViewById(R.id.take_a_photo_button);
        mCreateNewMeetingButton = dialogView.findViewById(R.id.create_new_meeting_button);
        mAddPromoCodeImageButton = dialogView.findViewById(R.id.addPromoCodeImageButton);
        mPromoCodeProgressBar = dialogView.findViewById(R.id.promoCodeProgressBar);
        // Must follow the findViewById calls above, since setupWidgets and reloadSpinner use every
        // one of these fields.
        setupWidgets();
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        if(window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    public void setCallbackListener(AddMeetDialogInterface callbackListener)
    {
        mCallbackListener = callbackListener;
    }

    /**
     * The listener is held only in an instance field and is not stored in the fragment's
     * arguments.
     */
    public static AddExpoMeetDialog newInstance(AddMeetDialogInterface callbackListener)
    {
        AddExpoMeetDialog dialog = new AddExpoMeetDialog();
        dialog.setCallbackListener(callbackListener);

        return dialog;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saves the current selection on every pause; apply writes asynchronously, so onPause
        // isn't blocked by disk I/O.
        if(mContext != null)
        {
            SharedPreferences appSharedPrefs = mContext.getSharedPreferences(AppContract.AppSharedPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = appSharedPrefs.edit();
            prefEditor.putLong(LAST_SELECTED_EXPOSITION_ID_KEY, mSelectedNextExpositionId);
            prefEditor.apply();
        }
    }
}
