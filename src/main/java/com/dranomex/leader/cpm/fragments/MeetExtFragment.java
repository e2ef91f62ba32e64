/*
 * Displays and extends one meeting's history. onAttach keeps the context, a database helper for
 * the signed-in user and the meeting id. onCreateView sets up the RecyclerView and loads the
 * history, and a receiver registered between onResume and onPause reloads it whenever the service
 * finishes a command. The message, file and status actions each write rows to the database, then
 * start the upload command and reload the list. changeMeetStatus is static and takes its database
 * and context as parameters.
 */
package com.dranomex.leader.cpm.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.cpm.MeetExtActivity;
import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.providers.ManagerMeetExtProvider;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.providers.SetMeetStatus;
import com.dranomex.leader.cpm.providers.SetMeetStatusProvider;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.system.Const;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * History of one meeting (INTERNAL_MEET_ID argument): its messages, photos and files, plus the
 * comment, attach-file and change-status actions of MeetExtActivity. Every local change is queued
 * in the database and sent at once with UPLOAD_DATA.
 */
public class MeetExtFragment extends Fragment {
    private static final String LOG_TAG = "MeetExtFragment";
    /**
     * Only used to recognise the picker's result in onActivityResult.
     */
    private static final int SELECT_FILE_REQUEST_CODE = 0x802;

    private Context mContext;
    /**
     * Bound to the user GUID at attach time; each method opens and closes its own database from
     * it.
     */
    private DranomexDatabaseOpenHelper mDranomexDbOpenHelper;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private long mInternalMeetId = 0;
    private RecyclerView mRecyclerView;

    /**
     * The framework recreates fragments through this empty constructor and restores the arguments
     * that newInstance set.
     */
    public MeetExtFragment() {
    }

    public static MeetExtFragment newInstance(Bundle meetData) {
        MeetExtFragment fragment = new MeetExtFragment();
        fragment.setArguments(meetData);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mDranomexDbOpenHelper = new DranomexDatabaseOpenHelper(context, UserProfile.getInstance().getUserGuid());
        if (getArguments() != null) {
            mInternalMeetId = getArguments().getLong(Const.EXTRA_INTERNAL_MEET_ID, 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meet_ext, container, false);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Called only after mRecyclerView is set, since loadData returns early while it is null.
        loadData();
        return rootView;
    }

    /**
     * An upload gives new attachments their server file path (and deletes the local copy), so the
     * history is read again whenever the service finishes a command.
     */
    private final BroadcastReceiver mServiceFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status reads as 0; only STATUS_FINISH triggers a reload.
            if (intent.getIntExtra(ServiceDranomexApi.PARAM_STATUS, 0) == ServiceDranomexApi.STATUS_FINISH) {
                loadData();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Only broadcasts from senders holding BROADCAST_PERMISSION arrive. The null handler runs
        // onReceive on the main thread, where loadData touches the views.
        mContext.registerReceiver(mServiceFinishedReceiver, new IntentFilter(ServiceDranomexApi.BROADCAST_ACTION),
                ServiceDranomexApi.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        mContext.unregisterReceiver(mServiceFinishedReceiver);
        super.onPause();
    }

    /**
     * A new adapter on every load, because MeetExtRecyclerViewAdapter fixes its item count when it
     * is built. Does nothing before the view exists.
     */
    public void loadData() {
        FragmentActivity activity = getActivity();
        // Covers calls made while detached or before onCreateView has run.
        if (activity == null || mRecyclerView == null) return;

        SQLiteDatabase db = mDranomexDbOpenHelper.getReadableDatabase();
        ArrayList<ManagerMeetExt> meetExts = new ManagerMeetExtProvider(db,
            AuxManager.getInstance(activity).getDesiredLanguage()).selectActualByInternalMeetId(mInternalMeetId);
        db.close();

        // The adapter casts its context to FragmentActivity to show ShowImageDialog.
        mRecyclerView.setAdapter(new MeetExtRecyclerViewAdapter(meetExts, activity));
        // Oldest first, so the newest entry is at the end.
        if (meetExts.size() > 0) mRecyclerView.scrollToPosition(meetExts.size() - 1);
    }

    public void showAddMessageDialog() {
        new MaterialDialog.Builder(mContext)
            .input(getString(R.string.meet_ext_message_hint), "", false, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    onAddMessageOkPressed(input.toString());
                }
            })
            .positiveText(R.string.agree)
            .negativeText(R.string.cancel)
            .show();
    }

    /**
     * Stores the message as a text (type 5) attachment and sends it.
     */
    public void onAddMessageOkPressed(String message) {
        ManagerMeetExt meetExt = new ManagerMeetExt();
        meetExt.setType(5L);
        meetExt.setMsg(message);
        addMeetExt(meetExt);
    }

    public void showFilePicker() {
        // Any MIME type is accepted; CATEGORY_OPENABLE limits results to content that
        // openInputStream can read.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
            .setType("*/*")
            .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // Without a picker app the error is logged and nothing else happens.
            startActivityForResult(intent, SELECT_FILE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            DranomexHelper.logError(LOG_TAG, "No file picker", e);
        }
    }

