/*
 * Declares a multipart POST to index2.php that attaches an entry to a meet. The method, login,
 * password, device key and language are sent as form parts alongside the entry's meet id, type,
 * value, file and datecheck, and the answer is RawAddMeetExt.
 */
package com.dranomex.leader.cpm.communicator;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Unlike the GET calls, the method name travels as a part instead of in the path, so the caller
 * must build every field, method included, as a RequestBody. The file part has no name in its
 * annotation, so the MultipartBody.Part passed in must carry its own name and file name. Retrofit
 * skips a null part, which lets a request go out without a file.
 */
public interface ApiAddMeetExt {
    //--------------------------------------------------------------------------------------------------------------------------------
    @Multipart
    @POST("/index2.php")
    Call<RawAddMeetExt> apiAddMeetExt(@Part("method")   RequestBody method,
                                      @Part("api")      RequestBody api,
                                      @Part("app")      RequestBody app,
                                      @Part("lgn")      RequestBody lgn,
                                      @Part("pswd")     RequestBody pswd,
                                      @Part("devicekey")RequestBody deviceKey,
                                      @Part("lang")     RequestBody lang,
                                      @Part("meet_id")  RequestBody meetId,
                                      @Part("type")     RequestBody type,
                                      @Part("value")    RequestBody value,
                                      @Part             MultipartBody.Part file,
                                      @Part("datecheck")RequestBody datecheck);
    //--------------------------------------------------------------------------------------------------------------------------------

}
