/*
 * Synchronises a user's local SQLite data with the backend and shows a progress notification while
 * it runs. processCommand opens the user's database and shows the notification. The
 * GET_NEXT_EXPOSITIONS and UPLOAD_NEW_DATA commands run only that one step. Any other run first
 * uploads queued local records, then, if the update period has passed or something was uploaded,
 * downloads FAQ, expositions with their surveys and questions, and manager meets with their
 * extensions, and finally saves the sync time. The static helpers get the database, context and
 * communicator as arguments; the two private update methods instead read instance fields that only
 * processCommand sets, so they can run only inside it.
 */
package com.dranomex.leader.cpm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.StartActivity;
import com.dranomex.leader.cpm.communicator.BackendCommunicator;
import com.dranomex.leader.cpm.communicator.CommunicatorFactory;
import com.dranomex.leader.cpm.communicator.RawAddMeetExt;
import com.dranomex.leader.cpm.communicator.RawGetFaq;
import com.dranomex.leader.cpm.communicator.RawGetManagerMeetExt;
import com.dranomex.leader.cpm.communicator.RawGetManagerMeets;
import com.dranomex.leader.cpm.communicator.RawGetNextExpositions;
import com.dranomex.leader.cpm.communicator.RawGetSurveyQuestions;
import com.dranomex.leader.cpm.communicator.RawGetSurveys;
import com.dranomex.leader.cpm.communicator.RawIndex2GetUserProfile;
import com.dranomex.leader.cpm.contracts.DatabaseContract;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.AddMessage;
import com.dranomex.leader.cpm.providers.AddMessageProvider;
import com.dranomex.leader.cpm.providers.CodeUserProfile;
import com.dranomex.leader.cpm.providers.CodeUserProfileProvider;
import com.dranomex.leader.cpm.providers.DranomexParams;
import com.dranomex.leader.cpm.providers.Exposition;
import com.dranomex.leader.cpm.providers.ExpositionProvider;
import com.dranomex.leader.cpm.providers.FaqProvider;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.providers.ManagerMeetExtProvider;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.providers.Profile;
import com.dranomex.leader.cpm.providers.ProfileProvider;
import com.dranomex.leader.cpm.providers.SetMeetStatus;
import com.dranomex.leader.cpm.providers.SetMeetStatusProvider;
import com.dranomex.leader.cpm.providers.Survey;
import com.dranomex.leader.cpm.providers.SurveyProvider;
import com.dranomex.leader.cpm.providers.SurveyQuestion;
import com.dranomex.leader.cpm.providers.SurveyQuestionProvider;
import com.dranomex.leader.cpm.system.Const;
import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class UpdateDataProcessor implements CommandProcessor {
    private final static String TAG = "UPDATE_DATA_PROCESSOR";

    // Уведомления о результатах обновления
    public static final String BROADCAST_ACTION = "com.dranomex.leader.cpm.service.service-expodatapi-updatedata";
    /**
     * Extra keys for each meet broadcast: the server meet id, the 1-based position in the
     * downloaded list and the list size.
     */
    public static final String DATA_ID = "DATA_ID";
    public static final String DATA_INDEX = "DATA_INDEX";
    public static final String DATA_COUNT = "DATA_COUNT";
    /**
     * One id is shared by showing the notification, cancelling it and building its channel name,
     * so clearNotification removes exactly what sendNotificationProgress posted.
     */
    public static final int NOTIFICATION_ID = 48975435;
    /**
     * Operation codes that updateManagerMeets and updateManagerMeetExt set to choose between
     * inserting a new row and updating a found one.
     */
    private final static int INSERT = 0;
    private final static int UPDATE = 1;
    private final static int DELETE = 2;

    /**
     * These fields are set at the start of processCommand and read later by updateManagerMeets and
     * updateManagerMeetExt, which take no communicator or context of their own.
     */
    private BackendCommunicator mCommunicator;
    private DranomexDatabaseOpenHelper mDranomexDbOpenHelper;
    private Context mContext;
    private UserProfile mUserProfile;
    /**
     * Holds the meet list fetched in processCommand until updateManagerMeets writes it to the
     * database.
     */
    private RawGetManagerMeets mRawGetManagerMeets;

    @Override
    public void processCommand(Context ctx, Intent intent) throws Exception {
        DranomexHelper.logVerbose(TAG, "Started UpdateDataProcessor processor." + intent);
        mContext = ctx;
        mUserProfile = UserProfile.getInstance();
        SQLiteDatabase db;
        // The database helper gets the user's guid, so each user's sync works on that user's own
        // database.
        mDranomexDbOpenHelper = new DranomexDatabaseOpenHelper(ctx, mUserProfile.getUserGuid());
        mCommunicator = CommunicatorFactory.createBackendCommunicator();
        mCommunicator.initialize(mContext);
        db = mDranomexDbOpenHelper.getWritableDatabase();

        // The database is closed and the progress cleared however the run ends, a server error
        // included.
        try {
            DranomexParams params = new DranomexParams(db);
            // With no stored value the default "0" gives a last update of 0, so the period check
            // below passes on the first run.
            long dateLastUpdate = Long.parseLong(params.getParam(DranomexParams.DATE_LAST_UPDATE, "0"));
            long serverDt = SystemUtils.getDateTime();
            // The stored server time, formatted with the request date format, is the timestamp
            // later passed to getManagerMeets.
            String lastServerDateTime = SystemUtils.dateLongToString(Long.valueOf(params.getParam(DranomexParams.SERVER_DT, "0")), mContext.getString(R.string.date_request_format));

            // Показываем уведомление о загрузке
            sendNotificationProgress(mContext, 100, 0, true);
            // Each single-command branch returns straight away; the finally block below still
            // closes the database and clears the notification.
            if ((intent != null)&&(intent.getStringExtra(ServiceDranomexApi.COMMAND_NAME).equals(ServiceDranomexApi.GET_NEXT_EXPOSITIONS))) {
                getNextExpositions(mContext, mCommunicator, db);
                return;
            }
            if ((intent != null)&&(intent.getStringExtra(ServiceDranomexApi.COMMAND_NAME).equals(ServiceDranomexApi.UPLOAD_NEW_DATA))) {
                uploadNewData(db, mContext, mCommunicator);
                return;
            }

            // Обновляемся только в том случае если дельта времени больше, чем раз в 1 мин..
            // считаем время между старым временем сервера и новым временем сервера
            // либо отчет был отправлен с девайса

            boolean report_sended = uploadNewData(db, mContext, mCommunicator);
            // Math.abs keeps the check working even if the stored time is later than the current
            // one. A successful upload forces a download even inside the waiting period, so data
            // the server derives from the upload comes back at once.
            if( Math.abs(serverDt - dateLastUpdate) > Const.UPDATE_PERIOD_IN_MS ||  report_sended){
                getFaq(ctx,mCommunicator, db);
                DranomexHelper.logVerbose(TAG, "Start");

                // The meets are requested before expositions are refreshed, but their error result
                // is checked only afterwards. On an error the exceptions are refreshed, yet the
                // meets and the saved times are left untouched.
                mRawGetManagerMeets = mCommunicator.getManagerMeets(lastServerDateTime);
                getNextExpositions(mContext, mCommunicator, db);

                if (mRawGetManagerMeets.RES.equals(BackendCommunicator.ERROR_RESULT))
                    throw new Exception(mRawGetManagerMeets.MESSAGE);
                updateManagerMeets(db);

                // Both times are saved only after every download step succeeded. Any exception
                // before this point leaves the old values in place, so the next run repeats the
                // full update.
                params.setParam(DranomexParams.SERVER_DT, String.valueOf(serverDt));
                params.setParam(DranomexParams.DATE_LAST_UPDATE, String.valueOf(serverDt));
                params.saveParams();

                DranomexHelper.logVerbose(TAG, "Stop. Server time:" + String.valueOf(serverDt));
            }else{
                DranomexHelper.logVerbose(TAG, String.format("To early. Wait %d min before start update", 1));
            }
        } finally {
            db.close();
            clearNotification(mContext);
        }
    }


    /**
     * Sends every kind of queued local change and reports whether any sender said it sent
     * something. Order matters: sendAddMeet gives locally created meets their server ids before
     * sendSetMeetStatus and sendAddMeetExt, which need a parent meet with a server id. Each sender
     * catches its own per-record exceptions, so one failing record does not stop the rest.
     */
    public static boolean uploadNewData(SQLiteDatabase db, Context mContext, BackendCommunicator mCommunicator){

        boolean reportSended = false;

        // Пытаемся отправить данные
        if(sendAddCart(db, mContext, mCommunicator)){ reportSended = true;}
        if(sendAddMeet(db, mContext, mCommunicator)){ reportSended = true;}
        if(sendAddSurveyAnswers(db, mContext, mCommunicator)){ reportSended = true;}
        if(sendSetMeetStatus(db, mContext, mCommunicator)){ reportSended = true;}

        boolean reportAddMeetExtSended = sendAddMeetExt(db, mContext, mCommunicator);
        if (reportAddMeetExtSended) { reportSended = true;}
               // Удалить локально удаленные ManagerMeetExt
        if(sendDelMeetExt(db, mContext, mCommunicator)){ reportSended = true;}
               // Записываем сообщения от пользователя
        if(sendAddMessage(db, mContext, mCommunicator)){ reportSended = true;}


        return reportSended;
    }
    /**
     * Replaces the cached FAQ with the server's list. An error result throws. An empty list
     * returns before the transaction, so the old FAQ stays.
     */
    public static void getFaq(Context ctx, BackendCommunicator mCommunicator, SQLiteDatabase db) throws Exception {

        FaqProvider mFaqProvider = new FaqProvider(db,AuxManager.getInstance(ctx).getDesiredLanguage());
        RawGetFaq mRawGetFaq = mCommunicator.getFaq();
        if (mRawGetFaq.RES.equals(BackendCommunicator.ERROR_RESULT)) throw new Exception(mRawGetFaq.MESSAGE);
        if (mRawGetFaq.RECORDCOUNT < 1) return;
        // The delete and the re-inserts run in one transaction. setTransactionSuccessful must come
        // before endTransaction or the changes are rolled back.
        db.beginTransactionNonExclusive();

        mFaqProvider.deleteAll();
        for(int i=0;i<mRawGetFaq.RECORDITEMS.size();i++){
            mFaqProvider.replace(mRawGetFaq.RECORDITEMS.get(i).toFaq());
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * Refreshes the "next" expositions and, for each one, its surveys and questions, then prunes
     * surveys no longer tied to any of them. An error result throws before anything is changed.
     */
    public static void getNextExpositions(Context ctx, BackendCommunicator mCommunicator, SQLiteDatabase db) throws Exception {

        ExpositionProvider expositionProvider = new ExpositionProvider(db,AuxManager.getInstance(ctx).getDesiredLanguage());
        RawGetNextExpositions mRawGetNextExpositions = mCommunicator.getNextExpositions();
        if (mRawGetNextExpositions.RES.equals(BackendCommunicator.ERROR_RESULT))
            throw new Exception(mRawGetNextExpositions.MESSAGE);

        // The flag is cleared before the empty check. An empty server list therefore leaves no
        // exposition marked as next, but it skips the survey pruning below.
        expositionProvider.resetIsNext();

        if (mRawGetNextExpositions.RECORDCOUNT < 1) return;

        HashSet<Integer> activeSurveyIds = new HashSet<>();
        SurveyProvider surveyProvider =  new SurveyProvider(db,AuxManager.getInstance(ctx).getDesiredLanguage());
        SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider(db,AuxManager.getInstance(ctx).getDesiredLanguage());

        for (int i = 0; i <mRawGetNextExpositions.RECORDITEMS.size(); i++) {
            Exposition exposition = mRawGetNextExpositions.RECORDITEMS.get(i).toExposition();
            // Only expositions in this response get the flag back, so the flag marks exactly the
            // current server list.
            exposition.setIsNext(1L);
            expositionProvider.replace(exposition);

            // get surveys
            HashSet<Integer> sIds = getSurveys(mCommunicator, surveyProvider, surveyQuestionProvider,
                    Long.valueOf(exposition.getId()).intValue(), exposition.getManagerCompId());

            activeSurveyIds.addAll(sIds);
        }

        // delete invalid surveyes
        HashSet<Integer> surveyIds = surveyProvider.getSurveyIds();
        for  (Integer id: surveyIds) {

            // Example: local surveys {3, 5, 8} and active ids {3, 8} means survey 5 and its
            // questions are deleted.
            if (!activeSurveyIds.contains(id)) {
                surveyProvider.delete(id);
                surveyQuestionProvider.deleteBySurveyId(id);
            }
        }

    }

    /**
     * Stores the surveys of one exposition and manager company, fetches each survey's questions,
     * and returns the stored survey ids. getNextExpositions uses them to decide what to keep. An
     * empty response returns an empty set, so surveys of that exposition count as inactive.
     */
    public static HashSet<Integer> getSurveys(BackendCommunicator mCommunicator, SurveyProvider p,
                                     SurveyQuestionProvider surveyQuestionProvider,
                                              int expositionId, int managerCompId) throws Exception {

        RawGetSurveys mSurveys = mCommunicator.getSurveys(expositionId, managerCompId);
        HashSet<Integer> ids = new HashSet<>();
        if (mSurveys.RES.equals(BackendCommunicator.ERROR_RESULT))
            throw new Exception(mSurveys.MESSAGE);

        if (mSurveys.RECORDCOUNT < 1) return ids;

        for (int i = 0; i< mSurveys.RECORDITEMS.size(); i++) {

            Survey survey = mSurveys.RECORDITEMS.get(i).toSurvey();
            p.replace(survey);
            ids.add(survey.getId());

            getSurveyQuestions(mCommunicator, surveyQuestionProvider, expositionId,managerCompId, survey.getId());

        }


        return  ids;
    }

    /**
     * Caches the server's profile for a card code within an exposition. A null or empty code does
     * nothing. Unlike the other downloads, a non-OK result is ignored instead of thrown.
     */
    public static void getUserProfile(Context ctx, BackendCommunicator mCommunicator, SQLiteDatabase db,
                                      String cartCode, long expoID) throws Exception {

        if(cartCode ==null || cartCode.length()==0) return;

        CodeUserProfileProvider p =  new CodeUserProfileProvider(db,AuxManager.getInstance(ctx).getDesiredLanguage());

        RawIndex2GetUserProfile mRawIndex2GetUserProfile = mCommunicator.getCodeUserProfile(expoID,cartCode);
        if (mRawIndex2GetUserProfile.RES.equals(BackendCommunicator.OK_RESULT)){

            CodeUserProfile profile = new CodeUserProfile();
            // The raw JSON response is stored as the message, and calcValues then derives the
            // profile's other fields from it.
            profile.setMessage(mRawIndex2GetUserProfile.getJSONString());
            profile.setExpositionId(Long.valueOf(expoID).intValue());
            profile.setCode(cartCode);
            profile.calcValues();
            p.replace(profile);
        }
    }

    /**
     * Makes the stored questions of one survey match the server. Returned questions are written,
     * and any stored question missing from the response is deleted. An empty response returns
     * early and keeps the existing questions.
     */
    public static void getSurveyQuestions(BackendCommunicator mCommunicator, SurveyQuestionProvider p,
                                          int expositionId, int managerCompId, int surveyId) throws Exception {

        RawGetSurveyQuestions mSurveyQuestions = mCommunicator.getSurveyQuestions(expositionId, managerCompId, surveyId);

        if (mSurveyQuestions.RES.equals(BackendCommunicator.ERROR_RESULT))
            throw new Exception(mSurveyQuestions.MESSAGE);

        if (mSurveyQuestions.RECORDCOUNT < 1) return;

        HashSet<Integer> ids = p.getQuestionsIdsBySurveyId(surveyId);

        for (int i = 0; i< mSurveyQuestions.RECORDITEMS.size(); i++) {
            SurveyQuestion question = mSurveyQuestions.RECORDITEMS.get(i).toSurveyQuestion(surveyId);
            p.replace(question);
            // помечаем как обновленный
            ids.remove(question.getId());
        }

        // удаляем все вопросы которых нет в последней выборке
        for (Integer id : ids) {
            p.deleteByQuestionId(surveyId, id);
        }

    }

    /**
     * Sends queued meet status changes. A queued row is deleted only after the server accepts it.
     * Rows whose meet is no longer stored are skipped and stay queued.
     */
    public static boolean sendSetMeetStatus(SQLiteDatabase db, Context mContext,
                                         BackendCommunicator mCommunicator) {

        SetMeetStatusProvider p = new SetMeetStatusProvider(db,
                AuxManager.getInstance(mContext).getDesiredLanguage());
        ArrayList<SetMeetStatus> ss = p.selectAll();

        boolean sent = false;
        ManagerMeetProvider mp = new ManagerMeetProvider(db);

        for (SetMeetStatus s : ss) {
            try {

                ManagerMeet m = mp.selectByInternalId(s.getInternalMeetId());
                if  (m == null) {
                    continue;
                }

                // The status is sent with the meet's server id, so the meet must have been
                // uploaded by sendAddMeet first. The check date is formatted as "yyyy-MM-dd
                // HH:mm:ss".
                if (mCommunicator.setMeetStatus(m.getId(), s.getStatus(),
                        s.getMessage(), SystemUtils.dateLongToString(s.getDateCheck(),
                                "yyyy-MM-dd HH:mm:ss"))) {
                    sent = true;
                    p.delete(s.getId());
                    DranomexHelper.logVerbose("LOG", "Удаляем sendSetMeetStatus " + s.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }

        }

        return sent;
    }

    /**
     * Sends each stored survey answer and deletes the row once the server accepts it. An empty
     * table returns false at once. A row whose send fails or throws stays for the next run.
     */
    public static boolean sendAddSurveyAnswers(SQLiteDatabase db, Context mContext,
                                               BackendCommunicator mCommunicator) {


        boolean sent = false;
        Cursor c = db.query(DatabaseContract.SurveyAnswers.TABLE_NAME, null, null, null, null, null, null);
        if (!c.moveToFirst()) {
            c.close();
            return false;
        }
        // Locale.US keeps the formatted digits ASCII whatever the device locale is. One Date
        // object is reused for every row.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date();
        do {
            try {
                int _id = c.getInt(c.getColumnIndex("_id"));
                long company_id = c.getLong(c.getColumnIndex(DatabaseContract.SurveyAnswers.COMPANY_ID_COLUMN));
                long expo_id = c.getLong(c.getColumnIndex(DatabaseContract.SurveyAnswers.EXPOSITION_ID_COLUMN));
                long survey_id = c.getLong(c.getColumnIndex(DatabaseContract.SurveyAnswers.SURVEY_ID_COLUMN));
                String card_key = c.getString(c.getColumnIndex(DatabaseContract.SurveyAnswers.CARD_KEY_COLUMN));
                long question_id = c.getLong(c.getColumnIndex(DatabaseContract.SurveyAnswers.QUESTION_ID_COLUMN));
                String answer_values = c.getString(c.getColumnIndex(DatabaseContract.SurveyAnswers.VALUES_COLUMN));
                String answer_value_other = c.getString(c.getColumnIndex(DatabaseContract.SurveyAnswers.VALUE_OTHER_COLUMN));

                // The stored timestamp is in seconds and Date needs milliseconds, so 1,500 seconds
                // becomes 1,500,000 ms.
                date.setTime( c.getLong(c.getColumnIndex(DatabaseContract.SurveyAnswers.TIMESTAMP_COLUMN)) * 1000L);
                String ts = formatter.format(date);

                String lang = c.getString(c.getColumnIndex(DatabaseContract.SurveyAnswers.LANG_COLUMN));

                boolean  ret = mCommunicator.addSurveyAnswer(company_id, expo_id, survey_id, card_key,
                        question_id, answer_values, answer_value_other, ts, lang);
                if (ret)  {
                    db.delete(DatabaseContract.SurveyAnswers.TABLE_NAME, "_id = ?", new String[] { String.valueOf(_id) });

                }
                // Once true, sent stays true, so the result tells whether at least one answer was
                // accepted.
                if (!sent) sent = ret;
            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        } while(c.moveToNext());

        c.close();
        return sent;
    }

    /**
     * Pushes deletions of extension rows that are marked as trashed locally. sent becomes true
     * after each server call that returns without throwing, whatever it returned. Rows removed
     * only locally do not count.
     */
    public static boolean sendDelMeetExt(SQLiteDatabase db, Context mContext, BackendCommunicator mCommunicator) {

        boolean sent = false;
        ManagerMeetExtProvider p = new ManagerMeetExtProvider(db,
                AuxManager.getInstance(mContext).getDesiredLanguage());
        ManagerMeetProvider pmm = new ManagerMeetProvider(db);

        ArrayList<ManagerMeetExt> d = p.selectAllTrashed();

        for (ManagerMeetExt e : d) {

            try {
                ManagerMeet parent_meet = pmm.selectByInternalId(
                        e.getInternalMeetId());

                // Встреча не отправлена на сервер - удаляем только локально
                if (parent_meet == null || parent_meet.getId() <= 0) {
                    p.deleteByInternalMeetExtId(e.getInternalMeetExtId());
                    continue;
                }
                // Обновляем на сервере
                boolean success = mCommunicator.delMeetExt(e, parent_meet.getExpositionId(),
                        parent_meet.getId());
                // Обновляем локально
                if (success) {
                    p.deleteByInternalMeetExtId(e.getInternalMeetExtId());
                }

                sent = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", ex);
            }
        }

        return sent;
    }

    /**
     * Sends queued user messages and deletes each one the server answers with OK. sent is set
     * after any call that returns without throwing, even a non-OK answer.
     */
    public static boolean sendAddMessage(SQLiteDatabase db, Context mContext, BackendCommunicator mCommunicator) {

        boolean sent = false;
        AddMessageProvider p = new AddMessageProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
        ArrayList<AddMessage> addMessages = p.selectAll();

        for (AddMessage a : addMessages) {
            try {

                if (mCommunicator.addMessage(a.getMessage()).RES.equals(BackendCommunicator.OK_RESULT)) {
                    p.deleteById(a.getId());
                }

                sent = true;
            } catch (Exception e) {
                e.printStackTrace();
                DranomexHelper.logError("UpdateDataProcessor", "", e);
            }
        }

        return sent;
    }

    /**
     * Uploads each stored profile (card) and deletes it locally only after the server accepts it.
     * Failed ones stay for the next run.
     */
    public static boolean sendAddCart(SQLiteDatabase db, Context mContext, BackendCommunicator mCommunicator) {

        boolean sent = false;
        ProfileProvider p = new ProfileProvider(db, AuxManager.getInstance(mContext).getDesiredLanguage());
        ArrayList<Profile> profiles = p.selectAllProfiles();

        for (Profile profile : profiles) {

            try {

                boolean success= mCommunicator.addCart(profile);
                if (success) {
                    sent = true;
                    p.delete(profile.getId());
                }
            } catch (Exception e) {

                DranomexHelper.logError("UpdateDataProcessor", "", e);
                e.printStackTrace();
            }
        }

        return sent;
    }

    /**
     * Uploads meets that were created locally. The server id it returns is stored, and the
     * created-local flag is cleared, so the meet is not sent again and later senders can use its
     * server id.
     */
    public static boolean sendAddMeet(SQLiteDatabase db, Context mContext, BackendCommunicator mCommunicator) {

        boolean sent = false;
        ManagerMeetProvider mmp = new ManagerMeetProvider(db);
        new CodeUserProfileProvider(db,
                AuxManager.getInstance(mContext).getDesiredLanguage());

        ArrayList<ManagerMeet> meets = mmp.selectCreatedLocal();

        for (ManagerMeet m : meets) {
            try {

                long newCreatedMeetId = mCommunicator.addMeet(m.getMeetNum(), m.getCartGuid(), m.getExpositionId(), m.getCompanyId());
                // A returned id of 0 or more counts as success; a negative value leaves the meet
                // marked created-local for a retry.
                if (newCreatedMeetId >= 0) {
                    sent = true;
                    m.setId(newCreatedMeetId);
                    m.setCreatedLocal(false);
                    mmp.replace(m);
                }
            } catch (Exception e) {

                DranomexHelper.logError("UpdateDataProcessor", "", e);
                e.printStackTrace();
            }
        }

        return sent;
    }

    /**
     * Uploads extensions not yet transferred whose parent meet already has a server id. Others are
     * skipped and wait for a later run after sendAddMeet has assigned the id.
     */
    public static boolean sendAddMeetExt(SQLiteDatabase db, Context mContext, BackendCommunicator mCommunicator) {
        boolean sent = false;

        ManagerMeetExtProvider p = new ManagerMeetExtProvider(db,
                AuxManager.getInstance(mContext).getDesiredLanguage());
        ArrayList<ManagerMeetExt> ee = p.selectAllNotTransferred();

        ManagerMeetProvider pmm = new ManagerMeetProvider(db);
        // One ContentValues object is reused for every record and cleared before each use, so an
        // earlier record's path is never written again.
        ContentValues cv = new ContentValues();

        for (ManagerMeetExt e : ee) {

            try {
                ManagerMeet parent_meet = pmm.selectByInternalId(e.getInternalMeetId());

                long add_api_meet_id = parent_meet.getId();

                if (add_api_meet_id <= 0) {
                    DranomexHelper.logVerbose("sendAddMeetExt", "apiMeetId is null");
                    continue;
                }

                // Обновляем на сервере
                RawAddMeetExt raw = mCommunicator.addMeetExt(add_api_meet_id, e.getType(),
                        e.getMsg(), e.getFilePath(), e.getDateCheck());

                // Обновляем локально
                if (raw.meet_ext_id > 0) {
                    sent = true;
                    p.updateApiMeetExtId(e.getInternalMeetExtId(), raw.meet_ext_id);
                    // When the server returns a stored file path, it replaces the local path in
                    // the database, so the row no longer points at the local file deleted below.
                    if (raw.file.length() > 0) {
                        cv.clear();
                        cv.put(DatabaseContract.ManagerMeetsExt.FILEPATH, raw.file);
                        p.updateContentValuesByApiMeetExtId(cv, raw.meet_ext_id);
                    }
                    // Удаляем картинку, после того как отослали, почтоб не захломлять прошивку
                    File f = new File(e.getFilePath());
                    if(f.exists()){
                        boolean delete_result = f.delete();
                        DranomexHelper.logVerbose("LOG_TAG", "Удаляем файл: " + f.getAbsolutePath() + ", результат = " + delete_result);
                    }
                }
            } catch (Exception ex) {
                DranomexHelper.logError("LOG_TAG", "Unable to add_meet_ext", ex);
            }

        }
        return sent;
    }


    /**
     * Writes the downloaded meet list into the database. Trashed meets are deleted by server id.
     * Other meets are updated if found by server id, or inserted otherwise. Each kept meet then
     * has its extensions refreshed and a progress broadcast sent. Any extension download error
     * throws and ends the whole update.
     */
    private void updateManagerMeets(SQLiteDatabase db) throws Exception {

        if ((mRawGetManagerMeets.RECORDITEMS == null)||(mRawGetManagerMeets.RECORDCOUNT <= 0)) return;
        for (int i = 0; i < mRawGetManagerMeets.RECORDITEMS.size(); i++) {
            long meetId = mRawGetManagerMeets.RECORDITEMS.get(i).id;
            long meetTrash = mRawGetManagerMeets.RECORDITEMS.get(i).trash;

            // The logged counter counts down: with 3 items it shows 3, 2, 1.
            DranomexHelper.logVerbose(TAG, String.format("%d updateManagerMeets %d", mRawGetManagerMeets.RECORDITEMS.size() - i, meetId) );

            ManagerMeetProvider m = new ManagerMeetProvider(db);
            // A trash value of exactly 1 deletes the meet. Any other value keeps it and sends a
            // broadcast.
            if(meetTrash == 1){
                m.deleteByMeetId(meetId);
            }else{
                ManagerMeet meet;
                int operation = UPDATE;
                meet = m.selectByApiMeetId(meetId);
                if (meet == null){
                    meet = mRawGetManagerMeets.RECORDITEMS.get(i).toManagerMeet();
                    operation = INSERT;
                }
                // Fields the server may change are copied onto both new and existing meets.
                // Clearing the archived flag brings a returning meet back out of the archive.
                meet.setExpositionId(mRawGetManagerMeets.RECORDITEMS.get(i).exposition_id);
                meet.setDate(SystemUtils.StringToDateLong(mRawGetManagerMeets.RECORDITEMS.get(i).date));
                meet.setStatus(mRawGetManagerMeets.RECORDITEMS.get(i).status);
                meet.setOtherManager(mRawGetManagerMeets.RECORDITEMS.get(i).other_manager);
                meet.setIsArchived(false);

                // insert returns the new internal id. Storing it on the meet lets
                // updateManagerMeetExt link extension rows to this meet.
                if (operation == INSERT)
                    meet.setInternalId(m.insert(meet));
                else
                    m.updateByInternalMeetId(meet);

                // Extensions are requested by the meet's server id; the internal id exists only on
                // the device.
                RawGetManagerMeetExt mRawGetManagerMeetExt = mCommunicator.getManagerMeetExt(meet.getId());
                if (mRawGetManagerMeetExt.RES.equals(BackendCommunicator.ERROR_RESULT)){
                    throw new Exception(mRawGetManagerMeetExt.MESSAGE);
                }
                updateManagerMeetExt(db, mRawGetManagerMeetExt, meet);
                // Отправляем broadcast
                Intent activityResultsIntent = new Intent(BROADCAST_ACTION);
                activityResultsIntent.putExtra(DATA_ID, meetId);
                // Example: for the second of three meets the broadcast carries index 2 and count
                // 3. Trashed meets send no broadcast, so indices may skip.
                activityResultsIntent.putExtra(DATA_INDEX, i+1);
                activityResultsIntent.putExtra(DATA_COUNT, mRawGetManagerMeets.RECORDITEMS.size());
                mContext.sendBroadcast(activityResultsIntent);
            }
        }
    }



    /**
     * Replaces a meet's local extensions with the server's list and caches the card holder's
     * profile for the meet's exposition. The profile is fetched even when the server returns no
     * extensions.
     */
    private void updateManagerMeetExt(SQLiteDatabase db, RawGetManagerMeetExt mRawGetManagerMeetExt,
                                      ManagerMeet meet) throws Exception {
        ManagerMeetExtProvider mEx = new ManagerMeetExtProvider(db,
                AuxManager.getInstance(mContext).getDesiredLanguage());
        int operation;
        String userGuid = meet.getCartGuid();

        // All rows linked to this meet are removed first, so extensions deleted on the server
        // disappear locally. Queued local extensions were already uploaded by uploadNewData
        // earlier in the same run.
        mEx.deleteByInternalMeetId(meet.getInternalId());

        // get user profile by code
        long expoId = meet.getExpositionId();
        getUserProfile(mContext, mCommunicator, db, userGuid, expoId);

        if ((mRawGetManagerMeetExt.RECORDITEMS == null)||(mRawGetManagerMeetExt.RECORDCOUNT <= 0)) return;
        for (int i = 0; i < mRawGetManagerMeetExt.RECORDITEMS.size(); i++) {
            long apiMeetExtId = mRawGetManagerMeetExt.RECORDITEMS.get(i).id;

            DranomexHelper.logVerbose(TAG, String.format("%d updateManagerMeetExt %d", mRawGetManagerMeetExt.RECORDITEMS.size() - i, apiMeetExtId) );

            // Because this meet's rows were just removed, the lookup can only match a row stored
            // under another meet. Such a row is re-linked to this meet and updated; otherwise a
            // new row is inserted.
            ManagerMeetExt e = mEx.selectByApiMeetExtId(mRawGetManagerMeetExt.RECORDITEMS.get(i).id);
            operation = UPDATE;
            if (e == null) {
                e = new ManagerMeetExt(mRawGetManagerMeetExt.RECORDITEMS.get(i).id);
                operation = INSERT;
            }
            e.setInternalMeetId(meet.getInternalId());
            e.setType(mRawGetManagerMeetExt.RECORDITEMS.get(i).type);
            e.setDateCreated(SystemUtils.StringToDateLong(mRawGetManagerMeetExt.RECORDITEMS.get(i).created));
            e.setDateCheck(SystemUtils.StringToDateLong(mRawGetManagerMeetExt.RECORDITEMS.get(i).datecheck));
            e.setMsg(mRawGetManagerMeetExt.RECORDITEMS.get(i).msg);
            e.setFilePath(mRawGetManagerMeetExt.RECORDITEMS.get(i).filepath);
            e.setTrash(mRawGetManagerMeetExt.RECORDITEMS.get(i).trash);
            e.setAuthorId(mRawGetManagerMeetExt.RECORDITEMS.get(i).author_id);
            switch (operation) {

                case UPDATE: {
                    mEx.updateByApiMeetExtId(e);
                    break;
                }
                case INSERT: {
                    mEx.insert(e);
                    break;
                }
            }
        }
    }


    /**
     * Shows the sync notification as an indeterminate progress bar with the app's title. Tapping
     * it opens StartActivity and dismisses it. Posting under the fixed NOTIFICATION_ID replaces
     * any earlier copy instead of stacking.
     */
    public static void sendNotificationProgress(Context context, int max, int progress, boolean indeterminate){

        Log.d("LOG_TAG", max + " " + progress + " " + indeterminate);
        String NOTIFICATION_CHANNEL_ID = "notification_"+String.valueOf(NOTIFICATION_ID);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O on, a notification needs a channel. Creating a channel whose id already
        // exists does not add a second one. Low importance and no lights or vibration keep the
        // repeated sync notice quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String app_name = context.getResources().getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, app_name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);

            builder=new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
        }else{
            builder=new Notification.Builder(context);
        }

        // Формируем Intent для открытия приложения по нажатию на уведомление
        Intent intentCancel = new Intent(context, StartActivity.class);
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent on later calls instead of adding
        // another one.
        PendingIntent pendingIntentCancel = PendingIntent.getActivity(context, 0, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(R.string.notify_title));//Заголовок уведомления
        builder.setSmallIcon(R.drawable.ic_stat_logo_symbol);
        builder.setContentIntent(pendingIntentCancel);
        context.getString(R.string.notify_load_in_progress);
        builder.setProgress(max , max, true);

        // Builder.build() exists only from Jelly Bean on; older versions use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } else {
            notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
        }
    }
    /**
     * Called from processCommand's finally block, so the notification is removed after every run,
     * including failed ones.
     */
    public static void clearNotification(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }


}
