/*
 * Declares the backend operations the app calls, hiding the Retrofit interfaces behind methods.
 * Each method returns either a plain outcome, such as a boolean, a new meet id or a UserProfile,
 * or a Raw answer object for the caller to convert. CommunicatorFactory supplies the
 * implementation. Methods that declare throws Exception leave failures for the caller to catch. Of
 * the methods returning Raw objects, only getFaq and addMessage declare it.
 */
package com.dranomex.leader.cpm.communicator;

import android.content.Context;

import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.providers.Profile;
import com.dranomex.leader.cpm.userProfile.UserProfile;

public interface BackendCommunicator {

    /**
     * These are the strings an answer's RES field can be compared with to tell success from
     * failure.
     */
    public static final String ERROR_RESULT = "ERROR";

    public static final String OK_RESULT = "OK";

    public void initialize(Context context);

    public boolean logIn(String email, String password) throws Exception;

    public boolean signIn(String email, String password) throws Exception;

    public boolean addUser(String email, String lastName, String firstName, String secondName, String mobilePhone) throws Exception;

    public boolean addCart(Profile profile) throws Exception;

    public boolean resetPassword(String email) throws Exception;

    public boolean setMeetStatus (long meet_id, long status, String message, String datecheck) throws Exception;

    /**
     * Returns a long rather than a boolean, matching RawAddMeet.MEET_ID, whose default is -1.
     */
    public long addMeet(String meet_num, String cartKey, long expoId, long compId) throws Exception;

    public RawGetNextExpositions getNextExpositions();

    public RawGetExposition getExposition(long ID);

    public RawGetDirectory getDirectoryList();

    public RawGetFaq getFaq() throws Exception;

    public RawGetManagerMeets getManagerMeets(String date);

    public RawGetManagerMeetExt getManagerMeetExt(long meet_id);

    /**
     * filePath is the file to upload with the attachment (type 5 sends none); dateCheck is the
     * time stamp sent as datecheck.
     */
    public RawAddMeetExt addMeetExt(long meetId, long type, String value, String filePath, long dateCheck);

    public void setDeviceKey(String deviceKey);

    public RawGetSurveyQuestions getSurveyQuestions(int expoID, int compID, int surveyID);

    public RawGetSurveys getSurveys(int expoID, int compID);

    public boolean addSurveyAnswer(long comp_id, long expo_id, long survey_id, String cartkey, long question_id, String values_string, String values_other, String datecheck, String language) throws Exception;

    public RawApiAnswer addMessage(String message) throws Exception ;

    public String getLastErrorMessage();

    public RawActivatePromocode activatePromoCode(String promocode);

    /**
     * Profile read and write use UserProfile instead of the raw answer types.
     */
    public boolean updateUserProfile(UserProfile userProfile) throws Exception;

    public UserProfile getUserProfile(String email);

    /**
     * Удаление файла, прикрепленного к заявке
     * */
    public boolean delMeetExt(ManagerMeetExt managerMeetExt, long expoId, long meetId) throws Exception;

    /**
     * Получить профиль пользователя по коду регистрации на выставку
     * */
    RawIndex2GetUserProfile getCodeUserProfile( long expoId, String code);
}
