/*
 * Pulls the full data set from the backend into the per-user SQLite database and reports progress
 * by broadcast. processCommand first uploads pending local changes. For a reload it also wipes the
 * meet, survey, profile and exposition tables. It then fetches expositions, directories and FAQ
 * before the manager-meet list. fillManagerMeetsAndExtAndCart walks that list and, for each kept
 * meet, stores the meet, its extension rows, its exposition and its user profile through the
 * helper methods. Those helpers share the open database, the communicator and the cached
 * exposition ids held in fields that are set anew on each processCommand call, and the sync
 * timestamps are written only when the meet list had records.
 */
package com.dranomex.leader.cpm.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.communicator.BackendCommunicator;
import com.dranomex.leader.cpm.communicator.CommunicatorFactory;
import com.dranomex.leader.cpm.communicator.RawGetDirectory;
import com.dranomex.leader.cpm.communicator.RawGetExposition;
import com.dranomex.leader.cpm.communicator.RawGetManagerMeetExt;
import com.dranomex.leader.cpm.communicator.RawGetManagerMeets;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.CodeUserProfileProvider;
import com.dranomex.leader.cpm.providers.DirectoryProvider;
import com.dranomex.leader.cpm.providers.DranomexParams;
import com.dranomex.leader.cpm.providers.ExpositionProvider;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.providers.ManagerMeetExtProvider;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.providers.SurveyProvider;
import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.util.HashSet;

public class GetDataProcessor implements CommandProcessor {
    private static final String TAG = "GET_DATA_PROCESSOR";

    /**
     * Action of the per-meet progress broadcast sent from the fill loop; the four DATA_ constants
     * below are its extra keys.
     */
    public static final String BROADCAST_ACTION = "com.dranomex.leader.cpm.service.service-expodatapi-getdata";
    public static final String DATA_ID = "DATA_ID";
    public static final String DATA_INDEX = "DATA_INDEX";
    public static final String DATA_COUNT = "DATA_COUNT";
    public static final String DATA_IS_ARCHIVED = "DATA_IS_ARCHIVED";

    private Context mContext;
    private BackendCommunicator mCommunicator;
    private RawGetManagerMeets mRawGetManagerMeets;

    /**
     * Ids of expositions already in the database, seeded after the next-expositions fetch and
     * grown by getExposition, so an exposition already stored is not requested again in the same
     * run.
     */
    private HashSet<Integer> mSavedExpositionIdSet;
    private DranomexDatabaseOpenHelper mDranomexDbOpenHelper;
    private UserProfile mUserProfile;