    /**
     * The chosen content is copied into a local file, stored as a file (type 2) attachment named
     * by its display name and sent; UpdateDataProcessor deletes the copy once it is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI is ignored.
        if (requestCode != SELECT_FILE_REQUEST_CODE || resultCode != Activity.RESULT_OK
            || data == null || data.getData() == null) return;

        Uri uri = data.getData();
        // Never null: it falls back to the last path segment and then to "file".
        String name = getDisplayName(uri);
        int dot = name.lastIndexOf('.');
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            // The suffix keeps the original extension. "report.pdf" has its dot at 6, giving
            // ".pdf". A name with no dot, or only a leading one such as ".profile", gives null,
            // and createTempFile then uses ".tmp". A null cache dir makes createTempFile use the
            // default temporary directory.
            File file = File.createTempFile("FILE_" + timeStamp + "_",
                dot > 0 ? name.substring(dot) : null, mContext.getExternalCacheDir());
            InputStream in = mContext.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            // The finally block closes both streams even when copying fails. The exception then
            // reaches the catch, so no attachment is inserted.
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) out.write(buffer, 0, count);
            } finally {
                in.close();
                out.close();
            }

            ManagerMeetExt meetExt = new ManagerMeetExt();
            meetExt.setType(2L);
            // The display name is stored as the message; the temp file's name only appears in the
            // path.
            meetExt.setMsg(name);
            meetExt.setFilePath(file.getAbsolutePath());
            addMeetExt(meetExt);
        } catch (Exception e) {
            DranomexHelper.logError(LOG_TAG, "Unable to attach file", e);
        }
    }

    /**
     * Asks the content provider for the display name column; the cursor is closed whether or not
     * it has a row.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        Cursor cursor = mContext.getContentResolver().query(uri,
            new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) name = cursor.getString(0);
            cursor.close();
        }
        if (name == null) name = uri.getLastPathSegment();
        return name == null ? "file" : name;
    }

    /**
     * Both the message and the file attachment go through here. It fills in the meeting id and the
     * check time in ms, inserts the row, then uploads and reloads.
     */
    private void addMeetExt(ManagerMeetExt meetExt) {
        meetExt.setInternalMeetId(mInternalMeetId);
        meetExt.setDateCheck(new Date().getTime());
        meetExt.setDateCreated(0L);

        SQLiteDatabase db = mDranomexDbOpenHelper.getWritableDatabase();
        new ManagerMeetExtProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage()).insert(meetExt);
        db.close();

        // The upload is started first, then the list is reloaded at once to show the new local
        // row. The receiver reloads again when the service finishes.
        uploadData();
        loadData();
    }

    /**
     * One command sends everything queued, so the message, file and status paths all share it.
     */
    private void uploadData() {
        mContext.startService(new Intent(mContext, ServiceDranomexApi.class)
            .putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.UPLOAD_NEW_DATA));
    }

    /**
     * Two steps: the status (res/values/meet_statuses.xml), then an optional comment.
     */
    public void showChangeStatusDialog() {
        // The two arrays run in parallel: position indexes both, so they must have the same length
        // and order.
        final int[] ids = getResources().getIntArray(R.array.meet_status_ids);
        final String[] titles = getResources().getStringArray(R.array.meet_status_titles);

        new MaterialDialog.Builder(mContext)
            .title(R.string.meet_status_dialog_title)
            .items((CharSequence[]) titles)
            .itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    showStatusCommentDialog(new MeetExtActivity.Status(ids[position], titles[position]));
                }
            })
            .negativeText(R.string.cancel)
            .show();
    }

    private void showStatusCommentDialog(final MeetExtActivity.Status status) {
        new MaterialDialog.Builder(mContext)
            .title(status.title)
            .input(getString(R.string.meet_status_comment_hint), "", true, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    SQLiteDatabase db = mDranomexDbOpenHelper.getWritableDatabase();
                    // The meeting is read again by id. If it is gone nothing is queued, but the
                    // upload and reload still run.
                    ManagerMeet meet = new ManagerMeetProvider(db).selectByInternalId(mInternalMeetId);
                    // db stays open through changeMeetStatus and is closed here by the caller.
                    if (meet != null) changeMeetStatus(db, mContext, meet, status, input.toString());
                    db.close();

                    uploadData();
                    loadData();
                }
            })
            .positiveText(R.string.agree)
            .negativeText(R.string.cancel)
            .show();
    }

    /**
     * Queues the change for set_meet_status and stores the new status title on the meeting (the
     * title decides whether it is archived). Leaves db open and starts no upload: the callers do.
     */
    public static void changeMeetStatus(SQLiteDatabase db, Context ctx, ManagerMeet meet,
                                        MeetExtActivity.Status status, String message) {
        SetMeetStatus setMeetStatus = new SetMeetStatus();
        setMeetStatus.setInternalMeetId(meet.getInternalId());
        setMeetStatus.setStatus(status.id);
        setMeetStatus.setMessage(message);
        setMeetStatus.setDateCheck(new Date().getTime());
        new SetMeetStatusProvider(db, AuxManager.getInstance(ctx).getDesiredLanguage()).insert(setMeetStatus);

        // The status id goes into the queued row, while the meeting row keeps the title.
        meet.setStatus(status.title);
        // Written back by the meeting's internal id, after the queue row, within the same open
        // database.
        new ManagerMeetProvider(db).updateByInternalMeetId(meet);
    }
}
