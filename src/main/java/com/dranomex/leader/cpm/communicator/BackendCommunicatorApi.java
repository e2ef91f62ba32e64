/*
 * Sends the app's backend requests through one Retrofit adapter over an OkHttp client, running
 * each call as a blocking execute and mapping its answer or failure. The constructor builds the
 * client; its interceptor appends the API key, app name, device key, language and stored login and
 * password to every GET. initialize has to run before requests, because it loads the saved
 * credentials, language and device key and supplies the Context used for error strings and
 * broadcasts. signIn replaces the stored credentials, so later requests go out under the new
 * account. Depending on the method, a failure is thrown, returned as null, or returned as a new
 * answer whose RES is ERROR_RESULT; caught exceptions leave their text in a shared last-error
 * field, and processApiAnswerError turns the logout code into a broadcast plus an exception.
 */
package com.dranomex.leader.cpm.communicator;

import android.content.Context;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.contracts.ApiContract;
import com.dranomex.leader.cpm.contracts.AppContract;
import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.providers.Profile;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.userProfile.UserProfileManager;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keeps per-session state (credentials, language, device key, last error) in plain fields that
 * every request reads, so one instance speaks for one account at a time.
 */
class BackendCommunicatorApi implements BackendCommunicator {
    private static final String LOG_TAG = "BackendCommunicatorApi";

    /**
     * Built once in the constructor; every method creates its service interface from it, so the
     * base URL and interceptor chain chosen there apply to all calls.
     */
    private Retrofit mRestAdapter;
    /**
     * mLogin and mPassword are read by the interceptor on each GET and sent as multipart parts by
     * addMeetExt; initialize loads them from the saved profile and signIn replaces them after a
     * successful auth.
     */
    private String mLogin;
    private String mPassword;

    /**
     * Shared by all methods and overwritten only when a call catches an exception, never cleared
     * on success, so it describes the latest caught failure rather than the latest call.
     */
    private String mLastErrorMessage;
    /**
     * Added to GET queries that lack a language, sent as a part by addMeetExt and copied onto the
     * profile by updateUserProfile.
     */
    private String mDesiredLanguage;
    /**
     * Set only by initialize; the connection-error string and the logout broadcast both depend on
     * it.
     */
    private Context mContext;

    /**
     * Set only by a successful signIn from the auth answer; logIn passes it to getUserProfile as
     * the login.
     */
    private String mEmail;
    /**
     * Holds the constructor's value until initialize or setDeviceKey replaces it; the interceptor
     * reads the field at send time.
     */
    private String mDeviceKey;

    /**
     * Only swaps the field; requests already sent keep the old key, the next GET carries the new
     * one.
     */
    @Override
    public void setDeviceKey(String mDeviceKey) {
        this.mDeviceKey = mDeviceKey;
    }