    @Override
    public void processCommand(Context context, Intent intent) throws Exception {
        DranomexHelper.logVerbose(TAG, "Started GetDataProcessor.");
        mContext = context;
        mSavedExpositionIdSet = new HashSet<>();
        mUserProfile = UserProfile.getInstance();
        mDranomexDbOpenHelper = new DranomexDatabaseOpenHelper(context, mUserProfile.getUserGuid());
        mCommunicator = CommunicatorFactory.createBackendCommunicator();
        mCommunicator.initialize(mContext);

        // One writable handle is shared by every provider below and is closed only in the finally
        // block.
        SQLiteDatabase db = mDranomexDbOpenHelper.getWritableDatabase();

        // The database is closed however the run ends, a server error included.
        try {
            // With no intent, neither the upload nor the wipe runs and the fetch starts straight
            // away.
            if(intent != null)
            {
                String commandName = intent.getStringExtra(ServiceDranomexApi.COMMAND_NAME);
                if(commandName.equals(ServiceDranomexApi.RELOAD_DATA))
                {
                    // Offline, the reload stops here before anything is deleted; the upload has to
                    // succeed first so local edits are not lost to the wipe below.
                    if (!SystemUtils.isNetworkAvailable(mContext))
                    {
                        throw new Exception(mContext.getResources().getString(R.string.error_no_inet_connection));
                    }
                    else
                        UpdateDataProcessor.uploadNewData(db, mContext, mCommunicator);

                    // Extension rows are cleared before meets, then surveys, profiles and
                    // expositions; directories are left to getDirectories.
                    ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
                    managerMeetExtProvider.deleteAll();
                    ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
                    managerMeetProvider.deleteAll();
                    SurveyProvider surveyProvider = new SurveyProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
                    surveyProvider.deleteAllSurveysAndQuestions();

                    CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
                    codeUserProfileProvider.deleteAll();

                    ExpositionProvider expositionProvider = new ExpositionProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
                    expositionProvider.deleteAll();

                    DranomexParams params = new DranomexParams(db);
                    // After this reset SERVER_DT stays "0" if the meet list fetched below comes
                    // back empty, because the timestamps are then not rewritten.
                    params.setParam(DranomexParams.SERVER_DT, "0");
                    params.saveParams();

                    // Tells listeners the local data was wiped, before the fetch below refills it.
                    ServiceDranomexApi.sendStatusBroadcast(mContext,"",ServiceDranomexApi.STATUS_RELOAD);
                }
                // GET_DATA replaces the local meets below as well, so pending local changes go first
                else
                    UpdateDataProcessor.uploadNewData(db, mContext, mCommunicator);
            }
            ExpositionProvider expositionProvider = new ExpositionProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
            DranomexHelper.logVerbose(TAG, "Start");
            UpdateDataProcessor.sendNotificationProgress(mContext, 100, 0, true);
            UpdateDataProcessor.getNextExpositions(mContext, mCommunicator, db);
            // Read after getNextExpositions so the expositions it just stored count as saved and
            // getExposition skips them.
            mSavedExpositionIdSet = expositionProvider.selectAvailableExpositionIds();

            getDirectories(db);

            UpdateDataProcessor.getFaq(mContext, mCommunicator, db);

            // An error result aborts here, before fillManagerMeetsAndExtAndCart clears the local
            // meets, so the old meets survive a failed request.
            mRawGetManagerMeets = mCommunicator.getManagerMeets("");
            if (mRawGetManagerMeets.RES.equals(BackendCommunicator.ERROR_RESULT))
            {
                throw new Exception(mRawGetManagerMeets.MESSAGE);
            }
            boolean fillingWassuccessfull = fillManagerMeetsAndExtAndCart(db);
            // Local device time, not a server value, is stored in both params.
            long currentDateTime = SystemUtils.getDateTime();

            DranomexParams params = new DranomexParams(db);
            // False means the list was null or empty, so the previous sync time is kept; meets
            // that failed inside the loop still count as success.
            if(fillingWassuccessfull)
            {
                params.setParam(DranomexParams.SERVER_DT, String.valueOf(currentDateTime));
                params.setParam(DranomexParams.DATE_LAST_UPDATE, String.valueOf(currentDateTime));
                params.saveParams();
            }

            DranomexHelper.logVerbose(TAG, "Stop");
            UpdateDataProcessor.clearNotification(mContext);
        } finally {
            db.close();
        }
    }

    /**
     * Replaces all local meets and their extension rows with the fetched list. It returns false
     * when RECORDITEMS is null or RECORDCOUNT is not positive, after the local rows are already
     * cleared. Each meet runs in its own try, so a failing meet is logged and skipped while the
     * rest continue.
     */
    private boolean fillManagerMeetsAndExtAndCart(SQLiteDatabase db) {
        //clear current data from local base
        ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
        managerMeetExtProvider.deleteAll();
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
        managerMeetProvider.deleteAll();

        if(mRawGetManagerMeets.RECORDITEMS == null || mRawGetManagerMeets.RECORDCOUNT <= 0){
            return false;
        }

        managerMeetProvider = new ManagerMeetProvider(db);

        // for each ManagerMeet
        for (int i = 0; i < mRawGetManagerMeets.RECORDITEMS.size(); i++) {
            try {
                long id = mRawGetManagerMeets.RECORDITEMS.get(i).id;
                //store only non-deleted manager-meets
                if(mRawGetManagerMeets.RECORDITEMS.get(i).trash == 1)
                {
                    continue;
                }
                ManagerMeet meet = mRawGetManagerMeets.RECORDITEMS.get(i).toManagerMeet();

                // insert ManagerMeet and mark as InUpdate
                meet.setInUpdate(true);
                // Logs a countdown: with 5 items, i = 0 prints 5 and the last item prints 1.
                DranomexHelper.logVerbose(TAG, String.format("%d Prepare ManagerMeet %d",mRawGetManagerMeets.RECORDITEMS.size()-i, id));
                // The row id from replace becomes the internal id that the extension rows and the
                // broadcast refer to.
                meet.setInternalId(managerMeetProvider.replace(meet));

                // If this throws, the meet row stays stored, but its exposition, profile and
                // broadcast are skipped.
                getManagerMeetExt(db, meet);

                getExposition(db, meet.getExpositionId());

                UpdateDataProcessor.getUserProfile(mContext, mCommunicator, db, meet.getCartGuid(), meet.getExpositionId());

                Intent intent = new Intent(BROADCAST_ACTION);
                intent.putExtra(DATA_ID, meet.getInternalId());
                // This is the 1-based position in the full list: i = 0 of 5 sends index 1 and
                // count 5; trashed meets send nothing, so indexes can skip.
                intent.putExtra(DATA_INDEX, i+1);
                intent.putExtra(DATA_COUNT, mRawGetManagerMeets.RECORDITEMS.size());
                intent.putExtra(DATA_IS_ARCHIVED, meet.getIsArchived());
                mContext.sendBroadcast(intent);

            } catch (Exception e) {
                DranomexHelper.logVerbose("Get_Data_proc", e.toString());
            }
        }
        return true;
    }



    /**
     * Fetches a meet's extension rows by its server id and links each row to the meet's local
     * internal id. It returns the sum of what provider.replace gives for the stored rows. It
     * throws on an error result, which the caller's per-meet catch absorbs.
     */
    private long getManagerMeetExt(SQLiteDatabase db, ManagerMeet meet)
            throws Exception {
        ManagerMeetExtProvider provider = new ManagerMeetExtProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
        RawGetManagerMeetExt raw = mCommunicator.getManagerMeetExt(meet.getId());

        if (raw.RES.equals(BackendCommunicator.ERROR_RESULT)) {
            throw new Exception(raw.MESSAGE);
        }

        int rows = 0;

        for (int i = 0; i < raw.RECORDITEMS.size(); i++) {
            ManagerMeetExt ext = raw.RECORDITEMS.get(i).toManagerMeetExt();

            // trashed entries are not stored
            ext.setInternalMeetId(meet.getInternalId());
            if(ext.getTrash() != 1){
                rows += provider.replace(ext);
            }
        }

        return rows;
    }

    /**
     * Stores the exposition unless its id, narrowed to int, is already in the saved set, and
     * returns the id either way. The id is added only after a successful replace, so a failed
     * fetch is tried again for a later meet with the same exposition.
     */
    private long getExposition(SQLiteDatabase db, long expositionId)
            throws Exception {
        if (mSavedExpositionIdSet.contains(Long.valueOf(expositionId).intValue())) {
            return expositionId;
        }

        ExpositionProvider provider = new ExpositionProvider(db,AuxManager.getInstance(mContext).getDesiredLanguage());
        RawGetExposition raw = mCommunicator.getExposition(expositionId);

        if (raw.RES.equals(BackendCommunicator.ERROR_RESULT)) {
            throw new Exception(raw.MESSAGE);
        }

        provider.replace(raw.toExposition());
        mSavedExpositionIdSet.add(Long.valueOf(expositionId).intValue());

        return expositionId;
    }

    /**
     * Clears the directory table before the request. An error result then leaves the table empty
     * and aborts the run, while a RECORDCOUNT below 1 leaves it empty without error.
     */
    private void getDirectories(SQLiteDatabase db) throws Exception {
        DirectoryProvider provider = new DirectoryProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
        provider.deleteAll();
        RawGetDirectory raw = mCommunicator.getDirectoryList();
        if(raw.RES.equals(BackendCommunicator.ERROR_RESULT)) {
            throw new Exception(raw.MESSAGE);
        } else {
            if(raw.RECORDCOUNT < 1)
                return;
            for (int i = 0; i < raw.RECORDITEMS.size(); i++) {
                provider.insert(raw.RECORDITEMS.get(i).toDirectory());
            }
        }
    }
}