    /**
     * Returns the body as received, or null when execute throws; a logout answer throws inside
     * processApiAnswerError after result is set, so the message is recorded and the server answer
     * is still returned.
     */
    @Override
    public RawIndex2GetUserProfile getCodeUserProfile(long expoId, String code) {
        DranomexHelper.logVerbose(LOG_TAG, "getCodeUserProfile" + code);
        RawIndex2GetUserProfile result = null;
        try {
            ApiIndex2GetUserProfile service = mRestAdapter.create(ApiIndex2GetUserProfile.class);
            result = service.getUserProfile(expoId, code).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getConnectionErrorMessage(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }

    /**
     * Same contract as getCodeUserProfile: null on transport failure, otherwise the server answer,
     * which callers must judge by RES.
     */
    @Override
    public RawActivatePromocode activatePromoCode(String promCode) {
        DranomexHelper.logVerbose(LOG_TAG, "activatePromoCode" + promCode);
        RawActivatePromocode result = null;
        try {
            ApiActivatePromocode service = mRestAdapter.create(ApiActivatePromocode.class);
            result = service.apiActivatePromocode(promCode).execute().body();
            processApiAnswerError(result);
        } catch (IOException e) {
            mLastErrorMessage = getConnectionErrorMessage(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        return result;
    }


    /**
     * The interceptor below reads the fields when a request is sent, not when it is built, which
     * is why credentials, language and device key can be assigned after construction.
     */
    BackendCommunicatorApi() {

        //Setting up the request layer
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // With NONE nothing is logged; since this interceptor is added first, a higher level would
        // log each request before the query parameters are appended.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Only GET requests get the shared parameters; requests with any other method keep their
        // URL as built, so nothing is added to them here.
        Interceptor addQueryParams = new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {

                Request oldRequest = chain.request();

                // modify the original url
                HttpUrl originalHttpUrl = oldRequest.url();
                HttpUrl.Builder builder = originalHttpUrl.newBuilder();
                // For example, a GET to a path with id=3 leaves with id=3 followed by the API key,
                // app name and device key, then the language and credentials when the checks below
                // call for them.
                if (oldRequest.method().equalsIgnoreCase("GET")) {
                    builder.addQueryParameter(ApiContract.General.Request.apiKey, AppContract.API_VALUE)
                            .addQueryParameter(ApiContract.General.Request.appKey, AppContract.APP_NAME)
                            .addQueryParameter(ApiContract.General.Request.deviceKey, mDeviceKey);


                    // A language the call already set wins; only a missing one is filled from
                    // mDesiredLanguage.
                    if (originalHttpUrl.queryParameter(ApiContract.General.Request.languageKey) == null) {
                        builder.addQueryParameter(ApiContract.General.Request.languageKey, mDesiredLanguage);
                    }

                    // The stored pair is appended together whenever the URL lacks either key, so
                    // only a request that already names both keeps its own credentials.
                    if (originalHttpUrl.queryParameter(ApiContract.General.Request.loginKey) == null || originalHttpUrl.queryParameter(ApiContract.General.Request.passwordKey) == null) {
                        builder.addQueryParameter(ApiContract.General.Request.loginKey, mLogin)
                                .addQueryParameter(ApiContract.General.Request.passwordKey, mPassword);
                    }

                }

                // newBuilder copies the original request, so method, headers and body are kept and
                // only the URL changes.
                HttpUrl modifiedUrl = builder.build();

                Request newRequest = oldRequest.newBuilder()
                        .url(modifiedUrl)
                        .build();

                return chain.proceed(newRequest);

            }
        };

        // Application interceptors run in the order they are added: logging first, then the query
        // parameters.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(addQueryParams)
                .build();

        // The API host is read once here; later changes to it do not reach this adapter.
        mRestAdapter = new Retrofit.Builder()
                .baseUrl(AuxManager.getInstance(mContext).getApiHost())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Assigned after the interceptor exists; it sees whatever value the field holds when a
        // request leaves.
        mDeviceKey = "-1";
    }

    //Initialization.
    @Override
    public void initialize(Context context) {
        // Must run before the first request: it supplies the Context used by
        // getConnectionErrorMessage and processApiAnswerError and replaces the constructor's
        // device key.
        mContext = context;

        // The credentials are taken from the UserProfile singleton right after the manager's load,
        // and become the pair every later GET carries until signIn replaces them.
        UserProfileManager manager = new UserProfileManager(context);
        manager.load();
        UserProfile user = UserProfile.getInstance();
        mLogin = user.getLogin();
        mPassword = user.getPassword();
        mDesiredLanguage = AuxManager.getInstance(context).getDesiredLanguage();
        mDeviceKey = AuxManager.getInstance(context).getDeviceKey();
    }

    //Get the last known error in human form.
    @Override
    public String getLastErrorMessage() {
        // Changes only when an exception is caught, so an ordinary server error (anything but the
        // logout code) leaves the previous message here.
        return mLastErrorMessage;
    }

    //Validate lgn/pass credentials (calls 'signIn', then 'getUserProfile').
    @Override
    public boolean logIn(String lgn, String pass) throws Exception{
        // signIn throws on transport errors, empty bodies and the logout code, so false here means
        // only an ordinary server refusal.
        DranomexHelper.logVerbose(LOG_TAG, "logIn");

        boolean result = false;

        // The profile fetched here is discarded by this method and its failures are swallowed
        // inside getUserProfile, so true is returned even when this fetch fails.
        if (signIn(lgn, pass)){
            getUserProfile(mEmail);
            result = true;
        }

        return result;
    }

    //Validate lgn/pass credentials (calls 'auth').
    @Override
    public boolean signIn(String lgn, String pass) throws Exception {
        DranomexHelper.logVerbose(LOG_TAG, "signIn");

        try {
            // The credentials and email are stored only after RES equals OK_RESULT; until then the
            // interceptor keeps sending the previous pair.
            ApiAuth auth = mRestAdapter.create(ApiAuth.class);
            RawAuth result = auth.auth(lgn, pass).execute().body();

            // An empty body is turned into an exception so it goes through the generic catch and
            // is rethrown; a NullPointerException built without text leaves mLastErrorMessage
            // null.
            if (result == null) throw new NullPointerException();

            DranomexHelper.logVerbose(LOG_TAG, result.RES);

            if (result.RES.equals(OK_RESULT)) {
                // Remember the credentials for later requests
                mLogin = lgn;
                mPassword = pass;
                mEmail = result.EMAIL;

                return true;
            }
            else {
                // Throws only for the logout code; any other server error falls through to return
                // false with mLastErrorMessage unchanged.
                processApiAnswerError(result);
            }
        }
        catch (IOException e){
            // Both catches record a message and rethrow the same exception, so the caller gets the
            // exception and the text; the IOException catch has to come before the Exception one.
            mLastErrorMessage = getConnectionErrorMessage(e);
            throw e;
        }
        catch (Exception e){
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return false;
    }

    //Call 'resetPass' API method.
    @Override
    public boolean resetPassword(String lgn) throws Exception {
        // Same contract as signIn: true on OK, false on an ordinary server error, and a thrown
        // exception on transport failure, empty body or logout code.
        DranomexHelper.logVerbose(LOG_TAG, "resetPass");
        try {
            ApiResetPass reset = mRestAdapter.create(ApiResetPass.class);
            RawApiAnswer result = reset.resetPass(lgn).execute().body();

            if (result != null) {
                if (result.RES.equals(OK_RESULT)) {
                    return true;
                }else {
                    processApiAnswerError(result);
                }
            }
            else {
                throw new NullPointerException();
            }
        } catch (IOException e){
            mLastErrorMessage = getConnectionErrorMessage(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return false;
    }

    /**
     * Registers a user with the given names and phone under the same true, false or throw contract
     * as resetPassword.
     */
    @Override
    public boolean addUser(String lgn, String lastName, String firsName, String secondName, String mobilePhone)throws Exception {

        DranomexHelper.logVerbose(LOG_TAG, "resetPass");
        try {
            ApiAddUser adduser = mRestAdapter.create(ApiAddUser.class);
            RawApiAnswer result = adduser.addUser(lgn, lastName, firsName, secondName, mobilePhone).execute().body();

            if (result != null) {
                DranomexHelper.logVerbose(LOG_TAG, result.RES);
                if (result.RES.equals(OK_RESULT)) {
                    return true;
                }else {
                    processApiAnswerError(result);
                }
            }
            else {
                throw new NullPointerException();
            }
        } catch (IOException e){
            mLastErrorMessage = getConnectionErrorMessage(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return false;
    }

    /**
     * Values are positional: each Profile getter feeds the parameter at the same position in
     * apiAddCart, so swapping two here changes which field the server receives; results follow the
     * true, false or throw contract.
     */
    @Override
    public boolean addCart(Profile profile)throws Exception {

        DranomexHelper.logVerbose(LOG_TAG, "addCart");
        try {
            ApiAddCart service = mRestAdapter.create(ApiAddCart.class);
            RawApiAnswer result = service.apiAddCart(profile.getEmail(),profile.getLastName(),
                                        profile.getFirstName(),profile.getSecondName(), profile.getCardKey(),
                                        profile.getDatecheck(),profile.getMobilePhone(),profile.getExpositionId(),
                                        profile.getCity(),profile.getCompany(), profile.getPost(),
                                        profile.getEmailBiz(), profile.getWebsite(), profile.getPhone()).execute().body();

            if (result != null) {
                DranomexHelper.logVerbose(LOG_TAG, result.RES);
                if (result.RES.equals(OK_RESULT)) {
                    return true;
                }else {
                    processApiAnswerError(result);
                }
            }
            else {
                throw new NullPointerException();
            }
        } catch (IOException e){
            mLastErrorMessage = getConnectionErrorMessage(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return false;
    }


    //Call 'add_meet_ext' API method.
    @Override
    public RawAddMeetExt addMeetExt(long meetId, long typeId, String note, String filePath, long dateCheck) {
        // Never throws: returns the server answer, or null when the request fails before an answer
        // arrives, with the text in mLastErrorMessage.
        DranomexHelper.logVerbose(LOG_TAG, "addManagerMeetExt");

        RawAddMeetExt result = null;
        try {
            ApiAddMeetExt service = mRestAdapter.create(ApiAddMeetExt.class);

            // Stays null for type 5, and Retrofit leaves a null part out of the multipart body.
            MultipartBody.Part body = null;

            // Type 5 carries no file attachment
            if (typeId != 5L) {
                // Any other type reads the file at filePath and sends it as image/jpeg under the
                // upload key, using the file's own name.
                File file = new File(filePath);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
                body = MultipartBody.Part.createFormData(ApiContract.AddMeetExt.Request.ufileKey, file.getName(), requestFile);
            }

            // A multipart call carries a body, so the GET-only interceptor adds nothing to it; the
            // key, app name, credentials, device key and language therefore go as text parts here,
            // ahead of the meet fields, with dateCheck formatted as yyyy-MM-dd HH:mm:ss.
            result = service.apiAddMeetExt(
                    RequestBody.create(
                            MediaType.parse("text/plain"), ApiContract.AddMeetExt.Request.methodValue
                                              ),
                    RequestBody.create(
                            MediaType.parse("text/plain"), AppContract.API_VALUE
                                              ),
                    RequestBody.create(
                            MediaType.parse("text/plain"), AppContract.APP_NAME
                                              ),
                    RequestBody.create(
                            MediaType.parse("text/plain"), mLogin
                                              ),
                    RequestBody.create(
                            MediaType.parse("text/plain"), mPassword
                                              ),
                    RequestBody.create(
                            MediaType.parse("text/plain"), mDeviceKey
                                              ),
                    RequestBody.create(
                            MediaType.parse("text/plain"), mDesiredLanguage
                                              ),
                    RequestBody.create(
                            MediaType.parse("text/plain"), String.valueOf(meetId)
                                              ),
                    RequestBody.create(
                            MediaType.parse("text/plain"), String.valueOf(typeId)
                                              ),
                    RequestBody.create(
                            MediaType.parse("text/plain"), note
                                              ),
                    body,
                    RequestBody.create(MediaType.parse("text/plain"),
                                       SystemUtils.dateLongToString(dateCheck, "yyyy-MM-dd HH:mm:ss"))
            ).execute().body();

            // For the logout code this throws after result is set, so the catch records the
            // message and the server answer is still returned.
            processApiAnswerError(result);
        }
        catch (IOException e) {
            mLastErrorMessage = getConnectionErrorMessage(e);
        }
        catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }

        return result;
    }

    /**
     * Acts only on a non-null answer whose RES differs from OK_RESULT, ignoring case. It logs the
     * code and message; only when ERR_CODE equals AppContract.LOGOUT_CODE does it broadcast LOGOUT
     * with that code parsed to an int and throw with the server message. Every other error returns
     * normally and leaves the outcome to the caller.
     */
    private void processApiAnswerError (RawApiAnswer rawApiAnswer) throws Exception {
        if ((rawApiAnswer != null) && !(rawApiAnswer.RES.equalsIgnoreCase(OK_RESULT))){
            DranomexHelper.logVerbose(LOG_TAG, String.format("%s : %s", rawApiAnswer.ERR_CODE, rawApiAnswer.MESSAGE));
            if(rawApiAnswer.ERR_CODE.equals(AppContract.LOGOUT_CODE)){
                ServiceDranomexApi.sendStatusBroadcast(mContext, ServiceDranomexApi.LOGOUT,
                        Integer.valueOf(AppContract.LOGOUT_CODE),
                        rawApiAnswer.MESSAGE);
                throw new Exception(rawApiAnswer.MESSAGE);
            }
        }
    }

    //Call 'apiAddMeet' API method.
    @Override
    public long addMeet(String meetNum, String cartKey, long expoId, long compId) throws Exception {
        // Returns MEET_ID on OK and -1 for an ordinary server error; transport failures, empty
        // bodies and the logout code are recorded and thrown.
        DranomexHelper.logVerbose(LOG_TAG, "addMeet");
        try {
            ApiAddMeet service = mRestAdapter.create(ApiAddMeet.class);
            RawAddMeet result = service.apiAddMeet(meetNum, cartKey, expoId, compId).execute().body();

            if (result != null) {
                DranomexHelper.logVerbose(LOG_TAG, result.RES);
                if (result.RES.equals(OK_RESULT)) {
                    return result.MEET_ID;
                }else {
                    processApiAnswerError(result);
                }
            }
            else {
                throw new NullPointerException();
            }
        } catch (IOException e){
            mLastErrorMessage = getConnectionErrorMessage(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return -1;
    }

    //Call 'apiDelMeetExt' API method.
    @Override
    public boolean delMeetExt(ManagerMeetExt managerMeetExt, long expoId, long meetId) throws Exception {
        // Sends the extra's getApiMeetExtId together with the expo and meet ids; true, false or
        // throw as in resetPassword.
        DranomexHelper.logVerbose(LOG_TAG, "delMeetExt");
        try {
            ApiDelMeetExt dell = mRestAdapter.create(ApiDelMeetExt.class);
            RawApiAnswer result = dell.apiDelMeetExt(expoId, managerMeetExt.getApiMeetExtId(), meetId).execute().body();

            if (result != null) {
                DranomexHelper.logVerbose(LOG_TAG, result.RES);
                if (result.RES.equals(OK_RESULT)) {
                    return true;
                }else {
                    processApiAnswerError(result);
                }
            }
            else {
                throw new NullPointerException();
            }
        } catch (IOException e){
            mLastErrorMessage = getConnectionErrorMessage(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return false;
    }

    //Call 'apiAddSurveyAnswer' API method.
    @Override
    public boolean addSurveyAnswer(long compId, long expoId, long surveyId, String cartKey,
                                   long questionId, String values, String valuesOther, String dateCheck,
                                   String language) throws Exception {

        // All nine values go out unchanged, with dateCheck already a string; if the request is a
        // GET, the interceptor keeps this language because it fills only a missing one.
        DranomexHelper.logVerbose(LOG_TAG, "add_survey_answer");
        try {
            ApiAddSurveyAnswer answerrs = mRestAdapter.create(ApiAddSurveyAnswer.class);
            RawApiAnswer result = answerrs.apiAddSurveyAnswer(compId, expoId, surveyId,
                                                              cartKey, questionId, values, valuesOther, dateCheck, language).execute().body();

            if (result != null) {
                DranomexHelper.logVerbose(LOG_TAG, result.RES);
                if (result.RES.equals(OK_RESULT)) {
                    return true;
                }else {
                    processApiAnswerError(result);
                }
            }
            else {
                throw new NullPointerException();
            }
        } catch (IOException e){
            mLastErrorMessage = getConnectionErrorMessage(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }

        return false;
    }

    //Call 'apiSetMeetStatus' API method.
    @Override
    public boolean setMeetStatus(long meetId, long status, String message, String dateCheck) throws Exception {

        // The answer is checked before the boolean is taken from RES, so every path returns or
        // throws and no fallback return is needed.
        DranomexHelper.logVerbose(LOG_TAG, "setMeetStatus");
        try {
            ApiSetMeetStatus change = mRestAdapter.create(ApiSetMeetStatus.class);
            RawApiAnswer result = change.apiSetMeetStatus(meetId, status, message, dateCheck).execute().body();

            if (result != null) {
                processApiAnswerError(result);
                return result.RES.equals(OK_RESULT);
            }
            else {
                throw new NullPointerException();
            }
        } catch (IOException e){
            mLastErrorMessage = getConnectionErrorMessage(e);
            throw e;
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }

    //Call 'getExposition' API method.
    @Override
    public RawGetExposition getExposition(long expoID) {
        // Never throws: returns the server answer, null for an empty body, or a new answer with
        // RES set to ERROR_RESULT and the caught message.
        DranomexHelper.logVerbose(LOG_TAG, "getExposition");

        RawGetExposition result = null;
        try {
            ApiGetExposition service = mRestAdapter.create(ApiGetExposition.class);
            result = service.getExposition(expoID).execute().body();

            // For the logout code this throws, and the catch replaces the server answer with a new
            // error answer carrying the same message.
            processApiAnswerError(result);
        }
        catch (IOException e) {
            mLastErrorMessage = getConnectionErrorMessage(e);

            // A new answer lets callers read RES and MESSAGE the same way for transport and server
            // errors.
            result = new RawGetExposition();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }
        catch (Exception e) {
            mLastErrorMessage = e.getMessage();

            result = new RawGetExposition();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }

        return result;
    }

    //Call 'getFaq' API method.
    @Override
    public RawGetFaq getFaq() {
        // Same shape as getExposition: server answer, null for an empty body, or a new
        // ERROR_RESULT answer when something is caught.
        DranomexHelper.logVerbose(LOG_TAG, "getFaq");

        RawGetFaq result = null;
        try {
            ApiGetFaq service = mRestAdapter.create(ApiGetFaq.class);
            result = service.getFaq().execute().body();
            processApiAnswerError(result);
        }
        catch (IOException e) {
            mLastErrorMessage = getConnectionErrorMessage(e);

            result = new RawGetFaq();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }
        catch (Exception e) {
            mLastErrorMessage = e.getMessage();

            result = new RawGetFaq();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }

        return result;
    }

    //Call 'addMessage' API method.
    @Override
    public RawApiAnswer addMessage (String message) {
        // Same shape as getFaq, returning the plain answer type since only RES and MESSAGE matter.
        DranomexHelper.logVerbose(LOG_TAG, "addMessage");

        RawApiAnswer result = null;
        try {
            ApiAddMessage service = mRestAdapter.create(ApiAddMessage.class);
            result = service.addMessage(message).execute().body();
            processApiAnswerError(result);
        }
        catch (IOException e) {
            mLastErrorMessage = getConnectionErrorMessage(e);

            result = new RawApiAnswer();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }
        catch (Exception e) {
            mLastErrorMessage = e.getMessage();

            result = new RawApiAnswer();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }

        return result;
    }


    //Call 'getNextExpositions' API method.
    @Override
    public RawGetNextExpositions getNextExpositions() {
        // The request is executed twice: the first answer only goes through processApiAnswerError,
        // and a second, separate answer is what gets returned; each execute needs its own Call, so
        // getNextExpositions() is called again.
        DranomexHelper.logVerbose(LOG_TAG, "getNextExpositions");

        RawGetNextExpositions result = null;
        RawGetNextExpositions error;
        try {
            ApiGetNextExpositions service = mRestAdapter.create(ApiGetNextExpositions.class);
            processApiAnswerError(service.getNextExpositions().execute().body());
            result = service.getNextExpositions().execute().body();

        }
        catch (IOException e) {
            mLastErrorMessage = getConnectionErrorMessage(e);

            // Errors return from inside the catch, so result is left alone on failure.
            error = new RawGetNextExpositions();
            error.RES = ERROR_RESULT;
            error.MESSAGE = mLastErrorMessage;

            return error;
        }
        catch (Exception e) {
            mLastErrorMessage = e.getMessage();

            error = new RawGetNextExpositions();
            error.RES = ERROR_RESULT;
            error.MESSAGE = mLastErrorMessage;

            return error;

        }

        return result;
    }

    //Call 'getSurveys' API method.
    @Override
    public RawGetSurveys getSurveys(int expoId, int compId) {
        // Same shape as getFaq, with the expo and company ids as int.
        DranomexHelper.logVerbose(LOG_TAG, "getSurveys");
        RawGetSurveys result = null;

        try {
            ApiGetSurveys surveys = mRestAdapter.create(ApiGetSurveys.class);
            result = surveys.getSurveys(expoId, compId).execute().body();
            processApiAnswerError(result);
        }
        catch (IOException e) {
            mLastErrorMessage = getConnectionErrorMessage(e);

            result = new RawGetSurveys();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }
        catch (Exception e) {
            mLastErrorMessage = e.getMessage();

            result = new RawGetSurveys();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }

        return result;
    }

    //Call 'getSurveyQuestions' API method.
    @Override
    public RawGetSurveyQuestions getSurveyQuestions(int expoId, int compId, int surveyId) {
        // Same shape as getFaq; questions are selected by expo, company and survey id.
        DranomexHelper.logVerbose(LOG_TAG, "getSurveyQuestions");

        RawGetSurveyQuestions result = null;
        try {
            ApiGetSurveyQuestions getSurveyQuestions = mRestAdapter.create(ApiGetSurveyQuestions.class);
            result = getSurveyQuestions.getSurveyQuestions(expoId, compId, surveyId).execute().body();
            processApiAnswerError(result);
        }
        catch (IOException e) {
            mLastErrorMessage = getConnectionErrorMessage(e);

            result = new RawGetSurveyQuestions();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }
        catch (Exception e) {
            mLastErrorMessage = e.getMessage();

            result = new RawGetSurveyQuestions();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }

        return result;
    }

    //Get the directory list.
    @Override
    public RawGetDirectory getDirectoryList() {
        // The pids value is a fixed ApiContract constant, so every call requests the same
        // directory set.
        DranomexHelper.logVerbose(LOG_TAG, "getDirectory");

        RawGetDirectory result = null;
        try {
            ApiGetDirectory service = mRestAdapter.create(ApiGetDirectory.class);
            result = service.getDirectory(ApiContract.GetDirectory.Request.pidsValue).execute().body();
            processApiAnswerError(result);
        }
        catch (IOException e) {
            mLastErrorMessage = getConnectionErrorMessage(e);

            result = new RawGetDirectory();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }
        catch (Exception e) {
            mLastErrorMessage = e.getMessage();

            result = new RawGetDirectory();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }

        return result;
    }

    //Get list of manager meetings.
    @Override
    public RawGetManagerMeets getManagerMeets(String date) {
        // The date string is passed through as given; no format is applied here.
        DranomexHelper.logVerbose(LOG_TAG, "getManagerMeets");

        // No initializer is needed because every path assigns it: the try sets the body, possibly
        // null, and each catch sets a new error answer.
        RawGetManagerMeets result;
        try {
            ApiGetManagerMeets getManagerMeets = mRestAdapter.create(ApiGetManagerMeets.class);
            result = getManagerMeets.getManagerMeets(date).execute().body();
            processApiAnswerError(result);
        }
        catch (IOException e) {
            mLastErrorMessage = getConnectionErrorMessage(e);

            result = new RawGetManagerMeets();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }
        catch (Exception e) {
            mLastErrorMessage = e.getMessage();

            result = new RawGetManagerMeets();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }

        return result;
    }

    //Get the extras of one meet.
    @Override
    public RawGetManagerMeetExt getManagerMeetExt(long meetId) {
        // Same shape as getManagerMeets, for the extras of the given meet.
        DranomexHelper.logVerbose(LOG_TAG, "getManagerMeetExt");

        RawGetManagerMeetExt result;
        try {
            ApiGetMeetExt getMeetExt = mRestAdapter.create(ApiGetMeetExt.class);
            result = getMeetExt.getManagerMeetExt(meetId).execute().body();
            processApiAnswerError(result);
        }
        catch (IOException e){
            mLastErrorMessage = getConnectionErrorMessage(e);

            result = new RawGetManagerMeetExt();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }
        catch (Exception e){
            mLastErrorMessage = e.getMessage();

            result = new RawGetManagerMeetExt();
            result.RES = ERROR_RESULT;
            result.MESSAGE = mLastErrorMessage;
        }

        return result;
    }

    //Get user profile.
    @Override
    public UserProfile getUserProfile(String login) {
        // Starts from the current UserProfile singleton and returns it unchanged whenever the
        // request fails or the answer is not OK.
        DranomexHelper.logVerbose(LOG_TAG, "getUserProfile");

        UserProfile userProfile = UserProfile.getInstance();
        try {

            ApiGetUserProfile profile = mRestAdapter.create(ApiGetUserProfile.class);
            RawGetUserProfile result = profile.getUserProfile(login).execute().body();

            // A logout answer is not OK, so the singleton stays and processApiAnswerError then
            // throws into the catch.
            if (result != null && result.RES.equals(OK_RESULT)) {
                userProfile = result.toUserProfile();
            }
            processApiAnswerError(result);
        } catch (IOException e){
            mLastErrorMessage = getConnectionErrorMessage(e);
        } catch (Exception e) {
            mLastErrorMessage = e.getMessage();
        }
        // Whichever profile is returned gets the stored login and password, replacing what the
        // server answer or the singleton held.
        userProfile.setLogin(mLogin);
        userProfile.setPassword(mPassword);
        return userProfile;
    }

    //Set new user profile.
    @Override
    public boolean updateUserProfile(UserProfile userProfile) throws Exception {
        // Returns whether RES equals OK_RESULT after the logout check; empty bodies and transport
        // errors are recorded and thrown.
        DranomexHelper.logVerbose(LOG_TAG, "setUserProfile");

        try {
            ApiGetUserProfile profile = mRestAdapter.create(ApiGetUserProfile.class);
            // Writes mDesiredLanguage into the caller's object before sending, so it is changed
            // even if the request then fails.
            userProfile.setLang(mDesiredLanguage);
            RawApiAnswer result = profile.setUserProfile(
                        userProfile.getLastName(),
                        userProfile.getFirstName(),
                        userProfile.getSecondName(),
                        userProfile.getMobilePhone(),
                        userProfile.getCity(),
                        userProfile.getCompany(),
                        userProfile.getPost(),
                        userProfile.getPhone(),
                        userProfile.getWebsite(),
                        userProfile.getGenderId(),
                        userProfile.getCountryId(),
                        userProfile.getRegionId(),
                        userProfile.getStaffCountId(),
                        userProfile.getInfluenceId()
            ).execute().body();

            if (result != null) {
                processApiAnswerError(result);
                return result.RES.equals(OK_RESULT);
            }
            else {
                throw new NullPointerException();
            }
        }
        catch (IOException e){
            mLastErrorMessage = getConnectionErrorMessage(e);
            throw e;
        }
        catch (Exception e){
            mLastErrorMessage = e.getMessage();
            throw e;
        }
    }


    /**
     * Logs the exception detail but returns the same localized connection text for every cause, so
     * the specific reason only reaches the log; needs mContext from initialize.
     */
    private String getConnectionErrorMessage(Exception exception){
        DranomexHelper.logVerbose(LOG_TAG, exception.toString());
        return mContext.getString(R.string.error_connection);
    }

}
